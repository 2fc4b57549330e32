/*
 * Shows a full-screen exit prompt whose buttons report the user's choice to a DialogListener
 * instead of acting on their own. The host passes an "isPlaying" flag in the arguments. onCreate
 * reads it, onViewCreated uses it to label the left button Minimize or Exit, and onClick uses the
 * same flag to pick onMinimize or onExit. onCreate also asks BannerAdsHelper for a loaded banner,
 * and onViewCreated moves that banner into the ad container if it has arrived by then. Nothing in
 * this class dismisses the dialog and it is not cancelable, so the listener set through
 * setDialogResultListener has to close it.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.BannerAdsHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

public class AppExitDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives every button result; while it is null, taps do nothing and the dialog stays on
     * screen.
     */
    private DialogListener mListener;

    /**
     * Banner handed over by BannerAdsHelper's callback; it stays null until that callback runs,
     * and then no ad is placed.
     */
    private AdView mAdView;

    private FrameLayout mAdContainer;

    /**
     * Taken from the "isPlaying" argument. It stays false when no arguments were supplied, which
     * gives the Exit label and the onExit result.
     */
    private boolean isStationPlaying;

    public AppExitDialog() {
        // Required empty public constructor
    }


    private ConstraintLayout mLoader;

    public interface DialogListener {
        void onExit(DialogFragment dialog, boolean isPrimaryButton);

        void onFeedback(DialogFragment dialog, boolean isPrimaryButton);

        void onMinimize(DialogFragment dialog, boolean isPrimaryButton);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            isStationPlaying = getArguments().getBoolean("isPlaying");
        BannerAdsHelper.getInstance().getLoadedBannerAd(new BannerAdsHelper.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(AdView ads) {
                mAdView = ads;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_radio_app_exit_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoader = view.findViewById(R.id.loader);
        mLoader.setVisibility(View.GONE);
        view.findViewById(R.id.negative_title_tv).setOnClickListener(this);
        view.findViewById(R.id.positive_title_tv).setOnClickListener(this);
        TextView negativeTitleTV = view.findViewById(R.id.negative_title_tv);
        TextView positiveTitleTV = view.findViewById(R.id.positive_title_tv);

        if (isStationPlaying)
            negativeTitleTV.setText(getString(R.string.minimize_text));
        else
            negativeTitleTV.setText(getString(R.string.exit_text));
        positiveTitleTV.setText(getString(R.string.feedback_title_text));

        view.findViewById(R.id.cross_iv).setOnClickListener(this);

        mAdContainer = view.findViewById(R.id.ad_view_container);

        // Subscribers get the container hidden; the banner below is still attached, just not
        // visible.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdContainer.setVisibility(View.GONE);
        } else {
            mAdContainer.setVisibility(View.VISIBLE);
        }
        // Only a banner already delivered by the callback is attached here. A View can have only
        // one parent, so the banner is first detached from any earlier container, or addView would
        // throw IllegalStateException.
        if (mAdView != null) {
            mAdContainer.removeAllViews();
            if (mAdView.getParent() != null)
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            mAdContainer.addView(mAdView);
        }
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
            // Back press and outside taps are disabled, so the user has to pick one of the
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The left button's meaning follows isStationPlaying, matching the label set in
        // onViewCreated; both branches report isPrimaryButton as true.
        if (v.getId() == R.id.negative_title_tv) {
            if (mListener != null)
                if (isStationPlaying)
                    mListener.onMinimize(this, true);
                else
                    mListener.onExit(this, true);
        } else if (v.getId() == R.id.positive_title_tv) {
            if (mListener != null)
                mListener.onFeedback(this, true);
        } else if (v.getId() == R.id.cross_iv) {
            // The close icon also maps to onExit but passes isPrimaryButton false, so the listener
            // can tell it apart from the Exit button.
            if (mListener != null)
                mListener.onExit(this, false);
        }
    }

    public void setDialogResultListener(DialogListener dialogResultListener) {
        mListener = dialogResultListener;
    }
}
