/*
 * Loads and shows one Unity Ads rewarded placement and reports a fully watched ad back to the
 * caller. The static loadAd records the activity, commits player and mediation metadata, then
 * requests the ad. The shared instance's showAd plays the ad. When playback completes, the
 * instance notifies its listener and calls loadAd again with the last recorded activity, so loadAd
 * must run once before the first show.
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

public class UnityRewardedAdHelper {
    private static final String rewardedPlacementId = "Rewarded_Android";
    /**
     * Set only by loadAd and reused for every reload after a show, so the activity passed to
     * showAd is never stored here.
     */
    private static Activity activity_context;
    /**
     * Shared across all loads: the first load sends 1, the second 2, and so on.
     */
    private static int ordinal = 1;
    private static final UnityRewardedAdHelper ourInstance = new UnityRewardedAdHelper();
    /**
     * Held by the shared instance, so each showAd call replaces the listener from any earlier
     * call.
     */
    OnInterstitialAdCloseListener mListener;

    public static void loadAd(Activity activity) {
        activity_context = activity;

        // Setup a PlayerMetadata object with additional information about our players
        PlayerMetaData playerMetaData = new PlayerMetaData(activity_context);
        playerMetaData.setServerId("rikshot");

        // Notify the SDK of the new metadata
        playerMetaData.commit();

        // Setup a MediationMetaData object with the additional information about the mediation layer.
        MediationMetaData mediationMetaData = new MediationMetaData(activity_context);

        // Set the ordinal value and advance it for the next load
        mediationMetaData.setOrdinal(ordinal++);

        // Notify the SDK of the new metadata
        mediationMetaData.commit();

        // Load results are only logged; nothing records readiness, and showAd does not check it.
        UnityAds.load(rewardedPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.v("Ads", "Ad for " + placementId + " loaded");
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e("Ads", "Ad for " + placementId + " failed to load: [" + error + "] " + message);
            }
        }); // IUnityAdsLoadListener
    }

    public static UnityRewardedAdHelper getInstance() {
        return ourInstance;
    }

    public void showAd(Activity activity, OnInterstitialAdCloseListener listener) {
        mListener = listener;

        UnityAds.show(activity, rewardedPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                Log.e("Ads", "onUnityAdsShowFailure: " + error + " - " + message);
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
                Log.v("Ads", "onUnityAdsShowComplete: " + placementId + state.toString());
                // Reward only when the ad was watched to the end
                if (mListener!=null && !state.toString().equalsIgnoreCase("SKIPPED")) {
                    mListener.onInterstitialAdClose();
                }
                // Preload the next ad
                loadAd(activity_context);

            }
        }); // IUnityAdsShowListener
    }


    public interface OnInterstitialAdCloseListener {
        /**
         * Called with no arguments from onUnityAdsShowComplete, and only when the state is not
         * SKIPPED.
         */
        void onInterstitialAdClose();
    }

}
