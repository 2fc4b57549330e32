/*
 * Sets up the process-wide Application singleton at launch: playback, the favorites and recents
 * database, headset and Bluetooth broadcast receivers, push and ad SDKs, and an asynchronous
 * remote-config fetch. Other code reaches this setup through getInstance(). Activity callbacks
 * keep currentActivity pointing at the latest activity to start, resume, pause or stop. The
 * process-level ON_START handler uses that activity to show an app-open or interstitial ad when
 * the app returns to the foreground. Play counters raised by updateRecent drive the rating and
 * interstitial checks. The remote-config callback later overwrites thresholds and ad switches in
 * Constants, so earlier readers see whatever values Constants already held.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.BluetoothConnectionListener;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.BluetoothConnectionReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.HeadsetPlugReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.LocalPlayback;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AudienceNetworkInitializeHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.OpenAdSplash;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.SleepTimerCountdown;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityAdsHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver, LifecycleEventObserver {

    /**
     * Set in onCreate and returned by getInstance(). Static helpers such as getCountryCode and
     * getAppVersion fall back to their defaults if called before that.
     */
    private static RadioApplication application;

    private LocalDataHelper localDataHelper;

    private LocalPlayback mLocalPlayback;

    /**
     * mSleepTime holds the minutes of the running sleep timer and returns to 0 in cancelCountdown.
     * backFromPlayerCount counts successful recent inserts since the last clearCheckPlayCount or
     * clearConstants.
     */
    private int mSleepTime, backFromPlayerCount;
    private SleepTimerCountdown sleepTimerCountdown;

    private DataSource dataSource;

    private int mNativeListPosition;

    private int mAudioSessionId = 0;
    /**
     * While true, shouldShowRatingDialog returns false whatever the play count; callers set it
     * through setRatingOneTimeVisible.
     */
    private boolean isRatingOneTimeVisible;
    /**
     * mSuccessPlayCount counts successful plays recorded by updateRecent in this process.
     * mSessionCount is the stored launch count read before onCreate increments it.
     */
    private int mSuccessPlayCount, mSessionCount;
    /**
     * Holds the latest string pushed by updateString, for observers obtained from
     * getMyStringLiveData.
     */
    private MutableLiveData<String> myStringLiveData = new MutableLiveData<>();

    /**
     * Reassigned on activity start, resume, pause and stop but never cleared on destroy, so it can
     * refer to an activity that is no longer in front.
     */
    private Activity currentActivity;

    private static String APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private static WeakReference<Activity> currentActivityReference;

    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Starts false in onCreate; the foreground ON_START branch tries to show an ad only while it
     * is true.
     */
    private boolean isAdVisible;

    private AdView mAdView;

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;
        // Subscribes to process-wide lifecycle events, delivered to onStateChanged, so ads react
        // when the whole app goes to the background or foreground rather than each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        localDataHelper = new LocalDataHelper();

        dataSource = new DataSource(getApplicationContext());
        mLocalPlayback = new LocalPlayback(RadioApplication.this);
        setAdVisibility(false);
        registerActivityLifecycleCallbacks(this);

        // Starts the config fetch early; the values it writes into Constants arrive only later, in
        // the completion callback.
        fetchRemoteConfigData();

        // Reads the stored count before writing back count + 1, so mSessionCount is the number of
        // earlier launches: stored 4 gives mSessionCount 4 and a stored 5.
        mSessionCount = PreferenceHelper.getInstance().getPrefSessionCount();
        PreferenceHelper.getInstance().setKeyPrefSessionCount(mSessionCount + 1);
        // getDefaultAdapter returns null on devices without Bluetooth, so the A2DP profile proxy
        // is requested only when an adapter exists.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(this, new BluetoothConnectionListener(), BluetoothProfile.A2DP);
        }

        // These counters restart at zero on every process start, unlike the session count kept in
        // preferences.
        mSuccessPlayCount = 0;
        backFromPlayerCount = 0;
        isRatingOneTimeVisible = false;
        AudienceNetworkInitializeHelper.initialize(getApplicationContext());
        OneSignal.initWithContext(this);
        OneSignal.setAppId(APP_ID);

        //headset broadcast receiver
        headsetPlugReceiver = new HeadsetPlugReceiver();
        // The receivers are registered on the Application and not unregistered in this class, so
        // they stay registered for the life of the process.
        registerHeadsetReceiver();
        registerBluetoothDisconnectReceiver();
        registerBluetoothDeviceReceiver();
    }

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(headsetPlugReceiver, filter);
    }

    private void registerBluetoothDeviceReceiver() {
        //bluetooth broadcast receiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        // ACL connect and ACL disconnect each get their own BluetoothConnectionReceiver instance,
        // registered separately.
        registerReceiver(new BluetoothConnectionReceiver(), filter);
    }

    // Registers a receiver for Bluetooth disconnections
    private void registerBluetoothDisconnectReceiver() {
        // Filter
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Register
        registerReceiver(new BluetoothConnectionReceiver(), filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }


    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        if (!Constants.AD_SDK_ENABLED) return;
        // Posting to the main looper defers the WebView and ad SDK setup until after this callback
        // returns, and keeps it on the main thread that WebView needs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // From Android P, a process other than the main one, whose name differs from
                    // the package name, gets its own WebView data directory suffix, set before the
                    // process creates its first WebView.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        String process = getProcessName(getApplicationContext());
                        if (!currentActivity.getPackageName().equals(process)) {
                            WebView.setDataDirectorySuffix(process);
                        }
                    }
                    WebView webView = new WebView(getApplicationContext());

                    MobileAds.initialize(getApplicationContext());
                    // The ad SDK is muted twice: once through zero app volume straight away, and
                    // again with setAppMuted when initialization completes, so ads play no sound
                    // over the radio stream.
                    MobileAds.setAppVolume(0f);
                    MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            MobileAds.setAppMuted(true);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Dispatches on the event's name string. The returns inside the cases leave the whole
        // method when AD_OPEN_ENABLED is false.
        switch (event.name()) {
            case "ON_STOP":
                // Going to the background preloads the app-open ad, so it can be ready for the
                // next ON_START.
                if (!Constants.AD_OPEN_ENABLED) return;
                if (!OpenAdSplash.getInstance().isAdLoaded()) {
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                }
                break;
            case "ON_START":
                if (!Constants.AD_OPEN_ENABLED) return;
                // No ad is shown when isAdVisible is false, or on the splash screen, which is
                // matched as a substring of the activity's local class name.
                if (isAdVisible()) {
                    if (currentActivity != null && !currentActivity.getLocalClassName().contains("SplashActivity")) {
                        // For country code RU, a Unity Ads interstitial is shown unless a
                        // subscription was purchased. Other countries show the app-open ad only if
                        // its preload has finished; otherwise nothing is shown.
                        if (CommonHelper.getCountryCode(RadioApplication.this).equalsIgnoreCase("RU")) {
                            if (!PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                                UnityAdsHelper.getInstance().showAd(currentActivity, new UnityAdsHelper.OnInterstitialAdCloseListener() {
                                    @Override
                                    public void onInterstitialAdClose() {

                                    }
                                });
                            }
                        } else {
                            if (OpenAdSplash.getInstance().isAdLoaded()) {
                                OpenAdSplash.getInstance().showOpenAd(currentActivity, () -> {
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Finds this process's name by matching Process.myPid() in the running-process list. Returns
     * null for a null context or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static RadioApplication getInstance() {
        return application;

    }

    public LocalDataHelper getLocalDataHelper() {
        return localDataHelper;
    }

    /**
     * Prefers the SIM country ISO, then the network one, both upper-cased. Empty values fall
     * through, and any exception gives "US". For example, SIM "" and network "de" give "DE".
     */
    public static String getCountryCode() {
        try {
            final TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            final String simSt = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(simSt)) {
                String networkSt = tm.getNetworkCountryIso().toUpperCase();

                if (TextUtils.isEmpty(networkSt))
                    return "US";
                else
                    return networkSt;
            } else
                return simSt;
        } catch (Exception ignored) {
        }
        return "US";
    }

    public static String getDeviceLanguageISO3() {
        try {
            // getISO3Language throws MissingResourceException when no three-letter code exists;
            // that and any other error return an empty string.
            return Locale.getDefault().getISO3Language();
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String getMobileModel() {
        String mobileModel = Build.MODEL;
        // An empty or null Build value becomes "NA" before encoding. For example, "Pixel 7"
        // encodes to "Pixel+7".
        return getEncodedString(TextUtils.isEmpty(mobileModel) ? "NA" : mobileModel);
    }

    public static String getMobileMake() {
        String mobileMake = Build.MANUFACTURER;
        return getEncodedString(TextUtils.isEmpty(mobileMake) ? "NA" : mobileMake);
    }

    public static String getAppVersion() {
        String appVersion = "NA";
        try {
            // Only versionCode is used, and "NA" is kept on failure.
            appVersion = Integer.toString(getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), PackageManager.GET_META_DATA).versionCode);

        } catch (Exception ignored) {
        }
        return appVersion;
    }

    /**
     * Trims, then URL-encodes as UTF-8, so spaces become "+". A null argument throws inside the
     * try and returns "".
     */
    public static final String getEncodedString(String data) {
        try {
            return URLEncoder.encode(data.trim(), "utf-8");
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Recreates dataSource if it is null and opens and closes it around the single lookup by
     * station id. A null station returns false without touching the database.
     */
    public boolean isCurrentStationInFavorite(Datum station) {
        boolean isInFavorite = false;
        if (station != null) {
            if (dataSource == null)
                dataSource = new DataSource(getApplicationContext());
            dataSource.open();
            isInFavorite = dataSource.isAlreadyInFavorites(station.getStId());
            dataSource.close();
        }
        return isInFavorite;
    }

    /**
     * Closes the database before notifying. An insert id of -1 gets the already-in-favorites toast
     * and returns false; success broadcasts the change, shows the added toast and returns true.
     */
    public boolean addToFavorite(Datum station) {
        boolean result = false;
        dataSource.open();
        long id = dataSource.addToFavorite(station);
        dataSource.close();
        if (id != -1) {
            addStationToFavorite(station);
            Toast.makeText(getApplicationContext(), station.getName() + " " + getString(R.string.favorite_added_text), Toast.LENGTH_SHORT).show();
            result = true;
        } else {
            Toast.makeText(getApplicationContext(), station.getName() + " " + getString(R.string.favorite_exist_text), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public boolean removeFromFavorite(Datum station) {
        boolean result = false;
        if (station != null) {
            dataSource.open();
            // The database stays open while listeners are notified and the toast is shown. It is
            // closed afterwards whether or not a row was removed.
            boolean removed = dataSource.removeFavorite(station.getStId());
            if (removed) {
                removeStationFromFavorite(station);
                Toast.makeText(getApplicationContext(), station.getName() + " " + getString(R.string.favorite_remove_text), Toast.LENGTH_SHORT).show();
                result = true;
            }
            dataSource.close();
        }
        return result;
    }

    /**
     * Notifies in-process subscribers through EventBus and other components through a broadcast
     * with action ADDED_TO_FAVORITE, which carries the station under FAVORITE_STATION_MODEL.
     * Failures are printed and swallowed.
     */
    public void addStationToFavorite(Datum stationModel) {

        try {
            EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE));
            Intent intent = new Intent("ADDED_TO_FAVORITE");
            intent.putExtra("FAVORITE_STATION_MODEL", stationModel);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors addStationToFavorite, with action REMOVED_FROM_FAVORITE and the same event type and
     * extra key.
     */
    public void removeStationFromFavorite(Datum stationModel) {
        try {
            EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE));
            Intent intent = new Intent("REMOVED_FROM_FAVORITE");
            intent.putExtra("FAVORITE_STATION_MODEL", stationModel);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the station from LocalDataHelper's shared instance, not the localDataHelper field, to
     * recents. Only an insert id other than -1 raises both play counters and posts the
     * recent-update event, which feeds shouldShowRatingDialog, getInterstitialStationPlayCount and
     * checkPlayCount.
     */
    public void updateRecent() {
        dataSource.open();
        Datum station = LocalDataHelper.getInstance().getDefaultStation();
        if (station != null) {
            long id = dataSource.addToRecent(station);
            if (id != -1) {
                mSuccessPlayCount = mSuccessPlayCount + 1;
                backFromPlayerCount++;
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_RECENT_UPDATE));
            }
        }
        dataSource.close();

    }


    public int getAudioSessionId() {
        return mAudioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.mAudioSessionId = audioSessionId;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Cancels any running countdown first, so only one timer ticks. The listener is attached
     * before start, so it receives the first tick.
     */
    public void setSleepTimer(int timeInMinutes, SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepTimerCountdown != null) {
            sleepTimerCountdown.cancel();
        }
        // For example, 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms.
        sleepTimerCountdown = new SleepTimerCountdown(timeInMinutes * 60 * 1000, 1000L); // minutes to milliseconds, ticking every second
        mSleepTime = timeInMinutes;
        setCountdownListener(listener);
        sleepTimerCountdown.start();
    }

    /**
     * Lets a screen reattach its listener to a running timer; does nothing when no timer exists.
     */
    public void setCountdownListener(SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepTimerCountdown != null) {
            sleepTimerCountdown.setCountdownListener(listener);
        }
    }

    public boolean isCountdownTicking() {
        // False when no timer was set, after cancelCountdown, or once the countdown reports it has
        // stopped ticking.
        return sleepTimerCountdown != null && sleepTimerCountdown.isClockTicking();
    }

    /**
     * Nulling the timer after cancel makes isCountdownTicking false and turns setCountdownListener
     * into a no-op.
     */
    public void cancelCountdown() {
        if (sleepTimerCountdown != null) {
            sleepTimerCountdown.cancel();
            sleepTimerCountdown = null;
            mSleepTime = 0;
        }
    }

    public LocalPlayback getLocalPlayback() {
        return mLocalPlayback;
    }

    public MutableLiveData<String> getMyStringLiveData() {
        return myStringLiveData;
    }

    public void updateString(String data) {
        // LiveData.setValue is only valid on the main thread, so callers must be on it.
        myStringLiveData.setValue(data);
    }

    public boolean shouldShowRatingDialog() {
        // True from the fifth successful play onward (count > 4), provided the preferences show no
        // rating and the dialog has not been marked as shown. Counts 1 to 4 give false; 5 gives
        // true.
        return mSuccessPlayCount > 4 && !PreferenceHelper.getInstance().isRating() && !isRatingOneTimeVisible;
    }

    public int checkPlayCount() {
        return backFromPlayerCount;
    }

    public void clearCheckPlayCount() {
        backFromPlayerCount = 0;
    }

    public void setRatingOneTimeVisible(boolean ratingOneTimeVisible) {
        isRatingOneTimeVisible = ratingOneTimeVisible;
    }


    public boolean getInterstitialStationPlayCount() {
        // True only while the play count exactly equals the configured threshold. With a threshold
        // of 3, the third play returns true and the fourth returns false again, until
        // clearConstants resets the count.
        return mSuccessPlayCount == Constants.STATION_PLAY_CLICK_COUNT;
    }


    /**
     * Set from the remote config's entry at index 2; stays 0 until a fetch succeeds.
     */
    public int getNativeAdListPosition() {
        return mNativeListPosition;
    }


    private void fetchRemoteConfigData() {

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Limits network fetches to one per 12 hours (43,200 seconds); calls inside that window
        // are answered from the cached config.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12)).build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the bundled XML cover keys the fetch does not provide.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {

                // A failed fetch leaves the fields and Constants values unchanged.
                if (task.isSuccessful()) {
                    String val = mFirebaseRemoteConfig.getString("app_values_controller");
                    try {
                        // The value is a JSON array whose position, not its keys, selects each
                        // group. Index 0 holds the rewarded start count, 1 the play and click
                        // thresholds, 2 the native list settings, 3 the ad switches and 4 the
                        // player ad settings; entries beyond 4 are ignored.
                        JSONArray jsonArray = new JSONArray(val);
                        Log.d("firebase_response", jsonArray.toString());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A missing key or wrong type throws JSONException and ends the
                                // loop. Entries already applied stay, and later ones are skipped.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (i == 0) {
                                    Constants.REWARDED_AD_COUNT = jsonObject.getInt("app_shortcut_rewarded_ad_start_count");
                                } else if (i == 1) {
                                    Constants.PLAYER_ARROW_SESSION_COUNT = jsonObject.getInt("app_mini_player_session_count");
                                    Constants.PLAYER_ARROW_CLICK_COUNT = jsonObject.getInt("app_mini_player_click_count");
                                    Constants.STATION_PLAY_CLICK_COUNT = jsonObject.getInt("app_station_play_count");
                                    Constants.RECENT_SEARCH_CLICK_COUNT = jsonObject.getInt("app_recent_search_tab_click_count");
                                    Constants.COUNTRY_CLICK_COUNT = jsonObject.getInt("app_country_click_count");
                                } else if (i == 2) {
                                    mNativeListPosition = jsonObject.getInt("app_native_position_for_list");
                                    // The key ad_native_enabled is read here into
                                    // NATIVE_AD_ENABLED and again at index 3 into
                                    // AD_NATIVE_ENABLED, each time from its own entry.
                                    Constants.NATIVE_AD_ENABLED = jsonObject.getBoolean("ad_native_enabled");
                                } else if (i == 3) {
                                    Constants.AD_SDK_ENABLED = jsonObject.getBoolean("ad_sdk_enable");
                                    Constants.AD_OPEN_ENABLED = jsonObject.getBoolean("ad_open_splash");
                                    Constants.AD_BANNER_ENABLED = jsonObject.getBoolean("ad_banner_enabled");
                                    Constants.AD_NATIVE_ENABLED = jsonObject.getBoolean("ad_native_enabled");
                                    Constants.AD_REWARDED_ENABLED = jsonObject.getBoolean("ad_rewarded");
                                    Constants.AD_INTERSTITIAL_ENABLED = jsonObject.getBoolean("ad_interstitial_enabled");
                                } else if (i == 4) {
                                    Constants.PLAYER_AD_TYPE = jsonObject.getString("player_ad_type");
                                    Constants.PLAYER_AD_INTERSTITIAL_ENABLED = jsonObject.getBoolean("player_ad_interstitial_enabled");
                                    Constants.PLAYER_APP_INTERSTITIAL_COUNT = jsonObject.getInt("player_app_interstitial_count");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Resets the play counters and the click counters kept in Constants. This restarts the
     * thresholds used by shouldShowRatingDialog, checkPlayCount and
     * getInterstitialStationPlayCount.
     */
    public void clearConstants() {
        backFromPlayerCount = 0;
        mSuccessPlayCount = 0;
        Constants.PLAYER_ARROW_COUNT = 0;
        Constants.RECENT_SEARCH_TAB_CLICK_COUNT = 0;
        Constants.COUNTRY_TAP_COUNT = 0;
    }

    public boolean isAdVisible() {
        return isAdVisible;
    }

    /**
     * The only writer of isAdVisible in this class; onCreate sets it false, and callers switch it
     * to allow or block the foreground ad.
     */
    public void setAdVisibility(boolean adVisible) {
        isAdVisible = adVisible;
    }
}
