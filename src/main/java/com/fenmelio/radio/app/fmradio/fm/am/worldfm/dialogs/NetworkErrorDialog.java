package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * No-connection dialog. Positive asks to open the settings, negative declines. The dialog stays up
 * until the caller dismisses it.
 */
public class NetworkErrorDialog extends MessageDialog {

    private NetworkDialogListener mListener;

    public NetworkErrorDialog() {
        super(R.string.dialog_network_error_title, R.string.dialog_network_error_message,
                R.string.dialog_network_error_settings, R.string.dialog_cancel);
    }

    public interface NetworkDialogListener {
        void onButtonClicked(DialogFragment dialog, boolean isPositive);
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        if (mListener != null)
            mListener.onButtonClicked(this, isPositive);
    }

    public void setDialogResultListener(NetworkDialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
