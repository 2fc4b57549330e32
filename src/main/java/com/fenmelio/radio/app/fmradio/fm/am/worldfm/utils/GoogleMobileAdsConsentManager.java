package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers ad consent through the User Messaging Platform: updates the consent information and
 * shows the consent form when one is required.
 */
public class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation mConsentInformation;

    public interface OnConsentGatheringCompleteListener {
        /**
         * Called once the flow has ended; error is null unless the update or the form failed.
         */
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * True when the consent kept so far allows ad requests.
     */
    public boolean canRequestAds() {
        return mConsentInformation.canRequestAds();
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInformation.requestConsentInfoUpdate(activity, params,
                // The form is shown only when consent is required and not yet given.
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> listener.consentGatheringComplete(formError)),
                requestError -> listener.consentGatheringComplete(requestError));
    }
}
