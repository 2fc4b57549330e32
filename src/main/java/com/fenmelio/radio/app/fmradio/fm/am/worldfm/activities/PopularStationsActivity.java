/*
 * Shows a list of popular stations from the server, filters it as the user types and hands a
 * tapped station to the player. onCreate builds the views and starts getTrendingData, which runs
 * the request on an io thread and fills the adapter on the main thread. Pull-to-refresh and a
 * return from system settings (request code 10) both run the load again. Each search keystroke
 * filters the adapter, and 200 ms later either the list or the empty-search layout is shown. The
 * EventBus subscription lives only from onStart to onStop and rebinds rows when favourites change.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.PopularStationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.popularData.PopularDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is the adapter's click listener and the swipe-refresh listener, so taps on rows and
 * pull gestures call back into the methods below.
 */
public class PopularStationsActivity extends MediaPlayerActivity implements PopularStationsAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageButton mBack_ib;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    private RecyclerView mRecommended_rv;
    private PopularStationsAdapter mAdapter;
    private Chip mAdvanceSearch_chip;
    private LinearLayout mEmptySearch_ll;
    /**
     * setRefreshing checks this for null because its update runs later, from a posted Runnable.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_stations);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Must run before getTrendingData and the listener setup below, since they use the views
        // and mAdapter that it assigns.
        initView();
        // First load. When offline it shows the network error dialog instead of sending a request.
        getTrendingData();
        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty keyword, which hides this
                // icon, resets the filter and scrolls to the top.
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });

        //here for searching stations
        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence keyword, int i, int i1, int i2) {
                if (keyword.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }

                if (mAdapter != null) {
                    // Android's Filter publishes its results asynchronously, so the adapter's item
                    // count is not up to date right after this call.
                    mAdapter.getFilter().filter(keyword);
                    // An empty keyword brings back the whole list, so it scrolls to the first
                    // station.
                    if (keyword.length() == 0) {
                        mRecommended_rv.scrollToPosition(0);
                    }

                    // Waits 200 ms so the filter can publish before the count is read. A count of
                    // zero swaps the list for the empty-search layout.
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

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //here for close keyboard of free scrolling of list.
        mRecommended_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard on any touch on the list. Returning false leaves the event
                // unconsumed, so scrolling and row clicks still work.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

        mAdvanceSearch_chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Two extras go back: a marker and the trimmed query, so "  jazz " is sent as
                // "jazz". The result code is HomeActivity.EVENT_ADVANCE_SEARCH.
                intent.putExtra("advance_search", "advance_search");
                intent.putExtra("advance_search_text", mSearch_et.getText().toString().trim());
                setResult(HomeActivity.EVENT_ADVANCE_SEARCH, intent);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Resets the search box and filter before reloading, so fresh data is not shown under an
        // old keyword.
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getTrendingData();
    }

    @Override
    public void onListItemClick(List<Object> stationsList, int position, final Datum station) {
        // When offline or without a connected media controller, the tap is ignored with no
        // message.
        if (ServerAPI.getInstance().isNetworkConnected(PopularStationsActivity.this) && isMediaControllerConnected()) {
            // On the main thread runOnUiThread runs the Runnable at once, so the default station
            // and playlist are stored before PlayerActivity starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalDataHelper.getInstance().setDefaultStation(station);
                    LocalDataHelper.getInstance().setCurrentPlaylist(stationsList, position);
                }
            });
            startActivity(new Intent(getApplicationContext(), PlayerActivity.class).putExtra("playStation", true));
        }
    }

    @Override
    public void onItemOptionsClick(int position, Datum station) {
        showOptions(station);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the settings screen opened by the network dialog retries the load,
        // whatever resultCode is.
        if (requestCode == 10) {
            getTrendingData();
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        switch (event.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                // Rebinds every row after a favourite update. It is skipped when the list is
                // empty, and other event types are ignored.
                if (mAdapter != null && mAdapter.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    //here for the avoiding  keyboard on outside touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because dispatch can move it. The keyboard is hidden only
        // if an EditText had focus before and something still has focus after.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the focused view's parent coordinates. Example:
            // view at screen x 100 with left 20, tap at raw x 50 gives 50 + 20 - 100 = -30, which
            // is below left 20, so the tap is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Acts only when the finger lifts outside the focused view's bounds.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The super result is returned as is, so normal touch handling does not change.
        return ret;
    }

    private void getTrendingData() {
        // Connectivity is checked before sending. Without it, no request is made.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance().getTrendingDataList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<PopularDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The spinner turns on when the request is subscribed, so a first load
                            // shows it even without a pull gesture.
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(PopularDataResponse response) {
                            setRefreshing(false);
                            // Needs success == 1 and a non-empty list. A failed or empty response
                            // leaves the adapter's current rows as they are.
                            if (response != null && response.getSuccess() == 1) {
                                if (response.getData() != null && response.getData().getList().size() > 0 && mAdapter != null) {
                                    // A new ArrayList<Object> is passed, so the adapter gets its
                                    // own list instead of the response's.
                                    mAdapter.insertList(new ArrayList<Object>(response.getData().getList()));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged and the spinner stopped. No dialog is shown.
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            // Stops a spinner started by a pull gesture before the dialog appears.
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // Both on and off go through the same 30 ms delay, so they take effect in call order.
        // Every caller here runs on the main thread, whose looper the no-argument Handler binds
        // to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);
    }

    private void initView() {
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mEmptySearch_ll = findViewById(R.id.empty_search_ll);
        mAdvanceSearch_chip = findViewById(R.id.advance_search_chip);
        mRecommended_rv = findViewById(R.id.recommended_stations_rv);
        mRecommended_rv.setLayoutManager(new LinearLayoutManager(this));
        // Created before any data arrives. getTrendingData fills it later through insertList.
        mAdapter = new PopularStationsAdapter(this, this);
        mRecommended_rv.setAdapter(mAdapter);
    }

    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean open) {
                if (open) {
                    // Opens system settings with request code 10, so onActivityResult retries the
                    // load on return.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }
                // Dismisses for both buttons. The state-loss variant avoids an exception if state
                // was already saved.
                fragment.dismissAllowingStateLoss();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Shown by adding the dialog fragment under the tag "Dialog". commitAllowingStateLoss lets
        // it commit after state is saved, but then the dialog is not restored.
        ft.add(dialog, "Dialog");
        ft.commitAllowingStateLoss();
    }


    private void showOptions(Datum station) {
        StationOptionDialog dialog = new StationOptionDialog();
        dialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment fragment, int position) {
                // The chosen position is not used here. Any option only closes the dialog.
                fragment.dismissAllowingStateLoss();
            }
        });

        Bundle bundle = new Bundle();
        // The station goes in as a Serializable argument under the key "stationData" for the
        // dialog to read.
        bundle.putSerializable("stationData", station);
        dialog.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Dialog");
        ft.commitAllowingStateLoss();
    }
}
