/*
 * Loads and shows Unity interstitial ads for one fixed placement. The static loadAd records the
 * activity, commits player and mediation metadata and requests an ad. showAd, called on the shared
 * instance, shows the placement and reports when it ends through OnInterstitialAdCloseListener.
 * After a completed show, the next ad is loaded with the activity from the last loadAd call.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAdsHelper {
    private static final String interstitialPlacementId = "Interstitial_Android";
    private static final UnityAdsHelper ourInstance = new UnityAdsHelper();
    private static Activity activity_context;
    /**
     * Goes up by one on each loadAd, so the first request sends ordinal 1 and the next sends 2,
     * counting on for the life of the process.
     */
    private static int ordinal = 1;
    /**
     * Replaced on every showAd call, so only the most recent listener is told when an ad ends.
     */
    OnInterstitialAdCloseListener mListener;

    public static void loadAd(Activity context) {
        activity_context = context;
        PlayerMetaData playerMetaData = new PlayerMetaData(context);
        playerMetaData.setServerId("rikshot");
        playerMetaData.commit();

        MediationMetaData mediationMetaData = new MediationMetaData(context);
        mediationMetaData.setOrdinal(ordinal++);
        mediationMetaData.commit();

        // Load results are only logged, and nothing here records whether an ad is ready to show.
        UnityAds.load(interstitialPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.v("Ads", "Ad for " + placementId + " loaded");
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e("Ads", "Ad for " + placementId + " failed to load: [" + error + "] " + message);
            }
        });
    }

    public static UnityAdsHelper getInstance() {
        return ourInstance;
    }

    public void showAd(Activity context, OnInterstitialAdCloseListener listener) {
        mListener = listener;
        UnityAds.show(context, interstitialPlacementId,
                new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        Log.e("Ads", "onUnityAdsShowFailure: " + error + " - " + message);
                        // A failed show still calls the close listener so the caller can continue;
                        // unlike a completed show, it does not load another ad.
                        if (mListener != null) {
                            mListener.onInterstitialAdClose();
                        }
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        Log.v("Ads", "onUnityAdsShowStart: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        Log.v("Ads", "onUnityAdsShowClick: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        Log.v("Ads", "onUnityAdsShowComplete: " + placementId);
                        // The reload runs only when a listener is set, and it uses the activity
                        // saved by loadAd, not the one passed to showAd.
                        if (mListener != null) {
                            mListener.onInterstitialAdClose();
                            loadAd(activity_context);
                        }
                    }
                });
    }

    /**
     * Called once per showAd, on either show failure or completion; start and click events only
     * log.
     */
    public interface OnInterstitialAdCloseListener {
        public void onInterstitialAdClose();
    }
}
