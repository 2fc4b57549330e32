/*
 * Runs the full-screen radio player: it shows the current station, lets the user swipe through the
 * current playlist or pick a recently played station, and starts and stops streams through the
 * shared LocalPlayback object. Launch intents from alarms, home-screen shortcuts and notifications
 * are turned into one station fetched from ServerAPI, which becomes LocalDataHelper's default
 * station and one-item playlist before it plays. LocalDataHelper's singleton is the shared state:
 * the default station, the current playlist and the position in it, which most methods read
 * instead of keeping their own copy. Playback and metadata callbacks refresh the controls, and
 * EventBus events refresh favourites and the recent list, step through the playlist or close the
 * app. Interstitial and rewarded ads, AdMob or Unity by country code and subscription, gate the
 * first play, leaving the screen and creating shortcuts.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.PlaylistAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.CustomDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.FeedbackSuccessDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.PlayerOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.RatingDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.ReportNewDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.DialogEqualizerFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces.OnMediaUpdate;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.LocalPlayback;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AlarmHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.HorizontalItemDecorator;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.InterstitialAdHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityAdsHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityRewardedAdHelper;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener, media-update listener and recent-list item listener, so one
 * instance receives all three kinds of callback; it passes itself to setPlayerUpdateListener in
 * onStart to get the playback and metadata updates.
 */
public class PlayerActivity extends MediaPlayerActivity implements View.OnClickListener, OnMediaUpdate, StationsAdapter.OnListItemClickListener {
    /**
     * Reset only by the report dialog's two callbacks, not by a later successful play, so the
     * streak lasts until the dialog is answered or dismissed.
     */
    private int streamErrorCount = 0;

    /**
     * Created on the first alarm launch and reused for later alarm intents; the delayed runnables
     * of the alarm, shortcut and notification paths each release it if it is held.
     */
    private PowerManager.WakeLock screenLock;
    /**
     * Built with the no-argument Handler constructor on the main thread, so it is bound to the
     * main looper; in this class it is called through handleMessage directly rather than through
     * sendMessage.
     */
    private MessageHandler mMessageHandler;
    /**
     * One Message reused for every page change: arg2 holds the selected page and arg1 the action
     * code that MessageHandler switches on. It is only passed straight to handleMessage, so its
     * fields are simply overwritten each time.
     */
    private Message message;
    /**
     * Main-looper handler whose one job here is the 200 ms debounce of page selections through
     * stationChangeRunnable; onDestroy removes that pending runnable.
     */
    private Handler mPlayerHandler;
    private ImageButton mBack_ib, mShare_ib, mSleepTimer_ib, mAlarm_ib, mRewind_ib, mForward_ib;
    private ImageButton mPlay_ib;
    private ImageView mShortcut_iv;
    private ImageView mFavorite_iv;
    private TextView mStationName_tv, mStationGenre_tv, mPlayerStatus_tv;
    private RecyclerView mStations_rv;
    private StationsAdapter mAdapter;
    private DataSource mDataSource;
    private ImageView mMore_ib;
    private ProgressBar mPlayerProgressBar;
    private LinearLayout mLoader_ll;
    private ViewPager2 mCurrentPlaylist_vp2;
    private PlaylistAdapter mPlaylistAdapter;
    /**
     * Now-playing text chosen in onMetadataUpdate; null or empty makes setDefaultStationData show
     * the station genre instead.
     */
    private String mCurrentSongTitle;
    private LocalDataHelper localDataHelper;
    /**
     * Glide request for the current station's 50x50 icon; the previous request is cleared before a
     * new one starts so its bitmap can be released.
     */
    private FutureTarget<Bitmap> mFutureTargetBitmap;
    /**
     * Single-thread executor that waits on the Glide future off the main thread; replaced on each
     * station refresh and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Written by the executor thread and read on the main thread in sendShortcutBroadcast, hence
     * volatile; null means the shortcut gets the app icon.
     */
    private volatile Bitmap mShortcutBitmap;
    /**
     * Application-wide playback object taken from RadioApplication; play and stop requests from
     * this screen go through it, and most callers check it for null first.
     */
    private LocalPlayback mLocalPlayback;
    private RewardedAd mRewardedAd;
    /**
     * 0/1 flag so the stream-error toast appears once per run of errors; a playing, paused,
     * stopped, buffering or connecting state sets it back to 0.
     */
    private int showErrorNotificationAtOnce = 0;
    /**
     * Copied from the playStation launch extra; when true, playStation() starts the default
     * station right after starting the music service.
     */
    private boolean isPlayStation;







    /**
     * Order matters: the launch-intent checks may create mDataSource and schedule station fetches
     * 2 seconds ahead, the views and playlist pager are built next, and the ad gate at the end
     * decides when playStation() runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        UnityRewardedAdHelper.loadAd(PlayerActivity.this);


        initObserver();

        // banner ad view container
        mAdViewContainer_fl = findViewById(R.id.player_banner_ad_view);
        // Subscribers get a hidden container, but the posted loadBannerAd below still runs for
        // them; only the container's visibility differs.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }
        // Posting to the container defers loadBannerAd until the view is attached and laid out, so
        // getAdSize can usually read the container's real width rather than 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadBannerAd();
                } catch (NullPointerException e) {
                    // A NullPointerException during banner setup is only logged, so a failed
                    // banner does not take the player down.
                    e.printStackTrace();
                }
            }
        });


        mLoader_ll = findViewById(R.id.loader);
        // Read before the launch-intent checks so the station they fetch 2 seconds later can be
        // played through it.
        mLocalPlayback = RadioApplication.getInstance().getLocalPlayback();

        // Each extra is checked on its own, so an intent carrying several of them schedules
        // several fetches. Every check shows the loader; getAlarmStationData hides it when its
        // request succeeds or fails, but not when there is no network.
        if (getIntent() != null) {
            if (getIntent().hasExtra("radio_alarm_key")) {
                try {
                    mLoader_ll.setVisibility(View.VISIBLE);
                    checkIfPlayedFromAlarm(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getIntent().hasExtra("id")) {
                try {
                    mLoader_ll.setVisibility(View.VISIBLE);
                    checkIfPlayedFromShortcut(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getIntent().hasExtra("stationId")) {
                try {
                    mLoader_ll.setVisibility(View.VISIBLE);
                    checkIfPlayedFromNotification(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getIntent().hasExtra("playStation")) {
                // Must be set before playStation() at the end of onCreate, because playStation
                // reads it synchronously when it subscribes.
                isPlayStation = getIntent().getBooleanExtra("playStation", false);
            }

        }

        // This is created here unless checkIfPlayedFromAlarm, run by the launch-intent checks
        // above, has created it already.
        if (mDataSource == null) {
            // DataSource is only constructed here; each user opens it just before a query and
            // closes it right after.
            mDataSource = new DataSource(this);
        }


        localDataHelper = LocalDataHelper.getInstance();
        mPlayerHandler = new Handler(Looper.getMainLooper());

        mMessageHandler = new MessageHandler();
        message = mMessageHandler.obtainMessage();

        mCurrentPlaylist_vp2 = findViewById(R.id.playlist_vp);
        mStations_rv = findViewById(R.id.recent_played_rv);

        mBack_ib = findViewById(R.id.back_ib);
        mMore_ib = findViewById(R.id.more_ib);

        mShare_ib = findViewById(R.id.station_share_iv);
        mSleepTimer_ib = findViewById(R.id.sleep_time_ib);
        mAlarm_ib = findViewById(R.id.alarm_add_ib);

        mRewind_ib = findViewById(R.id.fast_rewind_ib);
        mForward_ib = findViewById(R.id.fast_forward_ib);
        mPlay_ib = findViewById(R.id.play_ib);
        mPlayerProgressBar = findViewById(R.id.default_player_progress);

        mFavorite_iv = findViewById(R.id.station_favourite_iv);
        mShortcut_iv = findViewById(R.id.shortcut_ib);


        mStationName_tv = findViewById(R.id.station_title_tv);
        mStationGenre_tv = findViewById(R.id.station_genre_tv);

        mPlayerStatus_tv = findViewById(R.id.player_connectivity_tv);


        // Created on the main thread, so it posts to the main looper; it holds the one-second
        // autoplay debounce that the page-change callback schedules and cancels.
        final Handler mHandlerAutoplay = new Handler();
        // Plays whatever LocalDataHelper holds as default station when it runs; by then
        // stationChangeRunnable, posted 200 ms after the page was selected, has normally moved the
        // default station to the new page.
        final Runnable mDelayedPlayRunnable = new Runnable() {
            @Override
            public void run() {
                // With the media controller not yet connected the runnable does nothing, so a
                // swipe made before connection does not autoplay.
                if (isMediaControllerConnected()) {
                    mPlay_ib.setImageResource(R.drawable.ic_baseline_pause);
                    mPlayerProgressBar.setVisibility(View.VISIBLE);
                    mPlayerStatus_tv.setText(getString(R.string.player_connecting));
                    mPlayerStatus_tv.setVisibility(View.VISIBLE);

                    if (mLocalPlayback != null) {
                        mLocalPlayback.play(LocalDataHelper.getInstance().getDefaultStation());
                    }

                }
            }
        };


        // The pager, its transformer and its callbacks are only set up for a non-empty playlist;
        // otherwise mPlaylistAdapter stays null, and onNext, onPrevious and the arrow tinting in
        // setDefaultStationData skip their pager work.
        if (localDataHelper.getCurrentPlaylist() != null
                && localDataHelper.getCurrentPlaylist().size() != 0) {

            mPlaylistAdapter = new PlaylistAdapter(this, localDataHelper.getCurrentPlaylist());
            mCurrentPlaylist_vp2.setAdapter(mPlaylistAdapter);


            // One page on each side stays created, so the neighbouring stations already exist
            // where the transformer shifts them into view.
            mCurrentPlaylist_vp2.setOffscreenPageLimit(1);
            // The sum of these two dimensions is how far each page is pulled toward the centre per
            // page of distance, which is what leaves part of each neighbour visible at the edges.
            final float pageMarginPx = getResources().getDimension(R.dimen.dimen_next_item_visible_vp);
            final float pageOffsetPx = getResources().getDimension(R.dimen.dimen_current_item_visible_vp);
            // position is the page's offset from the centre in page widths: 0 for the selected
            // page, -1 and +1 for its neighbours. Example: at position 0.5 the page moves left by
            // half the summed dimensions, up by 100 px (0.5 × 200) and gets alpha max(0.4, 0.5) =
            // 0.5.
            ViewPager2.PageTransformer pageTransformer = (page, position) -> {

                final float scaleFactor = 1F;
                final float horizontalShift = pageMarginPx + pageOffsetPx;
                final float absPosition = Math.abs(position);

                // translate position x,y
                page.setTranslationX(-horizontalShift * position);
                // A negative Y translation moves up, so neighbours at ±1 sit 200 px higher than
                // the centred page.
                page.setTranslationY(absPosition * -200);
                // scale option , currently set to 1x
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Inside [-1, 1] alpha is at least 0.4, outside it is 0.3. Example: position -0.8
                // gives max(0.4, 0.2) = 0.4, while -1.2 gives 0.3.
                if (position < -1) {

                    // negative position is out of screen to left side => 0.3f
                    page.setAlpha(0.3f);

                } else if (position <= 1) {
                    // 0 THRU 1 => landing on last page
                    page.setAlpha(Math.max(0.4f, 1 - Math.abs(position)));

                } else {

                    // more than 1 is out of screen from right side => 0.3f
                    page.setAlpha(0.3f);

                }

            };

            // page margin and page offset are added here
            final RecyclerView.ItemDecoration itemDecoration = new HorizontalItemDecorator(this,
                    R.dimen.dimen_current_item_visible_vp);


            // A composite transformer applies each transformer added to it in turn; here it holds
            // only the one above.
            CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
            compositePageTransformer.addTransformer(pageTransformer);


            mCurrentPlaylist_vp2.setPageTransformer(compositePageTransformer);


            mCurrentPlaylist_vp2.addItemDecoration(itemDecoration);

            // The adapter is told the same position so its highlighted item matches the page the
            // pager opens on.
            mCurrentPlaylist_vp2.setCurrentItem(localDataHelper.getCurrentPosition(), true);
            mPlaylistAdapter.setCurrentItem(localDataHelper.getCurrentPosition());


            mCurrentPlaylist_vp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Only the page index is stored now; the station switch runs in
                    // stationChangeRunnable 200 ms later, and each new selection in that window
                    // replaces the pending run. Example: a fast swipe across three pages switches
                    // station once, to the last page.
                    message.arg2 = position;
                    mPlayerHandler.removeCallbacks(stationChangeRunnable);
                    mPlayerHandler.postDelayed(stationChangeRunnable, 200);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);

                    // One second after scrolling stops, the default station is auto-played. Any
                    // new drag or settle cancels the pending play, so a station starts only after
                    // the user has stopped swiping for a full second.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        mHandlerAutoplay.removeCallbacks(mDelayedPlayRunnable);
                        mHandlerAutoplay.postDelayed(mDelayedPlayRunnable, 1000);
                    } else {
                        mHandlerAutoplay.removeCallbacks(mDelayedPlayRunnable);
                    }

                }
            });
            // Fills the title, genre, favourite icon and arrow tints for the stored default
            // station before any playback callback arrives.
            setDefaultStationData();


        }

        // The recent list needs both mAdapter and mDataSource, which exist by now, before
        // getStationsData reads the database.
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationsAdapter(this, this);
        mStations_rv.setAdapter(mAdapter);
        getStationsData();


        mBack_ib.setOnClickListener(this);

        mPlay_ib.setOnClickListener(this);
        mFavorite_iv.setOnClickListener(this);
        mForward_ib.setOnClickListener(this);
        mRewind_ib.setOnClickListener(this);
        mSleepTimer_ib.setOnClickListener(this);

        mAlarm_ib.setOnClickListener(this);
        mShare_ib.setOnClickListener(this);

        mShortcut_iv.setOnClickListener(this);
        mMore_ib.setOnClickListener(this);
        // getInterstitialStationPlayCount decides whether an interstitial is due. If not, or if no
        // AdMob interstitial is loaded yet, playStation() runs at once and a load is requested;
        // with the RU country code a subscriber plays at once, others play after a Unity ad
        // closes; elsewhere play starts after the AdMob ad closes.
        if (RadioApplication.getInstance().getInterstitialStationPlayCount()) {
            if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                InterstitialAdHelper.getInstance().loadInterstitialAd();
                playStation();
            } else {
                if (CommonHelper.getCountryCode(PlayerActivity.this).equalsIgnoreCase("RU")) {
                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        InterstitialAdHelper.getInstance().loadInterstitialAd();
                        playStation();
                    } else {
                        UnityAdsHelper.getInstance().showAd(PlayerActivity.this, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                InterstitialAdHelper.getInstance().loadInterstitialAd();
                                playStation();
                            }
                        });
                    }
                } else {
                    if (InterstitialAdHelper.getInstance().isAdLoaded()) {
                        // playStation() runs from the close callback, so the stream does not start
                        // under the ad; the next interstitial is requested at the same moment.
                        InterstitialAdHelper.getInstance().showInterstitialAd(PlayerActivity.this, new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                InterstitialAdHelper.getInstance().loadInterstitialAd();
                                playStation();
                            }
                        });
                    }

                }
            }
        } else {
            playStation();

        }

    }


    /**
     * Registration here pairs with unregister in onStop, so events are only delivered while the
     * screen is visible; as the subscriber is sticky, each registration redelivers the most recent
     * sticky event of each posted type.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        setPlayerUpdateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes a pending station switch so it cannot run after destruction, interrupts any icon
     * load through shutdownNow, then enqueues a one-time WorkManager request built from
     * AppKillBroadcastReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayerHandler.removeCallbacks(stationChangeRunnable);
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        OneTimeWorkRequest stopNotificationWork = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class)
                .build();
        WorkManager
                .getInstance(this)
                .enqueue(stopNotificationWork);
        Log.d("background", "....................triggerNotification.");
    }

    /**
     * Sets action code 1 and calls handleMessage directly, so the switch runs synchronously inside
     * this runnable on the main thread instead of being queued again.
     */
    private Runnable stationChangeRunnable = new Runnable() {
        @Override
        public void run() {
            message.arg1 = 1;
            mMessageHandler.handleMessage(message);

        }
    };

    /**
     * Handles intents sent to an already running instance. The alarm extra is checked first and
     * the shortcut extra only when there is none; the notification extra is not looked at here,
     * unlike in onCreate. The alarm path receives the new intent itself, while the shortcut path
     * reads getIntent(), which is why setIntent must run first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // It is a must to set intent.
        setIntent(intent);

        if (intent != null) {
            if (intent.hasExtra("radio_alarm_key")) {
                try {
                    checkIfPlayedFromAlarm(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getIntent().hasExtra("id")) {
                try {
                    mLoader_ll.setVisibility(View.VISIBLE);
                    checkIfPlayedFromShortcut(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps each playback state to the play/pause icon, progress spinner, status text and title
     * selection; a null state is ignored and unlisted states change nothing.
     */
    @Override
    public void onPlaybackStateUpdate(PlaybackStateCompat state) {

        if (state == null) {
            return;
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mPlayerProgressBar.setVisibility(View.GONE);
                mPlay_ib.setImageResource(R.drawable.ic_baseline_pause);
                mPlayerStatus_tv.setVisibility(View.GONE);
                mStationName_tv.setSelected(true);
                showErrorNotificationAtOnce = 0;

                // The feedback dialog is offered on a playing state once the application reports
                // it due; openFeedbackDialog also refuses to build a second one while its field is
                // set.
                if (RadioApplication.getInstance().shouldShowRatingDialog() && !isFinishing()) {
                    openFeedbackDialog();
                }
                break;
            // Paused only rearms the error toast; the controls keep whatever they showed.
            case PlaybackStateCompat.STATE_PAUSED:
                showErrorNotificationAtOnce = 0;
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                mPlayerProgressBar.setVisibility(View.GONE);
                mPlay_ib.setImageResource(R.drawable.ic_play_white);
                mPlayerStatus_tv.setVisibility(View.GONE);
                mStationName_tv.setSelected(false);
                showErrorNotificationAtOnce = 0;
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                mPlay_ib.setImageResource(R.drawable.ic_baseline_pause);
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlayerStatus_tv.setText(getString(R.string.player_buffering));
                mPlayerStatus_tv.setVisibility(View.VISIBLE);
                showErrorNotificationAtOnce = 0;
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlay_ib.setImageResource(R.drawable.ic_baseline_pause);
                mPlayerStatus_tv.setText(getString(R.string.player_connecting));
                mPlayerStatus_tv.setVisibility(View.VISIBLE);
                showErrorNotificationAtOnce = 0;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                mPlayerProgressBar.setVisibility(View.GONE);
                mPlay_ib.setImageResource(R.drawable.ic_play_white);
                mPlayerStatus_tv.setVisibility(View.GONE);
                mStationName_tv.setSelected(false);

                // streamErrorCount counts stream errors since the report dialog last closed. The
                // dialog opens only when the count becomes exactly 1, so repeated errors while it
                // is open do not stack dialogs. Both dialog callbacks reset it to 0.
                streamErrorCount = streamErrorCount + 1;
                // Example: errors arriving while the dialog is open take the count to 2 and 3, and
                // callReportDialog does nothing for them.
                callReportDialog();

                if (showErrorNotificationAtOnce == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.stream_error_text), Toast.LENGTH_SHORT).show();
                    showErrorNotificationAtOnce = 1;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Adds the report dialog through a transaction committed with state loss allowed, so it can
     * still be shown after the state has been saved; its OK button reports the current default
     * station before resetting the count.
     */
    private void callReportDialog() {
        if (streamErrorCount == 1) {
            final ReportNewDialog report_dialog = new ReportNewDialog();
            report_dialog.setDialogResultListener(new ReportNewDialog.SuccessDialogListener() {
                @Override
                public void onOkButtonClicked(DialogFragment dialogFragment, boolean status) {
                    dialogFragment.dismissAllowingStateLoss();
                    dialogFragment.dismiss();
                    reportStation();
                    streamErrorCount = 0;
                }

                @Override
                public void dismiss() {
                    report_dialog.dismissAllowingStateLoss();
                    report_dialog.dismiss();
                    streamErrorCount = 0;

                }
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(report_dialog, "Report");
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Reports the default station's id through ServerAPI on an io thread and shows the server's
     * message on the main thread. With no default station or no network the same network-error
     * toast appears, and a finishing activity sends nothing.
     */
    private void reportStation() {
        if (LocalDataHelper.getInstance().getDefaultStation() != null) {
            String stationId = LocalDataHelper.getInstance().getDefaultStation().getStId();
            if (isFinishing()) {
                return;
            }

            if (ServerAPI.getInstance().isNetworkConnected(this)) {
                // The Disposable is not kept, so the request runs to its end even if the screen
                // closes; the toasts use the application context, so they can still show after
                // this activity has finished.
                ServerAPI.getInstance().reportStation(stationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FeedbackResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(FeedbackResponse rs) {
                        Toast.makeText(RadioApplication.getInstance().getApplicationContext(), rs.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(RadioApplication.getInstance().getApplicationContext(), getString(R.string.network_error_text), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(RadioApplication.getInstance().getApplicationContext(), getString(R.string.network_error_text), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Takes the first present key in the order advertisement, artist, album artist, display
     * subtitle as the now-playing text, then redraws the station views. Example: metadata with
     * only an artist and a subtitle shows the artist; null metadata or none of the four keys
     * clears the text so the genre shows.
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat metadata) {
        if (metadata != null) {
            if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)) {
                mCurrentSongTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT);
            } else if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
                mCurrentSongTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            } else if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST)) {
                mCurrentSongTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST);
            } else if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)) {
                mCurrentSongTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            } else {
                mCurrentSongTitle = "";
            }
        } else {
            mCurrentSongTitle = "";
        }

        setDefaultStationData();
    }

    /**
     * Replaces the playlist with just the tapped station at position 0 and asks for playback by
     * posting EVENT_TYPE_SERVICE_PLAY on EventBus, after an interstitial when one is due, using
     * the same gate as onCreate. Nothing happens without network or a connected media controller.
     */
    @Override
    public void onListItemClick(List<Object> list, int clickedItemIndex, Datum data) {
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            if (isMediaControllerConnected()) {
                localDataHelper.setDefaultStation(data);
                List<Object> playlist = new ArrayList<>();
                playlist.add(data);
                localDataHelper.setCurrentPlaylist(playlist, 0);
                if (RadioApplication.getInstance().getInterstitialStationPlayCount()) {
                    if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                        InterstitialAdHelper.getInstance().loadInterstitialAd();
                        EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                    } else {
                        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
                            if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                                InterstitialAdHelper.getInstance().loadInterstitialAd();
                                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                            } else {
                                UnityAdsHelper.getInstance().showAd(this, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                                    @Override
                                    public void onInterstitialAdClose() {
                                        InterstitialAdHelper.getInstance().loadInterstitialAd();
                                        EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                                    }
                                });
                            }
                        } else {
                            if (InterstitialAdHelper.getInstance().isAdLoaded()) {
                                InterstitialAdHelper.getInstance().showInterstitialAd(this, new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                                    @Override
                                    public void onInterstitialAdClose() {

                                        InterstitialAdHelper.getInstance().loadInterstitialAd();
                                        EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                                    }
                                });
                            }

                        }
                    }
                } else {


                    EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                }

                // The pager is reset to the one-item playlist at once, without waiting for any ad.
                // Since the stored position is already 0, a page selection this causes finds no
                // change in MessageHandler and does not stop the new stream.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mPlaylistAdapter != null) {
                            mPlaylistAdapter.addPlaylist(localDataHelper.getCurrentPlaylist());
                            mPlaylistAdapter.notifyDataSetChanged();
                        }
                        if (mCurrentPlaylist_vp2 != null) {
                            mCurrentPlaylist_vp2.setCurrentItem(localDataHelper.getCurrentPosition(), true);

                        }

                    }
                });
            }
        }
    }

    @Override
    public void onItemOptionsClick(int clickedItemIndex, Datum data) {
        showOptions(data);

    }

    /**
     * Toggles favourite status, then redraws the whole recent list so every row's heart matches
     * the new state.
     */
    @Override
    public void onItemFavoriteUnFavorite(int clickedItemIndex, Datum data) {
        if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {

            RadioApplication.getInstance().removeFromFavorite(data);

        } else {
            RadioApplication.getInstance().addToFavorite(data);

        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Leaving may cost an interstitial once checkPlayCount reaches PLAYER_APP_INTERSTITIAL_COUNT.
     * After an ad closes the count is cleared and the screen finishes; where no ad is shown (an RU
     * subscriber, or no AdMob ad loaded) CountriesActivity is started instead, this screen is not
     * finished and the count is not cleared.
     */
    @Override
    public void onBackPressed() {
        if (Constants.PLAYER_AD_INTERSTITIAL_ENABLED) {
            if (RadioApplication.getInstance().checkPlayCount() >= Constants.PLAYER_APP_INTERSTITIAL_COUNT) {
                if (CommonHelper.getCountryCode(PlayerActivity.this).equalsIgnoreCase("RU")) {
                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        startActivity(new Intent(PlayerActivity.this, CountriesActivity.class));
                    } else {
                        UnityAdsHelper.getInstance().showAd(this, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                RadioApplication.getInstance().clearCheckPlayCount();
                                finish();
                            }
                        });
                    }
                } else {
                    if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                        InterstitialAdHelper.getInstance().loadInterstitialAd();
                        startActivity(new Intent(PlayerActivity.this, CountriesActivity.class));
                    } else {
                        InterstitialAdHelper.getInstance().showInterstitialAd(PlayerActivity.this, new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                InterstitialAdHelper.getInstance().loadInterstitialAd();
                                RadioApplication.getInstance().clearCheckPlayCount();
                                finish();

                            }
                        });
                    }
                }


            } else {
                finish();

            }
        } else {
            finish();

        }
    }

    /**
     * Routes each button of the screen by view id; the view with id station_share_iv opens the
     * equalizer dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_ib) {
            onBackPressed();
        } else if (view.getId() == R.id.more_ib) {
            Datum data = localDataHelper.getDefaultStation();
            if (data != null) {
                showPlayerOptions(data);
            }
        } else if (view.getId() == R.id.play_ib) {
            playPauseStation();
        } else if (view.getId() == R.id.station_favourite_iv) {
            Datum data = localDataHelper.getDefaultStation();
            // The heart here is not redrawn by this branch; setDefaultStationData redraws it,
            // which the EVENT_TYPE_FAVORITE_UPDATE handler calls.
            if (data != null) {
                if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                    RadioApplication.getInstance().removeFromFavorite(data);
                } else {
                    RadioApplication.getInstance().addToFavorite(data);
                }
            }
        } else if (view.getId() == R.id.fast_forward_ib) {
            onNext();
        } else if (view.getId() == R.id.fast_rewind_ib) {
            onPrevious();
        } else if (view.getId() == R.id.sleep_time_ib) {
            startActivity(new Intent(getApplicationContext(), SleepTimerActivity.class));
        } else if (view.getId() == R.id.alarm_add_ib) {
            // The alarm database is opened only for the count: with any saved alarm the alarm list
            // opens, with none the alarm editor opens directly, and the database is closed again
            // before returning.
            if (mDataSource != null) {
                mDataSource.open();
                if (mDataSource.getAlarmsList().size() > 0) {
                    startActivity(new Intent(getApplicationContext(), AlarmsListActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), AlarmActivity.class));
                }
                mDataSource.close();
            } else {
                startActivity(new Intent(getApplicationContext(), AlarmActivity.class));
            }
        } else if (view.getId() == R.id.station_share_iv) {
            callEqualizerDialog();
        }
    }

    /**
     * The equalizer dialog shown last; it is removed before a new one is built so two do not
     * stack.
     */
    private DialogEqualizerFragment fragment;

    /**
     * The old dialog is removed even when no new one is built. A new one is only built for a
     * positive audio session id from LocalDataHelper, so with 0 or below nothing opens; any
     * exception while building or showing is logged and swallowed.
     */
    private void callEqualizerDialog() {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction mFragTransaction = manager.beginTransaction();
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }

        try {
            if (LocalDataHelper.getInstance().getEqualizerSessionID() > 0) {
                fragment = DialogEqualizerFragment.newBuilder()
                .setAudioSessionId(LocalDataHelper.getInstance().getEqualizerSessionID())
                .themeColor(ContextCompat.getColor(this, R.color.primaryColor))
                        .textColor(ContextCompat.getColor(this, R.color.station_country_text_color))
                        .accentAlpha(ContextCompat.getColor(this, R.color.station_country_text_color))
                        .darkColor(ContextCompat.getColor(this, R.color.primaryDarkColor))
                        .setAccentColor(ContextCompat.getColor(this, R.color.station_country_text_color))
                        .build();

                fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fragment.show(getSupportFragmentManager(), "eq");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles on isPlaying: a playing stream is stopped through LocalPlayback rather than paused,
     * and otherwise the default station is played from the start. The icon and spinner change at
     * once, before the playback callbacks confirm the new state.
     */
    private void playPauseStation() {
        if (isMediaControllerConnected()) {
            if (isPlaying()) {
                mPlayerProgressBar.setVisibility(View.GONE);
                mPlay_ib.setImageResource(R.drawable.ic_play_white);

                if (mLocalPlayback != null) {
                    mLocalPlayback.stop(true, true);
                }

            } else {
                mPlay_ib.setImageResource(R.drawable.ic_baseline_pause);
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlayerStatus_tv.setText(getString(R.string.player_connecting));
                mPlayerStatus_tv.setVisibility(View.VISIBLE);

                if (mLocalPlayback != null) {
                    mLocalPlayback.play(LocalDataHelper.getInstance().getDefaultStation());
                }
            }

        }
    }


    /**
     * Sticky subscription, so each registration in onStart redelivers the last sticky event of
     * each type. The paging and exit events are removed from the sticky store before acting, so
     * coming back to the screen does not replay a skip or an exit; favourite and recent updates
     * stay sticky and are reapplied on each start, which only redraws views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(EventBusMessageType message) {
        switch (message.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                if (mAdapter != null && mAdapter.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                }
                setDefaultStationData();
                break;

            case EventBusMessageType.EVENT_TYPE_RECENT_UPDATE:
                // Re-reads the recent-stations table so the list matches the database.
                getStationsData();
                break;
            case EventBusMessageType.EVENT_TYPE_PLAYLIST_PREVIOUS:
                EventBus.getDefault().removeStickyEvent(message);
                onPrevious();
                break;
            case EventBusMessageType.EVENT_TYPE_PLAYLIST_NEXT:
                EventBus.getDefault().removeStickyEvent(message);
                onNext();
                break;

            case EventBusMessageType.EVENT_TYPE_SERVICE_EXIT:
                EventBus.getDefault().removeStickyEvent(message);
                // finishAffinity closes this activity together with every activity below it in the
                // same task.
                finishAffinity();
                break;
            default:
                break;
        }
    }

    /**
     * Switches on arg1: 1 applies the page held in message.arg2, 2 steps forward and 3 steps back.
     * It reads the page from the shared message field rather than from msg; stationChangeRunnable
     * passes that same object.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1:
                    // Example: with position 2 stored and page 3 selected, the adapter highlight,
                    // stored position and default station move to item 3 and the current stream
                    // stops; the autoplay runnable then starts item 3. Reselecting page 2 changes
                    // nothing and only redraws the labels.
                    int currentPosition = localDataHelper.getCurrentPosition();
                    if (message.arg2 != currentPosition) {
                        // if currently playing is not selected station, start playing new station
                        List<Object> list = localDataHelper.getCurrentPlaylist();
                        if (list != null && list.size() != 0
                                && list.size() > message.arg2) {

                            // Clearing the song title makes the new station show its genre until
                            // fresh metadata arrives.
                            mCurrentSongTitle="";
                            mPlaylistAdapter.setCurrentItem(message.arg2);
                            localDataHelper.setCurrentPosition(message.arg2);

                            // A non-Datum entry still moves the stored position but keeps the
                            // previous default station.
                            if (list.get(message.arg2) instanceof Datum) {
                                Datum data = (Datum) list.get(message.arg2);
                                localDataHelper.setDefaultStation(data);

                            }
                        }

                        // stop current stream
                        if (mLocalPlayback != null) {
                            mLocalPlayback.stop(true, false);
                        }
                    }
                    setDefaultStationData();
                    break;
                case 2:
                    onNext();
                    break;
                case 3:
                    onPrevious();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * DisposableObserver.onStart runs as soon as subscribeWith subscribes, not after the 2-second
     * delay: it starts MusicService, as a foreground service from Android O on, and plays the
     * default station if the launch intent asked for it. The delayed item only reaches the
     * printing onNext and onComplete.
     */
    private void playStation() {
        Observable.just("Play").delay(2, TimeUnit.SECONDS).subscribeWith(new DisposableObserver<String>() {

            @Override
            protected void onStart() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android S starting a foreground service can throw when such starts are
                    // not allowed; the exception is swallowed so the screen stays up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            startForegroundService(new Intent(getApplicationContext(), MusicService.class));

                        } catch (Exception ignored) {
                        }
                    } else {
                        startForegroundService(new Intent(getApplicationContext(), MusicService.class));

                    }
                } else {
                    startService(new Intent(getApplicationContext(), MusicService.class));
                }


                if (isPlayStation) {
                    mLocalPlayback.play(LocalDataHelper.getInstance().getDefaultStation());
                }

            }

            @Override
            public void onNext(String value) {
                System.out.println(value);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                System.out.println("Done!");
            }
        });

    }

    /**
     * Redraws every station-dependent view from LocalDataHelper's default station and restarts the
     * icon load used for shortcuts; with no default station nothing changes.
     */
    private void setDefaultStationData() {

        final Datum data = localDataHelper.getDefaultStation();

        if (data != null) {
            mStationName_tv.setText(data.getName());

            // Song text wins over genre; onMetadataUpdate and MessageHandler clear it to fall back
            // to the genre.
            if (mCurrentSongTitle != null && !mCurrentSongTitle.isEmpty()) {
                mStationGenre_tv.setText(mCurrentSongTitle);
            } else {
                mStationGenre_tv.setText(data.getGenre());
            }
            mStationGenre_tv.setSelected(true);
            mStationGenre_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                mFavorite_iv.setImageResource(R.drawable.ic_heart_filled);
            } else {
                mFavorite_iv.setImageResource(R.drawable.ic_heart_outline);
            }
            if (mPlaylistAdapter != null) {
                // White means a move is possible. Example: on page 0 of a 3-item playlist forward
                // is white and rewind gets the unselected colour; on page 2 forward turns
                // unselected and rewind white.
                int currentPosition = mCurrentPlaylist_vp2.getCurrentItem();
                if (currentPosition < (localDataHelper.getCurrentPlaylist().size() - 1)) {
                    mForward_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    mForward_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.bottom_menu_unselected));
                }
                if (currentPosition != 0) {
                    mRewind_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    mRewind_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.bottom_menu_unselected));
                }
            }

            if (mFutureTargetBitmap != null) {
                Glide.with(getApplicationContext()).clear(mFutureTargetBitmap);
            }

            // The previous station's loader thread is ended, not left idle.
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
            mExecutorService = Executors.newSingleThreadExecutor();
            // Until the new icon arrives, a shortcut falls back to the app icon, not the last one.
            mShortcutBitmap = null;

            // The executor thread blocks on get() until Glide delivers the bitmap; a failed or
            // interrupted load leaves mShortcutBitmap null, so a shortcut made meanwhile gets the
            // app icon.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    mFutureTargetBitmap = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(data.getImage())
                            .submit(50, 50);

                    try {
                        mShortcutBitmap = mFutureTargetBitmap.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Copies the recent-stations table into the list adapter and hides the list when the table is
     * empty; the database is opened and closed around the read, and nothing happens without a
     * DataSource.
     */
    private void getStationsData() {
        if (mDataSource != null) {
            mDataSource.open();
            if (mDataSource.getRecentStationsList().size() > 0) {

                ArrayList<Object> stationsList = new ArrayList<>(mDataSource.getRecentStationsList());
                mAdapter.insertList(stationsList);
                mStations_rv.setVisibility(View.VISIBLE);
            } else {
                mStations_rv.setVisibility(View.GONE);
            }
            mDataSource.close();
        }
    }

    /**
     * Moves the pager one page forward; the change then goes through the 200 ms station switch and
     * the one-second autoplay just like a swipe. ViewPager2 clamps a target past the last page to
     * the last page, so on the last page no station switch follows.
     */
    private void onNext() {
        if (mPlaylistAdapter != null) {
            int mCount = mPlaylistAdapter.getItemCount();
            if (mCurrentPlaylist_vp2.getCurrentItem() < mCount) {

                mCurrentPlaylist_vp2.setCurrentItem(mCurrentPlaylist_vp2.getCurrentItem() + 1, true);
                mRewind_ib.setEnabled(true);
            } else {
                mForward_ib.setEnabled(false);
            }
        }
    }

    /**
     * Steps back one page unless on the first; on page 0 it disables the rewind button instead,
     * and onNext enables it again, just as this method re-enables forward.
     */
    private void onPrevious() {
        if (mPlaylistAdapter != null) {
            int mCount = mPlaylistAdapter.getItemCount();
            if (mCurrentPlaylist_vp2.getCurrentItem() > 0 && mCount > 0) {
                mCurrentPlaylist_vp2.setCurrentItem(mCurrentPlaylist_vp2.getCurrentItem() - 1, true);
                mForward_ib.setEnabled(true);
            } else {
                mRewind_ib.setEnabled(false);
            }
        }
    }


    /**
     * Passes the station to the dialog as a serializable argument; this listener only dismisses
     * the dialog whichever option is clicked.
     */
    private void showOptions(Datum data) {
        final StationOptionDialog dialog = new StationOptionDialog();
        dialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialogFragment, int position) {

                dialogFragment.dismissAllowingStateLoss();

            }
        });
        Bundle args = new Bundle();
        args.putSerializable("stationData", data);

        dialog.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }


    /**
     * Handles an alarm launch: reads the station id and alarm id from the given intent, or the
     * launch intent when null, loads the alarm record and hands it to AlarmHelper.resetNextAlarm,
     * wakes the screen over the lock screen, then fetches and plays the station 2 seconds later.
     */
    private void checkIfPlayedFromAlarm(Intent mIntent) throws Exception {

        String stationID;
        AlarmModel alarmModel = null;
        int alarmID;
        if (mIntent != null) {
            stationID = mIntent.getStringExtra("radio_alarm_key");
            Log.d("stationID1",stationID);
            // A missing alarm id becomes 0.
            alarmID = mIntent.getIntExtra("radio_alarm_id", 0);
        } else {
             stationID = getIntent().getStringExtra("radio_alarm_key");
             Log.d("stationID2",stationID);
            alarmID = getIntent().getIntExtra("radio_alarm_id", 0);
        }

        if (!TextUtils.isEmpty(stationID)) {
            // The record is looked up by the id's decimal string, for example "7" for id 7, or "0"
            // when the extra is missing.
            if (!TextUtils.isEmpty(String.valueOf(alarmID))) {
                // The alarm record is read on every alarm intent, including one that reaches
                // this activity through onNewIntent.
                if (mDataSource == null) {
                    mDataSource = new DataSource(this);
                }
                mDataSource.open();
                alarmModel = mDataSource.getAlarm(String.valueOf(alarmID));
                mDataSource.close();
            }

            AlarmHelper mAlarmHelper = new AlarmHelper(getApplicationContext());
            mAlarmHelper.resetNextAlarm(alarmModel);

            // The wake lock is built once and acquired without a timeout; ACQUIRE_CAUSES_WAKEUP
            // turns the screen on at acquire time, and the runnable below releases it after
            // starting the fetch.
            if (screenLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            }
            screenLock.acquire();
            // These window flags let the player appear over the lock screen and dismiss a
            // non-secure keyguard.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            final String stationId = stationID;
            // The fetch starts 2 seconds later, after onCreate has finished building the views and
            // pager that the result updates.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAlarmStationData(stationId);
                    if (screenLock != null && screenLock.isHeld()) {
                        screenLock.release();
                    }
                }
            }, 2000);
        }

    }


    /**
     * Shared by the alarm, shortcut and notification paths: fetches one station by id and, on
     * success code 1 with data, makes it the default station and sole playlist item, plays it and
     * moves the pager to it. Other responses only hide the loader; without network a dialog
     * offering system settings appears and no request is made.
     */
    private void getAlarmStationData(String mStationId) {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getStationInfo(mStationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AlarmStationResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mLoader_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(AlarmStationResponse value) {
                    mLoader_ll.setVisibility(View.GONE);

                    if (value.getSuccess() == 1 && value.getData() != null) {
                        LocalDataHelper.getInstance().setDefaultStation(value.getData());
                        List<Object> data = new ArrayList<>();

                        data.add(value.getData());
                        // Position 0 of a one-item list, so MessageHandler sees no change when the
                        // pager settles on page 0 and the play below is not stopped.
                        LocalDataHelper.getInstance().setCurrentPlaylist(data, 0);
                        if (mLocalPlayback != null) {
                            mLocalPlayback.play(LocalDataHelper.getInstance().getDefaultStation());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlaylistAdapter != null) {
                                    mPlaylistAdapter.addPlaylist(localDataHelper.getCurrentPlaylist());
                                    mPlaylistAdapter.notifyDataSetChanged();
                                }
                                if (mCurrentPlaylist_vp2 != null) {
                                    mCurrentPlaylist_vp2.setCurrentItem(localDataHelper.getCurrentPosition(), true);

                                }

                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The error is only logged; the loader is hidden and the previous station
                    // stays current.
                    e.printStackTrace();
                    mLoader_ll.setVisibility(View.GONE);
                }
            });
        } else {
            networkErrorDialog();
        }
    }

    /**
     * A positive answer opens the system settings screen with request code 10 and leaves this
     * dialog as it is; a negative one dismisses it.
     */
    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialogFragment, boolean status) {
                if (status) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Assigned once and never set back to null, so the feedback dialog appears at most once per
     * activity instance.
     */
    CustomDialog dialog;

    /**
     * Adds the feedback dialog and then marks the rating prompt as shown through
     * setRatingOneTimeVisible(true); errors are logged and the dialog field stays null, so a later
     * playing state may try again.
     */
    private void openFeedbackDialog() {

        if (isFinishing()) {
            return;
        }
        try {
            if (dialog == null) {
                dialog = new CustomDialog(this, getSupportFragmentManager());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "customDialog");
                transaction.commitAllowingStateLoss();
                RadioApplication.getInstance().setRatingOneTimeVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a one-button confirmation whose OK only dismisses it; skipped while the activity is
     * finishing.
     */
    private void openFeedbackSuccessDialog() {

        if (isFinishing()) {
            return;
        }

        try {
            FeedbackSuccessDialog dialog = new FeedbackSuccessDialog();
            dialog.setDialogResultListener(new FeedbackSuccessDialog.SuccessDialogListener() {
                @Override
                public void onOkButtonClicked(DialogFragment dialogFragment, boolean status) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "Rating");
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Either answer dismisses the dialog; the rate-now answer also opens the store listing through
     * openPlayStore.
     */
    private void openRatingDialog() {
        if (isFinishing()) {
            return;
        }

        RatingDialog dialog = new RatingDialog();
        dialog.setDialogResultListener(new RatingDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialogFragment, boolean rateNow) {
                if (rateNow) {
                    dialogFragment.dismissAllowingStateLoss();
                    openPlayStore();
                } else {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Rating");
        transaction.commitAllowingStateLoss();

    }

    /**
     * Sends feedback text and shows the success dialog only when the server answers with success
     * code 3; other codes and a null body are ignored and errors are only logged. Without network
     * the settings dialog appears instead.
     */
    private void sendFeedback(String type, String text) {
        if (ServerAPI.getInstance().isNetworkConnected(PlayerActivity.this)) {
            ServerAPI.getInstance().sendFeedback(type, text).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FeedbackResponse>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(FeedbackResponse value) {
                    if (value != null) {
                        if (value.getSuccess() == 3) {
                            openFeedbackSuccessDialog();
                        }
                    }
                }
            });
        } else {
            networkErrorDialog();
        }
    }

    /**
     * Tries the Play Store app through a market URI bound to its package; if starting that throws,
     * for example when the app is missing, the web listing opens in a new task. The thanks toast
     * shows on either path.
     */
    private void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenmelio.radio.app.fmradio.fm.am.worldfm"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
            Toast.makeText(this, getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenmelio.radio.app.fmradio.fm.am.worldfm"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(this, getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends the link as plain text through a system chooser whose title is the link itself; both
     * the share intent and the chooser carry FLAG_ACTIVITY_NEW_TASK.
     */
    public void shareStationLink(String inviteLink) {
        Intent inviteIntent = new Intent();
        inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        inviteIntent.setAction(Intent.ACTION_SEND);
        inviteIntent.putExtra(Intent.EXTRA_TEXT, inviteLink);
        inviteIntent.setType("text/plain");
        Intent chooserIntent = Intent.createChooser(inviteIntent, inviteLink);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooserIntent);
    }

    /**
     * Makes a home-screen shortcut that reopens this activity with the station id in the "id"
     * extra, which checkIfPlayedFromShortcut resolves. From Android O it requests a pinned
     * shortcut through ShortcutManager unless one with that id is already pinned; before O it
     * broadcasts the legacy install-shortcut intent with the app icon. Any failure is logged and
     * swallowed.
     */
    private void sendShortcutBroadcast() {
        try {
            if (LocalDataHelper.getInstance().getDefaultStation() == null) {
                return;
            }
            final String stationId = LocalDataHelper.getInstance().getDefaultStation().getStId();
            Log.d("stationID",stationId);

            final String stationName = LocalDataHelper.getInstance().getDefaultStation().getName();

            // The fallback app icon is also stored in the field, so it stays until the next
            // station refresh clears it.
            if (mShortcutBitmap == null) {
                mShortcutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_ic_app_icon);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (!isShortcutExist(stationId)) {
                    final Intent shortcutIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                    shortcutIntent.putExtra("id", stationId);
                    // ShortcutInfo rejects an intent without an action, so one is set; the
                    // activity itself reads only the id extra.
                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, stationId)
                            .setIcon(Icon.createWithBitmap(mShortcutBitmap))
                            .setShortLabel(stationName)
                            .setIntent(shortcutIntent)
                            .build();

                    String add_action = "add_action";
                    // The receiver fires only when the launcher confirms the pin. It unregisters
                    // itself, logs the event and counts the shortcut, so a declined request is not
                    // counted. It is not exported and asks for the app's own permission (what holds
                    // before Tiramisu): the launcher sends this app's own PendingIntent.
                    registerReceiver(
                            new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.player_shortcut_added, stationName), Toast.LENGTH_SHORT).show();
                                    context.unregisterReceiver(this);

                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("stationId", stationId);
                                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("shortcut", mBundle);

                                    int shortcutCount = PreferenceHelper.getInstance().getShortcutCount();
                                    PreferenceHelper.getInstance().setShortcutCount(shortcutCount + 1);
                                }
                            },
                            new IntentFilter(add_action), Constants.PRIVATE_BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);


                    // Because the action and request code 123 stay the same, every request gets
                    // the same matching broadcast PendingIntent from the system.
                    Intent si = new Intent(add_action);
                    PendingIntent pi;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pi = PendingIntent.getBroadcast(this, 123, si, PendingIntent.FLAG_IMMUTABLE);

                    } else {
                        pi = PendingIntent.getBroadcast(this, 123, si, 0);

                    }

                    ShortcutManager manager = getSystemService(ShortcutManager.class);
                    if (manager != null) {
                        manager.requestPinShortcut(shortcutInfo, pi.getIntentSender());
                    }

                } else {
                    // A station already pinned by id gets only a toast, and the shortcut count
                    // does not grow.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.player_shortcut_existed, stationName), Toast.LENGTH_SHORT).show();
                }


            } else {
                // Pre-O launchers give no confirmation back, so the event is logged and the count
                // raised as soon as the broadcast is sent; the "duplicate" extra set to false asks
                // the launcher not to add a second copy.
                try {
                    Intent shortcutIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                    shortcutIntent.putExtra("id", stationId);

                    Intent addIntent = new Intent();
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, stationName);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                                    R.drawable.ic_stat_ic_app_icon));

                    addIntent.putExtra("duplicate", false);
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(addIntent);

                    // Within this pre-O branch the toast is shown only on Android N and N MR1.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.player_shortcut_added, stationName), Toast.LENGTH_SHORT).show();

                    }

                    Bundle mBundle = new Bundle();
                    mBundle.putString("stationId", stationId);
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("shortcut", mBundle);

                    // This count feeds the rewarded-ad gate in showPlayerOptions; watching a
                    // rewarded ad resets it to 0.
                    int shortcutCount = PreferenceHelper.getInstance().getShortcutCount();
                    PreferenceHelper.getInstance().setShortcutCount(shortcutCount + 1);


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the pinned shortcuts for a matching id, skipping immutable ones such as
     * manifest-declared shortcuts; with no ShortcutManager it returns false, so creation is
     * attempted.
     */
    private boolean isShortcutExist(String shortcutId) {
        ShortcutManager manager = getSystemService(ShortcutManager.class);
        if (manager == null) return false;
        List<ShortcutInfo> shortcuts = manager.getPinnedShortcuts();
        boolean flag = false;
        for (ShortcutInfo item : shortcuts) {
            if (item.isImmutable()) {
                continue;
            }
            if (shortcutId.equals(item.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same delayed station fetch as the alarm path, without the alarm record, wake-lock
     * acquisition or lock-screen flags; the release check only matters when an earlier alarm
     * launch acquired the lock.
     */
    private void checkIfPlayedFromShortcut(Intent mIntent) throws Exception {
        String stationID;

        if (mIntent != null) {
            stationID = mIntent.getStringExtra("id");
        } else {
            stationID = getIntent().getStringExtra("id");
        }

        if (!TextUtils.isEmpty(stationID)) {
            final String stationId = stationID;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAlarmStationData(stationId);
                    if (screenLock != null && screenLock.isHeld()) {
                        screenLock.release();
                    }
                }
            }, 2000);
        }

    }


    /**
     * Field read by the delayed runnable, which sees whatever value it holds when it runs 2
     * seconds later.
     */
    String stationId;


    /**
     * Reads the "stationId" extra, from the given intent or the launch intent when null, and
     * schedules the shared station fetch 2 seconds later, as the shortcut path does.
     */
    private void checkIfPlayedFromNotification(Intent mIntent) throws Exception {

        if (mIntent != null) {
            stationId = mIntent.getStringExtra("stationId");
        } else {
            stationId = getIntent().getStringExtra("stationId");
        }

        if (!TextUtils.isEmpty(stationId)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAlarmStationData(stationId);
                    if (screenLock != null && screenLock.isHeld()) {
                        screenLock.release();
                    }
                }
            }, 2000);
        }

    }

    /**
     * Only option position 3 has an action here: it creates a shortcut, first requiring a rewarded
     * ad when the user has no subscription, rewarded ads are enabled and the shortcut count
     * exceeds REWARDED_AD_COUNT. After the ad the count restarts at 0, so the next shortcuts are
     * free again until it passes the limit.
     */
    private void showPlayerOptions(Datum data) {
        final PlayerOptionDialog dialog = new PlayerOptionDialog();
        dialog.setDialogResultListener(new PlayerOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialogFragment, int position) {
                if (position == 3) {
                    if (!PreferenceHelper.getInstance().getSubscriptionPurchased() && Constants.AD_REWARDED_ENABLED && PreferenceHelper.getInstance().getShortcutCount() > Constants.REWARDED_AD_COUNT) {
                        loadRewardedAd();

                    } else {
                        sendShortcutBroadcast();
                    }
                }
                dialogFragment.dismissAllowingStateLoss();

            }
        });
        Bundle args = new Bundle();
        args.putSerializable("stationData", data);

        dialog.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * With the RU country code the Unity rewarded ad is shown and, on close, the count is reset
     * and the shortcut made. Elsewhere an AdMob rewarded ad is loaded behind the loader; a failed
     * load still makes the shortcut but keeps the count, so the next request tries an ad again.
     * While an ad is already held nothing happens.
     */
    private void loadRewardedAd() {
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
            UnityRewardedAdHelper.getInstance().showAd(PlayerActivity.this, new UnityRewardedAdHelper.OnInterstitialAdCloseListener() {
                @Override
                public void onInterstitialAdClose() {
                    PreferenceHelper.getInstance().setShortcutCount(0);
                    sendShortcutBroadcast();

                }
            });
        } else {
            if (mRewardedAd == null) {
                mLoader_ll.setVisibility(View.VISIBLE);
                AdRequest mAdRequest = new AdRequest.Builder().build();

                RewardedAd.load(PlayerActivity.this, getString(R.string.player_rewarded_ad_id),
                        mAdRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error.
                                mLoader_ll.setVisibility(View.GONE);
                                mRewardedAd = null;

                                sendShortcutBroadcast();
                            }

                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                mLoader_ll.setVisibility(View.GONE);
                                mRewardedAd = rewardedAd;
                                showRewardedVideo();
                            }
                        });
            }
        }
    }

    /**
     * The count reset and shortcut happen on dismissal, not in onUserEarnedReward, so closing the
     * ad early still yields the shortcut. A failure to show clears the ad and hides the loader but
     * makes no shortcut.
     */
    private void showRewardedVideo() {
        if (mRewardedAd == null) {
            return;
        }


        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                mRewardedAd = null;
                mLoader_ll.setVisibility(View.GONE);


            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.

                mRewardedAd = null;
                // Resetting to 0 before making the shortcut means the shortcut just created is
                // counted as the first of a new run.
                PreferenceHelper.getInstance().setShortcutCount(0);
                sendShortcutBroadcast();

            }
        });
        mRewardedAd.show(PlayerActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            }
        });
    }


    // banner ad view container
    private FrameLayout mAdViewContainer_fl;
    private AdView mAdView;

    /**
     * With the RU country code a 360x50 Unity banner replaces the container's content. Elsewhere,
     * if banners are enabled, an AdMob adaptive banner sized to the container width is added;
     * test-device ids are registered globally with MobileAds before the request.
     */
    public void loadBannerAd() {
        if (CommonHelper.getCountryCode(PlayerActivity.this).equalsIgnoreCase("RU")) {
            mAdViewContainer_fl.removeAllViews();

            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();

            mAdViewContainer_fl.addView(bottomBanner);


        } else {
            if (!Constants.AD_BANNER_ENABLED) {
                return;
            }
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            // The unit id and size are set before loadAd, since AdMob needs both before it can
            // load.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));

            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);

            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Converts the container width from pixels to dp for the adaptive size. Example: a 1080 px
     * container at density 2.75 gives 392 dp, because 1080 / 2.75 = 392.7 is truncated by the int
     * cast.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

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
     * Only logs, except that a failed Unity banner load hides the whole banner container.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {

            Log.v("onBannerLoaded", "onBannerLoaded: " + bannerView.getPlacementId());

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

            Log.v("onBannerShown", "onBannerShown : " + bannerView.getPlacementId());

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            mAdViewContainer_fl.setVisibility(View.GONE);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.v("onBannerClick", "onBannerClick: " + bannerView.getPlacementId());

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + bannerView.getPlacementId());

        }
    };


    /**
     * Called from onCreate before any view is looked up; its body is empty, so the call has no
     * effect.
     */
    public void initObserver() {

    }

}
