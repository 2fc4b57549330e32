/*
 * Runs the radio app's home screen. It keeps a four-page ViewPager and a bottom navigation bar in
 * step, and drives a mini player bar from playback callbacks and EventBus messages. It decides
 * which ads to show from a subscription flag that checkAdSubscription stores in PreferenceHelper
 * and that later code reads back. It starts in-app update flows and routes incoming notification
 * extras, dynamic links and advanced-search results to pages or other activities. Page numbers 0
 * to 3 used throughout follow the order in which setupPager adds fragments: home container,
 * near-me stations, search, favorites. EventBus delivery to this activity only works between
 * onStart and onStop, the span in which it is registered.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.AppExitDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.CustomDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.FeedbackSuccessDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.FavoriteFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.FragmentContainer;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.NearMeStationsFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.SearchFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.interfaces.FragmentItemClickListener;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces.OnMediaUpdate;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.deepLink.DeepLinkDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.BannerAdsHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.InterstitialAdHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.OpenAdSplash;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityAdsHelper;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the pager, bottom-navigation, click and fragment-item listener interfaces itself, so
 * each of those callbacks is a method of this class. The OnMediaUpdate callbacks drive the mini
 * player bar. Playback state checks come from the inherited isPlaying().
 */
public class HomeActivity extends MediaPlayerActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, FragmentItemClickListener, OnMediaUpdate {

    /**
     * Extra key whose presence marks an intent as an advanced-search result. onNewIntent and
     * onActivityResult check for this key before reading any query text.
     */
    public static final String ACTION_ADVANCE_SEARCH = "advance_search";
    /**
     * Extra key carrying the query text. A missing or zero-length value causes the whole search
     * result to be ignored.
     */
    public static final String ACTION_ADVANCE_SEARCH_TEXT = "advance_search_text";
    /**
     * Matched against the result code, not the request code, in onActivityResult, so any launched
     * activity that finishes with this result code and the search extras triggers a search.
     */
    public static final int EVENT_ADVANCE_SEARCH = 211;
    /**
     * Static, so the last non-empty advanced-search query outlives this activity instance.
     * onNewIntent and onActivityResult write it just before posting the query on EventBus.
     */
    public static String searchedText;
    private BottomNavigationView mBottomNavigation;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Bottom menu item that onPageSelected last checked. While it is still null, the first page
     * change unchecks menu item 0 instead.
     */
    private MenuItem prevMenuItem;
    private ImageView mBottomPlayer_iv;
    private ImageView mBottomPlayerAction_iv;
    private ImageButton mBottomPlayerArrow_ib;
    private ProgressBar mPlayerProgressBar;
    private FrameLayout mAdViewContainer_fl;
    /**
     * Refreshed from LocalDataHelper on every setDefaultStationData call. Its image fills the mini
     * player thumbnail.
     */
    private Datum mDefaultStationData;
    /**
     * Assigned once by openFeedbackDialog and never cleared in this class. Any later request for
     * the feedback dialog on the same instance adds nothing.
     */
    private CustomDialog dialog;
    /**
     * Set to true when the exit dialog opens. While it is true, the next back press takes the
     * default back handling. Cancelling exit or confirming the feedback-success dialog sets it
     * back to false.
     */
    private boolean isExitDialogVisible;
    /**
     * Home page fragment that receives the fragment-item clicks. It stays null until setupPager
     * first fills the adapter, and the click forwarders check for that.
     */
    private FragmentContainer mFragmentContainer;
    private TextView text1;

    /**
     * Current AdMob banner. loadBannerAd destroys it and builds a new one on each non-RU load, and
     * the lifecycle methods pause, resume and destroy whichever instance is current.
     */
    private AdView mAdView;
    /**
     * Request code passed to every startUpdateFlowForResult call and matched in onActivityResult
     * to log the update outcome.
     */
    private static int APP_UPDATE_REQUEST_CODE = 1414;
    private AppUpdateManager mAppUpdateManager;
    private BannerAdsHelper mBannerAdsHelper;
    /**
     * Value of the "notificationCheck" launch extra. When it equals "true" in any letter case,
     * setupPager opens page 1 instead of page 0.
     */
    private String stationValue;

    /**
     * Registered in checkNotificationPermission during onCreate, because activity result launchers
     * must be registered before the activity reaches the started state.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    RelativeLayout unityads_banner_layout;
    /**
     * Holds the client built in onCreate until checkAdSubscription, called right after, replaces
     * it with the client that it actually connects.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch extra is read before setupPager runs further down, because setupPager
        // consults stationValue to pick the first page.
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            stationValue = getIntent().getExtras().getString("notificationCheck");
        }
        // Must run in onCreate: registerForActivityResult throws if it is called once the activity
        // is already started.
        checkNotificationPermission();
        setContentView(R.layout.activity_home);
        // Preloads a Unity interstitial. A failure is printed and swallowed so that the rest of
        // onCreate still builds the screen.
        try {
            UnityAdsHelper.loadAd(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Purchase updates are not handled here; the listener exists because the billing builder
        // needs one before build() succeeds.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            }
        };
        billingClient = BillingClient.newBuilder(HomeActivity.this)
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        // The subscription query finishes asynchronously. The subscription checks further down in
        // onCreate therefore read whatever flag value PreferenceHelper already holds, normally the
        // result stored by an earlier run.
        checkAdSubscription();

        // An opening ad is considered only when all three hold: the application-wide ad flag is
        // set, no subscription is stored, and open ads are enabled. The country code RU gets a
        // Unity interstitial; every other code gets an app-open ad.
        if (RadioApplication.getInstance().isAdVisible() && !PreferenceHelper.getInstance().getSubscriptionPurchased() && Constants.AD_OPEN_ENABLED) {
            if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
                if (!PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                    UnityAdsHelper.getInstance().showAd(this, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {

                        }
                    });
                }
            } else {
                // When no app-open ad is ready yet, a load is started instead of waiting, so that
                // the ad can be shown on a later launch; nothing is shown now.
                if (OpenAdSplash.getInstance().isAdLoaded()) {
                    OpenAdSplash.getInstance().showOpenAd(HomeActivity.this, () -> {
                    });
                } else {
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                }
            }
        }

        // Sets the application-wide ad flag only after the check above has read it, so the value
        // that check saw was left by earlier code.
        RadioApplication.getInstance().setAdVisibility(true);
        // Created before checkForAppUpdate, which skips all work when the manager is null.
        // onResume also reads this manager in its delayed update check.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        checkForAppUpdate();
        mAdViewContainer_fl = findViewById(R.id.home_banner_ad_view);

        // Hides the banner slot for stored subscribers. onResume repeats this choice because the
        // flag may change after the asynchronous billing query finishes.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }

        // Posted so that the banner loads after the first layout pass. By then getAdSize can read
        // the container's real width instead of 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        mBottomNavigation = findViewById(R.id.id_bottom_navigation_view);
        mBottomNavigation.setOnNavigationItemSelectedListener(this);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        // setupPager reuses this adapter on every call. Its fragments are added only the first
        // time, while its count is still 0.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        setupPager();

        mBottomPlayer_iv = findViewById(R.id.default_station_iv);
        mBottomPlayerAction_iv = findViewById(R.id._player_action_iv);
        mPlayerProgressBar = findViewById(R.id.default_player_progress);
        mBottomPlayerArrow_ib = findViewById(R.id.id_player_screen_iv);
        // Needs mBottomPlayer_iv assigned just above, because it loads the default station image
        // into that view.
        setDefaultStationData();
        mBottomPlayerArrow_ib.setOnClickListener(this);
        mBottomPlayerAction_iv.setOnClickListener(this);
        // Clicks on the mini player thumbnail share onClick with the arrow and play/pause button.
        // Each of the three views takes its own branch there.
        findViewById(R.id.default_station_iv).setOnClickListener(this);

        // Handles notification extras on the launch intent. Later intents reach onNewIntent, which
        // calls this again when they carry "notification_type".
        checkNotification(getIntent());

        mBannerAdsHelper = BannerAdsHelper.getInstance();
        mBannerAdsHelper.doWork(this);

        // Preloads an interstitial only when none is loaded. onClick later relies on isAdLoaded to
        // choose between showing an ad and opening the player directly.
        if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
            InterstitialAdHelper.getInstance().loadInterstitialAd();
        }
    }

    /**
     * Registers the permission launcher first and only then requests POST_NOTIFICATIONS, and only
     * when that permission is not yet granted. The outcome is shown to the user as a snackbar.
     */
    private void checkNotificationPermission() {
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        // The snackbar attaches to the root of the content view, because the
                        // result can arrive before any particular child view is relevant.
                        Snackbar.make(findViewById(android.R.id.content).getRootView(), "permission Granted", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content).getRootView(), "Please grant Notification permission from App Settings", Snackbar.LENGTH_LONG).show();
                    }
                });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Builds a new billing client, keeps it in billingClient and connects it. Once setup returns
     * OK, it queries active subscriptions and stores the outcome in PreferenceHelper. If setup or
     * the query does not return OK, the stored flag and product ID keep their earlier values. A
     * disconnect is ignored.
     */
    private void checkAdSubscription() {
        final BillingClient finalBillingClient = BillingClient.newBuilder(HomeActivity.this)
                .enablePendingPurchases().
                        setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                            }
                        }).build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // A non-empty list counts as subscribed. For example, one
                                        // purchase whose product list starts with some ID stores
                                        // true and that ID; an empty list stores false and an
                                        // empty ID.
                                        if (list.size() > 0) {
                                            PreferenceHelper.getInstance().setSubscriptionPurchased(true);
                                            // Only the first product of the first purchase is
                                            // recorded, even when several subscriptions are
                                            // returned.
                                            PreferenceHelper.getInstance().setProductID(list.get(0).getProducts().get(0));
                                        } else {
                                            PreferenceHelper.getInstance().setSubscriptionPurchased(false);
                                            PreferenceHelper.getInstance().setProductID("");
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra(ACTION_ADVANCE_SEARCH)) {
                // A missing or zero-length query is dropped silently: no page switch, no event.
                if (intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT) != null && intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT).length() != 0) {
                    searchedText = intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT);
                    if (null != mViewPager) {
                        // Page 2 is the search page in setupPager's order. The null check covers
                        // an intent that arrives before the pager has been looked up.
                        mViewPager.setCurrentItem(2);
                    }
                    // Sends the query over EventBus with the advanced-search event type for any
                    // registered subscriber.
                    EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_ADVANCE_SEARCH_TEXT, searchedText));
                }
            } else if (intent.hasExtra("notification_type")) {
                checkNotification(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEventReceived only gets events while the
        // activity is started.
        EventBus.getDefault().register(HomeActivity.this);
        // Drops any sticky events still held by the default bus. onEventReceived does the same
        // each time it runs.
        EventBus.getDefault().removeAllStickyEvents();
        // Passes this activity, which implements OnMediaUpdate, to the inherited
        // setPlayerUpdateListener on every start.
        setPlayerUpdateListener(HomeActivity.this);
        // Runs on every start and always reads the launch intent, so the same dynamic link is
        // resolved again each time the activity restarts.
        checkDynamicLink();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The subscribe flag is cleared before the delayed work is posted, so one restart consumes
        // it. After 1500 ms the pager is refreshed and reset to page 0 (or page 1 for a "true"
        // notificationCheck), and the mini player image is reloaded.
        if (PreferenceHelper.getInstance().getSubscribe()) {
            PreferenceHelper.getInstance().setSubscribe(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Because the adapter already holds four fragments, this only calls
                    // notifyDataSetChanged; getItemPosition returning POSITION_NONE makes the
                    // pager treat every page as changed.
                    setupPager();
                    setDefaultStationData();
                }
            }, 1500);
        }
    }

    @Override
    public void onResume() {
        // Repeats the banner helper work from onCreate on every resume.
        mBannerAdsHelper = BannerAdsHelper.getInstance();
        mBannerAdsHelper.doWork(this);
        // A pending subscribe callback refreshes all pages once; the flag is then cleared so later
        // resumes skip this step.
        if (PreferenceHelper.getInstance().getCallBackFromSubscribe()) {
            mViewPager.getAdapter().notifyDataSetChanged();
            PreferenceHelper.getInstance().setCallBackFromSubscribe(false);
        }

        // The banner is resumed only for non-subscribers. The same mAdView may still be destroyed
        // and replaced by loadBannerAd further down.
        if (mAdView != null && !PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdView.resume();
        }
        super.onResume();
        // A Handler built without a looper uses the calling thread's looper, here the main thread.
        // The update check runs one second after resume.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    // A flexible update that finished downloading while the app was away gets its
                    // restart snackbar again. An immediate update that was already started is
                    // resumed in the same immediate flow.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackBarForCompleteUpdate();
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    HomeActivity.this,
                                    APP_UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000);
        // Non-subscribers get a fresh banner on every resume. loadBannerAd destroys the previous
        // AdMob view before creating the new one.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
        // Paired with stopBackgroundService in onPause, so the service only runs while this
        // activity is in the foreground.
        RegularMethod.startBackgroundService(HomeActivity.this, getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        // Pauses the banner before super.onPause, the reverse of onResume, which resumes it before
        // super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        RegularMethod.stopBackgroundService(HomeActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(HomeActivity.this);
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Releases the current banner before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The class given to the builder must be a WorkManager worker. Enqueuing it hands the task
        // to WorkManager, which can run it after this activity is gone.
        final OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(work);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the exit dialog and sets the flag. A back press while the
        // flag is still set takes the default handling.
        if (isExitDialogVisible) {
            super.onBackPressed();
        } else {
            openExitDialog();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Unchecks whatever the previous page checked; before any page change has happened, that
        // is menu item 0.
        if (prevMenuItem != null) {
            prevMenuItem.setChecked(false);
        } else {
            mBottomNavigation.getMenu().getItem(0).setChecked(false);
        }
        switch (position) {
            case 0:
                // setSelectedItemId also invokes onNavigationItemSelected. Both that call and the
                // explicit call below ask the pager for the page it is already showing.
                mBottomNavigation.setSelectedItemId(R.id.bottom_menu_home);
                mBottomNavigation.getMenu().getItem(0).setChecked(true);
                onNavigationItemSelected(mBottomNavigation.getMenu().getItem(0));
                prevMenuItem = mBottomNavigation.getMenu().getItem(0);
                mBottomNavigation.getMenu().getItem(4).setIcon(R.drawable.ic_bottom_menu_favorite_grey);
                break;
            case 1:
                mBottomNavigation.setSelectedItemId(R.id.bottom_menu_near_me);
                mBottomNavigation.getMenu().getItem(1).setChecked(true);
                onNavigationItemSelected(mBottomNavigation.getMenu().getItem(1));
                prevMenuItem = mBottomNavigation.getMenu().getItem(1);
                mBottomNavigation.getMenu().getItem(4).setIcon(R.drawable.ic_bottom_menu_favorite_grey);
                break;
            case 2:
                mBottomNavigation.setSelectedItemId(R.id.bottom_menu_search);
                // The search page is checked as menu item 3, not 2, matching the menu layout
                // rather than the page index.
                mBottomNavigation.getMenu().getItem(3).setChecked(true);
                onNavigationItemSelected(mBottomNavigation.getMenu().getItem(3));
                prevMenuItem = mBottomNavigation.getMenu().getItem(3);
                mBottomNavigation.getMenu().getItem(4).setIcon(R.drawable.ic_bottom_menu_favorite_grey);
                break;
            case 3:
                mBottomNavigation.setSelectedItemId(R.id.bottom_menu_favorite);
                mBottomNavigation.getMenu().getItem(4).setChecked(true);
                onNavigationItemSelected(mBottomNavigation.getMenu().getItem(4));
                prevMenuItem = mBottomNavigation.getMenu().getItem(4);
                mBottomNavigation.getMenu().getItem(4).setIcon(R.drawable.ic_bottom_menu_heart_white);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bottom_menu_home:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.bottom_menu_near_me:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.bottom_menu_search:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.bottom_menu_favorite:
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(String fragmentName) {
        if (mFragmentContainer != null) {
            mFragmentContainer.manageFragmentTransaction(fragmentName);
        }
    }

    @Override
    public void onItemClick(String fragmentName, String headerTitle, String stationName) {
        if (mFragmentContainer != null) {
            mFragmentContainer.manageFragmentTransaction(fragmentName, headerTitle, stationName);
        }
    }

    @Override
    public void onBackClick(String fragmentName) {
        if (mFragmentContainer != null) {
            mFragmentContainer.onBackPressed(fragmentName);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_player_screen_iv) {
            // This method never resets the counter. So only the click that makes it equal to
            // PLAYER_ARROW_CLICK_COUNT takes the ad path, and only once the session count exceeds
            // its threshold. For example, with a click count of 3, the third click may show an ad
            // and the fourth opens the player directly.
            Constants.PLAYER_ARROW_COUNT++;
            if (PreferenceHelper.getInstance().getPrefSessionCount() > Constants.PLAYER_ARROW_SESSION_COUNT && Constants.PLAYER_ARROW_COUNT == Constants.PLAYER_ARROW_CLICK_COUNT) {
                // No interstitial ready: a load starts and the player opens at once, with no ad.
                if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                    startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
                } else {
                    // For the country code RU, subscribers skip the ad. Non-subscribers see a
                    // Unity interstitial, and the player opens when it closes. Both paths reload
                    // the AdMob interstitial.
                    if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
                        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                            InterstitialAdHelper.getInstance().loadInterstitialAd();
                            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
                        } else {
                            UnityAdsHelper.getInstance().showAd(this, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                                @Override
                                public void onInterstitialAdClose() {
                                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                                    startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
                                }
                            });
                        }
                    } else {
                        // Outside RU, non-subscribers see the loaded AdMob interstitial. On close,
                        // the next one is loaded and the player opens. Subscribers go straight to
                        // the player.
                        if (!PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                            InterstitialAdHelper.getInstance().showInterstitialAd(HomeActivity.this, new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                                @Override
                                public void onInterstitialAdClose() {
                                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                                    startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
                                }
                            });
                        } else {
                            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
                        }
                    }
                }
            } else {
                startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("from", 1));
            }
        } else if (view.getId() == R.id._player_action_iv) {
            // The play/pause button pauses over EventBus. Playing posts a play event and also
            // opens the player screen without the "from" extra.
            if (isPlaying()) {
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PAUSE));
            } else {
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                startActivity(new Intent(getApplicationContext(), PlayerActivity.class));
            }
        } else if (view.getId() == R.id.default_station_iv) {
            // The thumbnail pauses through a local broadcast instead of EventBus; its play branch
            // matches the button's.
            if (isPlaying()) {
                final Intent intent = new Intent("ACTION_REQUEST_PAUSE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_PLAY));
                startActivity(new Intent(getApplicationContext(), PlayerActivity.class));
            }
        }
    }

    @Override
    public void onPlaybackStateUpdate(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mPlayerProgressBar.setVisibility(View.GONE);
                mBottomPlayerAction_iv.setVisibility(View.VISIBLE);
                mBottomPlayerAction_iv.setImageResource(R.drawable.ic_baseline_pause);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                mPlayerProgressBar.setVisibility(View.GONE);
                mBottomPlayerAction_iv.setVisibility(View.VISIBLE);
                mBottomPlayerAction_iv.setImageResource(R.drawable.ic_play_white);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mBottomPlayerAction_iv.setVisibility(View.VISIBLE);
                mBottomPlayerAction_iv.setImageResource(R.drawable.ic_baseline_pause);
                break;
            default:
                break;

        }

    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat mediaItem) {
        setDefaultStationData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == HomeActivity.EVENT_ADVANCE_SEARCH && intent != null) {
            if (intent.hasExtra(ACTION_ADVANCE_SEARCH)) {
                // Same rule as in onNewIntent: a null or zero-length query changes nothing.
                if (intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT) != null && intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT).length() != 0) {
                    searchedText = intent.getStringExtra(ACTION_ADVANCE_SEARCH_TEXT);
                    if (null != mViewPager) {
                        mViewPager.setCurrentItem(2);
                    }
                    EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_ADVANCE_SEARCH_TEXT, searchedText));
                }
            }
        }
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.i("RESULT_OK", "onActivityResult: ");
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("RESULT_CANCELED", "onActivityResult: ");
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Log.i("RESULT_IN_APP_UPDATE_FAILED", "onActivityResult: ");
            }
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType eventMessage) {
        // Clears sticky events on every delivery, not only at registration.
        EventBus.getDefault().removeAllStickyEvents();
        switch (eventMessage.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_PLAYLIST_NEXT:
            case EventBusMessageType.EVENT_TYPE_PLAYLIST_PREVIOUS:
                setDefaultStationData();
                break;
            default:
                break;
        }
    }

    private void setDefaultStationData() {
        // When LocalDataHelper has no default station, or the activity is finishing, nothing is
        // loaded and no favorite update is posted.
        mDefaultStationData = LocalDataHelper.getInstance().getDefaultStation();
        if (mDefaultStationData != null && !isFinishing()) {
            // Glide is given the application context, so the request is bound to the application's
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext()).load(mDefaultStationData.getImage()).into(mBottomPlayer_iv);
            // After each image refresh, a favorite-update event is posted so that subscribers can
            // re-check the station's favorite state.
            EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE));
        }
    }

    private void setupPager() {
        // The first call creates the four pages in the order that fixes page indices 0 to 3 for
        // the rest of the class. Later calls keep the same fragments and only notify. Any
        // exception is printed and swallowed, so a failure leaves the pager as it was.
        try {
            if (mPagerAdapter.getCount() == 0) {
                mFragmentContainer = new FragmentContainer();
                mPagerAdapter.addFragment(mFragmentContainer, R.string.bottom_menu_home);
                mPagerAdapter.addFragment(new NearMeStationsFragment(), R.string.bottom_menu_near);
                mPagerAdapter.addFragment(new SearchFragment(), R.string.bottom_menu_search);
                mPagerAdapter.addFragment(new FavoriteFragment(), R.string.bottom_menu_favorites);
            } else {
                mPagerAdapter.notifyDataSetChanged();
            }
            mViewPager.setAdapter(mPagerAdapter);
            // A limit of 4 exceeds the three pages beside the current one, so every page stays
            // attached once it has been created.
            mViewPager.setOffscreenPageLimit(4);
            mViewPager.setCurrentItem(0);
            // The page is set to 0 first; a "true" notificationCheck extra then moves it to the
            // near-me page, and the extra refresh follows.
            if (stationValue != null && stationValue.equalsIgnoreCase("true")) {
                mViewPager.setCurrentItem(1);
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFeedbackSuccessDialog() {
        // A finishing activity shows nothing. commitAllowingStateLoss lets the dialog be added
        // even when it arrives after state has been saved, since it is called from a network
        // callback.
        if (isFinishing()) {
            return;
        }
        FeedbackSuccessDialog ratingDialog = new FeedbackSuccessDialog();
        ratingDialog.setDialogResultListener(new FeedbackSuccessDialog.SuccessDialogListener() {
            @Override
            public void onOkButtonClicked(DialogFragment fragment, boolean isConfirmed) {
                fragment.dismissAllowingStateLoss();
                // Confirming this dialog also clears the exit-dialog flag, so the next back press
                // reopens the exit dialog.
                isExitDialogVisible = false;
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(ratingDialog, "Rating");
        ft.commitAllowingStateLoss();
    }

    private void sendFeedback(String name, String email) {
        // Offline requests never reach the server and open the network error dialog instead. The
        // request runs on the IO scheduler, and results arrive on the main thread.
        if (ServerAPI.getInstance().isNetworkConnected(HomeActivity.this)) {
            ServerAPI.getInstance().sendFeedback(name, email)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<FeedbackResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(FeedbackResponse feedbackResponse) {
                            // Only a success code of 3 opens the success dialog. Any other code,
                            // and any error, shows nothing beyond the printed stack trace.
                            if (feedbackResponse.getSuccess() == 3) {
                                openFeedbackSuccessDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            networkErrorDialog();
        }
    }


    private void networkErrorDialog() {
        // The settings button opens system settings with request code 10 and leaves the dialog
        // open. The other button only dismisses it.
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean isSettings) {
                if (isSettings) {
                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(i, 10);
                } else {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    private void openExitDialog() {
        // The flag is set before the dialog is added, so a back press that comes while the dialog
        // is being shown takes the default handling.
        isExitDialogVisible = true;
        AppExitDialog appExitDialog = new AppExitDialog();
        appExitDialog.setDialogResultListener(new AppExitDialog.DialogListener() {

            @Override
            public void onMinimize(DialogFragment fragment, boolean isConfirmed) {
                // Minimize sends the user to the home screen without finishing this activity, so
                // playback and the activity are left running.
                if (isConfirmed) {
                    fragment.dismissAllowingStateLoss();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }

            @Override
            public void onExit(DialogFragment fragment, boolean isConfirmed) {
                if (isConfirmed) {
                    // Stops playback through the activity's media controller. If there is no
                    // controller, the failed call is caught and exit still proceeds.
                    try {
                        MediaControllerCompat.getMediaController(HomeActivity.this).getTransportControls().stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Finishes this activity and every activity below it with the same affinity in
                    // the task.
                    ActivityCompat.finishAffinity(HomeActivity.this);
                } else {
                    isExitDialogVisible = false;
                    fragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFeedback(DialogFragment fragment, boolean isConfirmed) {
                // The exit dialog is dismissed either way; the feedback dialog opens only when
                // confirmed.
                fragment.dismissAllowingStateLoss();
                if (isConfirmed) {
                    openFeedbackDialog();
                }
            }
        });
        Bundle args = new Bundle();
        // Tells the exit dialog whether playback is running. The boolean is autoboxed and stored
        // through putSerializable.
        args.putSerializable("isPlaying", isPlaying());
        appExitDialog.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(appExitDialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    private void openFeedbackDialog() {
        if (isFinishing()) {
            return;
        }
        // Only the first request on this instance creates and adds the dialog and marks the rating
        // prompt as shown on the application.
        if (null == dialog) {
            dialog = new CustomDialog(HomeActivity.this, getSupportFragmentManager());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "customDialog");
            ft.commitAllowingStateLoss();
            RadioApplication.getInstance().setRatingOneTimeVisible(true);
        }
    }

    private void checkDynamicLink() {

        // Resolves a Firebase dynamic link from the launch intent. Passing the activity to the
        // listeners ties them to its lifecycle. A link without any "/" is ignored.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null && deepLink.toString().contains("/")) {
                                // The last segment after the final slash becomes the station ID.
                                // For example, "a/b/42" splits into "a", "b", "42" and yields
                                // "42"; because split drops trailing empty strings, "a/b/42/" also
                                // yields "42".
                                String[] stingArray = deepLink.toString().split("/");
                                String stationId = stingArray[stingArray.length - 1];
                                getDeepLinkStationData(stationId);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });

    }

    private void getDeepLinkStationData(String stationId) {

        // Offline lookups show the network error dialog. Online, the station is fetched on the IO
        // scheduler and handled on the main thread.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getDeepLinkStationInfo(stationId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<DeepLinkDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(DeepLinkDataResponse deepLinkDataResponse) {
                            try {
                                // Only a success code of 1 with non-null data is acted on. The
                                // station becomes both the default station and a one-item playlist
                                // at index 0, and then the player opens with "playStation" set to
                                // true.
                                if (deepLinkDataResponse.getSuccess() == 1 && deepLinkDataResponse.getData() != null) {

                                    List<Object> dataList = new ArrayList<>();
                                    dataList.add(deepLinkDataResponse.getData());
                                    LocalDataHelper.getInstance().setDefaultStation(deepLinkDataResponse.getData());
                                    LocalDataHelper.getInstance().setCurrentPlaylist(dataList, 0);

                                    startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("playStation", true));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            networkErrorDialog();
        }
    }

    private void checkNotification(Intent intent) {
        // Dispatches on the "notification_type" extra: 1 to 5 and 8 open other activities with the
        // matching extras, 6 and 7 switch pages, and 9 does nothing. A null value with the key
        // present throws inside the try and is only printed.
        try {
            if (intent != null) {
                if (intent.hasExtra("notification_type")) {
                    String data = intent.getStringExtra("notification_type");
                    if (data.equalsIgnoreCase("1")) {
                        final Intent i = new Intent(getApplicationContext(), CountryStationsActivity.class);
                        i.putExtra("countryCode", intent.getStringExtra("countryCode"));
                        i.putExtra("countryName", intent.getStringExtra("countryName"));
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("2")) {
                        final Intent i = new Intent(getApplicationContext(), GenreStationsActivity.class);
                        i.putExtra("genreName", intent.getStringExtra("genreName"));
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("3")) {
                        final Intent i = new Intent(getApplicationContext(), LanguageStationsActivity.class);
                        i.putExtra("languageCode", intent.getStringExtra("languageCode"));
                        i.putExtra("languageName", intent.getStringExtra("languageName"));
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("4")) {
                        final Intent i = new Intent(getApplicationContext(), NetworkStationsActivity.class);
                        i.putExtra("groupId", intent.getStringExtra("groupId"));
                        i.putExtra("networkName", intent.getStringExtra("networkName"));
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("5")) {
                        final Intent i = new Intent(getApplicationContext(), PopularStationsActivity.class);
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("6")) {
                        // After a one-second delay, opens the near-me page; the null check guards
                        // the delayed run.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mViewPager) {
                                    mViewPager.setCurrentItem(1);
                                }
                            }
                        }, 1000);
                    } else if (data.equalsIgnoreCase("7")) {
                        // Same delayed switch as above, but to the search page.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mViewPager) {
                                    mViewPager.setCurrentItem(2);
                                }
                            }
                        }, 1000);
                    } else if (data.equalsIgnoreCase("8")) {
                        // Opens the player with the station ID from the notification; a missing
                        // extra passes null along.
                        final Intent i = new Intent(getApplicationContext(),
                                PlayerActivity.class);
                        i.putExtra("stationId", intent.getStringExtra("stationId"));
                        startActivity(i);
                    } else if (data.equalsIgnoreCase("9")) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions must be below getCount(); there is no bounds check.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, int title) {
            mFragmentList.add(fragment);
            // The title resource is resolved to text when the fragment is added, not when the
            // title is asked for.
            mFragmentTitleList.add(getString(title));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes each notifyDataSetChanged treat all
            // pages as changed, which is what setupPager and onResume rely on to refresh them.
            return POSITION_NONE;
        }
    }

    private void checkForAppUpdate() {
        // Progress listener for flexible updates: it shows a toast while downloading and the
        // restart snackbar once the download is complete.
        InstallStateUpdatedListener listener = new
                InstallStateUpdatedListener() {
                    @Override
                    public void onStateUpdate(InstallState state) {
                        if (state.installStatus() == InstallStatus.DOWNLOADING) {
                            Toast.makeText(getApplicationContext(), "Update Downloading....", Toast.LENGTH_SHORT).show();
                        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            popupSnackBarForCompleteUpdate();
                        }
                    }
                };

        if (mAppUpdateManager != null) {
            // Registers the listener on the manager created in onCreate before querying for an
            // update.
            mAppUpdateManager.registerListener(listener);

            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Immediate update when available and allowed, otherwise the flexible flow.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this,
                                APP_UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HomeActivity.this,
                                APP_UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private void popupSnackBarForCompleteUpdate() {
        // Indefinite snackbar anchored to the bottom navigation view. It stays until the user taps
        // RESTART, which asks the update manager to install the downloaded update.
        Snackbar snackbar =
                Snackbar.make(findViewById(R.id.id_bottom_navigation_view), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> mAppUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.black));
        snackbar.show();
    }

    private void loadBannerAd() {
        // Any exception while building the banner is printed and swallowed, leaving the container
        // as it was.
        try {
            // For the country code RU, a Unity banner of 360 by 50 replaces the container's
            // contents; a load failure hides the container through bannerListener. This branch
            // ignores AD_BANNER_ENABLED.
            if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
                mAdViewContainer_fl.removeAllViews();
                BannerView bottomBanner = new BannerView(HomeActivity.this, "Banner_Android", new UnityBannerSize(360, 50));
                bottomBanner.setListener(bannerListener);
                bottomBanner.load();

                mAdViewContainer_fl.addView(bottomBanner);
            } else {
                if (!Constants.AD_BANNER_ENABLED) {
                    return;
                }
                // Registers one test device ID with the Mobile Ads SDK before each request; the
                // setting is global to the SDK.
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
                RequestConfiguration requestConfiguration
                        = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(requestConfiguration);
                // The banner it replaces is released first.
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView = new AdView(HomeActivity.this);
                mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
                mAdViewContainer_fl.removeAllViews();
                // The new view is placed in the container before its size is set; getAdSize reads
                // the container's width, not the ad view's.
                mAdViewContainer_fl.addView(mAdView);
                mAdView.setAdSize(getAdSize());
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Publishes the current banner in a static field so other code can reach the same
                // instance.
                Constants.adView = mAdView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine the adaptive banner ad size from the container or screen width.
     **/
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Uses the container's measured width in pixels, or the screen width while the container
        // is still unmeasured, and then converts it to dp. For example, 1080 px at a density of
        // 2.625 gives 1080 / 2.625 = 411.43, truncated to 411 dp for the adaptive anchored size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = mAdViewContainer_fl.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(HomeActivity.this, adWidth);
    }


    /**
     * Only a load failure triggers any action. The container stays hidden until onResume makes it
     * visible again for a non-subscriber.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    };

}
