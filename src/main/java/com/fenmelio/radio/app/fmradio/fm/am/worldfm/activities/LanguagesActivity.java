/*
 * Shows languages fetched from the server in a three-column grid that filters as the user types,
 * and opens LanguageStationsActivity for the tapped language. getLanguagesData runs on create, on
 * pull-to-refresh and on return from the settings screen. When there is no network it shows a
 * dialog whose "yes" answer opens that settings screen. A banner ad is loaded once the ad
 * container has been laid out, and the resume, pause and destroy callbacks drive the ad view, the
 * background service helpers and a one-time WorkManager request.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.LanguagesAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData.LanguageDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.GridSpacingItemDecoration;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener and as the adapter's item-click listener, so onRefresh and
 * onListItemClick are called by the swipe layout and by LanguagesAdapter.
 */
public class LanguagesActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, LanguagesAdapter.OnListItemClickListener {

    private RecyclerView mLanguages_rv;
    private TextView mTitle_tv;
    private ImageButton mBack_ib;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    private LanguagesAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only on the AdMob path of loadBannerAd, so it stays null on the Unity path and before
     * the posted load runs; the lifecycle methods check it for null.
     */
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_countries);
        mAdViewContainer_fl = findViewById(R.id.list_banner_ad_view);
        // Only the container's visibility depends on the subscription flag; the banner load below
        // is posted in both cases.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }
        // Posting defers loadBannerAd until after the first layout pass, so getAdSize can read a
        // real container width instead of falling back to the screen width.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        mTitle_tv = findViewById(R.id.heading_tv);
        mTitle_tv.setText(getString(R.string.language_txt));
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mSearch_et.setHint(getString(R.string.search_language_hint_txt));

        mLanguages_rv = findViewById(R.id.country_rv);
        mLanguages_rv.setLayoutManager(new GridLayoutManager(this, 3));

        // With three columns and 50 px spacing and no edge spacing, the gaps fall only between
        // items, not along the grid's outer sides.
        int spanCount = 3;
        int spacing = 50;
        boolean includeEdge = false;
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, spacing, includeEdge);
        mLanguages_rv.addItemDecoration(itemDecoration);

        mAdapter = new LanguagesAdapter(this, this);
        mLanguages_rv.setAdapter(mAdapter);

        // The adapter is already attached, so the response from this request can be handed
        // straight to it.
        getLanguagesData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });
        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds text, so clearing the text also
                // hides the icon.
                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    // Every keystroke runs the adapter's filter on the current text; when the text
                    // becomes empty the list also jumps back to its first row.
                    mAdapter.getFilter().filter(s);
                    if (s.length() == 0) {
                        mLanguages_rv.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 10 is the one networkErrorDialog uses to open system settings, so returning
        // from settings retries the load.
        if (requestCode == 10) {
            getLanguagesData();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Queued on every destroy of this screen, including configuration changes, and handed to
        // WorkManager to run independently of the activity.
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(myWorkRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        // Background service helpers run while the screen is in the foreground: started after the
        // super call here and stopped in onPause.
        RegularMethod.startBackgroundService(this,getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        RegularMethod.stopBackgroundService(this);
    }

    @Override
    public void onRefresh() {
        // Clearing the search text first resets the adapter filter through the TextWatcher, so the
        // reloaded data is not shown filtered by a stale query.
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getLanguagesData();
    }

    @Override
    public void onListItemClick(int position, List<Datum> mList) {
        Intent intent = new Intent(getApplicationContext(), LanguageStationsActivity.class);
        intent.putExtra("languageCode", mList.get(position).getIsoCode3());
        intent.putExtra("languageName", mList.get(position).getLanguageName());
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before the touch is dispatched, so the keyboard is hidden only when an
        // EditText was already focused before the tap.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates. For
            // example, with the view's screen x at 100, its left at 20 and a touch at raw x 50, x
            // = 50 + 20 - 100 = -30, which is left of 20 and so counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Only the finger-up event of a tap outside the focused field's bounds hides the
            // keyboard; taps inside the field keep it open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /*--------------------------------------------------------APIs----------------------------------------------------------*/

    // getting languages data from server
    private void getLanguagesData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            // The request runs on the IO scheduler and its callbacks return on the main thread,
            // where the adapter and the refresh indicator may be touched.
            ServerAPI.getInstance().getLanguagesDataList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<LanguageDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(LanguageDataResponse responseBody) {
                            setRefreshing(false);
                            // The adapter is updated only when success is 1 and the data list is
                            // non-empty. Any other response, like an error, leaves the grid
                            // showing what it already had.
                            if (responseBody != null && responseBody.getSuccess() == 1 && responseBody.getData() != null && responseBody.getData().size() > 0) {
                                if (mAdapter != null) {
                                    mAdapter.addList(responseBody.getData());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            // With no connection nothing is requested. The spinner is turned off and the settings
            // dialog is offered instead.
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // Every spinner change is posted 30 ms later on a Handler bound to the calling thread's
        // looper. Calls apply in the order they were made, so a quick true then false still ends
        // in the off state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30L);
    }

    private void networkErrorDialog() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean yes) {
                if (yes) {
                    // Opens the system settings with request code 10; onActivityResult reloads the
                    // languages when the user comes back.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }
                // The dialog is dismissed on either answer, and with state loss allowed, so it can
                // close even after the activity state is saved.
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(networkErrorDialog, "Dialog");
        // Committing while allowing state loss lets the dialog be added even if the network check
        // ran after the activity saved its state.
        ft.commitAllowingStateLoss();
    }

    // Loads a Unity banner for Russia, otherwise an AdMob adaptive banner
    private void loadBannerAd() {
        // The country code picks the ad network: the Unity path ignores AD_BANNER_ENABLED, which
        // gates only the AdMob path.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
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
            testDeviceIds.add("YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            // The container is emptied before the new view is added, so loading again does not
            // stack banners.
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);
            // The size is computed from the container's current width, which is why the load is
            // posted until after layout.
            mAdView.setAdSize(getAdSize());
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
        float adWidthPixels = mAdViewContainer_fl.getWidth();
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to density-independent units; for example, a 1080 px container at
        // density 2.75 gives 1080 / 2.75 ≈ 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(LanguagesActivity.this, adWidth);
    }

    /**
     * Receives events for the Unity banner. Apart from logging, only a load failure acts, hiding
     * the ad container so no empty slot remains.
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
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerView.getPlacementId() + " with error: [" + bannerErrorInfo.errorCode + "] " + bannerErrorInfo.errorMessage);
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
}
