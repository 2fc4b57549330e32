/*
 * Runs a radio-station search screen built from a search field, a chip group and a pull-to-refresh
 * results list. The chip group shows either trending terms fetched from the server or recent terms
 * read from the local database, and the two tab labels switch between them. A search can start
 * from the keyboard's search action, a chip tap or an EventBus message. Most of these paths first
 * pass through an interstitial-ad step that depends on the country code and the subscription flag,
 * and all of them end in getStationsData. getStationsData fetches the results, may insert a
 * native-ad placeholder, fills the adapter and saves the term as a recent search. Three panels
 * take turns on screen: the trending area, the results refresh layout and the empty-result panel.
 * Blank text in the field always resets the screen to the trending area.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SuggestRadioActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.StationsDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.InterstitialAdHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityAdsHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for four things: the adapter's row callbacks, the pull-to-refresh gesture,
 * the search field's keyboard action and clicks on the trending and recent tab labels.
 */
public class SearchFragment extends Fragment
        implements StationsAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        TextView.OnEditorActionListener, View.OnClickListener {

    private EditText mSearch_et;
    private TextView mTrendingSearch_tv, mRecentSearch_tv, mEmptyRecent_tv;
    /**
     * mEmptySearch_cl is the panel shown when a search returns a non-1 status or no stations, and
     * it is hidden again whenever a new search starts or the text is cleared.
     */
    private ConstraintLayout mTrendingSearch_cl, mEmptySearch_cl;
    /**
     * This single chip group holds the chips for both tabs; each tab removes all existing chips
     * before adding its own.
     */
    private ChipGroup mTrendingSearch_cg;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StationsAdapter mAdapter;
    /**
     * Holds the last non-empty trending list from the server, so that switching back to the
     * trending tab can rebuild the chips without a new request.
     */
    private List<TrendingSearchData> mTrendingSearch;
    /**
     * Local store of recent searches; it is opened and closed around each use rather than held
     * open.
     */
    private DataSource mDataSource;
    /**
     * Set to true once the recent tab has loaded, so repeated taps on that tab do nothing; it is
     * reset by the trending tab and by view creation.
     */
    private boolean isRecentTabSelected;
    private ImageView mClear_iv;
    /**
     * True while the field holds non-blank text; onRefresh reads it to decide whether a pull
     * re-runs the search.
     */
    private boolean mIsSearching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The EventBus subscription lasts from attach to detach, which spans a different period than
     * the view created in onViewCreated.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DataSource is kept across view recreation, so it is built only once per fragment
        // instance.
        if (mDataSource == null)
            mDataSource = new DataSource(view.getContext());

        mSearch_et = view.findViewById(R.id.search_edt);
        mClear_iv = view.findViewById(R.id.clear_icon_iv);
        LinearLayout suggestStationLayout = view.findViewById(R.id.suggest_station_view);
        mSearch_et.setOnEditorActionListener(this);
        mTrendingSearch_tv = view.findViewById(R.id.trending_search_tv);
        mRecentSearch_tv = view.findViewById(R.id.recent_search_tv);
        mEmptyRecent_tv = view.findViewById(R.id.empty_recent_tv);
        mTrendingSearch_tv.setOnClickListener(this);
        mRecentSearch_tv.setOnClickListener(this);
        mTrendingSearch_cl = view.findViewById(R.id.trending_search_cl);
        mTrendingSearch_cg = view.findViewById(R.id.trending_search_cp);
        mEmptySearch_cl = view.findViewById(R.id.empty_data_cl);

        swipeRefreshLayout = view.findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.search_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Passing this fragment as the listener routes row taps, option taps and favorite toggles
        // to onListItemClick, onItemOptionsClick and onItemFavoriteUnFavorite.
        mAdapter = new StationsAdapter(getActivity(), this);
        recyclerView.setAdapter(mAdapter);

        // Trending terms are fetched again every time the view is created, and the trending tab
        // is the selected one again.
        isRecentTabSelected = false;
        // getTrendingSearchData repeats this kind of guard by returning early when there is no
        // activity.
        if (isAdded())
            getTrendingSearchData();

        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the text watcher, which runs the same panel reset;
                // clearing focus is what this handler adds beyond that.
                mSearch_et.setText("");
                mSearch_et.clearFocus();
                mTrendingSearch_cl.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                mEmptySearch_cl.setVisibility(View.GONE);
                if (mAdapter != null && mAdapter.getItemCount() > 0)
                    mAdapter.clearList();
            }
        });

        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means whitespace-only text such as "   " counts as blank: the clear
                // icon is hidden and mIsSearching is false.
                if (s.toString().trim().length() != 0) {
                    mClear_iv.setVisibility(View.VISIBLE);
                    mIsSearching = true;
                } else {
                    mClear_iv.setVisibility(View.GONE);
                    mIsSearching = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text swaps the results back out for the trending area and empties the
                // adapter. Non-blank text starts no search here; searches begin only from explicit
                // actions.
                if (mSearch_et.getText().toString().trim().length() == 0) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    mEmptySearch_cl.setVisibility(View.GONE);
                    mTrendingSearch_cl.setVisibility(View.VISIBLE);
                    if (mAdapter != null && mAdapter.getItemCount() > 0)
                        mAdapter.clearList();
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results list hides the keyboard. Returning false leaves the touch
                // unconsumed, so the list still scrolls.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        suggestStationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SuggestRadioActivity.class));
            }
        });
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }

    /**
     * Re-runs the search with the field's untrimmed text. When the field is blank there is no
     * search to repeat, so the spinner is simply stopped.
     */
    @Override
    public void onRefresh() {
        if (mIsSearching) {
            if (mSearch_et.getText().toString().length() == 0)
                return;
            getStationsData(mSearch_et.getText().toString());
        } else
            setRefreshing(false);
    }

    @Override
    public void onListItemClick(List<Object> stationsList, int position, Datum stationData) {
        if (getActivity() != null) {
            // The station and its list position are stored in LocalDataHelper before the player
            // starts, and the playStation extra tells PlayerActivity to begin playback. When
            // offline, the error dialog appears instead.
            if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                LocalDataHelper.getInstance().setDefaultStation(stationData);
                LocalDataHelper.getInstance().setCurrentPlaylist(stationsList, position);
                startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("playStation", true));
            } else
                networkErrorDialog();
        }
    }

    @Override
    public void onItemOptionsClick(int position, Datum stationData) {
        showOptions(stationData);
    }

    @Override
    public void onItemFavoriteUnFavorite(int position, Datum stationData) {
        // Toggles the favorite state, then rebinds the whole list so every row shows the new
        // state.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(stationData))
            RadioApplication.getInstance().removeFromFavorite(stationData);
        else
            RadioApplication.getInstance().addToFavorite(stationData);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType eventBusMessageType) {
        switch (eventBusMessageType.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                // Favorites changed elsewhere are reflected by rebinding any rows currently
                // listed.
                if (mAdapter != null && mAdapter.getItemCount() > 0)
                    mAdapter.notifyDataSetChanged();
                break;
            case EventBusMessageType.EVENT_TYPE_ADVANCE_SEARCH_TEXT:
                // Fills the field and places the cursor at the end, which through the text watcher
                // also sets mIsSearching. The search then runs directly, without the ad step used
                // by the other search entry points.
                if (eventBusMessageType.getEventMessage().length() != 0) {
                    mSearch_et.setText(eventBusMessageType.getEventMessage());
                    mSearch_et.setSelection(eventBusMessageType.getEventMessage().length());
                    if (getActivity() != null && !getActivity().isFinishing() && ServerAPI.getInstance().isNetworkConnected(getActivity()))
                        getStationsData(eventBusMessageType.mEventMessage);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one networkErrorDialog uses to open system settings. Whatever the
        // result code, returning from settings resets the screen to the trending state, and the
        // text watcher also hides the empty panel.
        if (requestCode == 10) {
            mSearch_et.setText("");
            mSearch_et.clearFocus();
            mTrendingSearch_cl.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            if (mAdapter != null && mAdapter.getItemCount() > 0)
                mAdapter.clearList();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Any other action returns false, so the field's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String searchString = mSearch_et.getText().toString().trim();
            // When offline, the activity is gone or finishing, or the trimmed text is blank, the
            // action is still consumed but no search and no error dialog follow.
            if (getActivity() != null && !getActivity().isFinishing() && ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                if (searchString.length() == 0)
                    return true;

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Ad gate: with country code RU, a purchased subscription searches at once, while
                // otherwise the UnityAdsHelper ad runs first and the search starts in its close
                // callback. With any other code, a loaded interstitial is shown first and searches
                // on close; if none is loaded, the search runs directly. searchString is final so
                // that these callbacks can capture it.
                if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {
                    if (PreferenceHelper.getInstance().getSubscriptionPurchased())
                        getStationsData(searchString);
                    else
                        UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                getStationsData(searchString);
                            }
                        });
                } else if (InterstitialAdHelper.getInstance().isAdLoaded())
                    InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            getStationsData(searchString);
                        }
                    });
                else
                    getStationsData(searchString);

            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recent_search_tv) {
            // A second tap on the already-selected recent tab is ignored, so it neither shows
            // another ad nor reloads.
            if (isRecentTabSelected)
                return;

            // The recent list goes through the same ad gate as a keyboard search, and
            // loadRecentSearches runs either directly or in the ad's close callback.
            if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {
                if (PreferenceHelper.getInstance().getSubscriptionPurchased())
                    loadRecentSearches();
                else
                    UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            loadRecentSearches();
                        }
                    });
            } else if (InterstitialAdHelper.getInstance().isAdLoaded())
                InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                    @Override
                    public void onInterstitialAdClose() {
                        loadRecentSearches();
                    }
                });
            else
                loadRecentSearches();
        } else if (v.getId() == R.id.trending_search_tv) {
            // The trending tab rebuilds its chips from the cached list, with no ad and no network
            // request.
            isRecentTabSelected = false;
            loadTrendingSearches();
        }
    }

    private void getTrendingSearchData() {
        if (getActivity() == null)
            return;

        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // can touch views. The spinner turns on at subscription and off on success or error.
        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
            ServerAPI.getInstance()
                    .getTrendingSearchesList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<TrendingSearchResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(TrendingSearchResponse trendingSearchResponse) {
                            setRefreshing(false);
                            // The chips and the cache are replaced only for a success status of 1
                            // with at least one term. Any other response leaves the current chips
                            // and mTrendingSearch as they were.
                            if (trendingSearchResponse.getSuccess() == 1 && trendingSearchResponse.getData() != null) {
                                if (trendingSearchResponse.getData().size() > 0) {
                                    mTrendingSearch = new ArrayList<>();
                                    mTrendingSearch.addAll(trendingSearchResponse.getData());
                                    mTrendingSearch_cg.removeAllViews();

                                    for (int i = 0; i < trendingSearchResponse.getData().size(); i++) {
                                        // Each chip is built inside its own try block, so a term
                                        // that throws, such as a null term failing in
                                        // capitalizeString, skips only that chip.
                                        try {
                                            String keywordText = capitalizeString(trendingSearchResponse.getData().get(i).getSearchTerm());
                                            // The chip group is passed as the parent so the chip
                                            // gets matching layout params, but it is attached only
                                            // by the addView call below. Each chip's id is its
                                            // index in the list.
                                            Chip trendingKeyword = (Chip) LayoutInflater.from(getActivity()).inflate(R.layout.layout_trending_search_list_item, mTrendingSearch_cg, false);
                                            trendingKeyword.setId(i);
                                            trendingKeyword.setText(keywordText);
                                            trendingKeyword.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        if (trendingKeyword.getText().length() > 0) {
                                                            // The field receives the chip's displayed text,
                                                            // which is the capitalized form with a trailing
                                                            // space. For example, the term "jazz fm" becomes the
                                                            // chip "Jazz Fm ", and that text is also what gets
                                                            // searched.
                                                            mSearch_et.setText(trendingKeyword.getText().toString());
                                                            mSearch_et.setSelection(trendingKeyword.getText().length());
                                                            mSearch_et.requestFocus();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                                        // The field is focused first and the keyboard then
                                                        // hidden, so the cursor sits in the field without
                                                        // the keyboard covering the results.
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        assert imm != null;
                                                        imm.hideSoftInputFromWindow(mSearch_et.getWindowToken(), 0);

                                                        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                                                            if (trendingKeyword.getText().toString().length() == 0)
                                                                return;

                                                            // The same ad gate as a keyboard search, except that
                                                            // the term is read from the chip each time a
                                                            // callback runs.
                                                            if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {
                                                                if (PreferenceHelper.getInstance().getSubscriptionPurchased())
                                                                    getStationsData(trendingKeyword.getText().toString());
                                                                else
                                                                    UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                                                                        @Override
                                                                        public void onInterstitialAdClose() {
                                                                            getStationsData(trendingKeyword.getText().toString());
                                                                        }
                                                                    });
                                                            } else if (InterstitialAdHelper.getInstance().isAdLoaded())
                                                                InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                                                                    @Override
                                                                    public void onInterstitialAdClose() {
                                                                        getStationsData(trendingKeyword.getText().toString());
                                                                    }
                                                                });
                                                            else
                                                                getStationsData(trendingKeyword.getText().toString());

                                                        }
                                                    }
                                                }
                                            });
                                            mTrendingSearch_cg.addView(trendingKeyword);
                                        } catch (Exception e) {
                                            e.printStackTrace();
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

    /**
     * Posts the change 30 ms later on a Handler tied to the calling thread's looper. Posts run in
     * order, so an on that is posted before an off is applied before it. The null check covers the
     * case where no view has been created yet.
     */
    private void setRefreshing(final boolean isRefreshing) {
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
        // The dialog is added through the child fragment manager with commitAllowingStateLoss, so
        // it can be committed even after the state has been saved. The settings choice opens
        // system settings with request code 10, which onActivityResult handles; only the other
        // choice dismisses the dialog here.
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, boolean isOpenSettings) {
                if (isOpenSettings) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else
                    dialog.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(networkErrorDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The station is passed to the dialog as the serializable argument "stationData". Whichever
     * option is chosen, this listener only dismisses the dialog.
     */
    private void showOptions(Datum stationData) {
        StationOptionDialog stationOptionDialog = new StationOptionDialog();
        stationOptionDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialog, int optionPos) {
                dialog.dismissAllowingStateLoss();
            }
        });

        Bundle bundle = new Bundle();
        bundle.putSerializable("stationData", stationData);
        stationOptionDialog.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(stationOptionDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Splits on single spaces, uppercases only the first character of each word and leaves the
     * rest unchanged. Each word is followed by a space, so the result always ends in one. For
     * example, "rock  hits" yields "rock", "" and "hits", and gives "Rock Hits ". A null input
     * throws, which the chip builders catch.
     */
    private String capitalizeString(String string) {
        String[] words = string.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // consecutive spaces yield empty words, which have no first letter
            if (word.length() == 0)
                continue;
            String cap = word.substring(0, 1).toUpperCase() + word.substring(1);
            sb.append(cap + " ");
        }
        return sb.toString();
    }

    private void getStationsData(String searchString) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // An interstitial load is requested on every search, so an ad can be ready for the
            // next gated action even when this search is offline.
            InterstitialAdHelper.getInstance().loadInterstitialAd();
            if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                ServerAPI.getInstance()
                        .getSearchedStationsList(searchString)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<StationsDataResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The results panel replaces the trending and empty panels as soon
                                // as the request is subscribed, before any response arrives.
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                mTrendingSearch_cl.setVisibility(View.GONE);
                                mEmptySearch_cl.setVisibility(View.GONE);
                                setRefreshing(true);
                            }

                            @Override
                            public void onSuccess(StationsDataResponse stationsDataResponse) {
                                setRefreshing(false);
                                // A non-1 status, or a success with no stations, shows the
                                // empty-result panel.
                                if (stationsDataResponse.getSuccess() == 1) {
                                    if (stationsDataResponse.getData() != null && stationsDataResponse.getData().size() > 0) {
                                        if (mAdapter != null) {
                                            // Old results are cleared only when new stations
                                            // arrived, so an empty answer never leaves stale rows
                                            // behind the empty panel.
                                            mAdapter.clearList();
                                            List<Object> stationsList = new ArrayList<>(stationsDataResponse.getData());
                                            // The native-ad placeholder is inserted only when the
                                            // list is strictly longer than the configured
                                            // position. With position 3, five stations give an ad
                                            // at index 3, after three stations, while exactly
                                            // three stations give no ad.
                                            if (Constants.AD_NATIVE_ENABLED && stationsList.size() > RadioApplication.getInstance().getNativeAdListPosition())
                                                stationsList.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());

                                            mAdapter.insertList(stationsList);

                                            // The trimmed term is saved as a recent search only
                                            // after a non-empty result. Storage failures are
                                            // caught, so the results still show.
                                            try {
                                                if (mDataSource == null)
                                                    mDataSource = new DataSource(getActivity());
                                                mDataSource.open();
                                                TrendingSearchData trendingSearchData = new TrendingSearchData();
                                                trendingSearchData.setSearchTerm(searchString.trim());
                                                mDataSource.insertToRecentSearches(trendingSearchData);
                                                mDataSource.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        mEmptySearch_cl.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                    }

                                } else {
                                    mEmptySearch_cl.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }
                            }

                            // An error only stops the spinner; the results panel stays visible as
                            // onSubscribe left it.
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
    }

    /**
     * Swaps the label colours to mark trending as active and hides the empty-recent text. With no
     * cached trending terms, the chip group is left unchanged.
     */
    private void loadTrendingSearches() {
        if (getActivity() != null) {
            mRecentSearch_tv.setTextColor(getActivity().getResources().getColor(R.color.trending_search_item_stroke_color));
            mTrendingSearch_tv.setTextColor(getActivity().getResources().getColor(R.color.white));

            mEmptyRecent_tv.setVisibility(View.GONE);
            if (mTrendingSearch != null && mTrendingSearch.size() > 0) {
                mTrendingSearch_cg.removeAllViews();

                for (int i = 0; i < mTrendingSearch.size(); i++) {
                    try {
                        String keywordText = capitalizeString(mTrendingSearch.get(i).getSearchTerm());
                        Chip trendingKeyword = (Chip) LayoutInflater.from(getActivity()).inflate(R.layout.layout_trending_search_list_item, mTrendingSearch_cg, false);
                        trendingKeyword.setId(i);
                        trendingKeyword.setText(keywordText);
                        trendingKeyword.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chip's text is copied into the field, which through the text
                                // watcher sets mIsSearching and shows the clear icon.
                                mSearch_et.setText(trendingKeyword.getText().toString());
                                mSearch_et.setSelection(trendingKeyword.getText().length());
                                mSearch_et.requestFocus();

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    assert imm != null;
                                    imm.hideSoftInputFromWindow(mSearch_et.getWindowToken(), 0);

                                    if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                                        if (trendingKeyword.getText().toString().length() == 0)
                                            return;

                                        // The same ad gate as in getTrendingSearchData's chip
                                        // handler.
                                        if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {
                                            if (PreferenceHelper.getInstance().getSubscriptionPurchased())
                                                getStationsData(trendingKeyword.getText().toString());
                                            else
                                                UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                                                    @Override
                                                    public void onInterstitialAdClose() {
                                                        getStationsData(trendingKeyword.getText().toString());
                                                    }
                                                });
                                        } else if (InterstitialAdHelper.getInstance().isAdLoaded())
                                            InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                                                @Override
                                                public void onInterstitialAdClose() {
                                                    getStationsData(trendingKeyword.getText().toString());
                                                }
                                            });
                                        else
                                            getStationsData(trendingKeyword.getText().toString());
                                    }
                                }
                            }
                        });
                        mTrendingSearch_cg.addView(trendingKeyword);
                        // Makes the group visible again, since loadRecentSearches hides it before
                        // loading.
                        mTrendingSearch_cg.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void loadRecentSearches() {
        // Like getStationsData, this requests an interstitial load in advance, and it marks the
        // recent tab as selected before any view check.
        InterstitialAdHelper.getInstance().loadInterstitialAd();
        isRecentTabSelected = true;
        if (getActivity() != null) {
            mTrendingSearch_tv.setTextColor(getActivity().getResources().getColor(R.color.trending_search_item_stroke_color));
            mRecentSearch_tv.setTextColor(getActivity().getResources().getColor(R.color.white));

            mTrendingSearch_cg.setVisibility(View.GONE);
            // mDataSource relies on onViewCreated having created it. The rows are copied into a
            // new list and the database is closed before any chips are built.
            mDataSource.open();
            final List<TrendingSearchData> recentSearches = new ArrayList<>(mDataSource.getRecentSearches());
            mDataSource.close();
            // With no saved searches, the chip group stays hidden and only the empty-recent text
            // shows.
            if (recentSearches.size() != 0) {
                mTrendingSearch_cg.removeAllViews();

                for (int i = 0; i < recentSearches.size(); i++) {
                    try {
                        String keywordText = capitalizeString(recentSearches.get(i).getSearchTerm());
                        Chip trendingKeyword = (Chip) LayoutInflater.from(getActivity()).inflate(R.layout.layout_trending_search_list_item, mTrendingSearch_cg, false);
                        trendingKeyword.setId(i);
                        trendingKeyword.setText(keywordText);
                        trendingKeyword.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSearch_et.setText(trendingKeyword.getText().toString());
                                mSearch_et.setSelection(trendingKeyword.getText().length());
                                mSearch_et.requestFocus();

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    assert imm != null;
                                    imm.hideSoftInputFromWindow(mSearch_et.getWindowToken(), 0);

                                    // Unlike trending chips, a recent chip searches directly, with
                                    // no ad step. The term searched is again the capitalized chip
                                    // text with its trailing space.
                                    if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                                        if (trendingKeyword.getText().toString().length() == 0)
                                            return;
                                        getStationsData(trendingKeyword.getText().toString());
                                    }
                                }
                            }
                        });
                        mTrendingSearch_cg.addView(trendingKeyword);
                        mTrendingSearch_cg.setVisibility(View.VISIBLE);
                        mEmptyRecent_tv.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                mEmptyRecent_tv.setVisibility(View.VISIBLE);

        }

    }
}
