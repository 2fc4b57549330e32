/*
 * Runs the launch sequence: it gathers ad consent, initializes the ad SDKs once, then walks a
 * startup chain before opening the next screen. startupData checks the network and picks the first
 * missing prerequisite, the FCM token and then the anonymous id. Each async step calls back into
 * the chain, which ends in getDefaultStationData and startHomeActivity. A notification of type 9
 * leads to SubscribeActivity instead. Without a network, an error dialog offers the system
 * settings, and returning from them under request code 10 restarts the chain.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.anonymousData.AnonymousDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.defaultStation.DefaultStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.GoogleMobileAdsConsentManager;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.OpenAdSplash;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.unity3d.ads.UnityAds;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends AppCompatActivity {
    private GoogleMobileAdsConsentManager mGoogleMobileAdsConsentManager;
    /**
     * Game id and test-mode flag passed to UnityAds.initialize in initializedData. With testMode
     * false, live rather than test ads are requested.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    /**
     * Both the consent callback and the check in onCreate can call initializeMobileAdsSdk. This
     * flag lets its body, or the callback's start without consent, run only once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mGoogleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        mGoogleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    // Kick off ads because all the consent flow has completed.
                    if (mGoogleMobileAdsConsentManager.canRequestAds()) {
                        initializeMobileAdsSdk();
                    } else if (!isMobileAdsInitializeCalled.getAndSet(true)) {
                        // Without consent no ad is requested, but the startup chain still runs.
                        startupData();
                    }
                });

        // Attempt to load ads using consent obtained in the previous session.
        if (mGoogleMobileAdsConsentManager.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value and sets the flag in one step, so only the first
        // caller gets past this check. A no-consent start in the consent callback also sets the
        // flag, which blocks this method from then on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);
        // Startup begins here once canRequestAds() has returned true; without consent, the
        // consent callback starts it instead.
        initializedData();
    }

    private void initializedData() {
        // A notification_type of "9" opens SubscribeActivity, tagged as coming from the splash,
        // and finishes this screen without the startup chain. Any other or missing value takes the
        // same setup as an intent with no extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String notificationType = getIntent().getStringExtra("notification_type");
            if (notificationType != null && notificationType.equalsIgnoreCase("9")) {
                Intent i = new Intent(getApplicationContext(), SubscribeActivity.class);
                i.putExtra("target_fragment", "splash");
                startActivity(i);
                finish();
            } else {
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

                if (RadioApplication.getInstance() != null) {
                    RadioApplication.getInstance().setAdVisibility(true);
                }

                // A fresh open ad is requested when none is loaded or the stored one has expired.
                // Discarding first drops any expired ad before the new load.
                if (Constants.AD_OPEN_ENABLED && (!OpenAdSplash.getInstance().isAdLoaded() || PreferenceHelper.getInstance().isOpenAdExpired())) {
                    OpenAdSplash.getInstance().discardLoadedAd();
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                }

                startupData();
            }
        } else {

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

            if (RadioApplication.getInstance() != null) {
                RadioApplication.getInstance().setAdVisibility(true);
            }

            if (Constants.AD_OPEN_ENABLED && (!OpenAdSplash.getInstance().isAdLoaded() || PreferenceHelper.getInstance().isOpenAdExpired())) {
                OpenAdSplash.getInstance().discardLoadedAd();
                OpenAdSplash.getInstance().loadOpenAdSplash();
            }

            startupData();
        }
        // Init UnityAds
        UnityAds.initialize(getApplicationContext(), unityGameID, testMode, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10 is the settings screen opened from the network dialog. On return the chain
        // reruns whatever the result code, so a restored connection proceeds and a missing one
        // shows the dialog again.
        if (requestCode == 10) {
            startupData();
        } else if (requestCode == 999) {
            // Codes 999 and 1 only show a toast: 999 when its result is not OK, and 1 on any
            // result.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update Request cancelled!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            Toast.makeText(this, "Update Failed!", Toast.LENGTH_SHORT).show();
        }

    }


    private void startupData() {

        // Each call resumes at the first missing piece. With no FCM id it fetches the token, whose
        // callback calls back here; with an id but no anonymous id it fetches that; with both it
        // loads station data. A first launch therefore runs token, anonymous id and default
        // station in that order, while later launches go straight to station data.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            if (PreferenceHelper.getInstance().getPrefFcmId().length() == 0) {
                getDeviceToken();
            } else if (PreferenceHelper.getInstance().getPrefAnonymousId().length() == 0) {
                getAnonymousId();
            } else {
                getDefaultStationData();
            }
        } else {
            networkErrorDialog();
        }

    }

    private void getAnonymousId() {

        // The request runs on the io scheduler and is delivered on the main thread, where the next
        // step starts activities.
        ServerAPI.getInstance()
                .getAnonymousData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AnonymousDataResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AnonymousDataResponse response) {
                        // Only a success of 1 with data stores the id. As on a request error,
                        // the chain continues either way.
                        if (response.getSuccess() == 1) {
                            if (response.getData() != null) {
                                PreferenceHelper.getInstance().setKeyPrefAnonymousId(response.getData().getAId());
                            }
                        }
                        getDefaultStationData();

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getDefaultStationData();
                    }
                });
    }


    private void getDefaultStationData() {
        // Clears the Denide preference on each pass, before the network check.
        PreferenceHelper.getInstance().setDenide(false);
        // The network is checked again here because this method is also reached from callbacks
        // that run after startupData's own check.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            ServerAPI.getInstance()
                    .getDefaultStationData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<DefaultStationResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(DefaultStationResponse response) {
                            if (response.getSuccess() == 1) {
                                if (response.getData() != null) {
                                    // An empty list sets no default station; as on error, the
                                    // home screen still opens.
                                    if (response.getData().getList().size() > 0) {
                                        LocalDataHelper apiDataHelper = RadioApplication.getInstance().getLocalDataHelper();
                                        // With no last-played station id, the first station of the
                                        // response becomes the default. Otherwise the recent
                                        // station from local data is used, and the response list
                                        // only decides, by being non-empty, that a default is set
                                        // at all.
                                        if (PreferenceHelper.getInstance().getPrefLastPlayStationId().length() == 0) {
                                            // set default values
                                            apiDataHelper.setDefaultStation(response.getData().getList().get(0));
                                        } else {
                                            Datum station = apiDataHelper.getRecentStation();
                                            // set default values
                                            apiDataHelper.setDefaultStation(station);
                                        }
                                    }
                                }
                            }
                            // Reached on every success whatever the success code or data, so any
                            // answer from the server moves on to the next screen.
                            startHomeActivity();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            startHomeActivity();

                        }
                    });
        } else {
            networkErrorDialog();
        }
    }

    private void startHomeActivity() {

        // Notification launches go to HomeActivity with the type and its matching extras: 1
        // country code and name, 2 genre name, 3 language code and name, 4 group id and network
        // name, 8 station id. Any other type forwards only the type itself.
        if (getIntent() != null && getIntent().hasExtra("notification_type")) {
            String type = getIntent().getStringExtra("notification_type");
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("notification_type", getIntent().getStringExtra("notification_type"));
            if (type.equalsIgnoreCase("1")) {
                intent.putExtra("countryCode", getIntent().getStringExtra("countryCode"));
                intent.putExtra("countryName", getIntent().getStringExtra("countryName"));
            } else if (type.equalsIgnoreCase("2")) {
                intent.putExtra("genreName", getIntent().getStringExtra("genreName"));
            } else if (type.equalsIgnoreCase("3")) {
                intent.putExtra("languageCode", getIntent().getStringExtra("languageCode"));
                intent.putExtra("languageName", getIntent().getStringExtra("languageName"));
            } else if (type.equalsIgnoreCase("4")) {
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("networkName", getIntent().getStringExtra("networkName"));
            } else if (type.equalsIgnoreCase("8")) {
                intent.putExtra("stationId", getIntent().getStringExtra("stationId"));
            }
            startActivity(intent);
        } else {
            // Without a notification, the genre picker opens until a genre pick has been stored;
            // after that HomeActivity opens.
            if (PreferenceHelper.getInstance().getPrefIsGenrePicked()) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), PickGenreActivity.class);
                startActivity(intent);
            }
        }
        // The splash finishes after starting any next screen, so back does not return to it.
        finish();
    }

    private void networkErrorDialog() {
        // display network Error
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        // The positive button opens the system settings with request code 10, which
        // onActivityResult turns into a new startupData. The negative button closes the dialog,
        // and finishAffinity ends this activity and those below it in the task.
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean isPositiveButton) {
                if (isPositiveButton) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 10);
                } else {
                    dialog.dismissAllowingStateLoss();
                    finishAffinity();
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(networkErrorDialog, "Dialog");
        // Committing with state loss allowed lets the dialog be added even when a late network or
        // consent callback arrives after the activity state has been saved.
        ft.commitAllowingStateLoss();

    }


    private void getDeviceToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed token request skips straight to station data, bypassing the
                // anonymous-id step and storing no FCM id, so the next launch asks for the token
                // again.
                if (!task.isSuccessful()) {
                    getDefaultStationData();
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // An empty token is stored as a fixed non-empty text so that
                // getPrefFcmId().length() is no longer 0. startupData then moves on to the
                // anonymous id instead of asking for the token again.
                if (token.isEmpty()) {
                    PreferenceHelper.getInstance().setKeyPrefFcmId("FCM Id not available");
                } else {
                    PreferenceHelper.getInstance().setKeyPrefFcmId(token);
                }
                startupData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Enqueues a one-time WorkManager request for AppKillBroadcastReceiver on each destroy,
        // including the normal finish after startHomeActivity.
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(mWorkRequest);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RegularMethod starts the background service on each resume and stops it on each pause,
        // tying it to the time this screen is in the foreground.
        RegularMethod.startBackgroundService(SplashActivity.this, getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        super.onPause();
        RegularMethod.stopBackgroundService(SplashActivity.this);
    }
}
