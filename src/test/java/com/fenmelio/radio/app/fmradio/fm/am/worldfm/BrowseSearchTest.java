/*
 * Robolectric tests that walk the browse and search screens against the server's data: the drawer;
 * the Countries, Genres, Languages and Networks tiles with their station lists; popular stations;
 * the Near Me tab; and the search tab. A click that would start an activity only records an
 * intent. started() drains these recorded intents from the shadow application until the wanted one
 * appears, and build() then creates that screen from the intent. bound() reads lists by binding
 * every adapter position into a fresh view holder, and rows() and names() build on it, so checks
 * see every item and not only the laid-out ones. Paging is driven by real scrolls and touch
 * events. home() keeps its controller in homeController so a later intent can be delivered to that
 * same HomeActivity.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.row;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.shown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountriesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountryStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.GenreStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.GenresActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.LanguageStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.LanguagesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NetworkStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NetworksActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PopularStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SuggestRadioActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.HomeFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.NearMeStationsFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.SearchFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browse and search (drawer, countries, genres, languages, networks, popular, near me, search) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest {

    /**
     * Action of the intent through which Android shows a permission prompt. Robolectric records it
     * as a started activity, so answerPermissions finds the prompt with
     * started(REQUEST_PERMISSIONS).
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Extra holding the requested permission names; it is read from the prompt and sent back in
     * the result.
     */
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Extra holding one grant result per requested name, in the same order as the names.
     */
    private static final String REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The United States' first page in server order. Tests index it too: the station right after
     * the ad slot is US_PAGE_1.get(ad), because the slot shifts every later row down by one.
     */
    private static final List<String> US_PAGE_1 = Arrays.asList("Harbor Beat FM", "Empire Jazz Lounge", "Subway Sound 97",
            "Golden Gate Talk 840", "Lone Prairie Country", "Bayou Rock 101", "Lakefront Sports Radio", "Hudson Morning News",
            "Sunset Oldies 1290", "Ventana Latina");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each home() call; advancedSearchFromStationsSearchesOnHome sends the next
     * HomeActivity intent through it to the home already built.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    /** J04: the drawer's items open the suggest form, the share sheet and the social pages. */
    @Test
    public void drawerOpensSuggestShareAndSocialPages() {
        HomeActivity home = home();
        drawerItem(home, R.id.drawer_menu_suggest_station);
        // started() waits for the SuggestRadioActivity intent and drops any other intents recorded
        // before it.
        started(SuggestRadioActivity.class);

        drawerItem(home, R.id.drawer_menu_share);
        // Sharing goes through a chooser; the SEND intent it wraps is read from EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the message string directly followed by the URL string, with no
        // separator added.
        assertEquals(app.getString(R.string.share_app_message) + app.getString(R.string.share_app_url), send.getStringExtra(Intent.EXTRA_TEXT));

        // Each social item must start a VIEW intent whose data is an https URL.
        for (int item : new int[]{R.id.drawer_menu_subscribe_youtube, R.id.drawer_menu_like_facebook, R.id.drawer_menu_instagram}) {
            drawerItem(home, item);
            assertTrue(started(Intent.ACTION_VIEW).getData().toString().startsWith("https://"));
        }
    }

    /** J05: the Countries tile lists the server's countries with counts; the box filters by name; a tap opens its stations. */
    @Test
    public void countriesListFilterAndOpenCountry() {
        CountriesActivity countries = fromHomeTile(R.id.home_grid1_cl, CountriesActivity.class);
        RecyclerView grid = countries.findViewById(R.id.country_rv);
        Host.until(() -> grid.getAdapter().getItemCount() > 0);
        // Each row's text is the name followed by its station count; for example, "United States
        // (12)" matches the 10 + 2 stations its screen pages through in the next test.
        assertEquals(Arrays.asList("Australia (4)", "Brazil (4)", "Canada (3)", "France (4)", "Germany (5)", "India (6)",
                "Japan (3)", "Spain (4)", "United Kingdom (5)", "United States (12)"), rows(grid));

        // The upper-case "KING" still leaves "United Kingdom", so the filter ignores case and
        // matches part of the name.
        type(countries, "KING");
        Host.until(() -> rows(grid).equals(Arrays.asList("United Kingdom (5)")));
        // The intent carries the code GB and the full name, which is how CountryStationsActivity
        // is opened.
        Intent open = tapRow(grid, 0, CountryStationsActivity.class);
        assertEquals("GB", open.getStringExtra("countryCode"));
        assertEquals("United Kingdom", open.getStringExtra("countryName"));
    }

    /** J06: a country's first page, the next page on scrolling to the end, and a state chip narrowing the list. */
    @Test
    public void countryStationsPageOnScrollAndNarrowByState() {
        CountryStationsActivity screen = usStations();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        RecyclerView chips = screen.findViewById(R.id.horizontal_recycler);
        Host.until(() -> names(list).size() > 0);
        assertEquals(US_PAGE_1, names(list));
        // The state chips start with "ALL" followed by the states in alphabetical order.
        assertEquals(Arrays.asList("ALL", "California", "Illinois", "New York", "Texas"), rows(chips));
        RecyclerView.ViewHolder first = row(list, 0);
        // text() joins the row's visible texts with spaces: name, genres, then country.
        assertEquals("Harbor Beat FM Pop, Dance United States", text(first.itemView));
        ImageView logo = first.itemView.findViewById(R.id.station_icon_iv);
        // The logo is set some time after binding, so the test waits for a drawable.
        Host.until(() -> logo.getDrawable() != null);

        scrollToEnd(list);
        // The second page adds the last 2 of the 12 US stations: 10 + 2 = 12.
        Host.until(() -> names(list).size() == 12);
        assertEquals(Arrays.asList("Windy Shore Classics", "Pacific Drift Radio"), names(list).subList(10, 12));

        // Index 4 is the "Texas" chip; the list then shrinks to that state's three stations.
        row(chips, 4).itemView.findViewById(R.id.state_txt).performClick();
        Host.until(() -> names(list).equals(Arrays.asList("Lone Prairie Country", "Bayou Rock 101", "Ventana Latina")));
        // Narrowing by state leaves the chip row unchanged.
        assertEquals("ALL, California, Illinois, New York, Texas", String.join(", ", rows(chips)));
    }

    /** J06/J14: a tap hands the shown list, without the ad slot, and the station on, then opens the player. */
    @Test
    public void stationTapHandsPlaylistWithoutAdSlotToPlayer() {
        CountryStationsActivity screen = usStations();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        // 11 adapter items: the 10 stations of page one plus the ad row.
        Host.until(() -> list.getAdapter().getItemCount() == 11);
        int ad = RadioApplication.getInstance().getNativeAdListPosition();
        assertEquals("[ad]", rows(list).get(ad));

        // ad + 1 is the first station after the slot; in US_PAGE_1 it has index ad, and the
        // asserts rely on that shift.
        Intent player = tapRow(list, ad + 1, PlayerActivity.class);
        assertTrue(player.getBooleanExtra("playStation", false));
        Datum station = LocalDataHelper.getInstance().getDefaultStation();
        assertEquals(US_PAGE_1.get(ad), station.getName());
        List<Object> playlist = LocalDataHelper.getInstance().getCurrentPlaylist();
        // The playlist handed to the player holds the 10 stations without the ad slot, and the
        // current position points at the tapped station.
        assertEquals(10, playlist.size());
        assertEquals(station, playlist.get(LocalDataHelper.getInstance().getCurrentPosition()));
    }

    /** J06: the search box narrows the loaded stations by name or genre, shows the empty view, and stops paging. */
    @Test
    public void stationSearchBoxFiltersLoadedStationsAndStopsPaging() {
        CountryStationsActivity screen = usStations();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> names(list).size() == 10);

        // Neither matching name contains "blues", so the box also matches by genre.
        type(screen, "blues");
        Host.until(() -> names(list).equals(Arrays.asList("Empire Jazz Lounge", "Bayou Rock 101")));
        type(screen, "qq");
        // A term that matches nothing shows the empty view and hides the list.
        Host.until(() -> screen.findViewById(R.id.empty_search_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // "a" leaves 8 of the 10 loaded stations; after scrolling to the end and 25 steps there
        // are still 8, so no next page is requested while the box filters.
        type(screen, "a");
        Host.until(() -> list.getVisibility() == View.VISIBLE && names(list).size() == 8);
        scrollToEnd(list);
        for (int i = 0; i < 25; i++) Host.step();
        assertEquals(8, names(list).size());
    }

    /** Offline, the station screen asks for no page and offers the network dialog. */
    @Test
    public void offlineStationScreenShowsNetworkDialog() {
        // With no active network info, the app sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CountryStationsActivity screen = build(CountryStationsActivity.class, new Intent().putExtra("countryCode", "US"));
        Host.until(() -> screen.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        // The list stays empty behind the network dialog.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recommended_stations_rv)).getAdapter().getItemCount());
    }

    /** J07: the Genres tile, the filter, then the genre's stations paged by scrolling. */
    @Test
    public void genresThenGenreStationsPaged() {
        GenresActivity genres = fromHomeTile(R.id.home_grid2_cl, GenresActivity.class);
        RecyclerView grid = genres.findViewById(R.id.country_rv);
        // 19 genres; they are listed alphabetically, so "Ambient (1)" comes first.
        Host.until(() -> grid.getAdapter().getItemCount() == 19);
        assertEquals("Ambient (1)", rows(grid).get(0));
        type(genres, "pop");
        Host.until(() -> rows(grid).equals(Arrays.asList("Pop (14)")));

        // The intent from the tap is used to build the genre screen, so its extras are the ones
        // the grid sends.
        GenreStationsActivity stations = build(GenreStationsActivity.class, tapRow(grid, 0, GenreStationsActivity.class));
        assertEquals("Pop", Host.text(stations, R.id.heading_tv));
        RecyclerView list = stations.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> names(list).size() == 10);
        assertEquals(Arrays.asList("Harbor Beat FM", "Subway Sound 97", "Sunset Oldies 1290"), names(list).subList(0, 3));
        scrollToEnd(list);
        // Pop has 14 stations: a page of 10, then 4 more after the scroll.
        Host.until(() -> names(list).size() == 14);
    }

    /** J08: the Languages tile, then a language's stations (by its ISO code) paged by scrolling. */
    @Test
    public void languagesThenLanguageStationsPaged() {
        LanguagesActivity languages = fromHomeTile(R.id.home_grid4_cl, LanguagesActivity.class);
        RecyclerView grid = languages.findViewById(R.id.country_rv);
        Host.until(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Catalan (2)", "English (23)"), rows(grid).subList(0, 2));

        Intent open = tapRow(grid, 1, LanguageStationsActivity.class);
        // The language is passed by its three-letter ISO code, not by its name.
        assertEquals("eng", open.getStringExtra("languageCode"));
        LanguageStationsActivity stations = build(LanguageStationsActivity.class, open);
        RecyclerView list = stations.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> names(list).size() == 10);
        assertEquals(US_PAGE_1.subList(0, 3), names(list).subList(0, 3));
        scrollToEnd(list);
        // English has 23 stations, so one scroll brings the list to 20: two pages of 10.
        Host.until(() -> names(list).size() == 20);
    }

    /** J09: the Networks tile, then the network's stations; its single page asks for no more on scrolling. */
    @Test
    public void networksThenNetworkStationsSinglePage() {
        NetworksActivity networks = fromHomeTile(R.id.home_grid3_cl, NetworksActivity.class);
        RecyclerView grid = networks.findViewById(R.id.country_rv);
        Host.until(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Bluewave Network (5)", "Coral Coast Media (4)", "Lantern Radio Group (6)",
                "Meridian Audio (7)", "Northstar Broadcasting (3)", "Saffron Waves (4)"), rows(grid));

        Intent open = tapRow(grid, 3, NetworkStationsActivity.class);
        // groupId comes from the tapped row's data; it is not the row index, which is 3 here.
        assertEquals("4", open.getStringExtra("groupId"));
        NetworkStationsActivity stations = build(NetworkStationsActivity.class, open);
        RecyclerView list = stations.findViewById(R.id.recommended_stations_rv);
        // Meridian Audio lists 7 stations, its full count, on a single page.
        Host.until(() -> names(list).size() == 7);
        assertEquals(Arrays.asList("Empire Jazz Lounge", "Lakefront Sports Radio", "Neon Crossing FM", "Quai Lumiere Radio",
                "Lakeshore News 680", "Elbufer Klassik", "Vent du Sud Infos"), names(list));
        scrollToEnd(list);
        for (int i = 0; i < 25; i++) Host.step();
        // After scrolling to the end and 25 steps the list still holds 7, so no further page was
        // requested.
        assertEquals(7, names(list).size());
    }

    /** J10: "See more" opens the popular list (the user's country first); a tap plays from it. */
    @Test
    public void popularStationsListAndTap() {
        HomeActivity home = home();
        home.findViewById(R.id.see_more).performClick();
        PopularStationsActivity popular = build(PopularStationsActivity.class, started(PopularStationsActivity.class));
        RecyclerView list = popular.findViewById(R.id.recommended_stations_rv);
        // 20 stations: the US first page, then stations from other countries, starting with "Windy
        // Shore Classics".
        Host.until(() -> names(list).size() == 20);
        assertEquals(US_PAGE_1, names(list).subList(0, 10));
        assertEquals("Windy Shore Classics", names(list).get(10));

        // The test waits for the media controller to connect before tapping, so the tap reaches
        // the player path.
        Host.until(popular::isMediaControllerConnected);
        tapRow(list, 2, PlayerActivity.class);
        assertEquals("Subway Sound 97", LocalDataHelper.getInstance().getDefaultStation().getName());
        // The playlist is the whole popular list of 20, not one page of it.
        assertEquals(20, LocalDataHelper.getInstance().getCurrentPlaylist().size());
    }

    /** J11: the Near Me tab asks for location, then lists the stations nearest the device's last location, on later starts too. */
    @Test
    public void nearMeListsStationsNearestTheDeviceLocation() {
        // The last location is set before home is built, so it is already there when Near Me reads
        // it after the grant.
        lastLocationInTokyo(LocationManager.GPS_PROVIDER);

        HomeActivity home = home();
        RecyclerView list = openTab(home, R.id.bottom_menu_near_me, NearMeStationsFragment.class).findViewById(R.id.stations_rv);
        // answerPermissions grants every name the prompt asked for; the list must include fine
        // location.
        assertTrue(answerPermissions(home, PackageManager.PERMISSION_GRANTED).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The list is sorted nearest-first from central Tokyo, so "Kanda Classical" leads.
        Host.until(() -> names(list).size() > 3 && names(list).get(0).equals("Kanda Classical"));
        assertEquals(Arrays.asList("Kanda Classical", "Neon Crossing FM", "Canal Street Beat"), names(list).subList(0, 3));

        // A second home is built with location already granted: it lists the same nearest station
        // and starts no permission prompt, which the peek below checks.
        HomeActivity later = home();
        RecyclerView again = openTab(later, R.id.bottom_menu_near_me, NearMeStationsFragment.class).findViewById(R.id.stations_rv);
        Host.until(() -> names(again).size() > 0 && names(again).get(0).equals("Kanda Classical"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** J06 to J12: "advanced search" takes the box's text to Home's search tab, which shows the server's results. */
    @Test
    public void advancedSearchFromStationsSearchesOnHome() {
        // home() runs first so homeController refers to this home when the new intent arrives.
        HomeActivity home = home();
        CountryStationsActivity screen = usStations();
        // The trailing space is trimmed: the search box on home shows "samba".
        type(screen, "samba ");
        screen.findViewById(R.id.advance_search_chip).performClick();
        // newIntent hands the started HomeActivity intent to the existing home instead of building
        // another one.
        homeController.newIntent(started(HomeActivity.class));
        // Page 2 of the pager is the search tab.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        View search = shown(home, SearchFragment.class).getView();
        RecyclerView list = search.findViewById(R.id.search_rv);
        Host.until(() -> names(list).size() > 0);
        assertEquals("samba", ((EditText) search.findViewById(R.id.search_edt)).getText().toString());
        assertEquals(Arrays.asList("Orla Samba Rio", "Avenida Central FM"), names(list));
    }

    /** J11: denied, the tab lists stations around 0,0 and does not ask again when shown again. */
    @Test
    public void nearMeDeniedListsAroundZeroAndAsksOnce() {
        HomeActivity home = home();
        RecyclerView list = openTab(home, R.id.bottom_menu_near_me, NearMeStationsFragment.class).findViewById(R.id.stations_rv);
        // Denied, the tab still lists stations, measured from latitude 0, longitude 0; "Retiro
        // Clasica" is the nearest.
        assertTrue(answerPermissions(home, PackageManager.PERMISSION_DENIED).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        Host.until(() -> names(list).size() > 0);
        assertEquals("Retiro Clasica", names(list).get(0));

        // Leaving the tab and coming back must not start a second prompt.
        openTab(home, R.id.bottom_menu_home, HomeFragment.class);
        openTab(home, R.id.bottom_menu_near_me, NearMeStationsFragment.class);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** J12: trending chips, a typed search's results, and the term kept under Recent (a recent chip searches again). */
    @Test
    public void searchShowsTrendingResultsAndRecent() {
        HomeActivity home = home();
        View search = openTab(home, R.id.bottom_menu_search, SearchFragment.class);
        ViewGroup chips = search.findViewById(R.id.trending_search_cp);
        Host.until(() -> chips.getChildCount() > 0);
        List<String> trending = new ArrayList<>();
        // The expected chips are built from the same server call, made blocking with blockingGet.
        for (TrendingSearchData term : ServerAPI.getInstance().getTrendingSearchesList().blockingGet().getData()) {
            StringBuilder chip = new StringBuilder();
            // Each word gets an upper-case first letter and a following space, so "jazz" becomes
            // "Jazz " and every chip text ends in a space.
            for (String word : term.getSearchTerm().split(" ")) chip.append(word.substring(0, 1).toUpperCase()).append(word.substring(1)).append(' ');
            trending.add(chip.toString());
        }
        assertEquals(trending, texts(chips));

        EditText box = search.findViewById(R.id.search_edt);
        box.setText("jazz");
        // onEditorAction with IME_ACTION_SEARCH runs the search the way the keyboard's search key
        // does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.search_rv);
        Host.until(() -> names(list).size() > 0);
        assertEquals(Arrays.asList("Empire Jazz Lounge", "Boulevard Jazz Club", "Hafenkante Jazz", "Laneway Jazz"), names(list));

        // Under Recent the typed term shows as a chip in the same capitalised form.
        search.findViewById(R.id.recent_search_tv).performClick();
        assertEquals(Arrays.asList("Jazz "), texts(chips));
        // The box is cleared so that the recent chip, and not leftover text, runs the search that
        // returns the 4 jazz stations again.
        box.setText("");
        chips.getChildAt(0).performClick();
        Host.until(() -> names(list).size() == 4);

        box.setText("");
        search.findViewById(R.id.trending_search_tv).performClick();
        assertEquals(trending, texts(chips));
        chips.getChildAt(0).performClick();
        // A trending chip puts its own text, trailing space included, into the box and searches
        // it.
        assertEquals(trending.get(0), box.getText().toString());
        Host.until(() -> names(list).size() > 0);
    }

    /** J12: a blank term is ignored; a term the server finds nothing for shows the "no result" panel and is not kept. */
    @Test
    public void searchMatchingNothingShowsNoResultPanel() {
        HomeActivity home = home();
        View search = openTab(home, R.id.bottom_menu_search, SearchFragment.class);
        EditText box = search.findViewById(R.id.search_edt);
        // A term of spaces alone is ignored: the trending panel stays visible.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.trending_search_cl).getVisibility());

        box.setText("qqxyz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with no matches shows the no-result panel and hides the result list.
        Host.until(() -> search.findViewById(R.id.empty_data_cl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.id_swipe_refresh).getVisibility());
        search.findViewById(R.id.recent_search_tv).performClick();
        // The empty-recent text means the unmatched term was not saved.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_recent_tv).getVisibility());
    }

    /** A next page that could not load offline is asked for again on the next scroll to the end. */
    @Test
    public void nextPageFailedOfflineLoadsOnTheNextScroll() {
        CountryStationsActivity screen = usStations();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> names(list).size() == 10);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is dropped after the first page, so the scroll to the end can only show the
        // network dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(list);
        Host.until(() -> screen.getSupportFragmentManager().findFragmentByTag("Dialog") != null);

        // Back online, the list is scrolled to the top and then to the end again, so the end of
        // the list is reached anew and the next page loads: 10 + 2 = 12.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        list.scrollToPosition(0);
        Host.step();
        scrollToEnd(list);
        Host.until(() -> names(list).size() == 12);
    }

    /** A drag at the list's end (its press and its release) asks for the next page once, not for the one after it too. */
    @Test
    public void dragAtEndAsksForOnePageAtATime() {
        LanguageStationsActivity stations = build(LanguageStationsActivity.class, new Intent()
                .putExtra("languageCode", "eng").putExtra("languageName", "English"));
        RecyclerView list = stations.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> names(list).size() == 10);
        // The test waits until the list cannot scroll further down, so the drag below starts at
        // the true end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.until(() -> !list.canScrollVertically(1));

        // One press, a 200-pixel move upward and a release at the same spot, all with one down
        // time, form a single drag past the end.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y - 200, 0));
        // The list reaches at least 20, and 25 more steps still leave exactly 20, so the press and
        // the release together requested one page, not two.
        Host.until(() -> names(list).size() >= 20);
        for (int i = 0; i < 25; i++) Host.step();
        assertEquals(20, names(list).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Home as a user finds it: the notification prompt answered (declined), the home tab loaded. */
    private HomeActivity home() {
        // The controller is kept for tests that deliver a new intent to this home later.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // Each new home prompts for notifications; answering denied clears that prompt from the
        // recorded intents before the test goes on.
        answerPermissions(home, PackageManager.PERMISSION_DENIED);
        Host.until(() -> home.findViewById(R.id.home_grid1_cl) != null);
        return home;
    }

    /**
     * Every call builds a fresh home, clicks the tile and builds the activity the tile started.
     */
    private <T extends Activity> T fromHomeTile(int tile, Class<T> type) {
        home().findViewById(tile).performClick();
        return build(type, started(type));
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume so its views and data
        // loading run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next started activity intent for {@code type} (a class or an action), skipping others. */
    private Intent started(Object type) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Host.until(() -> {
            // Recorded intents are drained in order and non-matching ones are dropped, so each
            // call consumes everything up to and including the match. An empty queue returns false
            // so Host.until tries again.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                // A Class matches by the component's class name; any other value is compared with
                // the intent's action.
                boolean match = type instanceof Class ? i.getComponent() != null && i.getComponent().getClassName().equals(((Class<?>) type).getName())
                        : type.equals(i.getAction());
                if (match) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the drawer and picks the item, as a tap on its row does. */
    private static void drawerItem(HomeActivity home, int item) {
        home.findViewById(R.id.iv_drawer_icon).performClick();
        // One step lets the drawer open before the menu item's action is run as a tap on it would
        // run it.
        Host.step();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Taps a bottom-navigation tab and returns the view of the page fragment of that type. */
    private static View openTab(FragmentActivity home, int item, Class<? extends Fragment> page) {
        home.findViewById(item).performClick();
        // Ten steps give the pager and the page fragment time to settle before the page's view is
        // read.
        for (int i = 0; i < 10; i++) Host.step();
        return shown(home, page).getView();
    }

    /** Answers the next permission prompt the activity showed, as the system's dialog does; returns what it asked. */
    private List<String> answerPermissions(Activity activity, int answer) {
        Intent request = started(REQUEST_PERMISSIONS);
        String[] names = request.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
        // Every requested name gets the same answer, in the same order as the names.
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        // A grant is recorded before the result is delivered, so the app's permission checks agree
        // with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        // The result comes back as the system prompt sends it: RESULT_OK with the names and the
        // per-name results.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results));
        return Arrays.asList(names);
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_edt)).setText(text);
    }

    private static void scrollToEnd(RecyclerView list) {
        // A smooth scroll to the last adapter position, so the list's scroll-end handling runs as
        // it does for a user's scroll.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** The laid-out row at {@code position}, once the list shows its current data. */
    private Intent tapRow(RecyclerView list, int position, Class<?> opens) {
        row(list, position).itemView.performClick();
        return started(opens);
    }

    /** The United States' stations screen, opened as the country list opens it. */
    private CountryStationsActivity usStations() {
        // Only the code and name extras are set, as the country list sends them.
        return build(CountryStationsActivity.class, new Intent()
                .putExtra("countryCode", "US").putExtra("countryName", "United States"));
    }

    /** The device's last location, as the given provider last reported it: central Tokyo. */
    private void lastLocationInTokyo(String provider) {
        Location tokyo = new Location(provider);
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.76);
        // The fix is timestamped now; it is stored for the given provider only, so each test picks
        // GPS or network to match the permission it grants.
        tokyo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, tokyo);
    }

    /** What each row of the list shows (its texts), "[ad]" for an ad slot. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A row holding native_ad_view counts as an ad slot; any other row is read through text().
        for (View row : bound(list)) out.add(row.findViewById(R.id.native_ad_view) != null ? "[ad]" : text(row));
        return out;
    }

    /** The station names a stations list shows, ad slots left out. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : bound(list)) {
            TextView name = row.findViewById(R.id.station_title_tv);
            // Rows without station_title_tv, such as the ad slot, are skipped.
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** Each row of the list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static List<View> bound(RecyclerView list) {
        // The cast lets createViewHolder and bindViewHolder take the adapter's holders directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, never attached to the list,
            // so the result reflects the adapter's data rather than which rows are scrolled into
            // view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    private static String text(View view) {
        // Joins the visible texts with single spaces, for example "Harbor Beat FM Pop, Dance
        // United States".
        return String.join(" ", texts(view));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews that are VISIBLE themselves and non-empty count, collected depth-first in
        // child order; a parent's visibility is not checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** J11: approximate location granted alone still lists the stations nearest the device. */
    @Test
    public void nearMeWithApproximateLocationOnlyListsNearestStations() {
        // The last location is stored for the network provider, the one coarse location alone can
        // read.
        lastLocationInTokyo(LocationManager.NETWORK_PROVIDER);

        HomeActivity home = home();
        RecyclerView list = openTab(home, R.id.bottom_menu_near_me, NearMeStationsFragment.class).findViewById(R.id.stations_rv);
        Intent request = started(REQUEST_PERMISSIONS);
        // Only coarse location is granted on the device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES))
                .putExtra(REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}));
        Host.until(() -> names(list).size() > 3 && names(list).get(0).equals("Kanda Classical"));
    }
}
