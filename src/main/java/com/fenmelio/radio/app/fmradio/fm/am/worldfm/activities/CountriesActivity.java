/*
 * Shows a searchable four-column grid of countries and opens a country's stations when one is
 * tapped. onCreate wires the views, starts the country fetch and defers the banner ad until after
 * layout; swipe-to-refresh and a return from system settings both rerun the same fetch. Typing in
 * the search box filters the adapter on each keystroke, and a touch outside the focused box hides
 * the keyboard. The banner comes from Unity Ads when the helper's country code is RU and from
 * Google Mobile Ads otherwise, and onResume, onPause and onDestroy forward lifecycle calls only to
 * the Google banner.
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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.CountriesAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.CountryDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.Datum;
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

public class CountriesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        CountriesAdapter.OnListItemClickListener {

    private RecyclerView mCountries_rv;
    private EditText mSearch_et;
    private ImageButton mBack_ib;
    private ImageView mClear_iv;
    private CountriesAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only in the Google Mobile Ads branch of loadBannerAd, so it stays null for Unity banners
     * and the lifecycle methods skip it.
     */
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_countries);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        mAdViewContainer_fl = findViewById(R.id.list_banner_ad_view);

        // Hidden for subscribers, but the ad load below is still posted, so an ad may load into
        // the gone container.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }

        // Posting defers the load until the queued layout pass has usually run, so getAdSize can
        // read a real container width instead of falling back to the screen width.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                try {

                    loadBannerAd();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);

        mCountries_rv = findViewById(R.id.country_rv);
        mCountries_rv.setLayoutManager(new GridLayoutManager(this, 4));
        // set item decoration to recycler view
        int spacingInPixels = 20;
        // The span count must match the GridLayoutManager's 4 columns, or the spacing would be
        // computed for the wrong column positions.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(4, spacingInPixels, false);
        mCountries_rv.addItemDecoration(gridSpacingItemDecoration);
        // set adapter here
        mAdapter = new CountriesAdapter(this, this);
        mCountries_rv.setAdapter(mAdapter);

        getCountriesData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });

        // Filters on every change rather than after editing ends, so the grid follows each
        // keystroke.
        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }

                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                    // Clearing the query restores the full list, and the grid is scrolled back to
                    // the first country so it does not stay at a stale offset.
                    if (s.length() == 0) {
                        mCountries_rv.scrollToPosition(0);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the text fires onTextChanged, which resets the filter, hides the clear icon and
        // scrolls to the top before the fresh data arrives.
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getCountriesData();
    }

    @Override
    protected void onDestroy() {

        if (mAdView != null) {
            mAdView.destroy();
        }

        // Runs on every destroy of this activity, including one caused by a configuration change,
        // and queues one new request each time.
        OneTimeWorkRequest onetimeRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(onetimeRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        RegularMethod.startBackgroundService(this, getSupportFragmentManager());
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
    public void onListItemClick(int position, List<Datum> listData) {
        Intent intent = new Intent(getApplicationContext(), CountryStationsActivity.class);
        // The position indexes the list the adapter passes back, which may be the filtered list,
        // so the country code and name come from the item the user actually tapped.
        intent.putExtra("countryCode", listData.get(position).getCc());
        intent.putExtra("countryName", listData.get(position).getCName());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one networkErrorDialog uses to open system settings, so coming
        // back from there retries the fetch.
        if (requestCode == 10) {
            getCountriesData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The focus is captured before dispatch, so the keyboard logic only runs when an EditText
        // already had focus at the start of this touch.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinate space of w's parent so it can be
            // compared with w's bounds. Example: w at screen x 100 with left 40 and a touch at raw
            // x 90 gives 90 + 40 - 100 = 30, which is below 40, so the touch is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Acts only on ACTION_UP, so the keyboard is not hidden at the start of a drag or
            // scroll.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean isSettingsButtonClicked) {
                if (isSettingsButtonClicked) {
                    // Both buttons dismiss with state loss allowed, so a click that arrives after
                    // state is saved does not throw.
                    fragment.dismissAllowingStateLoss();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 10);
                } else {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Dialog");
        // Committing with state loss allowed lets the dialog appear even if the fetch fails after
        // onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Every call posts with the same 30 ms delay on the calling thread's looper, so a later false
     * still lands after an earlier true and the spinner ends in the last requested state.
     */
    private void setRefreshing(final boolean isRefreshing) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);
    }

    private void getCountriesData() {

        // Checks connectivity first, so an offline refresh stops the spinner and shows the
        // settings dialog instead of making a request.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {

            // The request runs on the IO scheduler and results come back on the main thread, where
            // it is safe to touch the adapter and the refresh view.
            ServerAPI.getInstance().getCountryDataList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<CountryDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);

                        }

                        @Override
                        public void onSuccess(CountryDataResponse response) {
                            setRefreshing(false);

                            // The adapter is updated only when success is 1 and the data list is
                            // non-null and non-empty. Every other response, like an error, leaves
                            // the current grid as it is and only stops the spinner.
                            if (response.getSuccess() == 1) {

                                if (response.getData() != null) {
                                    if (response.getData().size() > 0) {
                                        if (mAdapter != null) {
                                            mAdapter.addList(response.getData());
                                        }
                                    }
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
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView banner) {
            Log.v("onBannerLoaded", "onBannerLoaded: " + banner.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView banner) {
            Log.v("onBannerShown", "onBannerShown : " + banner.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView banner, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + banner.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            // A failed Unity banner collapses its container so the layout holds no empty ad space.
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView banner) {
            Log.v("onBannerClick", "onBannerClick: " + banner.getPlacementId());
        }

        @Override
        public void onBannerLeftApplication(BannerView banner) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + banner.getPlacementId());
        }
    };

    private void loadBannerAd() {

        // Unity banners are loaded for RU whatever the value of Constants.AD_BANNER_ENABLED, and
        // that flag gates only the Google branch.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {

            // Clearing the container first keeps a repeated load from stacking a second banner on
            // the first.
            mAdViewContainer_fl.removeAllViews();
            // The fixed 360 x 50 size is passed as is, while the Google banner width comes from
            // getAdSize.
            BannerView bannerView = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bannerView.setListener(bannerListener);
            bannerView.load();
            mAdViewContainer_fl.addView(bannerView);

        } else {

            if (!Constants.AD_BANNER_ENABLED) {
                return;
            }

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // The test-device list is set globally on MobileAds before the request, so it covers
            // every later ad request in the process.
            MobileAds.setRequestConfiguration(configuration);

            // Create the banner view.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));

            // The view is attached before its size and request are set, and any earlier banner in
            // the container is replaced.
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);

            // Get Ad Size
            AdSize adSize = getAdSize();

            // Set the adSize
            mAdView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, using the container
     * width converted from pixels to density-independent units.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decoration) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Zero is returned before the container has been laid out, which the fallback below
        // handles.
        float adWidthPixels = mAdViewContainer_fl.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The division truncates toward zero. Example: a 1080 px container at density 2.75 gives
        // 392.7, which becomes an ad width of 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
