/*
 * Lists the stored favorite stations, filters them by search text and lets the user drag rows to
 * reorder them, saving each new order. getStationsData reads the favorites through DataSource, may
 * insert a native-ad placeholder at a configured index, and fills both mFavoriteList and the
 * adapter. During a drag, onMove swaps rows in mFavoriteList and rewrites the stored table, and
 * clearView hands the new order back to the adapter. FavoriteDataReceiver reloads the list when
 * add or remove broadcasts arrive, and taps start playback through LocalDataHelper and
 * PlayerActivity.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.MediaPlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends Fragment implements StationsAdapter.OnListItemClickListener {
    private RecyclerView mStations_rv;
    /**
     * Mirrors the unfiltered adapter rows, including any ad placeholder, so drag positions index
     * straight into it.
     */
    private ArrayList<Object> mFavoriteList = new ArrayList<>();
    /**
     * Holds the rows and also performs the search filtering; the fragment is its click listener.
     */
    private StationsAdapter mAdapter;
    private EditText mSearch_et;
    private ImageView mClear_iv;
    private ConstraintLayout mEmptyList_cl;
    /**
     * Opened and closed around each use rather than held open.
     */
    private DataSource mDataSource;
    private FavoriteDataReceiver mFavoriteDataReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so the same DataSource survives when the view
        // is rebuilt.
        if (mDataSource == null)
            mDataSource = new DataSource(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        mSearch_et = view.findViewById(R.id.search_edt);
        mClear_iv = view.findViewById(R.id.clear_icon_iv);
        mEmptyList_cl = view.findViewById(R.id.empty_favorites_ll);
        mStations_rv = view.findViewById(R.id.stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new StationsAdapter(getActivity(), FavoriteFragment.this);
        mStations_rv.setAdapter(mAdapter);
        // Attaches the drag-only callback defined below.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mStations_rv);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is loaded before the listeners are attached; getStationsData also switches
        // between the list and the empty-state view.
        if (isAdded())
            getStationsData();

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged with length 0, which hides this icon,
                // shows all rows again and scrolls to the top.
                mSearch_et.setText("");
                mSearch_et.clearFocus();
            }
        });

        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                } else {
                    mClear_iv.setVisibility(View.GONE);
                }
                if (null != mAdapter) {
                    // Only the adapter's rows are filtered; mFavoriteList keeps the full list.
                    mAdapter.getFilter().filter(charSequence);
                    if (charSequence.length() == 0)
                        mStations_rv.scrollToPosition(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Returning false leaves scrolling and dragging to the RecyclerView; this listener only
        // hides the keyboard when the list is touched.
        mStations_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, for the app's own broadcasts only, and unregistered in onDestroy. The
        // catch there covers the case where registration never happened.
        if (isAdded()) {
            final IntentFilter favoriteFilter = new IntentFilter();
            favoriteFilter.addAction(FavoriteDataReceiver.FAVORITE_ADDED_TO_FAVORITE);
            favoriteFilter.addAction(FavoriteDataReceiver.FAVORITE_REMOVED_FROM_FAVORITE);
            mFavoriteDataReceiver = new FavoriteDataReceiver();
            getActivity().registerReceiver(mFavoriteDataReceiver, favoriteFilter, Constants.PRIVATE_BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mFavoriteDataReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows can be dragged in any direction. No swipe flags are given, so swiping is
            // disabled and onSwiped stays empty.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            int draggedPos = viewHolder.getAdapterPosition();
            int targetedPos = target.getAdapterPosition();

            Log.e("posval",draggedPos+"//"+targetedPos);

            // A row can never be dropped onto position 0, so the first row keeps its place;
            // dragging row 3 upward stops at row 1.
            if (targetedPos == 0) return false;

            mAdapter.notifyItemMoved(draggedPos, targetedPos);

            // Rewrite the stored favorites in the new order
            mDataSource.open();
            // Every drag step empties the stored table and refills it in list order. The
            // instanceof check skips the ad placeholder, so only stations are saved.
            mDataSource.deleteAllFavorites();
            // During a drag the rows usually step one place at a time, so a swap acts as a move;
            // dragging row 2 to row 3 exchanges those two entries.
            Collections.swap(mFavoriteList, draggedPos, targetedPos);
            for (int i = 0; i < mFavoriteList.size(); i++) {
                if (mFavoriteList.get(i) instanceof Datum)
                    mDataSource.addToFavorite((Datum) mFavoriteList.get(i));
            }
            mDataSource.close();

            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Once the row is dropped the adapter takes the new order too, with the search text
            // applied again.
            mAdapter.insertList(mFavoriteList);
            // Filtering again with the current query keeps the visible rows consistent with the
            // search box after the reorder.
            mAdapter.getFilter().filter(mSearch_et.getText());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }



    };

    @Override
    public void onListItemClick(List<Object> list, int position, Datum stationData) {
        // The hosting activity must be a MediaPlayerActivity. A tap does nothing when there is no
        // network or the media controller is not connected.
        if (getActivity() != null && ServerAPI.getInstance().isNetworkConnected(getActivity()) && ((MediaPlayerActivity) getActivity()).isMediaControllerConnected()) {
            // Only a station row becomes the default station; an ad row is skipped.
            if (list.get(position) instanceof Datum)
                LocalDataHelper.getInstance().setDefaultStation((Datum) list.get(position));
            // The shown rows, ad placeholder included, become the playlist, starting at the
            // tapped row.
            LocalDataHelper.getInstance().setCurrentPlaylist(list, position);
            // The playStation extra is set on the intent that opens the player.
            startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("playStation", true));
        }
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum stationData) {
        // Toggles the favorite state of the tapped station through the application object.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(stationData)) {
            RadioApplication.getInstance().removeFromFavorite(stationData);
        } else {
            RadioApplication.getInstance().addToFavorite(stationData);
        }
        // Redraws the rows so the favorite marks update; the list contents are not reloaded here.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemOptionsClick(int position, Datum stationData) {
        showOptions(stationData);
    }

    private void getStationsData() {
        if (mDataSource != null) {
            mDataSource.open();
            if (mDataSource.getFavoriteList().size() > 0) {
                mFavoriteList.clear();
                List<Object> favoritesList = new ArrayList<>(mDataSource.getFavoriteList());
                // The ad is added only when there are more favorites than the ad index. With index
                // 3 and five favorites, the ad sits at 3 and the favorites that were at 3 and 4
                // move to 4 and 5. With exactly three favorites, no ad is shown.
                if (Constants.AD_NATIVE_ENABLED && favoritesList.size() > RadioApplication.getInstance().getNativeAdListPosition())
                    favoritesList.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());
                // mFavoriteList and the adapter start with the same rows in the same order, so
                // drag positions line up with it.
                mFavoriteList.addAll(favoritesList);
                mAdapter.insertList(favoritesList);
                mEmptyList_cl.setVisibility(View.GONE);
                mStations_rv.setVisibility(View.VISIBLE);
            } else {
                mEmptyList_cl.setVisibility(View.VISIBLE);
                mStations_rv.setVisibility(View.GONE);
            }
            mDataSource.close();
        }
    }

    private void showOptions(Datum stationData) {
        StationOptionDialog optionDialog = new StationOptionDialog();
        optionDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialog, int result) {
                // Every option result simply dismisses the dialog.
                dialog.dismissAllowingStateLoss();
            }
        });
        Bundle data = new Bundle();
        data.putSerializable("stationData", stationData);
        optionDialog.setArguments(data);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(optionDialog, "Dialog");
        // Allows the dialog to be added after the state is saved, at the cost of it being lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * An inner class, so it can call the fragment's getStationsData directly.
     */
    public class FavoriteDataReceiver extends BroadcastReceiver {
        public static final String FAVORITE_ADDED_TO_FAVORITE = "ADDED_TO_FAVORITE";
        public static final String FAVORITE_REMOVED_FROM_FAVORITE = "REMOVED_FROM_FAVORITE";
        public static final String KEY_STATION_MODEL = "FAVORITE_STATION_MODEL";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent)
                return;

            // Broadcasts without a station extra are ignored.
            Datum stationData = intent.hasExtra(KEY_STATION_MODEL) ? (Datum) intent.getSerializableExtra(KEY_STATION_MODEL) : null;

            if (stationData != null) {
                // Both actions reload the whole list from the database, so the list reflects the
                // stored favorites and the ad placeholder is placed again.
                switch (intent.getAction()) {
                    case FAVORITE_ADDED_TO_FAVORITE:
                        getStationsData();
                        break;
                    case FAVORITE_REMOVED_FROM_FAVORITE:
                        getStationsData();
                        break;
                }
            }
        }
    }
}
