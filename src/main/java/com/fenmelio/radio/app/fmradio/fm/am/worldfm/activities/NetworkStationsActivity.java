/*
 * Shows the stations of one network group, named by the "groupId" and "networkName" intent extras,
 * as a paged list with pull-to-refresh, a local search filter, a banner ad and station dialogs.
 * getStationsData loads page mPage and replaces the adapter's list, while getMoreStationsData
 * appends the next page when the list is scrolled to the bottom. mPage, mTotalPages, mIsSearching
 * and the visibility of the load-more row are the state these paths share. Taps on stations go to
 * PlayerActivity, or to a network error dialog when offline. Favorite changes from elsewhere
 * arrive over EventBus between onStart and onStop.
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
 * Acts as the adapter's click listener and the swipe layout's refresh listener, so both route back
 * into the networking methods below.
 */
public class NetworkStationsActivity extends MediaPlayerActivity implements
        StationsAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mStations_rv;
    private StationsAdapter mAdapter;
    /**
     * Page number starting at 1; each successful response replaces it with the page the server
     * reports.
     */
    private int mPage = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    /**
     * True while the search box has text; after new data arrives it decides whether the current
     * query is applied again.
     */
    private boolean mIsSearching;
    private ImageButton mBack_ib;
    /**
     * The visibility of mLoadMore_lyt also marks whether a page request is still in flight.
     */
    private LinearLayout mEmptySearch_ll, mLoadMore_lyt;
    /**
     * Starts at 0, so the mPage < mTotalPages test cannot start paging until a first page has
     * succeeded.
     */
    private int mTotalPages;

    /**
     * Only the Google branch of loadBannerAd sets this, so it stays null for the Unity banner and
     * the lifecycle methods check for that.
     */
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;
    private String mTitle, mGroupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stations);
        // If the extras are missing, mGroupId and mTitle stay null and the request and heading use
        // that null.
        if (getIntent() != null) {
            mGroupId = getIntent().getStringExtra("groupId");
            mTitle = getIntent().getStringExtra("networkName");
        }

        TextView mHeading_tv = findViewById(R.id.heading_tv);
        mHeading_tv.setText(mTitle);

        mAdViewContainer_fl = findViewById(R.id.banner_ad_view);
        // This only sets visibility; loadBannerAd is still posted below in both cases.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }
        // Posting defers loading until the container has been laid out, so getAdSize can read a
        // real width rather than 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });


        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mEmptySearch_ll = findViewById(R.id.empty_search_ll);
        Chip mAdvanceSearch_chip = findViewById(R.id.advance_search_chip);
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mLoadMore_lyt = findViewById(R.id.load_more_lyt);


        mStations_rv = findViewById(R.id.recommended_stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationsAdapter(this, this);
        mStations_rv.setAdapter(mAdapter);
        // The first load starts before the listeners below are attached; its result is delivered
        // later on the main thread.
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
                // An empty text triggers onTextChanged, which hides this icon, clears mIsSearching
                // and scrolls back to the top.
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
                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    mIsSearching = true;
                } else {
                    mClear_iv.setVisibility(View.GONE);
                    mIsSearching = false;
                }
                if (mAdapter != null) {
                    // The filter works on the items already loaded, not on the server.
                    mAdapter.getFilter().filter(s);
                    if (s.length() == 0) {
                        mStations_rv.scrollToPosition(0);
                    }
                }

                // The item count is read 200 ms later instead of right away, so the empty-state
                // choice sees the count after the filter has had time to apply.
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
            public void afterTextChanged(Editable s) {

            }
        });

        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, i.e. its
                // bottom is reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (mSearch_et != null) {
                        String query = mSearch_et.getText().toString();
                        // Paging stays off while a query is typed.
                        if (query.length() != 0) return;
                    }
                    // While the load-more row shows, a page is on its way and no other is asked for.
                    if (mPage < mTotalPages && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                        // mPage is advanced before the request, and onSuccess then overwrites it
                        // with the server's current page. On error it is taken back, so the next
                        // bottom reach asks for the same page again.
                        mPage++;
                        getMoreStationsData();
                    }
                }
            }
        });

        mAdvanceSearch_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the trimmed query to HomeActivity as advance search text, then closes this
                // screen.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).putExtra("advance_search", "advance_search")
                        .putExtra("advance_search_text", mSearch_et.getText().toString().trim()));
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received while started; favorite updates sent while stopped are missed
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // The ad view is resumed before super.onResume and paused before super.onPause.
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
        // Every onDestroy enqueues a one-time work request that runs AppKillBroadcastReceiver as
        // its worker.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(workRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from the settings screen opened by networkErrorDialog. The list is
        // reloaded from page 1 on return whatever the result code.
        if (requestCode == 10) {
            mPage = 1;
            getStationsData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 1, and getStationsData then replaces the whole list.
        mPage = 1;
        getStationsData();
    }

    @Override
    public void onListItemClick(List<Object> currentList, int position, Datum data) {
        // Offline taps show the network dialog and never open the player.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            // Called on the UI thread, so this runs at once and the default station and playlist
            // are set before PlayerActivity starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalDataHelper.getInstance().setDefaultStation(data);
                    LocalDataHelper.getInstance().setCurrentPlaylist(currentList, position);
                }
            });
            startActivity(new Intent(getApplicationContext(), PlayerActivity.class)
                    .putExtra("playStation", true));
        } else {
            networkErrorDialog();
        }
    }

    @Override
    public void onItemOptionsClick(int position, Datum datum) {
        showOptions(datum);
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum datum) {
        // Toggles membership, then redraws every row so the favorite icon matches.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(datum)) {
            RadioApplication.getInstance().removeFromFavorite(datum);
        } else {
            RadioApplication.getInstance().addToFavorite(datum);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // Only favorite updates are handled; an empty adapter is skipped.
        if (event.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch to know whether an EditText was focused, and read again
        // after, because the touch may have moved focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null) {
                return ret;
            }
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the parent's coordinates used by getLeft and
            // getRight. Example: view at screen x 100 with left 20, touch at rawX 90 gives x = 90
            // + 20 - 100 = 10, which is below 20, so it counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Lifting the finger outside the focused field hides the soft keyboard; the touch
                // itself has already been dispatched.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    //Networking methods
    private void getStationsData() {
        // When offline no request is made and mPage is left as it is.
        if (!ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            setRefreshing(false);
            networkErrorDialog();
            return;
        }
        ServerAPI.getInstance().getNetworkStationsList(mGroupId, String.valueOf(mPage)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<StationsDataResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The refresh spinner shows from the moment of subscription until
                        // onSuccess or onError.
                        setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(@NonNull StationsDataResponse data) {
                        setRefreshing(false);
                        // Any success value other than 1 leaves the list and the page counters
                        // untouched.
                        if (data.getSuccess() == 1) {
                            mPage = data.getCurentpage();
                            mTotalPages = data.getTotalpages();
                            // An empty page keeps the old list, because clearList runs only when
                            // there are items.
                            if (data.getData() != null && data.getData().size() > 0) {
                                if (mAdapter != null) {
                                    mAdapter.clearList();
                                    List<Object> objectList = new ArrayList<>();
                                    objectList.addAll(data.getData());

                                    // The native ad goes at the index given by
                                    // getNativeAdListPosition, and only when the list is strictly
                                    // longer than it. Example: position 3 with 5 stations puts the
                                    // ad at index 3 and moves stations 3 and 4 to 4 and 5; with 3
                                    // stations no ad is added.
                                    if (Constants.NATIVE_AD_ENABLED && objectList.size() > RadioApplication.getInstance().getNativeAdListPosition()) {
                                        objectList.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());
                                    }

                                    mAdapter.insertList(objectList);
                                    if (mIsSearching) {
                                        // The new list is filtered again by the current query, so
                                        // a search stays applied after a refresh.
                                        mAdapter.getFilter().filter(mSearch_et.getText());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure only the spinner stops; the list on screen is kept.
                        e.printStackTrace();
                        setRefreshing(false);
                    }
                });
    }

    private void getMoreStationsData() {
        if (!ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            // Hides the row and takes back the increment the scroll listener made before calling.
            mLoadMore_lyt.setVisibility(View.GONE);
            mPage--;
            networkErrorDialog();
            return;
        }
        ServerAPI.getInstance().getNetworkStationsList(mGroupId, String.valueOf(mPage)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<StationsDataResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Showing the row also blocks further page requests until it is hidden
                        // again.
                        mLoadMore_lyt.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(StationsDataResponse data) {
                        mLoadMore_lyt.setVisibility(View.GONE);
                        if (data != null && data.getSuccess() == 1) {
                            mPage = data.getCurentpage();
                            mTotalPages = data.getTotalpages();
                            if (data.getData() != null && data.getData().size() > 0 && mAdapter != null) {
                                // Later pages are merged as they are, with no native ad inserted.
                                mAdapter.mergeList(data.getData());
                                if (mIsSearching) {
                                    mAdapter.getFilter().filter(mSearch_et.getText());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        mLoadMore_lyt.setVisibility(View.GONE);
                        mPage--;
                    }
                });

    }

    private void setRefreshing(final boolean refreshing) {

        // Each call posts on the calling thread's looper with the same 30 ms delay, so a true from
        // onSubscribe and a later false from onSuccess are applied in call order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }


    //Dialogs
    private void networkErrorDialog() {
        // A new dialog is built on every call; committing with state loss allowed lets it be added
        // even after the state has been saved.
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean positiveButtonClicked) {
                if (positiveButtonClicked) {
                    // Request code 10 is the one onActivityResult checks before reloading page 1.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(networkErrorDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showOptions(Datum data) {
        // The station travels to the dialog as a Serializable under "stationData"; the listener
        // here only dismisses, whichever option is picked.
        StationOptionDialog stationOptionDialog = new StationOptionDialog();
        stationOptionDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment fragment, int optionClicked) {
                fragment.dismissAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationData", data);
        stationOptionDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(stationOptionDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void loadBannerAd() {
        // When CommonHelper.getCountryCode returns "RU" in any case, a Unity banner of 360 by 50
        // for placement "Banner_Android" is used and mAdView stays null.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
            mAdViewContainer_fl.removeAllViews();
            BannerView bannerView = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bannerView.setListener(bannerListener);
            bannerView.load();
            mAdViewContainer_fl.addView(bannerView);
        } else {
            // The Google banner is built only when AD_BANNER_ENABLED is set, and the test device
            // list is applied app-wide through MobileAds before the request.
            if (Constants.AD_BANNER_ENABLED) {
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");

                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
                MobileAds.setRequestConfiguration(requestConfiguration);

                mAdView = new AdView(this);
                mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
                // Clearing the container first keeps a single banner in it.
                mAdViewContainer_fl.removeAllViews();
                mAdViewContainer_fl.addView(mAdView);
                AdSize adSize = getAdSize();
                // Unit id and size are set before loadAd, as the Google Mobile Ads banner
                // requires.
                mAdView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * Returns an anchored adaptive banner size whose width in dp comes from the container's pixel
     * width divided by screen density.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Reads the container's current width in pixels, which is 0 if it has not been laid out
        // yet.
        float adWidthPixels = mAdViewContainer_fl.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Example: 1080 px at density 2.625 gives (int) 411.43 = 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Anchored adaptive banner sized to the available width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Listener for the Unity banner; apart from logging, only a load failure changes the UI.
     */
    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // Called when an ad request has successfully loaded.
            Log.v("onBannerLoaded", "onBannerLoaded: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            // Called when the banner is clicked.
            Log.v("onBannerClick", "onBannerClick: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", ("Unity Ads failed to load banner for " + bannerAdView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage));
            // A failed Unity banner hides its container so no empty space stays on screen.
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView view) {
            // Called when the user leaves the application as the result of tapping on an ad.
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + view.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {
            // Called when an ad request has successfully shown.
            Log.v("onBannerShown", "onBannerShown : " + bannerAdView.getPlacementId());
        }
    };
}
