/*
 * Loads and shows app-open ads through one shared instance and keeps the loaded ad in a static
 * field. A successful load clears the expiry preference and schedules a two-hour timer job that
 * sets it again. The same load shows the ad at once on the current activity while the getDenide
 * preference is still false. showOpenAd shows a held ad to non-subscribers or, with the feature
 * flag on, starts a load when none is marked loaded. Dismissal or a failed show drops the ad,
 * marks it expired and cancels the timer, and only dismissal notifies the listener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Activity;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

import java.util.concurrent.TimeUnit;

public class OpenAdSplash {

    private static final OpenAdSplash ourInstance = new OpenAdSplash();

    private static final String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/9257395921";


    /**
     * Raised on a successful load and cleared on load failure, dismissal or failed show;
     * showOpenAd starts a new load only while it is false.
     */
    private boolean isLoaded = false;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static and public, so code outside this class can read or clear the ad; a null here makes
     * showOpenAd try to load rather than show.
     */
    public static AppOpenAd appOpenAd;

    private OnOpenAdCloseListener mListener;

    public static OpenAdSplash getInstance() {
        return ourInstance;
    }

    private OpenAdSplash() {}

    public interface OnOpenAdCloseListener{
        void onOpenAdClose();
    }

    //Method to Load Ad<------------------------------------------------------------
    public void loadOpenAdSplash() {

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);
                appOpenAd = ad;
                isLoaded = true;
                // The expiry flag is cleared before the timer that will set it again is enqueued.
                PreferenceHelper.getInstance().setPrefOpenAdExpired(false);
                startWorker();

                // The automatic show happens only while this preference is false and sets it true
                // right after, so later loads just hold the ad for showOpenAd.
                if (!PreferenceHelper.getInstance().getDenide()) {
                    openLoadedAd(RadioApplication.getInstance().getCurrentActivity());
                    PreferenceHelper.getInstance().setDenide(true);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                PreferenceHelper.getInstance().setPrefOpenAdExpired(true);
                isLoaded = false;
                // A failed load cancels any pending timer, so no timer from an earlier load keeps
                // running for an ad that is gone.
                stopNotificationWorker();
                appOpenAd=null;
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(RadioApplication.getInstance().getApplicationContext(), RadioApplication.getInstance().getString(R.string.splash_app_open_ad_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    //Is AD Loaded Or Not<--------------------------------------------------------------
    public boolean isAdLoaded(){
        return this.isLoaded;
    }

    //Set Ad Is Loaded Or Not<----------------------------------------------
    public void setIsLoaded(boolean value){
        this.isLoaded = value;
    }


    //Show Open Ad<-----------------------------------------------------
    public void showOpenAd(Activity activity, OnOpenAdCloseListener listener) {

        mListener = listener;

        if (appOpenAd != null) {

            boolean isSubscriptionPurchased = PreferenceHelper.getInstance().getSubscriptionPurchased();
            // Subscribers keep the held ad, and the listener is not called on this path.
            if(isSubscriptionPurchased){return;}

            openLoadedAd(activity);
        }
        else{
            // With no ad held the listener is not called either; the caller carries on while a
            // load may begin in the background.
            if(!Constants.AD_OPEN_ENABLED){return;}

            // A load is skipped while isLoaded is still true, for example after the ad was shown
            // but before it was dismissed, or after discardLoadedAd.
            if(!OpenAdSplash.getInstance().isAdLoaded()){
                OpenAdSplash.getInstance().loadOpenAdSplash();
            }
        }
    }

    /**
     * appOpenAd must be non-null here; showOpenAd checks it and onAdLoaded has just set it.
     */
    private void openLoadedAd(Activity activity){

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so the ad is not shown again.
                isLoaded = false;
                PreferenceHelper.getInstance().setPrefOpenAdExpired(true);
                stopNotificationWorker();
                appOpenAd = null;
                if (mListener != null) {
                    mListener.onOpenAdClose();
                }

            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Set the reference to null so the ad is not shown again.
                appOpenAd = null;
                isLoaded = false;
                stopNotificationWorker();
                PreferenceHelper.getInstance().setPrefOpenAdExpired(true);
            }
            // Once shown, only the reference is dropped; isLoaded stays true until dismissal or a
            // failed show, so no new load starts while the ad is on screen.
            @Override
            public void onAdShowedFullScreenContent() {
                // Set the reference to null so the ad is not shown again.
                appOpenAd = null;
            }
        };

        // The callback is attached before show so events raised while showing reach it.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);

    }

    public void startWorker(){
        // Each call enqueues another one-shot job; jobs left from repeated loads are removed
        // together only by the tag cancel below.
        OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(OpenAdTimerWorker.class)

                .setInitialDelay(2, TimeUnit.HOURS)
                .addTag("adtimer")
                .build();

        WorkManager.getInstance(RadioApplication.getInstance().getApplicationContext())
                .beginWith(notificationWork)
                .enqueue();
    }

    public void stopNotificationWorker(){
        // Cancels every pending job with the tag, including ones enqueued by earlier loads.
        WorkManager.getInstance(RadioApplication.getInstance().getApplicationContext()).cancelAllWorkByTag("adtimer");
    }



    public void discardLoadedAd() {
        // Only the reference is cleared; isLoaded and the expiry preference keep their values.
        appOpenAd = null;
    }

}
