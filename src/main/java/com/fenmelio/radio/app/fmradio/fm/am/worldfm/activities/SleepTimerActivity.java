/*
 * Lets the user pick a sleep-timer length with plus and minus buttons, start or stop it, and watch
 * it count down, while a banner ad loads below. The countdown itself lives in RadioApplication:
 * this screen starts and cancels it there, asks whether one is ticking, and registers itself in
 * onStart to receive onTimeChange ticks and onComplete. timerUsed is the only local state, and it
 * drives both the display text and which adjust buttons are enabled. The banner is a Unity banner
 * for the RU country code, and otherwise an AdMob adaptive banner when Constants.AD_BANNER_ENABLED
 * is set.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.SleepTimerCountdown;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.List;

public class SleepTimerActivity extends MediaPlayerActivity implements SleepTimerCountdown.OnCountdownListener {
    private ImageButton mBack_ib, mTimePlus_ib, mTimeMinus_ib;
    private Button mTimerStart_btn;
    private TextView mTimeCount_tv;
    /**
     * Selected timer value, kept between 0 and 99 by the plus and minus handlers. It is shown as a
     * two-digit number followed by ":00" and passed to setSleepTimer on start. Zero means nothing
     * is selected, so the start button then does nothing.
     */
    private int timerUsed = 0;
    /**
     * Length of the text-size animation in animateTextViewSize, in milliseconds.
     */
    private final static int animationDurationInMillis = 600;
    private static final float defaultSize = 60.0f;
    private static final float bigSize = 60.0f;
    /**
     * Set only in the AdMob branch of loadBannerAd. It stays null for the Unity banner or when
     * banners are disabled, which is why the lifecycle methods check for null.
     */
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_timer);

        mAdViewContainer_fl = findViewById(R.id.timer_banner_ad_view);
        // Only the container's visibility depends on the subscription; the banner load posted
        // below runs either way.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }
        // Posting defers the load until the container has gone through layout, so getAdSize can
        // read its real width. A container that is GONE still measures 0, and getAdSize then falls
        // back to the screen width.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        // Initialize
        mTimeCount_tv = findViewById(R.id.sleep_timer_count_tv);
        mTimeMinus_ib = findViewById(R.id.minus_time_ib);
        mTimePlus_ib = findViewById(R.id.add_time_ib);
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mTimerStart_btn = findViewById(R.id.cancel_btn);

        // timerUsed is 0 on every fresh create, so minus starts disabled; onStart then applies the
        // full button state.
        if (timerUsed == 0) {
            mTimeMinus_ib.setEnabled(false);
            mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
        }

        mBack_ib.setOnClickListener(v -> finish());

        // One button both starts and stops. A ticking countdown is cancelled and the screen reset;
        // otherwise a positive selection starts one; with no countdown and a selection of 0, a tap
        // does nothing.
        mTimerStart_btn.setOnClickListener(v -> {
            if (RadioApplication.getInstance().isCountdownTicking()) {
                RadioApplication.getInstance().cancelCountdown();
                mTimerStart_btn.setText(getString(R.string.sleep_timer_start_text));
                mTimeCount_tv.setText("00:00");
                // With timerUsed at 0, the check below leaves plus enabled and minus disabled, the
                // same idle state onStart sets.
                timerUsed = 0;
                mTimePlus_ib.setEnabled(true);
                mTimeMinus_ib.setEnabled(true);
                mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
                mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
                if (timerUsed == 0) {
                    mTimeMinus_ib.setEnabled(false);
                    mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
                }
            } else if (timerUsed > 0) {
                animateTextViewSize(defaultSize, bigSize);
                // Hands the selected value and this listener to the application-wide countdown.
                // From here, ticks come back through onTimeChange, and both adjust buttons stay
                // locked until onComplete or a stop tap.
                RadioApplication.getInstance().setSleepTimer(timerUsed, SleepTimerActivity.this);
                mTimerStart_btn.setText(getString(R.string.stop_text));
                mTimePlus_ib.setEnabled(false);
                mTimeMinus_ib.setEnabled(false);
                mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
                mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));

            }
        });
        mTimePlus_ib.setOnClickListener(v -> {
            String timerStr;
            // Increments only below 99 and pads single digits: from 8 a tap gives 9 and "09:00",
            // and from 9 it gives "10:00". Reaching 99 disables plus, so the value never needs a
            // third digit.
            if (timerUsed < 99) {
                timerUsed += 1;
                if (timerUsed < 10) {
                    timerStr = "0" + timerUsed + ":00";
                } else {
                    timerStr = timerUsed + ":00";
                }
                mTimeCount_tv.setText(timerStr);
            }
            if (timerUsed == 99) {
                mTimePlus_ib.setEnabled(false);
                mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
            }
            // Any positive value re-enables minus, which is disabled at 0.
            if (timerUsed > 0) {
                mTimeMinus_ib.setEnabled(true);
                mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
            }
        });

        mTimeMinus_ib.setOnClickListener(v -> {
            String timerStr;
            // Mirror of the plus handler: decrements only above 0, so 10 becomes 9 and "09:00". At
            // 0 minus is disabled, and any value below 99 re-enables plus.
            if (timerUsed > 0) {
                timerUsed -= 1;
                if (timerUsed < 10) {
                    timerStr = "0" + timerUsed + ":00";
                } else {
                    timerStr = timerUsed + ":00";
                }
                mTimeCount_tv.setText(timerStr);
            }
            if (timerUsed == 0) {
                mTimeMinus_ib.setEnabled(false);
                mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
            }
            if (timerUsed < 99) {
                mTimePlus_ib.setEnabled(true);
                mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on each start so that a countdown already running in RadioApplication reports
        // its ticks and completion to this instance's views.
        RadioApplication.getInstance().setCountdownListener(this);

        // With no countdown running, the selection, its display and the buttons reset. With one
        // running, for example one started before leaving this screen, the stop label and locked
        // buttons are restored.
        if (!RadioApplication.getInstance().isCountdownTicking()) {
            timerUsed = 0;
            mTimerStart_btn.setText(R.string.sleep_timer_start_text);
            mTimeCount_tv.setText("00:00");
            mTimePlus_ib.setEnabled(true);
            mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
            mTimeMinus_ib.setEnabled(false);
            mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
        } else {
            mTimerStart_btn.setText(R.string.stop_text);
            animateTextViewSize(defaultSize, bigSize);
            mTimePlus_ib.setEnabled(false);
            mTimeMinus_ib.setEnabled(false);
            mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
            mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_disable_color));
        }

    }

    @Override
    public void onResume() {
        // The ad view is resumed here and paused in onPause, each before the superclass call.
        // mAdView is null unless the AdMob branch ran.
        if (mAdView != null) mAdView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Besides releasing the ad view, each destroy of this screen enqueues a one-time
        // WorkManager request for AppKillBroadcastReceiver, as SplashActivity also does.
        if (mAdView != null) mAdView.destroy();
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(mWorkRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    public void onTimeChange(String time) {
        // TextUtils.isEmpty is true for both null and "", so such ticks leave the last shown time
        // in place.
        if (!TextUtils.isEmpty(time)) {
            mTimeCount_tv.setText(time);
        }
    }

    @Override
    public void onComplete() {
        // Clears the selection and unlocks both buttons with the start label. The count text keeps
        // whatever the last tick showed.
        timerUsed = 0;
        mTimerStart_btn.setText(R.string.sleep_timer_start_text);
        mTimePlus_ib.setEnabled(true);
        mTimeMinus_ib.setEnabled(true);
        mTimeMinus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
        mTimePlus_ib.setColorFilter(getResources().getColor(R.color.button_enable_color));
    }

    /**
     * Sets the countdown text size to each animated value between the two arguments over
     * animationDurationInMillis. Any exception from creating or starting the animator is printed
     * and otherwise ignored.
     */
    private void animateTextViewSize(float from, float to) {
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(animationDurationInMillis);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mTimeCount_tv.setTextSize(value);
                }
            });

            animator.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadBannerAd() {
        String countryCode = CommonHelper.getCountryCode(SleepTimerActivity.this);
        // For the RU country code, a 360 by 50 Unity banner replaces the container's children and
        // mAdView stays null. Elsewhere an AdMob banner is built only when banners are enabled.
        if (countryCode.equalsIgnoreCase("RU")) {
            String bannerPlacementId = "Banner_Android";
            mAdViewContainer_fl.removeAllViews();
            final BannerView bottomBanner = new BannerView(this, bannerPlacementId, new UnityBannerSize(360, 50));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);
        } else if (Constants.AD_BANNER_ENABLED) {
            // Registers the listed device id as a test device for later AdMob requests. The ad
            // view is then added to the container before it is sized and loaded.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);
            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            mAdView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The width in pixels is converted to density-independent pixels: a container 1080 px wide
        // at density 2.75 gives 392.7, truncated to 392.
        float adWidthPixels = mAdViewContainer_fl.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Only a load failure changes the screen, by hiding the container; the other callbacks just
     * log the placement id.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            Log.v("onBannerLoaded", "onBannerLoaded: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {
            Log.v("onBannerShown", "onBannerShown : " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerAdView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            Log.v("onBannerClick", "onBannerClick: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + bannerAdView.getPlacementId());
        }
    };
}
