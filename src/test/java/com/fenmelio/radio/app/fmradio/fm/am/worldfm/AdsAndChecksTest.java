/*
 * Robolectric tests that run the app's screens while no ad ever fills, while the update check has
 * nothing to answer it, and through the notification permission prompt, and check that each path
 * still reaches its screen or result. setUp boots Host before each test. tearDown restores the
 * default locale captured when the test instance was made, because one test switches it to ru-RU.
 * home() grants the notification permission before building HomeActivity, so no prompt is pending.
 * The shortcut and native-slot helpers return a pinned count and a row, which the tests compare
 * between the default locale and ru-RU.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountriesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountryStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.LanguagesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SplashActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.WebPagesActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J38 every ad that never fills, J35 the in-app update check without Play Store, J36 the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndChecksTest {

    private Application app;
    /**
     * JUnit makes a new instance for each test, so this holds the locale from before that test;
     * tearDown puts it back so the ru-RU switch cannot leak into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private HomeActivity home() {
        // Granting POST_NOTIFICATIONS before the build stops HomeActivity from requesting it, as
        // the last check of notificationPermissionIsAskedAndTheAnswerShown shows, so callers are
        // not held by a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // home_grid1_cl is the tile that opens CountriesActivity; waiting for it means the home
        // tab is inflated and its tiles can be clicked.
        Host.until(() -> home.findViewById(R.id.home_grid1_cl) != null);
        return home;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text and whose isShown()
     * is true, so a TextView with the same text that is hidden, or sits under a hidden parent,
     * does not match.
     */
    private boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the player on a station, picks "add shortcut" in its options and returns the pinned shortcut count. */
    private int addShortcutFromPlayer() {
        Datum station = new Datum();
        station.setStId("1027");
        station.setName("Marine Drive Beats");
        // The station is stored as the default before the player is built, so the player has a
        // station when its options are opened.
        LocalDataHelper.getInstance().setDefaultStation(station);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.more_ib).performClick();
        // The options dialog is added under the tag "Dialog" later, and its view exists only once
        // the fragment is created, so both conditions must hold before its shortcut row is
        // clicked.
        Host.until(() -> player.getSupportFragmentManager().findFragmentByTag("Dialog") != null
                && ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Dialog")).getView() != null);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Dialog")).getView().findViewById(R.id.shortcut_dialog_ll).performClick();
        // Ten Host.step calls give the ad attempt and the pin request time to finish; the count
        // then reads 0 when nothing was pinned and 1 when the shortcut was added.
        for (int i = 0; i < 10; i++) Host.step();
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size();
    }

    /** The German station list with its native ad slot; returns the slot's row. */
    private View nativeSlotInCountryList() {
        CountryStationsActivity screen = Robolectric.buildActivity(CountryStationsActivity.class,
                new Intent(app, CountryStationsActivity.class).putExtra("countryCode", "DE").putExtra("countryName", "Germany")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        // The German list holds 6 items: the 5 German stations plus the native ad row. The wait
        // ensures the slot exists before scrolling to it.
        Host.until(() -> list.getAdapter().getItemCount() == 6);
        // The slot position is read from the application, so the helper follows whatever position
        // the app uses.
        int slot = RadioApplication.getInstance().getNativeAdListPosition();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(slot, 0);
        // scrollToPositionWithOffset(slot, 0) puts the slot at the top so it gets laid out; only
        // then is its holder non-null and its height meaningful.
        Host.until(() -> list.findViewHolderForAdapterPosition(slot) != null);
        return list.findViewHolderForAdapterPosition(slot).itemView;
    }

    @Test
    public void adsThatNeverFillLeaveEveryPathOpen() {
        // The launcher loads the app-open ad; the start goes on without it, and so does home's own try.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built with the launcher intent, SplashActivity takes the real start path;
        // nextStartedActivity then takes what it started, so later checks only see activities
        // started from home.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Host.nextStartedActivity();
        HomeActivity home = home();
        FrameLayout banner = home.findViewById(R.id.home_banner_ad_view);
        // With no ad loaded the banner container stays VISIBLE in the default locale; in ru-RU it
        // becomes GONE.
        assertEquals(View.VISIBLE, banner.getVisibility());

        home.findViewById(R.id.home_grid1_cl).performClick();
        assertEquals(CountriesActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        // A height above 0 means the unfilled native slot still takes space in the list.
        assertTrue(nativeSlotInCountryList().getHeight() > 0);

        // A stored shortcut count of 4 makes adding a shortcut go through an ad first; here the
        // add still ends with 1 pinned shortcut although no ad fills.
        PreferenceHelper.getInstance().setShortcutCount(4);
        assertEquals(1, addShortcutFromPlayer());
    }

    @Test
    public void inRussiaUnityAdsThatNeverFillLeaveThePathsOpenToo() {
        // The locale is set before home is built so the ad setup the app picks for ru-RU applies
        // from the start.
        Locale.setDefault(new Locale("ru", "RU"));
        HomeActivity home = home();
        Host.until(() -> home.findViewById(R.id.home_banner_ad_view).getVisibility() == View.GONE);

        home.findViewById(R.id.home_grid4_cl).performClick();
        assertEquals(LanguagesActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        // In this locale the unfilled native slot collapses to 0 height.
        assertEquals(0, nativeSlotInCountryList().getHeight());

        // The Unity rewarded ad is shown without a fallback: no ad, no shortcut.
        PreferenceHelper.getInstance().setShortcutCount(4);
        // With the same shortcut count, nothing is pinned when the ad does not fill.
        assertEquals(0, addShortcutFromPlayer());
    }

    @Test
    public void withoutPlayStoreTheUpdateCheckLetsHomeGoOn() {
        HomeActivity home = home();
        // One second of main-looper time plus 25 steps lets the update check start and finish
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 25; i++) Host.step();
        // No activity was started and no downloaded-update message is shown, and the search tab
        // still switches the pager to page 2, so home stays usable.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shows(home.getWindow().getDecorView(), "An update has just been downloaded."));
        home.findViewById(R.id.bottom_menu_search).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void notificationPermissionIsAskedAndTheAnswerShown() {
        // Round false builds a home that asks and is denied; round true asks again, because
        // nothing was granted in round false, and is granted. After the loop the permission stays
        // granted, so the home built on the last line asks nothing.
        for (boolean granted : new boolean[]{false, true}) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
            // The grant is recorded before the result is delivered, so the app's own permission
            // state agrees with the answer it is handed.
            if (granted) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            Host.step();
            assertTrue(shows(home.getWindow().getDecorView(), granted ? "permission Granted" : "Please grant Notification permission from App Settings"));
        }
        assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void aPageLinkToAnAppThatIsNotInstalledLeavesThePageOpen() {
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // matches a started intent, as happens for an app that is not installed.
        shadowOf(app).checkActivities(true);
        WebPagesActivity page = Robolectric.buildActivity(WebPagesActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_page_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end"));
        assertFalse(page.isFinishing());
    }
}
