/*
 * Drives the home screen: it inflates a layout with a navigation drawer, four category tiles, a
 * vertical list of popular stations and a two-row horizontal grid of trending stations, then fills
 * them from the server. Loading starts in onViewCreated, on pull-to-refresh and on return from the
 * system settings screen. getHomeData fetches the section counts and the popular list, and only
 * after a successful reply does getHomeTrendingData fetch the trending list. Station taps store
 * the chosen station and playlist in LocalDataHelper and open the player, while tile taps open
 * category screens, often behind an interstitial ad. Subscription state from PreferenceHelper
 * decides which premium icons and drawer header items show, and the fragment listens on the
 * default EventBus from onAttach to onDetach.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountriesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.GenresActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.LanguagesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NetworksActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PopularStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SubscribeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SuggestRadioActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.HomePopularStationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.HomeTrendingStationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.interfaces.FragmentItemClickListener;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.InterstitialAdHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.UnityAdsHelper;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for swipe-to-refresh, both station adapters and every clickable view it
 * wires up, so all of these callbacks arrive on this one instance.
 */
public class HomeFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        HomePopularStationsAdapter.OnItemClickListener,
        HomeTrendingStationsAdapter.OnListItemClickListener,
        View.OnClickListener {

    /**
     * The inflated root is kept so onStart can run onDrawerItemSelection again on the same view
     * tree after the user comes back from another screen.
     */
    private View view;
    private ConstraintLayout mCountriesTile_cl;
    private ConstraintLayout mGenresTile_cl;
    private ConstraintLayout mLanguagesTile_cl;
    private TextView mCountrySubTitle_tv;
    private TextView mGenreSubTitle_tv;
    private TextView mNetworkSubTitle_tv;
    private TextView mLanguageSubTitle_tv;
    private TextView mSeeMoreRecommended_tv;

    private TextView mTrendingHeading_tv;

    private RecyclerView mPopularStation_rv;
    /**
     * Replaced by a new list each time a non-empty popular section arrives, so after a refresh it
     * no longer refers to the list the adapter was built with.
     */
    private List<Object> mPopularStationsList;
    private HomePopularStationsAdapter mStationAdapter;

    private RecyclerView mRecommendedStations_rv;
    private HomeTrendingStationsAdapter mTrendingAdapter;

    private ImageView mDrawerIcon;
    /**
     * Holds only the most recently shown error dialog; each network failure creates and adds a
     * fresh instance.
     */
    private NetworkErrorDialog mNetworkErrorDialog;
    private MediaPlayer mediaPlayer;

    public ActionBarDrawerToggle actionBarDrawerToggle;

    public DrawerLayout drawerLayout;

    private ImageView crown_icon,show_ad;
    private TextView subscribe_txt;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Besides registering on the bus, this enforces that the host activity implements
     * FragmentItemClickListener; any other host makes attachment fail with a ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // EventBus registration needs at least one @Subscribe method on this class, which
        // onEventReceived provides; onDetach removes it again so the bus does not keep a detached
        // fragment.
        EventBus.getDefault().register(this);
        try {
            FragmentItemClickListener textClicked = (FragmentItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TextClicked");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout=view.findViewById(R.id.id_swipe_refresh);
        crown_icon=view.findViewById(R.id.crown_icon);
        show_ad=view.findViewById(R.id.show_ad);

        drawerLayout=view.findViewById(R.id.drawer_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        // The toggle is attached to the drawer as a listener and synced so its indicator matches
        // whether the drawer starts open or closed.
        actionBarDrawerToggle=new ActionBarDrawerToggle(getActivity(),drawerLayout,R.string.nav_open,R.string.nav_close);

        actionBarDrawerToggle=new ActionBarDrawerToggle(getActivity(),drawerLayout,R.string.nav_open,R.string.nav_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        mDrawerIcon = view.findViewById(R.id.iv_drawer_icon);

        onDrawerItemSelection(view);

        mCountriesTile_cl = view.findViewById(R.id.home_grid1_cl);
        mGenresTile_cl = view.findViewById(R.id.home_grid2_cl);
        mLanguagesTile_cl = view.findViewById(R.id.home_grid4_cl);
        mCountrySubTitle_tv = view.findViewById(R.id.sub_title_grid1_tv);
        mGenreSubTitle_tv = view.findViewById(R.id.sub_title_grid2_tv);
        mNetworkSubTitle_tv = view.findViewById(R.id.sub_title_grid3_tv);
        mLanguageSubTitle_tv = view.findViewById(R.id.sub_title_grid4_tv);

        mSeeMoreRecommended_tv = view.findViewById(R.id.see_more);
        mPopularStation_rv = view.findViewById(R.id.popular_stations_rv);
        // Nested scrolling is turned off so this list scrolls with its parent instead of on its
        // own.
        mPopularStation_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPopularStation_rv.setNestedScrollingEnabled(false);
        mPopularStationsList = new ArrayList<>();
        mStationAdapter = new HomePopularStationsAdapter(getActivity(), mPopularStationsList, this);
        mPopularStation_rv.setAdapter(mStationAdapter);

        mTrendingHeading_tv = view.findViewById(R.id.recommended_section_tv);
        mRecommendedStations_rv = view.findViewById(R.id.recommended_stations_rv);
        // A horizontal grid with span count 2 lays trending stations out in two rows that scroll
        // sideways.
        mRecommendedStations_rv.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        mTrendingAdapter = new HomeTrendingStationsAdapter(getActivity(), this);
        mRecommendedStations_rv.setAdapter(mTrendingAdapter);

        mSeeMoreRecommended_tv.setOnClickListener(this);

        mCountriesTile_cl.setOnClickListener(this);
        mGenresTile_cl.setOnClickListener(this);
        mLanguagesTile_cl.setOnClickListener(this);

        mDrawerIcon.setOnClickListener(this);
        // The Networks tile is not kept in a field; its click still reaches onClick through its id
        // home_grid3_cl.
        view.findViewById(R.id.home_grid3_cl).setOnClickListener(this);

        crown_icon.setOnClickListener(this);
        show_ad.setOnClickListener(this);

        return view;
    }


    /**
     * Runs on every return to the screen, so after a purchase the crown icon replaces the ad icon
     * and the drawer header is rebuilt without recreating the view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            crown_icon.setVisibility(View.VISIBLE);
            show_ad.setVisibility(View.GONE);
        }
        else {
            crown_icon.setVisibility(View.GONE);
            show_ad.setVisibility(View.VISIBLE);
        }
        onDrawerItemSelection(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading only starts when the fragment is attached, because getHomeData and its callbacks
        // need getActivity().
        if (isAdded()) {
            getHomeData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the settings screen opened by the network error dialog
        if (requestCode == 10) {
            getHomeData();
        }
    }

    /**
     * Any menu item toggles the drawer: open becomes closed and closed becomes open, then the
     * default handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if(drawerLayout.isOpen()){
            drawerLayout.close();
        }
        else {
            drawerLayout.open();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the drawer's first header view and its two premium entries; subscribers see the
     * upgrade entry and others see the get-premium entry, and both open SubscribeActivity and
     * close the drawer. Calling it again replaces the listeners instead of adding more.
     */
    private void onDrawerItemSelection(View view) {

        NavigationView navigationView=view.findViewById(R.id.navigation_view);

        View headerView=navigationView.getHeaderView(0);

        TextView upgradePlan=headerView.findViewById(R.id.upgrade_plan);
        LinearLayout getPremium=headerView.findViewById(R.id.get_premium);

        if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
            upgradePlan.setVisibility(View.VISIBLE);
            getPremium.setVisibility(View.GONE);
        } else {
            upgradePlan.setVisibility(View.GONE);
            getPremium.setVisibility(View.VISIBLE);
        }


        upgradePlan.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SubscribeActivity.class));
            drawerLayout.close();
        });
        getPremium.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SubscribeActivity.class));
            drawerLayout.close();
        });

        // Each menu choice first closes the drawer, then opens an external page, the suggestion
        // screen or the share sheet; unknown ids do nothing, and returning true marks the item as
        // handled in every case.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId=item.getItemId();
                drawerLayout.close();
                switch (itemId){

                    case R.id.drawer_menu_subscribe_youtube:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
                        break;

                    case R.id.drawer_menu_suggest_station:
                        startActivity(new Intent(getActivity(), SuggestRadioActivity.class));
                        break;

                    case R.id.drawer_menu_share:
                        shareContent();
                        break;

                    case R.id.drawer_menu_like_facebook:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage")));
                        break;

                    case R.id.drawer_menu_instagram:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")));
                        break;

                }

                return true;
            }
        });

    }

    /**
     * The shared text is the message string followed directly by the URL string, with no separator
     * added here. Any exception is swallowed, for example the IllegalStateException getString
     * throws when the fragment is not attached.
     */
    private void shareContent() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareText = getString(R.string.share_app_message);
            shareText = shareText + getString(R.string.share_app_url);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_one)));
        } catch (Exception e) {
        }
    }

    /**
     * Each of the four tiles follows the same three-way rule. With country code RU, subscribers go
     * straight to the screen and others see a UnityAdsHelper ad and go on when it closes.
     * Otherwise, if no interstitial is loaded, one is requested and the screen opens at once; if
     * one is loaded, it is shown and on close the next one is requested before the screen opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_grid1_cl: //  Countries section
                // The comparison ignores case, so "ru" and "RU" take the same branch.
                if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {

                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        startActivity(new Intent(getActivity(), CountriesActivity.class));
                    } else {
                        UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                startActivity(new Intent(getActivity(), CountriesActivity.class));
                            }
                        });

                    }

                } else if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                    // The load request comes before navigation so an ad can be ready for the next
                    // tile tap.
                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                    startActivity(new Intent(getActivity(), CountriesActivity.class));
                } else {
                    InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            // Requesting the next ad inside the close callback keeps one ad in
                            // preparation after each ad has been used.
                            InterstitialAdHelper.getInstance().loadInterstitialAd();
                            startActivity(new Intent(getActivity(), CountriesActivity.class));
                        }
                    });

                }

                break;
            case R.id.home_grid2_cl:  // Genres section
                if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {

                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        startActivity(new Intent(getActivity(), GenresActivity.class));
                    } else {
                        UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                startActivity(new Intent(getActivity(), GenresActivity.class));
                            }
                        });

                    }

                } else if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                    startActivity(new Intent(getActivity(), GenresActivity.class));

                } else {
                    InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            InterstitialAdHelper.getInstance().loadInterstitialAd();
                            startActivity(new Intent(getActivity(), GenresActivity.class));
                        }
                    });
                }

                break;
            case R.id.home_grid3_cl:  // Networks section
                if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {

                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        startActivity(new Intent(getActivity(), NetworksActivity.class));
                    } else {
                        UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                startActivity(new Intent(getActivity(), NetworksActivity.class));
                            }
                        });

                    }

                } else if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                    startActivity(new Intent(getActivity(), NetworksActivity.class));
                } else {
                    InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            InterstitialAdHelper.getInstance().loadInterstitialAd();
                            startActivity(new Intent(getActivity(), NetworksActivity.class));
                        }
                    });
                }

                break;
            case R.id.home_grid4_cl: //  Languages section
                if (CommonHelper.getCountryCode(getActivity()).equalsIgnoreCase("RU")) {

                    if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                        startActivity(new Intent(getActivity(), LanguagesActivity.class));
                    } else {
                        UnityAdsHelper.getInstance().showAd(getActivity(), new UnityAdsHelper.OnInterstitialAdCloseListener() {
                            @Override
                            public void onInterstitialAdClose() {
                                startActivity(new Intent(getActivity(), LanguagesActivity.class));
                            }
                        });

                    }

                } else if (!InterstitialAdHelper.getInstance().isAdLoaded()) {
                    InterstitialAdHelper.getInstance().loadInterstitialAd();
                    startActivity(new Intent(getActivity(), LanguagesActivity.class));
                } else {
                    InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                        @Override
                        public void onInterstitialAdClose() {
                            InterstitialAdHelper.getInstance().loadInterstitialAd();
                            startActivity(new Intent(getActivity(), LanguagesActivity.class));
                        }
                    });
                }

                break;

            case R.id.iv_drawer_icon:
                drawerLayout.open();
                break;

            case R.id.see_more:
                // Opened with request code 211; onActivityResult only reacts to code 10, so
                // returning from this screen does not reload the home data.
                startActivityForResult(new Intent(getActivity(), PopularStationsActivity.class), 211);
                break;
            // Both the crown and the ad icon lead to the subscription screen; onStart shows only
            // one of the two at a time.
            case R.id.crown_icon:
            case R.id.show_ad:
                startActivity(new Intent(getActivity(), SubscribeActivity.class));
        }

    }

    @Override
    public void onRefresh() {
        getHomeData();
    }

    /**
     * Needs a live activity and a network connection. The tapped station becomes the default
     * station and the whole list with the tapped position becomes the current playlist, both set
     * before PlayerActivity starts with playStation set to true; without a connection the error
     * dialog opens instead.
     */
    @Override
    public void onPopularListItemClick(List<Object> lists, int itemPosition, Datum stations) {
        if (getActivity() != null) {
            if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                LocalDataHelper.getInstance().setDefaultStation(stations);
                LocalDataHelper.getInstance().setCurrentPlaylist(lists, itemPosition);
                startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("playStation", true));
            } else {
                networkErrorDialog();
            }
        }

    }

    /**
     * Only the station is passed on; the position is not used to build the options dialog.
     */
    @Override
    public void onItemOptionsClick(int itemPosition, Datum stations) {
        showOptions(stations);
    }

    /**
     * Behaves exactly like a popular-list tap, but the playlist handed over is the trending list.
     */
    @Override
    public void onTrendingListItemClick(List<Object> lists, int itemPosition, Datum stations) {

        if (getActivity() != null) {
            if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                LocalDataHelper.getInstance().setDefaultStation(stations);
                LocalDataHelper.getInstance().setCurrentPlaylist(lists, itemPosition);
                startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("playStation", true));
            } else {
                networkErrorDialog();
            }
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType eventData) {
        switch (eventData.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE: {
                // A favourite update redraws the popular rows only when the adapter has items. The
                // view may not exist yet because registration happens in onAttach.
                if (mStationAdapter != null && mStationAdapter.getItemCount() > 0) {
                    mStationAdapter.notifyDataSetChanged();
                }
                break;
            }
            case EventBusMessageType.EVENT_TYPE_ADVANCE_SEARCH: {
                // An advance search is answered by posting a home advance search on the same bus.
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_HOME_ADVANCE_SEARCH));
                break;
            }
        }
    }

    /*
     *=============================================================
     * Server communication functions
     *=============================================================
     * */
    private void getHomeData() {
        // A detached fragment returns here without loading and without touching the refresh
        // indicator.
        if (getActivity() == null) {
            return;
        }

        // The connectivity check happens before the request, so offline the spinner is cleared and
        // the error dialog is shown without calling the server.
        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {

            Single<HomeDataResponse> homeDataResponse = ServerAPI.getInstance().getHomeDataList();
            homeDataResponse.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<HomeDataResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // onSubscribe runs on the subscribing thread before the request completes, so
                    // the spinner starts as soon as the fetch begins.
                    setRefreshing(true);
                }

                @Override
                public void onSuccess(HomeDataResponse response) {
                    // The spinner is stopped before the lifecycle checks, so it still stops when
                    // the activity is gone or finishing and the result is thrown away.
                    setRefreshing(false);
                    if (getActivity() == null) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }

                    // Trending data is requested whenever the reply has success 1 and a non-null
                    // data list, even if that list is empty; a failed reply loads neither section.
                    // The spinner goes off here and back on in the trending onSubscribe, and both
                    // posts keep their order, so it stays visible until trending finishes.
                    if (response.getSuccess() == 1 && response.getData() != null) {
                        getHomeTrendingData();

                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                // Sections are matched by heading, ignoring case, and an unknown
                                // heading is skipped. A Country section with a total count of 120
                                // sets the subtitle to "120+ " followed by the countries string.
                                if (response.getData().get(i).getHeading().equalsIgnoreCase("Country")) {
                                    String countriesStr = response.getData().get(i).getTotalCount() + "+ " + getActivity().getString(R.string.home_countries_text);
                                    mCountrySubTitle_tv.setText(countriesStr);
                                } else if (response.getData().get(i).getHeading().equalsIgnoreCase("Genre")) {
                                    String genresStr = response.getData().get(i).getTotalCount() + "+ " + getActivity().getString(R.string.home_genres_text);
                                    mGenreSubTitle_tv.setText(genresStr);
                                } else if (response.getData().get(i).getHeading().equalsIgnoreCase("Network")) {
                                    String networksStr = response.getData().get(i).getTotalCount() + "+ " + getActivity().getString(R.string.home_networks_text);
                                    mNetworkSubTitle_tv.setText(networksStr);
                                } else if (response.getData().get(i).getHeading().equalsIgnoreCase("language")) {
                                    String languageStr = response.getData().get(i).getTotalCount() + "+ " + getActivity().getString(R.string.home_languages_text);
                                    mLanguageSubTitle_tv.setText(languageStr);
                                } else if (response.getData().get(i).getHeading().equalsIgnoreCase("Popular")) {
                                    // The popular list is replaced only when the section has
                                    // items; an empty or missing list leaves the rows from the
                                    // last load on screen.
                                    if (mStationAdapter != null && response.getData().get(i).getList() != null && response.getData().get(i).getList().size() > 0) {
                                        mPopularStationsList = new ArrayList<>();
                                        mPopularStationsList.addAll(response.getData().get(i).getList());
                                        mStationAdapter.addList(mPopularStationsList);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request only logs and stops the spinner; the tiles and lists keep
                    // what they showed before, and trending is not requested.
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
     * Repeats the lifecycle and network checks because it is called from an asynchronous callback
     * that may run after the activity has started finishing.
     */
    private void getHomeTrendingData() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {

            Single<HomeTrendingDataResponse> trendingDataResponse = ServerAPI.getInstance().getHomeTrendingDataList();
            trendingDataResponse.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<HomeTrendingDataResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    setRefreshing(true);
                }

                @Override
                public void onSuccess(HomeTrendingDataResponse trendingDataResponse) {
                    setRefreshing(false);
                    // The heading appears only when there is at least one trending station to add;
                    // an empty list leaves the heading as it was.
                    if (trendingDataResponse.getSuccess() == 1 && trendingDataResponse.getData() != null && trendingDataResponse.getData().getList() != null) {
                        if (mTrendingAdapter != null && trendingDataResponse.getData().getList() != null && trendingDataResponse.getData().getList().size() > 0) {
                            mTrendingAdapter.addList(trendingDataResponse.getData().getList());
                            mTrendingHeading_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    setRefreshing(false);
                    // On failure the heading is hidden; the trending adapter's contents are not
                    // changed here.
                    mTrendingHeading_tv.setVisibility(View.GONE);
                }
            });

        } else {
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    /**
     * The change is posted with a 30 ms delay on a Handler bound to the calling thread's looper;
     * here that is the main thread. Calls keep their order, so a false followed by a true leaves
     * the spinner on. The null check covers calls made before onCreateView has assigned the
     * layout.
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

    /**
     * Shown through the child fragment manager with the tag "Dialog". commitAllowingStateLoss lets
     * the dialog be added even after the fragment's state has been saved, when a plain commit
     * would throw an IllegalStateException.
     */
    private void networkErrorDialog() {
        mNetworkErrorDialog = new NetworkErrorDialog();
        mNetworkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean openSettingScreen) {
                // The settings screen is opened with request code 10 so that onActivityResult
                // reloads the home data once the user comes back; the other button only closes the
                // dialog.
                if (openSettingScreen) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 10);
                } else {
                    fragment.dismissAllowingStateLoss();
                }

            }
        });
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(mNetworkErrorDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The station travels to the dialog as a Serializable argument under "stationData", so Datum
     * must stay serializable. Whichever option is clicked, this listener only dismisses the
     * dialog.
     */
    private void showOptions(Datum station) {
        StationOptionDialog optionsPopDialog = new StationOptionDialog();
        optionsPopDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment fragment, int itemClicked) {
                fragment.dismissAllowingStateLoss();
            }
        });
        Bundle args = new Bundle();
        args.putSerializable("stationData", station);  //  station serialize
        optionsPopDialog.setArguments(args);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(optionsPopDialog, "Dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
