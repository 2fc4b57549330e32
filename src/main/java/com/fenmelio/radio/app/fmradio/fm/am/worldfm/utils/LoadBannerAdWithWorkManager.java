package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a large banner AdView that is never attached or kept, and only starts its load.
 */
public class LoadBannerAdWithWorkManager extends Worker {

    private final Context context;


    private static final int NOTIFICATION_ID = 3;


    public LoadBannerAdWithWorkManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("8CED9C2CC96657EB6E1EB80A973F1E88");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);


        // The ad view is built and loaded on the main thread, as the ads library requires; doWork
        // runs on a background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(context.getString(R.string.home_banner_ad_id));
            mAdView.setAdSize(AdSize.LARGE_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        });
        // Success is returned as soon as the request is posted. The ad's load result does not
        // affect the work outcome.
        return Result.success();
    }

}
