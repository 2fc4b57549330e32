/*
 * Shows the feedback-sent message on the shared message layout with one OK button and hands its
 * click to a registered SuccessDialogListener; the base dialog can't be cancelled and never closes
 * itself, so that listener has to dismiss it.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Thanks the user once feedback has been sent. It has only an OK button.
 */
public class FeedbackSuccessDialog extends MessageDialog {

    private SuccessDialogListener mListener;

    public FeedbackSuccessDialog() {
        super(R.string.dialog_feedback_success_title, R.string.dialog_feedback_success_message,
                R.string.dialog_ok, 0);
    }

    public interface SuccessDialogListener {
        void onOkButtonClicked(DialogFragment dialog, boolean isPositive);
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        // Without a listener the click is dropped and the dialog stays open.
        if (mListener != null)
            mListener.onOkButtonClicked(this, isPositive);
    }

    public void setDialogResultListener(SuccessDialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
