/*
 * Shows the radio stations the server returns for a station ID stored on the device, with a search
 * box that filters the list and pull-to-refresh that reloads it. onCreate wires the views and
 * calls getNotificationStationData, which runs the request on an IO thread, comes back on the main
 * thread and hands the stations to the adapter, while setRefreshing drives the swipe spinner.
 * Tapping a row stores that station and the shown list as the current playlist in LocalDataHelper
 * and opens the player; the options button opens a dialog carrying the station. Back navigation
 * starts HomeActivity rather than just closing, and the advanced-search chip finishes with a
 * result for the caller.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.chip.Chip;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.NotificationStationAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.notification.NotificationDataModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.popularData.PopularDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NotificationStationActivity extends MediaPlayerActivity implements NotificationStationAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in onCreate and then only refilled through insertList, so the null checks
     * elsewhere only matter before onCreate has run.
     */
    private NotificationStationAdapter mAdapter;
    /**
     * Station ID sent to the server as the key of the list request; it is set once in onCreate, so
     * a refresh asks for the same ID again.
     */
    private String stationValue = "";

    private ImageButton mBack_ib;
    private AdView mAdView;
    private FrameLayout mAdViewContainer_fl;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecommended_rv;
    private LinearLayout mEmptySearch_ll;
    private Chip mAdvanceSearch_chip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_station);
        // Read before the first fetch below, because getNotificationStationData sends this value
        // to the server.
        stationValue = CommonHelper.retrieveStationID(this);
        Log.d("stationValue............", stationValue.toString());
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mEmptySearch_ll = findViewById(R.id.empty_search_ll);
        mAdvanceSearch_chip = findViewById(R.id.advance_search_chip);
        mRecommended_rv = findViewById(R.id.recommended_stations_rv);
        mRecommended_rv.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice: as the context and as the row-click listener that receives
        // onListItemClickNew and onItemOptionsClickNew.
        mAdapter = new NotificationStationAdapter(NotificationStationActivity.this, NotificationStationActivity.this);
        mRecommended_rv.setAdapter(mAdapter);
        // Starts the first load. The adapter is already attached at this point, so the async
        // result can be inserted straight into it.
        getNotificationStationData();
        // Opens a new HomeActivity and finishes this one, the same as onBackPressed.
        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NotificationStationActivity.this, HomeActivity.class);
                startActivity(i);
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
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown only while there is text to clear.
                if (charSequence.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    // Each keystroke re-filters the adapter's list. An empty query jumps back to
                    // the top, so clearing a search does not leave the list scrolled part way
                    // down.
                    mAdapter.getFilter().filter(charSequence);
                    if (charSequence.length() == 0) {
                        mRecommended_rv.scrollToPosition(0);
                    }
                    // The empty-state check runs 200 ms later so the filter result has normally
                    // reached the adapter before getItemCount is read. If the count is read too
                    // early, the "no results" view can show the state from the previous query.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.getItemCount() == 0) {
                                mRecommended_rv.setVisibility(View.GONE);
                                mEmptySearch_ll.setVisibility(View.VISIBLE);
                            } else {
                                mRecommended_rv.setVisibility(View.VISIBLE);
                                mEmptySearch_ll.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                }
            }
        });
        // Returns false so the list still scrolls and handles taps; the listener only hides the
        // keyboard as a side effect.
        mRecommended_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        mAdvanceSearch_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("advance_search", "advance_search");
                i.putExtra("advance_search_text", mSearch_et.getText().toString().trim());
                // Hands control back to the caller with HomeActivity.EVENT_ADVANCE_SEARCH as the
                // result code and the trimmed query as an extra. The caller is expected to open
                // advanced search with that text.
                setResult(HomeActivity.EVENT_ADVANCE_SEARCH, i);
                finish();
            }
        });
    }

    /**
     * Starts HomeActivity instead of just popping this activity, so back leads home even when the
     * activity was opened on its own, for example from a notification.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(NotificationStationActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Results are only added to the list when the server reports success == 1 and the data list is
     * not empty. On any other outcome, including an error, the current list stays as it is and
     * only the spinner is stopped. When offline, no request is made and the network dialog is
     * shown.
     */
    private void getNotificationStationData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getNotificationStationList(stationValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<NotificationDataModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Runs on the subscribing thread as soon as the request is set up, so
                            // the spinner appears before the IO work starts.
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(NotificationDataModel response) {
                            Log.d("response....................", response.toString());
                            setRefreshing(false);
                            if (response != null && response.getSuccess() == 1) {
                                if (response.getData() != null && response.getData().size() > 0) {
                                    List<Object> dataList = new ArrayList<>();
                                    // Copied into a List<Object> because the adapter's insertList
                                    // takes Object rows.
                                    dataList.addAll(response.getData());
                                    Log.d("dataList.toString()......", dataList.toString());

                                    if (mAdapter != null) {
                                        mAdapter.insertList(dataList);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            setRefreshing(false);
                            e.printStackTrace();
                        }
                    });
        } else {
            // The spinner is cleared here because onRefresh may have started it through the swipe
            // gesture.
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // mAdView exists only after a Google banner has been built, so each lifecycle hook checks
        // for null before forwarding pause, resume or destroy.
        if (mAdView != null) mAdView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Clears the search first so the reloaded list is not shown through an old filter, then
     * requests the data again.
     */
    @Override
    public void onRefresh() {
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getNotificationStationData();
    }

    /**
     * Does nothing when offline or when the media controller is not connected, so a tap in those
     * states neither changes the playlist nor opens the player.
     */
    @Override
    public void onListItemClickNew(List<Object> mDataList, int position, Datum data) {
        if (!ServerAPI.getInstance().isNetworkConnected(NotificationStationActivity.this)) {
            return;
        }
        if (isMediaControllerConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds a new Datum from the row's fields, and that copy is stored as the
                    // default station.
                    Datum station = new Datum();
                    station.setCountryName(data.getCountryName());
                    station.setStId(data.getStId());
                    station.setName(data.getName());
                    station.setImage(data.getImage());
                    station.setGenre(data.getGenre());
                    station.setLanguage(data.getLanguage());
                    station.setStLink(data.getStLink());
                    station.setLanguage(data.getLanguage());
                    station.setDynamicLink(data.getDynamicLink());
                    LocalDataHelper.getInstance().setDefaultStation(station);
                    // The whole shown list plus the tapped index become the playlist, so the
                    // player can step to the next and previous stations in the same order.
                    LocalDataHelper.getInstance().setCurrentPlaylist(mDataList, position);
                }
            });
            // The playStation extra set to true asks PlayerActivity to start playing on open,
            // using the station stored just above.
            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("playStation", true));
        }
    }

    @Override
    public void onItemOptionsClickNew(int position, Datum data) {
        showOptions(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // Redraws the rows so their favourite state matches the update; this is skipped when the
        // list is empty because there is nothing to redraw.
        if (event.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    // Hides the soft keyboard when a touch ends outside the focused text field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen coordinates into w's parent coordinates so they can be compared
            // with getLeft and getRight. Example: w at screen x 100 with left 20 and a touch at
            // raw x 50 gives 50 + 20 - 100 = -30, which is less than 20, so the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Only the end of a gesture counts, so a drag that starts inside the field but lifts
            // outside it still hides the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Loads the trending list and, when native ads are on and the list is longer than the
     * configured ad position, inserts one placeholder row at that index. Example: position 3 and 5
     * stations give a list of 6 with the ad at index 3. A list of 3 or fewer gets no ad.
     */
    private void getTrendingData() {
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getTrendingDataList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<PopularDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(PopularDataResponse response) {
                            setRefreshing(false);
                            if (response.getSuccess() == 1) {
                                if (response.getData() != null && response.getData().getList().size() > 0) {
                                    List<Object> dataList = new ArrayList<>();
                                    dataList.addAll(response.getData().getList());

                                    if (Constants.NATIVE_AD_ENABLED) {
                                        if (dataList != null && dataList.size() > RadioApplication.getInstance().getNativeAdListPosition()) {
                                            GoogleNativeAdModel nativeAdRow = new GoogleNativeAdModel();
                                            dataList.add(RadioApplication.getInstance().getNativeAdListPosition(), nativeAdRow);
                                        }
                                    }
                                    if (mAdapter != null) {
                                        mAdapter.insertList(dataList);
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

    private void setRefreshing(final boolean isLoading) {
        // Posted 30 ms later on the calling thread's looper, not applied at once. The null check
        // covers a call made before the layout was looked up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isLoading);
                }
            }
        }, 30);
    }

    /**
     * Added through a fragment transaction committed with state loss allowed, so it can still be
     * shown after the activity state has been saved.
     */
    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean open) {
                if (open) {
                    // Opens the system settings screen with request code 10. onActivityResult only
                    // calls super, so returning from settings does not reload the list by itself.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }
                fragment.dismissAllowingStateLoss();
            }
        });
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * The station goes to the dialog as a Serializable under the key stationData. The listener
     * here only dismisses the dialog, whatever option was chosen.
     */
    private void showOptions(Datum station) {
        StationOptionDialog dialog = new StationOptionDialog();
        dialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialog, int option) {
                dialog.dismissAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationData", station);
        dialog.setArguments(bundle);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Dialog");
        ft.commitAllowingStateLoss();
    }

    private void loadBannerAd() {
        // When the stored country code is RU (any case), a Unity 360x50 banner with placement
        // Banner_Android is used. Otherwise a Google adaptive banner is used, and only if
        // Constants.AD_BANNER_ENABLED is set.
        if (CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
            mAdViewContainer_fl.removeAllViews();
            BannerView bottomBanner = new BannerView(this, "Banner_Android", new UnityBannerSize(360, 50));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();
            mAdViewContainer_fl.addView(bottomBanner);
        } else {
            if (!Constants.AD_BANNER_ENABLED) return;
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));
            // The container is emptied before adding the new AdView, so a repeated call does not
            // stack banners.
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);
            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            Log.v("onBannerLoaded", "onBannerLoaded: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            Log.v("onBannerClick", "onBannerClick: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerAdView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            // On a failed load the whole container is hidden, so no empty ad space is left at the
            // bottom.
            mAdViewContainer_fl.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            Log.v("onBannerLeftApplication", "onBannerLeftApplication: " + bannerAdView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {
            Log.v("onBannerShown", "onBannerShown : " + bannerAdView.getPlacementId());
        }
    };

    /**
     * Converts the container width from pixels to dp, which is the unit the adaptive banner size
     * takes. If the container has not been measured yet (width 0), the full screen width is used.
     * Example: 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = mAdViewContainer_fl.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
