/*
 * Shows a paged list of radio stations for one language named in the launching Intent, with a
 * local text filter, pull-to-refresh, tap-to-play, favorites and a bottom banner ad.
 * getStationsData loads the first page and replaces the adapter contents, while the scroll
 * listener calls getMoreStationsData to append later pages. Both loaders share mPage and
 * mTotalPages, which each successful response overwrites with the server's values. While the
 * search box holds text, paging is blocked and both loaders re-apply the filter to newly arrived
 * data. Favorite changes made here, or announced on the EventBus while the screen is started,
 * redraw the whole list.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.chip.Chip;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.StationsDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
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
 * Serves as both the adapter's item listener and the swipe layout's refresh listener, so it passes
 * itself to each.
 */
public class LanguageStationsActivity extends MediaPlayerActivity implements StationsAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private EditText mSearch_et;
    private ImageButton mBack_ib;
    private ImageView mClear_iv;
    private RecyclerView mStations_rv;
    private LinearLayout mEmptySearch_ll, mLoadMore_lyt;
    private StationsAdapter mAdapter;
    /**
     * mPage is the 1-based page most recently requested or loaded; mTotalPages stays 0 until the
     * first successful response, so no further page is fetched before then.
     */
    private int mPage = 1, mTotalPages;
    /**
     * Both stay null when the Intent lacks the "languageName" extra, and a null language code is
     * then sent as-is in every request.
     */
    private String mLanguageCode, mTitle;
    /**
     * True while the search box is non-empty; tells both loaders to filter freshly loaded stations
     * with the current text.
     */
    private boolean mIsSearching;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FrameLayout mAdViewContainer_fl;
    /**
     * Set only on the Google ads branch of loadBannerAd, so it stays null for the Unity branch or
     * when banners are disabled, and the lifecycle calls skip it.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stations);

        // Only "languageName" is checked, so "languageCode" is read even if that extra is absent.
        if (getIntent() != null && getIntent().hasExtra("languageName")) {
            mLanguageCode = getIntent().getStringExtra("languageCode");
            mTitle = getIntent().getStringExtra("languageName");
        }

        TextView heading_tv = findViewById(R.id.heading_tv);

        heading_tv.setText(mTitle);

        mAdViewContainer_fl = findViewById(R.id.banner_ad_view);


        // Only the container's visibility depends on the subscription; the banner request below is
        // posted either way.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else
            mAdViewContainer_fl.setVisibility(View.VISIBLE);


        // Posting defers loading until after layout, so getAdSize can read the container's
        // measured width instead of 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
              loadBannerAd();
            }
        });


        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mEmptySearch_ll = findViewById(R.id.empty_search_ll);
        Chip advance_search_chip = findViewById(R.id.advance_search_chip);

        mLoadMore_lyt = findViewById(R.id.load_more_lyt);
        mStations_rv = findViewById(R.id.recommended_stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new StationsAdapter(this, this);
        mStations_rv.setAdapter(mAdapter);

        // The first page is requested before the listeners below are attached; its result arrives
        // later on the main thread, by which point they are in place.
        getStationsData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which clears the filter,
                // hides this icon and scrolls back to the top.
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });

        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    mIsSearching = true;
                } else {
                    mClear_iv.setVisibility(View.GONE);
                    mIsSearching = false;
                }

                if (mAdapter != null) {
                    // The adapter's filter does its work asynchronously, so the item count is not
                    // yet final when this call returns.
                    mAdapter.getFilter().filter(s);
                    if (s.length() == 0) mStations_rv.scrollToPosition(0);
                }

                // give the filter time to finish before toggling the empty state
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            if (mAdapter.getItemCount() == 0) {
                                mStations_rv.setVisibility(View.GONE);
                                mEmptySearch_ll.setVisibility(View.VISIBLE);
                            } else {
                                mStations_rv.setVisibility(View.VISIBLE);
                                mEmptySearch_ll.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 200);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down, checked
                // whenever the scroll state changes. For example, with mPage 2 and mTotalPages 5,
                // reaching the bottom raises mPage to 3 and requests page 3.
                if (!recyclerView.canScrollVertically(1)) {
                    // No paging while filtering, because the end of a filtered list is not the end
                    // of the loaded data.
                    if (mSearch_et != null && mSearch_et.getText().toString().length() != 0)
                        return;
                    // While the load-more row shows, a page is on its way and no other is asked for.
                    if (mPage < mTotalPages && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                        // mPage is raised before the request because getMoreStationsData sends
                        // mPage as the page to fetch; a failed request lowers it again.
                        ++mPage;
                        getMoreStationsData();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        advance_search_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the trimmed search text on to HomeActivity's advanced search and closes
                // this screen.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).putExtra("advance_search", "advance_search").putExtra("advance_search_text", mSearch_et.getText().toString().trim()));
                finish();
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so favorite events sent while this screen is stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Keeps the Google banner paused and resumed with the activity.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Each destroy enqueues a one-time WorkManager request built from
        // AppKillBroadcastReceiver, which WorkManager schedules independently of this activity.
        OneTimeWorkRequest appKillRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class)
                .build();

        WorkManager.getInstance(this).enqueue(appKillRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one networkErrorDialog uses to open system settings, so returning
        // from settings reloads the stations from the first page.
        if (requestCode == 10) {
            mPage = 1;
            getStationsData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1; getStationsData then clears the adapter and
        // inserts the fresh first page.
        mPage = 1;
        getStationsData();
    }

    @Override
    public void onListItemClick(List<Object> mStationsList, int position, Datum data) {

        // Connectivity is checked before the playlist is changed, so an offline tap leaves the
        // current playlist untouched and shows the network dialog.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the tapped station and the whole list handed over by the adapter,
                    // with its position, before PlayerActivity is started with "playStation" set.
                    LocalDataHelper.getInstance().setDefaultStation(data);
                    LocalDataHelper.getInstance().setCurrentPlaylist(mStationsList, position);
                }
            });
            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("playStation", true));
        } else networkErrorDialog();
    }

    @Override
    public void onItemOptionsClick(int position, Datum data) {
        showOptions(data);
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum data) {
        //check if already added to favorite then remove it.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(data))
            RadioApplication.getInstance().removeFromFavorite(data);
        else
            RadioApplication.getInstance().addToFavorite(data);
        // Redraws every row so the tapped row's favorite state reflects the change.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType eventBusMessageType) {
        if (eventBusMessageType.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            // Skips the redraw when the list is empty.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch because handling the touch can move focus to another
        // view.
        View view = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(ev);

        // hide the keyboard when a touch ends outside the focused text field
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into w's parent coordinates: raw minus w's screen
            // position gives the offset inside w, and adding getLeft/getTop shifts it to the
            // parent's frame. Example: w at screen x 100 with getLeft 40 and a touch at raw x 150
            // gives 150 + 40 - 100 = 90, compared against getLeft 40 and getRight.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];


            // Acting only on ACTION_UP closes the keyboard after a tap finishes, not while a
            // finger is still down or dragging.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    private void getStationsData() {

        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {

            // The request runs on an io thread and the callbacks are delivered on the main thread,
            // so they can update views directly.
            ServerAPI.getInstance().getLanguageStationsList(mLanguageCode, String.valueOf(mPage)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<StationsDataResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The refresh spinner turns on as soon as the request is subscribed.
                    setRefreshing(true);
                }

                @Override
                public void onSuccess(StationsDataResponse stationsResponse) {
                    setRefreshing(false);

                    // Any success value other than 1 leaves the list and page counters unchanged,
                    // with only the spinner stopped.
                    if (stationsResponse.getSuccess() == 1) {
                        // The server's page numbers replace the local ones, so later paging
                        // continues from whatever page it reports.
                        mPage = stationsResponse.getCurentpage();
                        mTotalPages = stationsResponse.getTotalpages();
                        // An empty or missing data list keeps the stations already shown, because
                        // the adapter is cleared only when there is something to insert.
                        if (stationsResponse.getData() != null && stationsResponse.getData().size() > 0 && mAdapter != null) {
                            mAdapter.clearList();

                            // Copied into a List<Object> so an ad placeholder can sit among the
                            // Datum items.
                            List<Object> finalList = new ArrayList<>(stationsResponse.getData());
                            if (Constants.NATIVE_AD_ENABLED) {
                                // The ad row is inserted only when the list is longer than its
                                // index. For example, with index 3 and 10 stations the ad becomes
                                // item 3 of 11; with exactly 3 stations no ad is added.
                                if (finalList.size() > RadioApplication.getInstance().getNativeAdListPosition())
                                    finalList.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());
                            }
                            mAdapter.insertList(finalList);

                            // Re-applies the typed text so a reload does not show unfiltered
                            // stations while a search is active.
                            if (mIsSearching)
                                mAdapter.getFilter().filter(mSearch_et.getText());
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // On failure the list, mPage and mTotalPages keep their previous values; only
                    // the spinner stops.
                    e.printStackTrace();
                    setRefreshing(false);
                }
            });
        } else {
            // Turns the spinner off when offline, since a pull-to-refresh may have started it.
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void getMoreStationsData() {

        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getLanguageStationsList(mLanguageCode, String.valueOf(mPage)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<StationsDataResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The visible load-more row also marks a page request in flight, which the
                    // scroll listener checks before asking for another.
                    mLoadMore_lyt.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(StationsDataResponse stationsResponse) {
                    mLoadMore_lyt.setVisibility(View.GONE);
                    // Unlike the first-page loader, this one also tolerates a null response.
                    if (stationsResponse != null && stationsResponse.getSuccess() == 1) {
                        mPage = stationsResponse.getCurentpage();
                        mTotalPages = stationsResponse.getTotalpages();
                        if (stationsResponse.getData() != null && stationsResponse.getData().size() > 0 && mAdapter != null) {
                            // mergeList receives only the stations, so later pages add no ad
                            // placeholder.
                            mAdapter.mergeList(stationsResponse.getData());
                            if (mIsSearching)
                                mAdapter.getFilter().filter(mSearch_et.getText());

                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    mLoadMore_lyt.setVisibility(View.GONE);
                    // Undoes the scroll listener's increment. Example: a failed request for page 3
                    // sets mPage back to 2, so the next scroll to the bottom asks for page 3
                    // again.
                    --mPage;
                }
            });
        } else {
            mLoadMore_lyt.setVisibility(View.GONE);
            // The same rollback applies when there is no connection, since the scroll listener has
            // already raised mPage.
            --mPage;
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // new Handler() uses the current thread's looper, here the main thread's, and the 30 ms
        // posts run in posting order, so a true followed by false leaves the spinner off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);

    }

    private void networkErrorDialog() {
        NetworkErrorDialog alert = new NetworkErrorDialog();

        alert.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean isSettingsClicked) {
                if (isSettingsClicked) {

                    // The request code 10 is what onActivityResult matches to reload page 1 on
                    // return.
                    LanguageStationsActivity.this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }
                // The dialog closes whichever button was pressed.
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the dialog be added without throwing even if the activity's
        // state has already been saved.
        ft.add(alert, "Dialog");
        ft.commitAllowingStateLoss();
    }

    private void showOptions(Datum stationData) {
        StationOptionDialog alert = new StationOptionDialog();

        alert.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment fragment, int option) {
                // Every option only closes the dialog from this screen's side.
                fragment.dismissAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        // The station is passed to the dialog as a Serializable argument under the "stationData"
        // key.
        bundle.putSerializable("stationData", stationData);
        alert.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(alert, "Dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Unity banner callbacks only log, except a load failure, which also hides the banner
     * container.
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

    private void loadBannerAd() {

        // A device whose country code is "RU" gets a Unity banner regardless of AD_BANNER_ENABLED;
        // every other country depends on that flag.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {

            mAdViewContainer_fl.removeAllViews();

            // The Unity banner uses a fixed 360 by 50 size rather than the adaptive size computed
            // for the Google banner.
            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);

        } else {

            if (!Constants.AD_BANNER_ENABLED)
                return;

            List<String> testDeviceIds = new ArrayList<>();
            // Devices in this list receive test ads from the Google Mobile Ads SDK.
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");

            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // This configuration is set globally on MobileAds, so it applies to every later ad
            // request in the process.
            MobileAds.setRequestConfiguration(configuration);

            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));

            // Clearing the container first keeps repeated calls from stacking several banners.
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);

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

        // The container width is still 0 if layout has not happened yet, in which case the full
        // screen width is used.
        float adWidthPixels = mAdViewContainer_fl.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp by dividing by the density. For example, a 1080 px container at
        // density 3.0 gives an adaptive banner 360 dp wide.
        int adWidth = (int) (adWidthPixels / density);
        // The SDK picks the banner height for the current orientation from the given width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
