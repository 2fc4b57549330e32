package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Offers to report a station that failed to play. Report calls onOkButtonClicked; cancel calls the
 * listener's own dismiss, which closes the dialog.
 */
public class ReportNewDialog extends MessageDialog {

    private SuccessDialogListener mListener;

    public ReportNewDialog() {
        super(R.string.dialog_report_title, R.string.dialog_report_message,
                R.string.dialog_report, R.string.dialog_cancel);
    }

    public interface SuccessDialogListener {
        void onOkButtonClicked(DialogFragment dialog, boolean status);

        void dismiss();
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        if (mListener == null)
            return;
        if (isPositive) {
            mListener.onOkButtonClicked(this, true);
        } else {
            mListener.dismiss();
        }
    }

    public void setDialogResultListener(SuccessDialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
