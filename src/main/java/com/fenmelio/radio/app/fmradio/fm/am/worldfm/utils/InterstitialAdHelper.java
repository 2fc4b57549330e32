/*
 * Keeps one preloaded interstitial ad at a time in a single shared instance and shows it on
 * request. loadInterstitialAd starts a request only when the feature flag is on and no ad is held.
 * The load callback stores the ad, raises the loaded flag and attaches full-screen callbacks that
 * drop both when the ad is shown, fails to show or is dismissed. showInterstitialAd records the
 * close listener and shows the held ad, and the listener fires only from the dismissal callback.
 * No callback here starts a new load, so another ad is held only after loadInterstitialAd is
 * called again.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdHelper {

    /**
     * Created eagerly as the sole instance; the constructor is private, so all callers share the
     * listener, ad and loaded flag below.
     */
    private static final InterstitialAdHelper ourInstance = new InterstitialAdHelper();

    public static InterstitialAdHelper getInstance() {
        return ourInstance;
    }

    /**
     * Listener from the latest showInterstitialAd call; each call replaces it, and it is invoked
     * only on dismissal, never on a load failure or a failure to show.
     */
    private OnInterstitialAdCloseListener mListener;
    private InterstitialAd mInterstitialAd;
    /**
     * Set true when a load succeeds and false on a load failure, show, failed show or dismissal;
     * isAdLoaded hides it for subscribers.
     */
    private boolean isLoaded = false;

    private InterstitialAdHelper() {}


    public interface OnInterstitialAdCloseListener{
        void onInterstitialAdClose();
    }

    //Method to Load Ad<------------------------------------------------------------
    public void loadInterstitialAd() {
        // With the flag off the method returns before touching the ads library, so no ad is ever
        // held and showInterstitialAd shows nothing.
        if(!Constants.AD_INTERSTITIAL_ENABLED){return;}

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
        // Test device IDs are applied to the ads library on every call, before the early returns
        // below, so the configuration is set even when no request follows.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdRequest request = new AdRequest.Builder().build();

        Context context = RadioApplication.getInstance().getApplicationContext();
        // Skips a new request while an ad is ready; for subscribers isAdLoaded reports false, so
        // the null check on the next line is what stops a second request for them.
        if(isAdLoaded()){return;}
        if(mInterstitialAd != null){return;}

        InterstitialAd.load(context
                ,context.getString(R.string.app_interstitial_ad_id)
                , request
                , new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The ad is stored before the full-screen callback is attached, so
                        // showInterstitialAd can reach it from this point on.
                        mInterstitialAd = interstitialAd;
                        setIsLoaded(true);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                // Clearing again does no harm after onAdShowedFullScreenContent
                                // has already done so; the listener runs only after the state is
                                // empty, so it can call loadInterstitialAd straight away.
                                setIsLoaded(false);

                                if(mListener != null) {
                                    mListener.onInterstitialAdClose();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                setIsLoaded(false);
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                setIsLoaded(false);
                                // Dropping the ad as soon as it appears means a second
                                // showInterstitialAd during display finds null and does nothing,
                                // and the loaded flag is already false while the ad is on screen.
                                mInterstitialAd = null;
                            }
                        });

                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        setIsLoaded(false);
                        // A failed load leaves nothing held, so the next loadInterstitialAd call
                        // issues a fresh request.
                        mInterstitialAd = null;
                    }
                });
    }

    //Is AD Loaded Or Not<--------------------------------------------------------------
    public boolean isAdLoaded(){

        //Purchase Ad Free Subscription
        boolean isSubscriptionPurchased = PreferenceHelper.getInstance().getSubscriptionPurchased();
        // An ad-free subscription makes the ad count as not loaded, whatever the stored flag says.
        if(isSubscriptionPurchased){return false;}

        return this.isLoaded;
    }

    //Set Ad Is Loaded Or Not<----------------------------------------------
    public void setIsLoaded(boolean value){
        this.isLoaded = value;
    }

    //Show Interstitial Ad<-----------------------------------------------------
    public void showInterstitialAd(Activity activity, OnInterstitialAdCloseListener listener) {
        // The listener is stored before the null check, so it is replaced even when no ad is held;
        // in that case this call never invokes it and the caller must carry on by itself.
        mListener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        }
    }

}
