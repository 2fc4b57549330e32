/*
 * Presents a small options menu for the current station, passed in as a serialized Datum under the
 * "stationData" argument. Every row goes through one click handler, which runs that row's local
 * action and then tells an optional listener which row was picked, as an integer code. The local
 * actions open the help page, share the station link, report the station to the server, or open an
 * equalizer. The equalizer path keeps the last equalizer fragment in a field, so a repeat tap
 * replaces it instead of stacking a second one.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.DialogEqualizerFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlayerOptionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Callback for the host; index is the code set in onClick: 1 share, 2 report, 3 shortcut, 4
     * help page, 5 equalizer, and 0 for any other view.
     */
    public interface DialogListener {
        void onOptionClicked(DialogFragment dialog, int index);
    }

    private DialogListener mListener;
    /**
     * Station read from the arguments; it stays null when none were given, and then share only
     * shows a toast and report is skipped.
     */
    private Datum data;
    /**
     * Last equalizer dialog shown from here, removed before a new one is built.
     */
    private DialogEqualizerFragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read once at creation, so the station must be stored under the
        // "stationData" key or this field stays null.
        if (getArguments() != null) {
            data = (Datum) getArguments().getSerializable("stationData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_player_options_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five rows share this fragment as their click listener, so onClick tells them apart
        // by view id.
        view.findViewById(R.id.faq_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.shortcut_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.report_dialog_ll).setOnClickListener(this);
        view.findViewById(R.id.equalizer_ll).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Wrap-content sizing and a transparent window background leave only the inflated
            // layout's own content visible, without the default dialog frame.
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
     * Set this before the user taps a row; with no listener the row's local action still runs, but
     * no code is reported.
     */
    public void setDialogResultListener(DialogListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Stays 0 for any id not matched below, and the listener is still called with it.
        int option = 0;
        switch (v.getId()) {
            case R.id.faq_dialog_ll:
                option = 4;
                try {
                    // Opens the help page in any app that handles web links; when no such app
                    // exists, the exception is only logged and code 4 is still reported.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-help.example/faqs")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_dialog_ll:
                option = 1;
                // Sharing needs both a station and a dynamic link; otherwise a toast on the
                // application context says there is no link.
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
            // No local action here; the listener only receives code 3.
            case R.id.shortcut_dialog_ll:
                option = 3;
                break;

            case R.id.equalizer_ll:
                option = 5;
                callEqualizerDialog();
                break;

        }

        // Runs after the local action on every tap, so the listener gets the code even when that
        // action failed or was skipped.
        if (mListener != null)
            mListener.onOptionClicked(this, option);
    }

    private void callEqualizerDialog() {
        // Removing the previous equalizer first keeps at most one instance from this dialog in the
        // activity's fragment manager.
        if(fragment!=null){
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
        try {
            // A stored session ID of zero or below opens no equalizer and shows the user nothing,
            // though code 5 is still reported to the listener.
            if (LocalDataHelper.getInstance().getEqualizerSessionID() > 0) {
                fragment = DialogEqualizerFragment.newBuilder()
                        .setAudioSessionId(LocalDataHelper.getInstance().getEqualizerSessionID())
                        .themeColor(ContextCompat.getColor(getActivity(), R.color.primaryColor))
                        .textColor(ContextCompat.getColor(getActivity(), R.color.station_country_text_color))
                        .accentAlpha(ContextCompat.getColor(getActivity(), R.color.station_country_text_color))
                        .darkColor(ContextCompat.getColor(getActivity(), R.color.primaryDarkColor))
                        .setAccentColor(ContextCompat.getColor(getActivity(), R.color.station_country_text_color))
                        .build();
                // A full-screen black theme without a title bar, set before show so the equalizer
                // fills the screen.
                fragment.setStyle(STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fragment.show(getActivity().getSupportFragmentManager(), "eq");
            }
        }catch (Exception e){
            // Any failure while building or showing is only logged, including a null activity when
            // the fragment is detached.
            e.printStackTrace();
        }
    }

    private void reportStation() {
        // Skips the request when the dialog is detached or its activity is finishing, because the
        // network check needs a live activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the toast is shown.
            ServerAPI.getInstance().reportStation(data.getStId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<FeedbackResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(FeedbackResponse response) {
                            // Shows the server's message text; the application context outlives
                            // this dialog, so the toast does not depend on the dialog still being
                            // attached.
                            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    });
        } else
            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), getString(R.string.network_error_text), Toast.LENGTH_SHORT).show();

    }

    /**
     * Callers must make sure data and its dynamic link are non-null; onClick checks both before
     * calling.
     */
    public void shareStationLink() {
        Intent sendIntent = new Intent();
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, data.getDynamicLink());
        sendIntent.setType("text/plain");
        // Wraps the plain-text send in a system chooser titled with the station name, and NEW_TASK
        // is set on both intents.
        Intent shareIntent = Intent.createChooser(sendIntent, data.getName());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

}
