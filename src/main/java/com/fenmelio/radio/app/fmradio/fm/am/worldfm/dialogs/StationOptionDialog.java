/*
 * Presents a compact options menu for one station, read from the serialized "stationData"
 * argument, with rows to share its link, post it to Twitter, or report it to the server. One click
 * handler runs the chosen row's action, then reports an integer code to an optional listener. For
 * Twitter it first looks for an installed Twitter app that accepts plain-text sends and targets it
 * directly. If none is found, it opens the web tweet page with the link URL-encoded into the
 * query.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StationOptionDialog extends DialogFragment implements View.OnClickListener {

    public interface DialogListener {
        /**
         * index is 1 for share, 2 for report, 3 for tweet, and 0 for any other view.
         */
        void onOptionClicked(DialogFragment dialog, int index);
    }

    private DialogListener mListener;
    /**
     * Null when the dialog was created without arguments; share and tweet then only show a toast,
     * and report is skipped.
     */
    private Datum data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            data = (Datum) getArguments().getSerializable("stationData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_station_options_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment handles all three rows and tells them apart by view id in onClick.
        view.findViewById(R.id.share_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.tweet_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.report_dialog_ll).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Wrap-content sizing and a transparent background leave only the layout's own content
            // visible, without the default dialog frame.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set this before showing; without it each action still runs, but no code is reported.
     */
    public void setDialogResultListener(DialogListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Stays 0 if the id matches none of the cases, and that 0 is still passed to the listener.
        int option = 0;
        switch (v.getId()) {
            case R.id.share_dialog_ll:
                option = 1;
                if (data != null && data.getDynamicLink() != null)
                    shareStationLink();
                else
                    Toast.makeText(RadioApplication.getInstance().getApplicationContext(), v.getContext().getString(R.string.no_dynamic_link), Toast.LENGTH_SHORT).show();
                break;
            case R.id.report_dialog_ll:
                option = 2;
                if (data != null)
                    reportStation();
                break;

            case R.id.tweet_dialog_ll:
                option = 3;
                // Tweeting posts the same dynamic link, so it has the same precondition and the
                // same fallback toast as plain sharing.
                if (data != null && data.getDynamicLink() != null)
                    shareTwitter();
                else
                    Toast.makeText(RadioApplication.getInstance().getApplicationContext(), v.getContext().getString(R.string.no_dynamic_link), Toast.LENGTH_SHORT).show();
                break;
        }

        // Called after the action on every tap, even when the action was skipped because data was
        // missing.
        if (mListener != null)
            mListener.onOptionClicked(this, option);
    }


    private void reportStation() {
        // Returns silently when detached or finishing, because the network check needs the
        // activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
            // Runs on the IO scheduler and returns to the main thread for the toast; on success
            // the server's message is shown, and errors are only logged.
            ServerAPI.getInstance().reportStation(data.getStId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<FeedbackResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(FeedbackResponse response) {
                            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else
            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), getString(R.string.network_error_text), Toast.LENGTH_SHORT).show();
    }

    /**
     * Precondition: data and its dynamic link are non-null, which onClick checks; the chooser is
     * titled with the station name.
     */
    public void shareStationLink() {
        Intent sendIntent = new Intent();
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, data.getDynamicLink());
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, data.getName());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Form-encodes text for a query string, so "a b&c" becomes "a+b%26c"; every Java platform must
     * support UTF-8, so the empty-string fallback is not reached in practice.
     */
    private String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private void shareTwitter() {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, data.getDynamicLink());
        tweetIntent.setType("text/plain");

        // The intent is built before this check, but the package manager lookup below needs a live
        // activity, so a detached dialog does nothing.
        if(getActivity()==null||getActivity().isFinishing())
            return;

        PackageManager packManager = getActivity().getPackageManager();
        // Lists only activities that handle this implicit send with the default category.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            // The first activity whose package begins with this prefix wins, and the intent is
            // made explicit to it, so no chooser appears.
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(tweetIntent);
        } else {
            // No Twitter app installed: fall back to the web intent
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, data.getDynamicLink());
            i.setAction(Intent.ACTION_VIEW);
            // The link is URL-encoded into the text parameter and also put in EXTRA_TEXT; a long
            // toast with the share_twitter_error string follows the launch.
            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(data.getDynamicLink())));
            startActivity(i);
            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), getActivity().getString(R.string.share_twitter_error), Toast.LENGTH_LONG).show();
        }
    }
}
