/*
 * Walks the user through up to three panels of one layout and reports the outcome to a
 * DialogListener. The first panel's positive button reports onOptionClicked, and its negative
 * button swaps to the second panel. On the second panel, negative exits and positive opens the
 * email and message form. Every exit notifies onExit and dismisses; a valid form goes to
 * onFeedbackMessage with the dialog left open. Which panel appears first comes from the layout
 * itself, because onViewCreated changes no visibility.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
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

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * While it is null, onOptionClicked, onExit and onFeedbackMessage are skipped, but panel
     * changes and exit dismissal still happen.
     */
    private DialogListener mListener;

    private LinearLayout mFeedback1_ll, mFeedback2_ll, mFeedback3_ll;
    private EditText mEmail_et, mFeedbackMessage_et;

    public FeedbackDialog() {
        // Required empty public constructor
    }

    public interface DialogListener {
        void onExit(DialogFragment dialog, boolean isPrimaryButton);

        void onFeedbackMessage(DialogFragment dialog, String email, String feedbackMessage);

        void onOptionClicked(DialogFragment dialog, boolean isPrimaryButton);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_radio_app_feedback_1_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All six buttons across the three panels share one click handler, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.positive_title_tv).setOnClickListener(this);

        view.findViewById(R.id.feedback2_negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.feedback2_positive_title_tv).setOnClickListener(this);

        view.findViewById(R.id.feedback3_negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.feedback3_positive_title_tv).setOnClickListener(this);

        mFeedback1_ll = view.findViewById(R.id.feedback1_ll);
        mFeedback2_ll = view.findViewById(R.id.feedback2_ll);
        mFeedback3_ll = view.findViewById(R.id.feedback3_ll);

        mEmail_et = view.findViewById(R.id.email_et);
        mFeedbackMessage_et = view.findViewById(R.id.feedback_et);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back press and outside taps close the dialog without any listener call.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setDialogResultListener(DialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }

    public static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty is true for null or zero length, so those fail before the
        // EMAIL_ADDRESS pattern is tried.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {

        // First panel, negative: hides panel 1 and shows panel 2 without notifying the listener.
        if (v.getId() == R.id.negative_title_tv) {
            mFeedback1_ll.setVisibility(View.GONE);
            mFeedback2_ll.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.positive_title_tv) {
            // First panel, positive: the choice is left to the listener; the dialog neither
            // changes panel nor closes here.
            if (mListener != null)
                mListener.onOptionClicked(this, true);
        } else if (v.getId() == R.id.feedback2_negative_title_tv) {
            // Second-panel negative and form negative both report onExit with isPrimaryButton
            // true, then close even if the host has already saved its state.
            if (mListener != null)
                mListener.onExit(this, true);
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.feedback2_positive_title_tv) {
            // Second panel, positive: moves on to the form.
            mFeedback2_ll.setVisibility(View.GONE);
            mFeedback3_ll.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.feedback3_negative_title_tv) {
            if (mListener != null)
                mListener.onExit(this, true);
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.feedback3_positive_title_tv) {
            // The same checks run in the same order as the other feedback dialogs. For example, an
            // empty email stops at email_error_text before the address pattern or the message is
            // examined.
            if (mEmail_et.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.email_error_text), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            if (!isValidEmail(mEmail_et.getText().toString().trim())) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.email_valid_error_text), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            if (mFeedbackMessage_et.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), v.getContext().getString(R.string.feedback_message_error), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            // Input is passed trimmed, and the dialog stays open for the listener to close.
            if (mListener != null)
                mListener.onFeedbackMessage(this, mEmail_et.getText().toString().trim(),
                        mFeedbackMessage_et.getText().toString().trim());
        }
    }
}
