/*
 * Drives the app's start path in Robolectric. Each test boots the host, then launches the activity
 * that the package manager's launch intent names, or builds a screen directly, and builds whatever
 * the app started next from the intent Host.nextStartedActivity returns. Expected values are not
 * written into the tests: they come from ServerAPI asking the same backend with blockingGet, and
 * they are then compared with the screens and with PreferenceHelper. Offline cases clear the
 * active network through the ConnectivityManager shadow. The last test replaces the backend on its
 * port with a server that fails every request, and restores it afterwards.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PickGenreActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.PickGenreValidationDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Start (splash chain), genre picker and the home tab, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * Used to read the launch intent and, in the offline tests, to reach the ConnectivityManager
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state Host.boot leaves.
        Host.boot();
    }

    /**
     * Builds the launcher activity with setup, which runs it through create, start and resume,
     * then returns the intent it started next. The launch intent is not null-checked, so the
     * manifest must declare a launcher activity. asSubclass throws ClassCastException if the named
     * class is not an Activity.
     */
    private Intent launchAndFollow() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        return Host.nextStartedActivity();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not the adapter's whole list,
     * in on-screen order. Rows that are not laid out give no title.
     */
    private static List<String> genreTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(Host.text(list.getChildAt(i), R.id.item_tv));
        }
        return titles;
    }

    /** Taps a row, then lets the list lay out again as it would between two taps. */
    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // The step comes between taps, so a second tap on the same row reaches the row as it is
        // laid out after the first tap.
        Host.step();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Both dialogs the tests wait for are found under the tag "Dialog". This returns null
        // while none is shown, and throws ClassCastException if the fragment holding that tag is
        // not a DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private PickGenreActivity pickerWithGenres() throws Exception {
        // The picker is built from the intent the start chain produced, not from a bare intent, so
        // it gets whatever extras the chain passed.
        PickGenreActivity picker = Robolectric.buildActivity(PickGenreActivity.class, launchAndFollow()).setup().get();
        RecyclerView genres = picker.findViewById(R.id.pick_genre_rv);
        // More than three rows must be laid out, because callers tap rows 0 to 2 and read their
        // titles.
        Host.until(() -> genres.getChildCount() > 3);
        return picker;
    }

    @Test
    public void firstStartRunsSplashChainIntoPickerWithServerGenres() throws Exception {
        PickGenreActivity picker = pickerWithGenres();

        // Both ids must be non-empty once the chain reaches the picker. The failing-backend test
        // below expects the anonymous id to stay empty instead.
        assertTrue(PreferenceHelper.getInstance().getPrefFcmId().length() > 0);
        assertTrue(PreferenceHelper.getInstance().getPrefAnonymousId().length() > 0);
        // The locally stored default station must be the first station of the server's default
        // list.
        assertEquals(ServerAPI.getInstance().getDefaultStationData().blockingGet().getData().getList().get(0).getStId(),
                LocalDataHelper.getInstance().getDefaultStation().getStId());
        String firstGenre = ServerAPI.getInstance().getGenreSelectionList().blockingGet().getData().get(0).getGenreName();
        // Case is ignored on both sides, so only the letters must match. get(0) is safe because
        // pickerWithGenres already waited for rows.
        assertEquals(firstGenre.toLowerCase(), genreTitles(picker.findViewById(R.id.pick_genre_rv)).get(0).toLowerCase());
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        // Marking the pick as done before launch sends the chain to HomeActivity instead of the
        // picker, the opposite branch of the first test.
        PreferenceHelper.getInstance().setKeyPrefIsGenrePicked(true);
        assertEquals(HomeActivity.class.getName(), launchAndFollow().getComponent().getClassName());
    }

    @Test
    public void fewerThanThreeGenresShowValidationAndStay() throws Exception {
        PickGenreActivity picker = pickerWithGenres();
        RecyclerView genres = picker.findViewById(R.id.pick_genre_rv);
        // Row 0 once and row 1 twice: whether the second tap on row 1 unselects it or not, at most
        // two distinct genres end up picked.
        tap(genres, 0);
        tap(genres, 1);
        tap(genres, 1);
        picker.findViewById(R.id.continue_btn).performClick();
        Host.until(() -> dialog(picker) instanceof PickGenreValidationDialog);

        // No activity may have started and the picked flag must stay false, so validation keeps
        // the user on the picker without storing anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!PreferenceHelper.getInstance().getPrefIsGenrePicked());
    }

    @Test
    public void pickedGenresAreStoredAndHomeShowsServerSectionsAndTrending() throws Exception {
        PickGenreActivity picker = pickerWithGenres();
        RecyclerView genres = picker.findViewById(R.id.pick_genre_rv);
        // Titles are read before any tap, so the comparison uses the rows as first laid out.
        List<String> titles = genreTitles(genres);
        for (int i = 0; i < 3; i++) tap(genres, i);
        ((Button) picker.findViewById(R.id.continue_btn)).performClick();

        Intent home = Host.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PreferenceHelper.getInstance().getPrefIsGenrePicked());
        // The stored value is the first three titles joined by a comma and a space, in row order.
        // For example, rows "Pop", "Rock" and "Jazz" give "pop, rock, jazz" once both sides are
        // lowercased.
        assertEquals(String.join(", ", titles.subList(0, 3)).toLowerCase(), PreferenceHelper.getInstance().getPrefGenrePicked().toLowerCase());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView trending = activity.findViewById(R.id.recommended_stations_rv);
        RecyclerView popular = activity.findViewById(R.id.popular_stations_rv);
        // Both lists must have items before anything is compared, because the server answers
        // arrive asynchronously.
        Host.until(() -> trending.getAdapter().getItemCount() > 0 && popular.getAdapter().getItemCount() > 0);

        for (Datum section : ServerAPI.getInstance().getHomeDataList().blockingGet().getData()) {
            // Only a section headed Country, if the server sends one, is checked. A total count of
            // 195 must display as "195+ " followed by the countries string.
            if (section.getHeading().equalsIgnoreCase("Country")) {
                assertEquals(section.getTotalCount() + "+ " + app.getString(R.string.home_countries_text),
                        Host.text(activity, R.id.sub_title_grid1_tv));
            }
        }
        List<com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum> expected =
                ServerAPI.getInstance().getHomeTrendingDataList().blockingGet().getData().getList();
        // The trending list must hold exactly as many stations as the server's trending answer,
        // and every station's genre must contain one of the three picked titles.
        assertEquals(expected.size(), trending.getAdapter().getItemCount());
        for (com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum station : expected) {
            String genre = station.getGenre().toLowerCase();
            assertTrue(genre, titles.subList(0, 3).stream().anyMatch(t -> genre.contains(t.toLowerCase())));
        }
    }

    @Test
    public void offlineStartShowsNetworkErrorAndDeclineClosesTheApp() throws Exception {
        // The device is made offline before the launcher activity is built, so the splash has no
        // network at its first check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is built directly rather than through launchAndFollow, because no next
        // activity is expected. It is cast to FragmentActivity so dialog() can reach its fragment
        // manager.
        FragmentActivity splash = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Host.until(() -> dialog(splash) instanceof NetworkErrorDialog);

        ((NetworkErrorDialog) dialog(splash)).getDialog().findViewById(R.id.dialog_negative_tv).performClick();
        // The negative button must lead to the splash finishing.
        Host.until(splash::isFinishing);
    }

    @Test
    public void offlinePickerDialogClosesWhenSettingsOpenAndGenresShowOnReturn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the dialog's positive
        // button is pressed.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PickGenreActivity picker = Robolectric.buildActivity(PickGenreActivity.class).setup().get();
        Host.until(() -> dialog(picker) instanceof NetworkErrorDialog);

        ((NetworkErrorDialog) dialog(picker)).getDialog().findViewById(R.id.dialog_positive_tv).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The picker's started intent is answered with RESULT_CANCELED after the network is back,
        // which delivers the result to the picker as a return from that screen. The genres must
        // then load and the dialog must be gone.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        RecyclerView genres = picker.findViewById(R.id.pick_genre_rv);
        Host.until(() -> genres.getChildCount() > 3);
        assertNull(dialog(picker));
    }

    @Test
    public void startGoesOnWhenTheBackendAnswersWithoutSuccess() throws Exception {
        // Stopping the server frees its port, so the HttpServer below can bind the same address
        // and port that portFromSettings gives.
        StandInServer.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.portFromSettings()), 0);
        // Every path gets HTTP 200 with success set to 0, so the failure is carried in the body,
        // not in the status code.
        failing.createContext("/", exchange -> {
            byte[] body = "{\"success\":0,\"message\":\"Please try again later\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // Even though every call fails, the chain must still reach the picker, and the
            // anonymous id must stay empty.
            assertEquals(PickGenreActivity.class.getName(), launchAndFollow().getComponent().getClassName());
            assertEquals("", PreferenceHelper.getInstance().getPrefAnonymousId());
        } finally {
            // The finally block puts the usual server back whatever the assertions did, so later
            // tests find it on its port; stop(0) closes the failing server without waiting.
            failing.stop(0);
            StandInServer.start();
        }
    }
}
