/*
 * Shows the radio stations of one country, named by intent extras, as a paged list with a
 * horizontal row of state chips, a local text filter and a banner ad. getStationsData loads one
 * page from ServerAPI and replaces the list. getMoreStationsData appends the next page when the
 * list is scrolled to its end. Both share mPage, mTotalPages and stateCode, which server replies,
 * pull-to-refresh, the state chips and the settings round trip reset or advance. Replies that
 * carry state data rebuild the chip row, with an ALL entry in front, until a chip has been tapped.
 * Tapping a station stores it and the list the adapter hands over as the playlist before the
 * player opens.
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
import androidx.annotation.Nullable;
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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StateAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Statedatum;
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
 * Acts as its own list-click, pull-to-refresh and state-chip callback, so the adapters and the
 * refresh layout call straight back into this activity.
 */
public class CountryStationsActivity extends MediaPlayerActivity implements StationsAdapter.OnListItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, StateAdapter.StateCallBackAPI {

    private FrameLayout mAdViewContainer_fl;
    private AdView mAdView;
    private StationsAdapter mAdapter;
    private String mCountryCode;
    private ImageButton mBack_ib;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    private LinearLayout mEmptySearch_ll, mLoadMore_lyt;
    /**
     * mPage starts at 1 and mTotalPages at 0. Both are overwritten by each successful server
     * reply, so they always describe the last page the server confirmed.
     */
    private int mPage = 1, mTotalPages;
    private String mTitle;
    /**
     * True while the search box holds any text. Loads use it to re-apply the filter to freshly
     * arrived data.
     */
    private boolean mIsSearching;
    private RecyclerView mStations_rv;
    /**
     * State filter sent with every page request. It starts with the same value the ALL chip
     * carries, so the first load and choosing ALL make the same request.
     */
    private String stateCode = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once a state chip is tapped. From then on, replies no longer rebuild the chip row, which
     * would throw away the selection.
     */
    private boolean onetimeStateDataCallCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stations);
        if (getIntent() != null) {
            mCountryCode = getIntent().getStringExtra("countryCode");
            mTitle = getIntent().getStringExtra("countryName");
        }
        mAdViewContainer_fl = findViewById(R.id.banner_ad_view);
        // Subscribers get the banner container hidden. The ad load below is posted either way.
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            mAdViewContainer_fl.setVisibility(View.GONE);
        } else {
            mAdViewContainer_fl.setVisibility(View.VISIBLE);
        }
        // Posted so it runs after the first layout pass. By then getAdSize can read the
        // container's real width instead of 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        TextView heading_tv = findViewById(R.id.heading_tv);
        heading_tv.setText(mTitle);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mEmptySearch_ll = findViewById(R.id.empty_search_ll);
        Chip advance_search_chip = findViewById(R.id.advance_search_chip);
        mLoadMore_lyt = findViewById(R.id.load_more_lyt);
        recyclerView = findViewById(R.id.horizontal_recycler);
        mStations_rv = findViewById(R.id.recommended_stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationsAdapter(this, this);
        mStations_rv.setAdapter(mAdapter);

        // First load uses page 1 and the state code of the whole country.
        getStationsData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text counts as searching. Clearing the box turns it off and hides
                // the clear icon.
                if (charSequence.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    mIsSearching = true;
                } else {
                    mClear_iv.setVisibility(View.GONE);
                    mIsSearching = false;
                }
                if (mAdapter != null) {
                    // Filtering works on the rows already loaded, not on the server, and empty
                    // text brings the full list back.
                    mAdapter.getFilter().filter(charSequence);
                    if (charSequence.length() == 0)
                        mStations_rv.scrollToPosition(0);
                }

                // The visibility check waits 200 ms so the filter has time to publish its result.
                // Reading the count straight away could show the empty-search view for a list that
                // is about to fill.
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
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot move further down,
                // that is, the last row is reached.
                if (!recyclerView.canScrollVertically(1)) {
                    // Paging is skipped while a search filter is active, so new pages are only
                    // asked for on the unfiltered list.
                    if (null != mSearch_et && mSearch_et.getText().toString().length() != 0) {
                        return;
                    }
                    // mTotalPages is 0 until a response succeeds, so no extra page is asked for
                    // before the first load lands. mPage is advanced before the request, and the
                    // server's reply then overwrites it; a failed request takes it back. While the
                    // load-more row shows, a page is on its way and no other is asked for.
                    if (mPage < mTotalPages && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                        mPage = mPage + 1;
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
            public void onClick(View view) {
                // Hands the trimmed search text to HomeActivity's advanced search and closes this
                // screen, so back does not return here.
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
        // Favourite-update events only reach this screen between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Only the Google banner path sets mAdView, so the Unity path leaves these lifecycle calls
        // doing nothing.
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
        // Every destruction of this activity enqueues a one-time WorkManager request built from
        // AppKillBroadcastReceiver.
        OneTimeWorkRequest appKillRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(appKillRequest);
        Log.d("background", "....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one used when opening system settings from the network dialog.
        // Coming back reloads from page 1 in the current state.
        if (requestCode == 10) {
            mPage = 1;
            getStationsData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 for the state chip currently chosen. On success the list
        // is replaced, not appended.
        mPage = 1;
        getStationsData();
    }

    @Override
    public void onListItemClick(List<Object> dataSet, int position, Datum station) {
        // Offline taps open the network dialog instead of the player.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            // Called from a click on the UI thread, so runOnUiThread runs the block at once. The
            // station and playlist are therefore stored before PlayerActivity starts and reads
            // them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalDataHelper.getInstance().setDefaultStation(station);
                    // The whole list the adapter passes, native-ad entries included, becomes the
                    // playlist, with position marking the tapped station.
                    LocalDataHelper.getInstance().setCurrentPlaylist(dataSet, position);
                }
            });
            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("playStation", true));
        } else {
            networkErrorDialog();
        }
    }

    @Override
    public void onItemOptionsClick(int position, Datum station) {
        showOptions(station);
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum station) {
        // Toggles the station's favourite state, then redraws every row, since the heart state of
        // all rows is read from RadioApplication.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(station)) {
            RadioApplication.getInstance().removeFromFavorite(station);
        } else {
            RadioApplication.getInstance().addToFavorite(station);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        if (message.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            // An empty list is not redrawn. Any other favourite change, made on any screen,
            // refreshes the hearts here.
            if (null != mAdapter && mAdapter.getItemCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Focus is read before dispatch, so the keyboard check only applies when an EditText held
        // focus as the touch arrived.
        View v = getCurrentFocus();

        // The touch is delivered first, and its result is returned unchanged. Hiding the keyboard
        // never swallows a touch.
        boolean ret = super.dispatchTouchEvent(motionEvent);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Shifts the raw screen point into the focused view's parent coordinates so it can be
            // compared with getLeft and getRight. Example: a view at left 16 that sits at screen x
            // 16, touched at raw x 300, gives x = 300; with right at 200 that is outside.
            float x = motionEvent.getRawX() + w.getLeft() - scrcoords[0];
            float y = motionEvent.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lifted outside the focused field hides the keyboard. Taps inside it
            // leave the keyboard open.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(CountryStationsActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    private void getStationsData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            // Requests the page in mPage for this country and the chosen state. The network work
            // runs on the io scheduler, and the callbacks come back on the main thread.
            ServerAPI.getInstance().getCountryStationsList(mCountryCode, String.valueOf(mPage), stateCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<StationsDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(StationsDataResponse response) {
                            setRefreshing(false);
                            // A reply arriving after the screen started closing only stops the
                            // spinner and touches no views.
                            if (isFinishing()) {
                                return;
                            }
                            if (response.getSuccess() == 1) {
                                mPage = response.getCurentpage();
                                mTotalPages = response.getTotalpages();
                                // A reply with no stations leaves the current list untouched.
                                if (null != response.getData() && response.getData().size() > 0 && null != mAdapter) {
                                    mAdapter.clearList();
                                    List<Object> dataResult = new ArrayList<>();
                                    dataResult.addAll(response.getData());
                                    // The native ad goes in only when there are more stations than
                                    // its position. Example: with position 3, twenty stations
                                    // become 21 entries with the ad at index 3, while exactly
                                    // three stations get no ad. Pages appended later get none.
                                    if (Constants.NATIVE_AD_ENABLED && dataResult.size() > RadioApplication.getInstance().getNativeAdListPosition()) {
                                        dataResult.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());
                                    }
                                    mAdapter.insertList(dataResult);
                                    // New data enters unfiltered, so an active search is
                                    // re-applied to it.
                                    if (mIsSearching) {
                                        mAdapter.getFilter().filter(mSearch_et.getText());
                                    }
                                }
                                if (null != response.getStatedata() && response.getStatedata().size() > 0
                                        && !onetimeStateDataCallCheck) {
                                    // The chip list is rebuilt from scratch with a checked ALL
                                    // entry first. Server states follow in reply order, so chip
                                    // index i + 1 is server state i.
                                    statedata = new ArrayList<>();

                                    Statedatum allStates = new Statedatum();
                                    allStates.setId("");
                                    allStates.setState("ALL");
                                    allStates.setCcCode("");
                                    allStates.setColorCheck(true);
                                    statedata.add(allStates);

                                    for (int i = 0; i < response.getStatedata().size(); i++) {
                                        statedata.add(response.getStatedata().get(i));
                                    }
                                    callRecyclerView(statedata);
                                } else {
                                    // Only on this branch is the empty view toggled, again after
                                    // 200 ms so adapter updates settle first.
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


                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load only stops the spinner; no dialog is shown and the
                            // list keeps its old rows.
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            // Offline, the spinner is stopped and the network dialog is shown.
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void callRecyclerView(List<Statedatum> statedata) {
        // A new StateAdapter is built on each call, so the chip row always shows exactly the list
        // just passed in.
        stateAdapter = new StateAdapter(this, this, statedata);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(stateAdapter);
    }

    /**
     * Chip data shared with StateAdapter. Its ColorCheck flags mark the selected chip, and
     * itemClick edits them in place.
     */
    private ArrayList<Statedatum> statedata;
    private StateAdapter stateAdapter;
    /**
     * Horizontal chip row. It is bound in onCreate and filled by callRecyclerView.
     */
    RecyclerView recyclerView;

    @Override
    public void itemClick(int position) {

        int previousChecked = 0;
        // Clears every flag and remembers the index that was checked, the last one if several
        // were. Example: ALL at 0 is checked and chip 2 is tapped, so previousChecked is 0 and
        // only rows 0 and 2 are redrawn.
        for (int i = 0; i < statedata.size(); i++) {
            if (statedata.get(i).getColorCheck()) {
                statedata.get(i).setColorCheck(false);
                previousChecked = i;
            } else {
                statedata.get(i).setColorCheck(false);
            }
        }
        statedata.get(position).setColorCheck(true);
        stateAdapter.notifyItemChanged(previousChecked);
        stateAdapter.notifyItemChanged(position);
        // Stops later replies from rebuilding the row over this selection.
        onetimeStateDataCallCheck = true;
        stateCode = statedata.get(position).getId();
        mPage = 1;
        // The list is emptied before the request, so stations of the old state never show under
        // the new chip.
        mAdapter.clearList();
        getStationsData();
    }

    private void getMoreStationsData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            // Same request as getStationsData, but for the already advanced mPage, and the reply
            // is appended, not swapped in.
            ServerAPI.getInstance().getCountryStationsList(mCountryCode, String.valueOf(mPage), stateCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<StationsDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The load-more row doubles as an in-flight flag: the scroll listener
                            // asks for nothing while it is visible.
                            mLoadMore_lyt.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(StationsDataResponse response) {
                            mLoadMore_lyt.setVisibility(View.GONE);
                            if (response.getSuccess() == 1) {
                                mPage = response.getCurentpage();
                                mTotalPages = response.getTotalpages();
                                if (null != response.getData() && response.getData().size() > 0 && null != mAdapter) {
                                    // Appends the page to the loaded rows without a native ad. An
                                    // active search is then applied again so the new rows are
                                    // filtered too.
                                    mAdapter.mergeList(response.getData());
                                    if (mIsSearching) {
                                        mAdapter.getFilter().filter(mSearch_et.getText());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mLoadMore_lyt.setVisibility(View.GONE);
                            // Undoes the increment made by the scroll listener, so the next time
                            // the end is reached the same page is tried again. Example: page 3 was
                            // advanced to 4; the failure puts it back to 3.
                            mPage = mPage - 1;
                        }
                    });
        } else {
            mLoadMore_lyt.setVisibility(View.GONE);
            mPage = mPage - 1;
            networkErrorDialog();
        }
    }

    private void setRefreshing(boolean isRefreshing) {
        // Each change is applied 30 ms later through a Handler on the calling thread. Since every
        // call uses the same delay, a true followed by a false is applied in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }

    private void networkErrorDialog() {
        NetworkErrorDialog.NetworkDialogListener listenerMain;
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        // Both buttons dismiss the dialog; only the settings button also opens system settings.
        listenerMain = new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean openSettings) {
                if (openSettings) {
                    // Settings is opened with request code 10 so onActivityResult can retry the
                    // load, which shows the dialog again if still offline.
                    fragment.dismissAllowingStateLoss();
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else
                    fragment.dismissAllowingStateLoss();

            }
        };
        networkErrorDialog.setDialogResultListener(listenerMain);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(networkErrorDialog, "Dialog");
        // Committing with state loss allowed lets the dialog be added even after the activity
        // state has been saved, for example when a reply arrives late.
        ft.commitAllowingStateLoss();
    }

    private void showOptions(Datum station) {
        StationOptionDialog.DialogListener listener;
        StationOptionDialog optionDialog = new StationOptionDialog();
        listener = new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment fragment, int position) {
                fragment.dismissAllowingStateLoss();
            }
        };
        Bundle bundle = new Bundle();
        // The station is passed to the options dialog as a serializable argument under the key
        // stationData.
        bundle.putSerializable("stationData", station);
        optionDialog.setArguments(bundle);
        optionDialog.setDialogResultListener(listener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(optionDialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Listener for the Unity banner. It only logs, except that a failed load hides the banner
     * container so no empty space is left.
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
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " +
                    bannerView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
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
        // When the country code from CommonHelper equals RU, ignoring case, a Unity banner of 360
        // by 50 is shown. Everything else goes to the Google path.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
            mAdViewContainer_fl.removeAllViews();
            //Create banner with settings
            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            //Set banner listener
            bottomBanner.setListener(bannerListener);
            //Load banner
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);
        } else {
            // The Google banner is skipped entirely when AD_BANNER_ENABLED is off, leaving mAdView
            // null.
            if (!Constants.AD_BANNER_ENABLED) {
                return;
            }
            List<String> testDevices = new ArrayList<>();
            testDevices.add("D6FCDE594A909E2292C8B260C499F3BE");

            // The test-device list is set on the global MobileAds request configuration, so it
            // applies to every later ad request in the app.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDevices).build());

            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            mAdViewContainer_fl.removeAllViews();
            // The view is placed in the container before its size is set and the ad is loaded.
            mAdViewContainer_fl.addView(mAdView);

            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Works out an anchored adaptive banner size for the current orientation, with the width given
     * in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = mAdViewContainer_fl.getWidth();

        // Before layout the container reports width 0, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp by dividing by the density and truncating. Example: 1080 px at
        // density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
