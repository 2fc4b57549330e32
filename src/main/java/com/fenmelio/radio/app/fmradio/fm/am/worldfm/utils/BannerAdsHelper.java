/*
 * Holds one shared banner AdView and hands it to a single registered listener. doWork configures
 * the ads SDK, builds a large banner, starts it loading and publishes it to the listener if one is
 * set; loadBannerAd only enqueues a one-time WorkManager job of LoadBannerAdWithWorkManager.
 * getAdSize separately works out an anchored adaptive size from the screen width.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAdsHelper {

    /**
     * Created eagerly with the class, so every caller shares the same AdView and listener.
     */
    private static final BannerAdsHelper sInstance = new BannerAdsHelper();
    private AdView mAdView;
    /**
     * Only one listener is kept; registering another replaces it.
     */
    private BannerAdListener mListener;

    private BannerAdsHelper() {
    }

    public static BannerAdsHelper getInstance() {
        return sInstance;
    }



    /**
     * The listener is called right away if doWork has already built an AdView; that view may
     * still be loading. It is stored and called again with each AdView doWork builds later.
     */
    public void getLoadedBannerAd(BannerAdListener listener) {
        mListener = listener;
        if (mAdView != null) {
            mListener.onBannerAdLoaded(mAdView);
        }
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(AdView adView);
    }

    public void doWork(Context context) {


        // Registers this device id as a test device for all later ad requests, set before the
        // request below is built.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("8C388E58A09C27012A8BCAB9F9CDFD8F");

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.home_banner_ad_id));
        adView.setAdSize(AdSize.LARGE_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Replaces any earlier AdView; the listener gets the new view while its ad may still be
        // loading.
        mAdView = adView;
        if (mListener != null) {
            mListener.onBannerAdLoaded(mAdView);
        }


    }


    public void loadBannerAd(Context context) {
        OneTimeWorkRequest oneTimeWorkRequest;
        oneTimeWorkRequest=new OneTimeWorkRequest.Builder(LoadBannerAdWithWorkManager.class)
                .build();

        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to a density-independent width: 1080 px at density 2.75 gives 392 after
        // the cast drops the fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);




    }
}
