package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

/**
 * Base of the small message dialogs: a title, a message and up to two buttons on the shared
 * dialog_message layout. A text id of 0 hides that view. The dialog never dismisses itself and
 * ignores back presses and outside taps, so a button always reaches the listener.
 */
public abstract class MessageDialog extends DialogFragment implements View.OnClickListener {

    private final int mTitleId, mMessageId, mPositiveId, mNegativeId;

    protected MessageDialog(@StringRes int titleId, @StringRes int messageId,
                            @StringRes int positiveId, @StringRes int negativeId) {
        mTitleId = titleId;
        mMessageId = messageId;
        mPositiveId = positiveId;
        mNegativeId = negativeId;
    }

    /**
     * Reports a click: true for the positive button, false for the negative one.
     */
    protected abstract void onDialogButtonClicked(boolean isPositive);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(view, R.id.dialog_title_tv, mTitleId);
        setText(view, R.id.dialog_message_tv, mMessageId);
        setText(view, R.id.dialog_positive_tv, mPositiveId).setOnClickListener(this);
        setText(view, R.id.dialog_negative_tv, mNegativeId).setOnClickListener(this);
    }

    private TextView setText(View view, int viewId, @StringRes int textId) {
        TextView textView = view.findViewById(viewId);
        if (textId == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(textId);
        }
        return textView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        onDialogButtonClicked(v.getId() == R.id.dialog_positive_tv);
    }
}
