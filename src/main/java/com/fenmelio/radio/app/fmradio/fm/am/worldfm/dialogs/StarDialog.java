/*
 * Shows a full-screen feedback dialog where only the third feedback panel is visible, offering an
 * exit button and a form for an email address and a message. The exit button reports the exit to a
 * listener and dismisses the dialog. The submit button checks the form in order: email present,
 * then email well-formed, then message present. A form that passes all three checks is handed to
 * the same listener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

public class StarDialog extends DialogFragment implements View.OnClickListener {

    public interface DialogListener {
        void onOptionClicked(DialogFragment dialog, boolean isYes);

        void onExit(DialogFragment dialog, boolean isYes);

        void onFeedbackMessage(DialogFragment dialog, String email, String message);
    }

    /**
     * This listener uses ExitFeedbackDialog's interface, so the onExit and onFeedbackMessage calls
     * below go to that interface's methods.
     */
    private ExitFeedbackDialog.DialogListener mListener;
    private LinearLayout mFeedback2_ll;
    private LinearLayout mFeedback3_ll;
    private LinearLayout mFeedback1_ll;
    private EditText mEmail_et;
    private EditText mFeedbackMessage_et;
    private BroadcastReceiver myBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A local broadcast with action "my_custom_action" shows a toast and then an
        // ExitFeedbackDialog. The receiver is unregistered in onDestroy.
        myBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(context, "working", Toast.LENGTH_SHORT).show();
                ExitFeedbackDialog dialog= new ExitFeedbackDialog();
                // Shown through the child fragment manager, so the new dialog is nested under this
                // one.
                dialog.show(getChildFragmentManager(),"feedback");

            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myBroadcastReceiver, new IntentFilter("my_custom_action"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_radio_app_feedback_1_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.feedback3_negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.feedback3_positive_title_tv).setOnClickListener(this);
        mFeedback1_ll = view.findViewById(R.id.feedback1_ll);
        mFeedback2_ll = view.findViewById(R.id.feedback2_ll);
        mFeedback3_ll = view.findViewById(R.id.feedback3_ll);

        // Only the third panel is shown; nothing in this class makes the first two visible again.
        mFeedback1_ll.setVisibility(View.GONE);
        mFeedback2_ll.setVisibility(View.GONE);
        mFeedback3_ll.setVisibility(View.VISIBLE);

        mEmail_et = view.findViewById(R.id.email_et);
        mFeedbackMessage_et = view.findViewById(R.id.feedback_et);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // This dialog fills the whole window with a transparent background, unlike the
            // wrap-content option dialogs.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Set this before a tap for results to be delivered; without it, exit still dismisses and a
     * valid form produces nothing visible.
     */
    public void setDialogResultListener(ExitFeedbackDialog.DialogListener listener) {
        this.mListener = listener;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs; otherwise the whole string
        // must match Android's email pattern, not just part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps once the fragment is detached, because the toasts below use the activity.
        if (getActivity() == null)
            return;

        if (v.getId() == R.id.feedback3_negative_title_tv) {
            if (mListener != null)
                mListener.onExit(this, true);
            // Allowing state loss lets the dismiss go through even after the activity has saved
            // its state.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.feedback3_positive_title_tv) {
            // Each check trims the text first, so a field holding only spaces counts as empty; the
            // first failing check shows its toast and returns, so only one error appears at a
            // time.
            if (mEmail_et.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.email_error_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isValidEmail(mEmail_et.getText().toString().trim())) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.email_valid_error_text), Toast.LENGTH_SHORT).show();
                return;
            }

            if (mFeedbackMessage_et.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.feedback_message_error), Toast.LENGTH_SHORT).show();
                return;
            }

            // The trimmed values are passed on, and this method does not dismiss the dialog.
            if (mListener != null)
                mListener.onFeedbackMessage(this, mEmail_et.getText().toString().trim(), mFeedbackMessage_et.getText().toString().trim());
        }

    }
}
