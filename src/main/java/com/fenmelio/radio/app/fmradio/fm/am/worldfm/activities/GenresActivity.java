/*
 * Shows a searchable four-column grid of radio genres loaded from the server, and opens a station
 * list for the genre the user taps. onCreate wires the views and adapter, then calls
 * getGenresData, which swipe-to-refresh and the return from system settings also call. Every
 * change to the search text is passed to the adapter's filter, and a tap outside the focused
 * search box hides the keyboard. With no network, a dialog offers the settings screen under
 * request code 10, and onActivityResult uses that code to try the load again.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.GenresAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData.GenresDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.GridSpacingItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GenresActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, GenresAdapter.OnListItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private GenresAdapter mAdapter;
    private RecyclerView mGenres_rv;
    private EditText mSearch_et;
    private ImageButton mBack_ib;
    private ImageView mClear_iv;
    private TextView mTitle_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_countries);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mTitle_tv = findViewById(R.id.heading_tv);
        mTitle_tv.setText(getString(R.string.genres_txt));
        mBack_ib = findViewById(R.id.back_arrow_iv);
        mSearch_et = findViewById(R.id.search_edt);
        mClear_iv = findViewById(R.id.clear_icon_iv);
        mSearch_et.setHint(getString(R.string.search_genre_hint_txt));
        mGenres_rv = findViewById(R.id.country_rv);

        mGenres_rv.setLayoutManager(new GridLayoutManager(this, 4));
        final GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(4, 50, false);
        mGenres_rv.addItemDecoration(itemDecoration);

        mAdapter = new GenresAdapter(this, this);
        mGenres_rv.setAdapter(mAdapter);

        mBack_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this icon, resets the
                // adapter filter and scrolls the grid back to the top.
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

                // The clear icon is shown only while the box holds at least one character.
                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }

                if(mAdapter != null) {
                    // The filter runs on every keystroke, so clearing the box passes an empty
                    // sequence that resets the grid.
                    mAdapter.getFilter().filter(s);
                    // Scrolling to the top happens only when the text becomes empty, so typing
                    // keeps the current position.
                    if (s.length() == 0) {
                        mGenres_rv.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // First load. Later loads come only from onRefresh and onActivityResult.
        getGenresData();
    }

    @Override
    public void onRefresh() {
        // The search text is cleared before reloading so the filter is reset through the
        // TextWatcher before new data arrives.
        mSearch_et.setText("");
        mSearch_et.clearFocus();
        getGenresData();
    }

    @Override
    public void onListItemClick(int position, List<Datum> mData) {
        Intent intent = new Intent(getApplicationContext(), GenreStationsActivity.class);
        // The position indexes into the list the adapter hands back, and only the genre name is
        // sent on as the "genreName" extra.
        intent.putExtra("genreName", mData.get(position).getGenre());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the request code used when the network dialog opens settings. Any result code
        // triggers a reload, so leaving settings with the back button also retries.
        if (requestCode == 10) {
            getGenresData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the event is dispatched because dispatching can move it. The
        // keyboard logic runs only if an EditText held focus before the event and some view holds
        // focus after it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if ( v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This converts the raw screen point into the focused view's parent coordinates so it
            // can be compared with getLeft and getRight. Example: a view at screen x 100 with left
            // 20, touched at raw x 50, gives x = 50 + 20 - 100 = -30, which is left of 20 and so
            // outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts outside the view's bounds. Touches
            // inside the box leave it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * @return returns spacing according to device pixel resolution
     */
    private int getSpacing() {
        int spacing;
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            spacing = 10;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            spacing = 20;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            spacing = 40;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            spacing = 100;
        } else if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            spacing = 120;
        } else {
            spacing = 100;
        }
        return spacing;
    }

    /**
     *@desc Api call to get genres data from server. It would call when first time requesting data from server.
     */
    private void getGenresData() {
        // When there is no connection, no request is made. The spinner is stopped and the dialog
        // is shown.
        if (ServerAPI.getInstance().isNetworkConnected(getApplicationContext())) {
            ServerAPI.getInstance()
                    .getGenresDataList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<GenresDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // The spinner starts as soon as the subscription begins, before any
                            // result.
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(GenresDataResponse response) {
                            setRefreshing(false);
                            if (response != null) {
                                // The list changes only when success is 1 and the data is
                                // non-empty. Any other response stops the spinner, leaves the
                                // current grid as it was, and shows no message.
                                if (response.getSuccess() == 1) {
                                    if (response.getData() != null && response.getData().size() > 0 && mAdapter != null) {
                                        mAdapter.addList(response.getData());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure is only logged. The spinner stops and the grid keeps its
                            // previous contents.
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    /**
     * @param isRefreshing represents swipeRefreshLayout is in refreshing state or not.
     */
    private void setRefreshing(final boolean isRefreshing) {
        // The no-argument Handler is tied to the calling thread's looper. Here that is the main
        // thread, since every caller runs there, either from onCreate or from callbacks observed
        // on the main thread. The change is applied 30 ms later, and the null check guards the
        // view field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);
    }

    /**
     *@desc It will show dialog when data not loaded due to some error
     */
    private void networkErrorDialog() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean isOkButtonClicked) {
                if (isOkButtonClicked) {
                    // Opening settings with code 10 links to onActivityResult, which reloads the
                    // genres when the user comes back.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                }

                // The dialog is dismissed whichever button is pressed. Cancel does not retry the
                // load.
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(networkErrorDialog, "Dialog");
        // Committing with state loss allowed lets the dialog be added even after the activity
        // state has been saved.
        ft.commitAllowingStateLoss();
    }
}
