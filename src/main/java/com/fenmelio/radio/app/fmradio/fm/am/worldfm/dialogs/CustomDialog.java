/*
 * Asks the user for a star rating and sends them either to the Play Store listing or to an
 * in-dialog feedback form that posts to the server. A rating above 3 opens the store and dismisses
 * the dialog; lower ratings swap the first panel for the form. On send, onClick validates the
 * email and message, then sendFeedback checks connectivity and calls ServerAPI on an IO thread,
 * handling the reply on the main thread. Follow-up dialogs for success or no network are added
 * through the stored fragmentManager, after which this dialog dismisses itself. context and
 * fragmentManager come from the two-argument constructor, or from onCreate when the fragment is
 * re-created.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CustomDialog extends DialogFragment implements View.OnClickListener {

    private LinearLayout mFeedback1_ll, mFeedback2_ll, mFeedback3_ll;
    private EditText mEmail_et, mFeedbackMessage_et;

    /**
     * Used to launch the store, show toasts and check connectivity; onClick does nothing while it
     * is null.
     */
    private Context context;
    /**
     * Manager that receives the follow-up dialogs. In the re-created case it is this dialog's
     * parent manager, so those dialogs remain after this one dismisses.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created after a rotation or a restore, the dialog takes its host from the fragment.
        if (context == null) {
            context = getActivity();
            fragmentManager = getParentFragmentManager();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playstore_dialog, container, false);
    }

    /**
     * Keeps the caller's context and manager. These fields are not saved in any Bundle, which is
     * why onCreate fills them again after re-creation.
     */
    public CustomDialog(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /** Used by the fragment manager when it re-creates the dialog. */
    public CustomDialog() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.feedback3_negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.feedback3_positive_title_tv).setOnClickListener(this);

        mFeedback1_ll = view.findViewById(R.id.feedback1_ll);
        mFeedback2_ll = view.findViewById(R.id.feedback2_ll);
        mFeedback3_ll = view.findViewById(R.id.feedback3_ll);

        mEmail_et = view.findViewById(R.id.email_et);
        mFeedbackMessage_et = view.findViewById(R.id.feedback_et);

        AppCompatRatingBar ratingBar = view.findViewById(R.id.ratingBar);

        // A one-element array lets the anonymous listener write the value, because a captured
        // local must be effectively final.
        final String[] ratingValue = new String[1];
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Only user touches act; programmatic rating changes are ignored.
                if (fromUser) {
                    ratingValue[0] = String.valueOf(rating);
                    // The float is turned into a string and parsed back, so the comparison sees
                    // the same number. For example, 4.0 becomes "4.0", parses to 4.0 and opens the
                    // store, while 3.0 is not above 3 and reveals the form.
                    if (Float.parseFloat(ratingValue[0]) > 3) {
                        openPlayStore();
                        dismiss();
                    } else {
                        // Shows the form panel and hides the rating panel; the dialog stays open.
                        mFeedback3_ll.setVisibility(View.VISIBLE);
                        mFeedback1_ll.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void openPlayStore(){
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        // Tries the market: URI first, which the Play Store app handles. If no activity can handle
        // it, ActivityNotFoundException falls back to the web listing over https. Both URIs use
        // this app's own package name.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so those are rejected before
     * Patterns.EMAIL_ADDRESS runs a full match.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {

        if (context == null)
            return;

        // Cancel just closes the dialog; nothing is sent.
        if (v.getId() == R.id.feedback3_negative_title_tv) {
            dismiss();
        }
        else if (v.getId() == R.id.feedback3_positive_title_tv) {
            if (mEmail_et.getText().toString().trim().length() == 0) {
                Toast.makeText(context, v.getContext().getString(R.string.email_error_text), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            if (!isValidEmail(mEmail_et.getText().toString().trim())) {
                Toast.makeText(context, v.getContext().getString(R.string.email_valid_error_text), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            if (mFeedbackMessage_et.getText().toString().trim().length() == 0) {
                Toast.makeText(context, v.getContext().getString(R.string.feedback_message_error), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            sendFeedback(context, mEmail_et.getText().toString().trim(), mFeedbackMessage_et.getText
                    ().toString().trim());
        }
    }

    private void sendFeedback(final Context context, String email, String message) {
        // Without a connection no request is made; the network error dialog is shown and this one
        // closes.
        if (ServerAPI.getInstance().isNetworkConnected(context)) {
            // subscribeOn runs the request on an IO thread, and observeOn brings the result back
            // to the main thread, where dialogs may be shown and dismissed.
            ServerAPI.getInstance().sendFeedback(email, message).subscribeOn(Schedulers.io
                    ()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FeedbackResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(FeedbackResponse feedbackResponse) {

                    // Only a success value of 3 shows the thank-you dialog and closes this one;
                    // any other value leaves the form open with no message.
                    if (feedbackResponse.getSuccess() == 3) {
                        openFeedbackSuccessDialog();
                        CustomDialog.this.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request is only logged, and the form stays open.
                    e.printStackTrace();
                }
            });
        } else {
            networkErrorDialog();
            CustomDialog.this.dismiss();
        }
    }

    private void networkErrorDialog() {
        NetworkErrorDialog errorDialog = new NetworkErrorDialog();
        errorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean isPositive) {
                // Only the negative button closes the error dialog here; the positive button does
                // nothing in this listener.
                if (!isPositive) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });

        FragmentTransaction itemTransaction = fragmentManager.beginTransaction();
        itemTransaction.add(errorDialog, "Dialog");
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, at the cost that the dialog may be missing after a restore.
        itemTransaction.commitAllowingStateLoss();
    }

    private void openFeedbackSuccessDialog() {
        FeedbackSuccessDialog feedbackSuccessDialog = new FeedbackSuccessDialog();
        feedbackSuccessDialog.setDialogResultListener(new FeedbackSuccessDialog.SuccessDialogListener() {
            @Override
            public void onOkButtonClicked(DialogFragment dialog, boolean isPositive) {
                // OK closes the success dialog whatever isPositive is.
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction itemTransaction = fragmentManager.beginTransaction();
        itemTransaction.add(feedbackSuccessDialog, "Rating");
        itemTransaction.commitAllowingStateLoss();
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
            // Unlike the exit prompt, this dialog closes on back press or an outside tap.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
