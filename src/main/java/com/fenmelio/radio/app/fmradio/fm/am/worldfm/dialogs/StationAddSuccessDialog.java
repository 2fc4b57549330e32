/*
 * Confirms a submitted station suggestion with a single OK button and forwards the click to a
 * SuccessDialogListener; the base dialog blocks back presses and outside taps, so the listener's
 * handling is what closes it.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Confirms that a station suggestion was submitted. It has only an OK button.
 */
public class StationAddSuccessDialog extends MessageDialog {

    private SuccessDialogListener mListener;

    public StationAddSuccessDialog() {
        // Passing 0 as the negative text id hides the cancel button, so confirmed is true.
        super(R.string.dialog_station_added_title, R.string.dialog_station_added_message,
                R.string.dialog_ok, 0);
    }

    public interface SuccessDialogListener {
        void onOkButtonClicked(DialogFragment dialog, boolean confirmed);
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        if (mListener != null)
            mListener.onOkButtonClicked(this, isPositive);
    }

    public void setDialogResultListener(SuccessDialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
