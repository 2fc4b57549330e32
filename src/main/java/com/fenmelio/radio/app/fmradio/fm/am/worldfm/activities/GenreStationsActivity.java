/*
 * Shows the radio stations of one genre, whose name comes in the launching intent, as a paged list
 * that the search box can filter. getStationsData loads page mPage and replaces the adapter's
 * list; it runs at start, on swipe refresh and on return from system settings. getMoreStationsData
 * adds the next page when scrolling reaches the bottom with no search text. Both share mPage and
 * mTotalPages, which each successful response overwrites. Tapping a station stores the playlist
 * and opens the player, favorites toggled here or announced over EventBus redraw the list, and a
 * banner ad is sized to its container once layout is done.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GenreStationsActivity extends MediaPlayerActivity implements StationsAdapter.OnListItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * mPage starts at 1 and holds the page last requested or reported by the server; mTotalPages
     * stays 0 until a successful response sets it.
     */
    private int mPage = 1, mTotalPages;
    /**
     * True while the search box holds text; each load reads it to run newly arrived rows through
     * the same filter.
     */
    private boolean mIsSearching;
    private String mGenreName;

    private RecyclerView mStations_rv;
    private EditText mSearch_et;
    private StationsAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView mClear_iv;
    private ImageButton mBack_ib;
    private LinearLayout mEmptySearch_ll, mLoadMore_lyt;

    private FrameLayout mAdViewContainer_fl;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stations);

        // The genre name is both the heading and the query sent to the server; with no such extra
        // it stays null.
        if (getIntent() != null)
            mGenreName = getIntent().getStringExtra("genreName");

        ((TextView) findViewById(R.id.heading_tv)).setText(mGenreName);

        mAdViewContainer_fl = findViewById(R.id.banner_ad_view);
        // Only the container's visibility depends on the subscription; loadBannerAd checks
        // Constants.AD_BANNER_ENABLED and not the subscription.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased())
            mAdViewContainer_fl.setVisibility(View.GONE);
        else
            mAdViewContainer_fl.setVisibility(View.VISIBLE);

        // Posting to the container runs the ad load after layout, so getAdSize can read the
        // container's real width instead of falling back to the screen width.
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
        Chip advanceSearch_chip = findViewById(R.id.advance_search_chip);
        mLoadMore_lyt = findViewById(R.id.load_more_lyt);
        mStations_rv = findViewById(R.id.recommended_stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationsAdapter(this, this);
        mStations_rv.setAdapter(mAdapter);

        // The first load asks for page 1.
        getStationsData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged with length 0, which clears mIsSearching,
                // hides this icon, resets the filter and scrolls to the top.
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });

        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text counts as a search, even a single space.
                if (charSequence.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    mIsSearching = true;
                } else {
                    mClear_iv.setVisibility(View.GONE);
                    mIsSearching = false;
                }

                if (mAdapter != null) {
                    // Filter.filter works asynchronously, so the item count is not final when this
                    // call returns.
                    mAdapter.getFilter().filter(charSequence);

                    // Only an empty query scrolls back to the top; narrowing a search keeps the
                    // scroll position.
                    if (charSequence.length() == 0)
                        mStations_rv.scrollToPosition(0);
                }

                // The 200 ms delay gives the asynchronous filter time to publish, then the count
                // picks the view: a query matching nothing gives 0 items and shows the
                // empty-search layout instead of the list.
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
            public void afterTextChanged(Editable editable) {
            }
        });

        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //check for scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    // Paging pauses while the search box holds text; clearing it lets the next
                    // bottom scroll load again.
                    if (mSearch_et != null && mSearch_et.getText().toString().length() != 0)
                        return;

                    // Paging stops at the last server page. With mPage 3 and mTotalPages 3 nothing
                    // is requested, and before the first response mTotalPages is 0, so scrolling
                    // cannot page.
                    // While the load-more row shows, a page is on its way and no other is asked for.
                    if (mPage < mTotalPages && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                        // The page is advanced before the request; a successful response then
                        // replaces it with the page the server reports, a failed one takes it back.
                        mPage++;
                        getMoreStationsData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        advanceSearch_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed search text goes to HomeActivity's advanced search, and finish
                // removes this screen from the back stack.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class)
                        .putExtra("advance_search", "advance_search")
                        .putExtra("advance_search_text", mSearch_et.getText().toString().trim()));

                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means favorite updates arrive only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // mAdView is null when banners are disabled or before the posted load has run, so these
        // lifecycle calls are skipped then.
        if (mAdView != null)
            mAdView.resume();

        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null)
            mAdView.pause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();

        // Each destroy enqueues a one-time work request built on AppKillBroadcastReceiver.
        OneTimeWorkRequest triggerNotificationWorkRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(triggerNotificationWorkRequest);
        Log.d("background", "....................triggerNotification.");

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the system settings screen opened from the network error dialog;
        // stations are reloaded from the first page on return.
        if (requestCode == 10) {
            mPage = 1;
            getStationsData();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 and replaces the list, so pages added by scrolling
        // are dropped until the user scrolls again.
        mPage = 1;
        getStationsData();
    }

    @Override
    public void onListItemClick(List<Object> currentList, int position, Datum data) {
        // The network is checked before anything is stored; offline, the error dialog shows
        // instead of the player.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            // On the main thread runOnUiThread runs the block at once, so the default station and
            // playlist are stored before the player activity is started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalDataHelper.getInstance().setDefaultStation(data);
                    LocalDataHelper.getInstance().setCurrentPlaylist(currentList, position);
                }
            });

            startActivity(new Intent(getApplicationContext(), PlayerActivity.class)
                    .putExtra("playStation", true));
        } else
            networkErrorDialog();
    }

    @Override
    public void onItemOptionsClick(int position, Datum data) {
        showOptions(data);
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum data) {
        // The station's favorite state flips, and notifyDataSetChanged redraws every row so their
        // favorite icons match the stored favorites.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(data))
            RadioApplication.getInstance().removeFromFavorite(data);
        else
            RadioApplication.getInstance().addToFavorite(data);

        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // Other event types are ignored, and an empty list needs no redraw.
        if (event.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            if (mAdapter != null && mAdapter.getItemCount() > 0)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * hide keypad on outside touch
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so only touches that began while an EditText had focus
        // can close the keyboard.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are moved into the parent's space used by getLeft and getTop;
            // with the field at screen x 40 and left 16, a raw touch at 100 maps to 76.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard hides only when a finger lifts outside the focused field's bounds;
            // touches inside keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    private void getStationsData() {
        // Offline, the spinner stops and the dialog shows, and mPage keeps its value.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getGenreStationsList(mGenreName, String.valueOf(mPage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<StationsDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The refresh spinner shows from subscription until a success or error
                            // arrives.
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(StationsDataResponse response) {
                            setRefreshing(false);
                            // A success flag other than 1 leaves the list and the paging state
                            // unchanged.
                            if (response.getSuccess() == 1) {
                                // The server's page numbers replace the local ones, so the 1 set
                                // by a refresh is confirmed by the response.
                                mPage = response.getCurentpage();
                                mTotalPages = response.getTotalpages();
                                if (response.getData() != null && response.getData().size() > 0) {
                                    if (mAdapter != null) {
                                        // The list is cleared only when the response carries
                                        // stations, so an empty result keeps the rows already
                                        // shown.
                                        mAdapter.clearList();

                                        List<Object> data = new ArrayList<>();
                                        data.addAll(response.getData());

                                        // The ad placeholder goes in only when the list is longer
                                        // than the configured index: with index 3, ten stations
                                        // put the ad fourth, while three stations get none. Pages
                                        // added later by getMoreStationsData get no placeholder.
                                        if (Constants.NATIVE_AD_ENABLED) {
                                            if (data.size() > RadioApplication.getInstance().getNativeAdListPosition())
                                                data.add(RadioApplication.getInstance().getNativeAdListPosition(),
                                                        new GoogleNativeAdModel());
                                        }

                                        mAdapter.insertList(data);

                                        // Reapplying the current query keeps a search in effect
                                        // after the list is replaced.
                                        if (mIsSearching)
                                            mAdapter.getFilter().filter(mSearch_et.getText());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            // On failure only the spinner stops; the list and mPage stay as they
                            // were.
                            setRefreshing(false);
                        }
                    });
        } else {
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void getMoreStationsData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getGenreStationsList(mGenreName, String.valueOf(mPage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<StationsDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // This row stays visible until the request ends, and the scroll
                            // listener asks for no other page while it shows.
                            mLoadMore_lyt.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(StationsDataResponse response) {
                            mLoadMore_lyt.setVisibility(View.GONE);
                            // A null response or a success flag other than 1 leaves mPage at the
                            // value the scroll listener advanced it to.
                            if (response != null && response.getSuccess() == 1) {
                                mPage = response.getCurentpage();
                                mTotalPages = response.getTotalpages();
                                if (response.getData() != null && response.getData().size() > 0) {
                                    if (mAdapter != null) {
                                        // New rows go to mergeList without an ad placeholder.
                                        mAdapter.mergeList(response.getData());

                                        if (mIsSearching)
                                            mAdapter.getFilter().filter(mSearch_et.getText());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            mLoadMore_lyt.setVisibility(View.GONE);
                            // Undoing the scroll listener's increment makes the next bottom scroll
                            // ask for the same page again: page 2 advanced to 3 and then failed
                            // goes back to 2.
                            mPage--;
                        }
                    });
        } else {
            mLoadMore_lyt.setVisibility(View.GONE);
            // Offline is handled like a failed request: the page number goes back and the error
            // dialog shows.
            mPage--;
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // The state is applied 30 ms later through a Handler on the calling thread's looper, so
        // calls made in quick succession take effect in posting order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }

    /**
     * show network error dialog
     */
    private void networkErrorDialog() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean isSettingsClicked) {
                // Settings opens with request code 10, which onActivityResult answers by reloading
                // page 1; either button dismisses the dialog.
                if (isSettingsClicked) {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),
                            10);
                }
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, for example when a response arrives while the screen is stopping; the dialog may
        // then be missing after a restore.
        ft.add(networkErrorDialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    private void showOptions(Datum stationData) {
        StationOptionDialog stationOptionDialog = new StationOptionDialog();
        stationOptionDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialog, int position) {
                dialog.dismissAllowingStateLoss();
            }
        });

        Bundle bundle = new Bundle();
        // The station reaches the dialog as a Serializable argument; every option click only
        // dismisses the dialog here.
        bundle.putSerializable("stationData", stationData);
        stationOptionDialog.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(stationOptionDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * admob library helping methods
     */
    private void loadBannerAd() {
        // With banners disabled no AdView is created, so mAdView stays null and the lifecycle
        // methods skip it.
        if (!Constants.AD_BANNER_ENABLED)
            return;

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // MobileAds.setRequestConfiguration sets the configuration for the whole process, not just
        // this screen's ad.
        MobileAds.setRequestConfiguration(requestConfiguration);

        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
        // Clearing the container first leaves exactly one ad view in it, even if it already held
        // views.
        mAdViewContainer_fl.removeAllViews();
        mAdViewContainer_fl.addView(mAdView);

        // The adaptive size is taken from the container width, which the posted call lets layout
        // settle first.
        mAdView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float adWidth = mAdViewContainer_fl.getWidth();

        if (adWidth == 0) { // If the ad hasn't been laid out, default to the full screen width
            adWidth = widthPixels;
        }

        // The width in pixels becomes density-independent units, truncated: 1080 px at density
        // 2.625 gives 411 dp for the adaptive banner request.
        int adWidthInt = (int) (adWidth / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthInt);
    }
}
