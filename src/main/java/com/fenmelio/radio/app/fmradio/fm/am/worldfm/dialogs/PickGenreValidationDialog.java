/*
 * Warns that too few genres were picked, using the shared message layout with one OK button, and
 * passes the click to a DialogListener; as the base dialog can't be cancelled, that listener has
 * to close it.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Tells the user that more genres must be picked. It has only an OK button.
 */
public class PickGenreValidationDialog extends MessageDialog {

    private DialogListener mListener;

    public PickGenreValidationDialog() {
        // A negative text id of 0 hides the second button, so isPickGenreClicked arrives as true.
        super(R.string.dialog_pick_genre_title, R.string.dialog_pick_genre_message,
                R.string.dialog_ok, 0);
    }

    public interface DialogListener {
        void onButtonClicked(DialogFragment dialog, boolean isPickGenreClicked);
    }

    @Override
    protected void onDialogButtonClicked(boolean isPositive) {
        if (mListener != null)
            mListener.onButtonClicked(this, isPositive);
    }

    public void setDialogResultListener(DialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
