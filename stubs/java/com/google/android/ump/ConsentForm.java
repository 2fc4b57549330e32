// Stand-in for the User Messaging Platform SDK interface ConsentForm: only its dismissed listener.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        // formError is null when no error happened.
        void onConsentFormDismissed(FormError formError);
    }
}
