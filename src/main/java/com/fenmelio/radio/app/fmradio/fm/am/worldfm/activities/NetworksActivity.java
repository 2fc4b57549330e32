/*
 * Shows a searchable three-column grid of radio networks fetched from a server, with
 * pull-to-refresh and a banner ad at the bottom. onCreate wires the views, attaches the adapter
 * and starts the first fetch through getNetworkData, which runs the request on an IO thread and
 * hands the result to the adapter on the main thread. Typing in the search field filters the
 * adapter, and tapping a cell opens NetworkStationsActivity with that network's id and name.
 * Without a connection an error dialog offers the system settings screen, and returning from it
 * (request code 10) retries the fetch. When an AdMob banner view exists, it is paused, resumed and
 * destroyed along with the activity.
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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.NetworksAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData.NetworkDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.GridSpacingItemDecoration;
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

/**
 * Acts as its own refresh listener and as the adapter's item click listener, so both callbacks
 * land in this activity.
 */
public class NetworksActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        NetworksAdapter.OnListItemClickListener {
    private TextView mTitle_tv;
    private RecyclerView mNetworks_rv;
    private ImageView mClear_iv;
    private ImageButton mBack_ib;
    private NetworksAdapter mAdapter;
    private EditText mSearch_et;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout mAdViewContainer_fl;
    /**
     * Stays null when the Unity banner path is taken or AdMob banners are disabled, which is why
     * every lifecycle method checks it before use.
     */
    private AdView mAdView;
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
        // Posted so it runs after layout, when the container has a measured width for getAdSize to
        // read; called directly here, getWidth would still be 0.
        mAdViewContainer_fl.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mTitle_tv = findViewById(R.id.heading_tv);
        mTitle_tv.setText(getString(R.string.network_txt));
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mSearch_et.setHint(getString(R.string.search_network_hint_txt));
        mNetworks_rv = findViewById(R.id.country_rv);
        // The same column count of 3 is passed to the spacing decoration so its per-column math
        // matches the layout manager.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        mNetworks_rv.setLayoutManager(layoutManager);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, getSpacing(), false);
        mNetworks_rv.addItemDecoration(itemDecoration);
        // The activity is passed twice, as the context and as the item click listener.
        mAdapter = new NetworksAdapter(this, this);
        mNetworks_rv.setAdapter(mAdapter);
        // First fetch; the grid stays empty until onSuccess delivers data.
        getNetworkData();

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this icon and runs the
                // filter with an empty query.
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
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    // Filters on every keystroke. When the query becomes empty the grid jumps back
                    // to the top, since the old scroll position belonged to the filtered results.
                    mAdapter.getFilter().filter(s);
                    if (s.length() == 0) {
                        mNetworks_rv.scrollToPosition(0);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Each time this activity is destroyed, a one-time work request for
        // AppKillBroadcastReceiver is enqueued with WorkManager.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(request);
        Log.d("background","....................triggerNotification.");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Resume and pause are forwarded so the AdMob view follows the activity's foreground
        // state.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Clearing the search first means the refreshed data is shown unfiltered.
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getNetworkData();
    }

    @Override
    public void onListItemClick(int position, List<Datum> list) {
        Intent intent = new Intent(getApplicationContext(), NetworkStationsActivity.class);
        // The adapter supplies both the position and the list it indexes, so the lookup uses the
        // list the adapter is showing. The extra keys "groupId" and "networkName" must match what
        // NetworkStationsActivity reads.
        intent.putExtra("groupId", list.get(position).getNetworkId());
        intent.putExtra("networkName", list.get(position).getNework());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used when the error dialog opens system settings; coming back
        // retries the fetch whether or not connectivity was restored.
        if (requestCode == 10) {
            getNetworkData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the check below only acts when an EditText already had
        // focus as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the coordinate space of the focused view's parent
            // so they can be compared with its left/top/right/bottom. Example: view left 40, view
            // screen x 100, touch raw x 130 gives x = 130 + 40 - 100 = 70, which lies inside the
            // view if its right edge is above 70.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Only on finger lift outside the field is the keyboard hidden; focus itself is left
            // on the field.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    private void openIntent() {

    }

    private int getSpacing() {
        // Density buckets are tested in rising order and the first match wins. For example, a 420
        // dpi screen is above XHIGH (320) but within XXHIGH (480), so it gets 80 px. Anything
        // above XXXHIGH (640) gets 100.
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 5;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 10;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 20;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 80;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            return 120;
        } else {
            return 100;
        }
    }

    private void getNetworkData() {
        // Only the connectivity check gates the request; offline, the spinner is stopped and the
        // dialog shown instead.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getNetworkDataList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<NetworkDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The spinner is switched on at subscription and off again in both
                            // onSuccess and onError.
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(NetworkDataResponse networkDataResponse) {
                            setRefreshing(false);
                            // The adapter is only called when the success flag equals 1 and the
                            // list is non-empty; otherwise whatever the grid already shows stays
                            // in place.
                            if (networkDataResponse != null && networkDataResponse.getSuccess() == 1) {
                                if (networkDataResponse.getData() != null && networkDataResponse.getData().size() > 0) {
                                    if (mAdapter != null) {
                                        mAdapter.addList(networkDataResponse.getData());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; no dialog is shown and the current grid is
                            // kept.
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // Each change is posted 30 ms later on the calling thread's looper, so an on/off pair
        // issued in quick succession still applies in call order, with the last call winning.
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
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean okClicked) {
                // OK opens system settings for result with code 10, which onActivityResult turns
                // into a retry; the dialog is dismissed either way.
                if (okClicked) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 10);
                }
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(networkErrorDialog, "Dialog");
        // Allowing state loss lets the commit go through even after state was saved, as with the
        // retry from onActivityResult, which runs before onResume.
        transaction.commitAllowingStateLoss();
    }
    private void loadBannerAd() {
        // For the RU country code a Unity banner replaces AdMob, and the early return leaves
        // mAdView null.
        if(CommonHelper.getCountryCode(this).equalsIgnoreCase("RU")) {
            mAdViewContainer_fl.removeAllViews();
            // Fixed 360 by 50 banner size, unlike the width-adapted AdMob path below.
            BannerView mUnityBannerView=new BannerView(this, "Banner_Android",new UnityBannerSize(360,50));
            mUnityBannerView.setListener(bannerListener);
            mUnityBannerView.load();
            mAdViewContainer_fl.addView(mUnityBannerView);
            return;
        }
        //For debugging Ads
        if (Constants.AD_BANNER_ENABLED) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.home_banner_ad_id));

            // The container is cleared before adding, so a repeated load does not stack banner
            // views.
            mAdViewContainer_fl.removeAllViews();
            mAdViewContainer_fl.addView(mAdView);
            // Get Banner Size as per the Layout Device Width
            mAdView.setAdSize(getAdSize());
            // Request to load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    BannerView.IListener  bannerListener=new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.v("onBannerLoaded","onBannerLoaded: "+bannerView.getPlacementId());
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            Log.v("onBannerShown","onBannerShown : "+bannerView.getPlacementId());

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.e("Unity Ads failed to load banner for ", "Unity Ads failed to load banner for " + bannerView.getPlacementId() + " with error: [" + bannerErrorInfo.errorCode + "] " + bannerErrorInfo.errorMessage);
            // On failure the container is hidden so no empty strip remains at the bottom.
            mAdViewContainer_fl.setVisibility(View.GONE);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.v("onBannerClick","onBannerClick: "+bannerView.getPlacementId());

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.v("onBannerLeftApplication","onBannerLeftApplication: "+bannerView.getPlacementId());

        }
    };

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Container width in pixels, which is 0 before layout; in that case the full screen width
        // is used instead.
        float adWidthPixels = mAdViewContainer_fl.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp for the adaptive size, e.g. 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
