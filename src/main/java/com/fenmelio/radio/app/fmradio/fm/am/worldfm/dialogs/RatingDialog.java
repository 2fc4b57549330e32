/*
 * Asks for an app rating with two buttons on the shared message layout and turns the click into
 * onOptionClicked, where rateNow is true for rate now and false for later; neither choice closes
 * the dialog by itself.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Asks the user to rate the app: rate now (positive) or later (negative).
 */
public class RatingDialog extends MessageDialog {

    private DialogListener mListener;

    public RatingDialog() {
        super(R.string.dialog_rating_title, R.string.dialog_rating_message,
                R.string.dialog_rating_now, R.string.dialog_rating_later);
    }

    public interface DialogListener {
        void onOptionClicked(DialogFragment dialog, boolean rateNow);
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        // With no listener set, the click is ignored.
        if (mListener != null)
            mListener.onOptionClicked(this, isPositive);
    }

    public void setDialogResultListener(DialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
