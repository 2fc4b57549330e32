/*
 * Feeds the app's messaging service intents shaped like delivered push messages, then follows each
 * posted notification's tap through the screens it starts, checking which activity opens and which
 * extras it carries. push builds the message, runs the service and reads back the notification
 * posted under id 111222; tap fires that notification's content intent; open builds whatever
 * activity the resulting intent names and returns what that screen starts in turn. Deep links take
 * the same route after tapLink resolves a browsable view intent through the package manager. setUp
 * runs first so the server address and the notification permission are in place.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.CountryStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.GenreStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.LanguageStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NetworkStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PopularStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SubscribeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fcm.MyFirebaseMessagingService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** J31 push messages and J32 deep links: from what the device delivers to the screen or station they lead to. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // Share links in the deep-link tests are built on this base URL, so the station they name
        // is looked up on this server.
        baseUrl = StandInServer.start().getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        // With POST_NOTIFICATIONS granted, the service's notifications reach the shadow
        // NotificationManager rather than being refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Hands a message to the messaging service as the device does, and returns the notification it posted. */
    private Notification push(String... keysAndValues) {
        // Each key/value pair becomes a string extra, as data fields of a message do;
        // keysAndValues must have an even length, or keysAndValues[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand(0, 1) passes flags 0 and start id 1, so the service handles the message
        // before this method returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Returns null when nothing was posted under 111222; the untyped-message test relies on
        // this.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111222);
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the start under Robolectric, which is why the
        // started intent is read back here.
        notification.contentIntent.send();
        return Host.nextStartedActivity();
    }

    /** Starts the screen an intent names, as the device does, and returns what that screen starts next. */
    private Intent open(Intent intent) throws Exception {
        // The intent must name an explicit component, since its class is loaded by name; setup()
        // drives the screen through create, start and resume, so any activity it starts while
        // launching is recorded.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return Host.nextStartedActivity();
    }

    @Test
    public void countryPushOpensThatCountrysStations() throws Exception {
        // Type "1" is the country message; the gcm.notification body becomes the notification's
        // content text.
        Notification shown = push("notification_type", "1", "countryCode", "DE", "countryName", "Germany",
                "gcm.notification.title", "Radio", "gcm.notification.body", "Hear Germany");
        assertEquals("Hear Germany", String.valueOf(shadowOf(shown).getContentText()));

        Intent country = open(tap(shown));
        assertEquals(CountryStationsActivity.class.getName(), country.getComponent().getClassName());
        // The returned intent is built into a real country screen, and the heading is checked only
        // after its station list has loaded.
        CountryStationsActivity screen = Robolectric.buildActivity(CountryStationsActivity.class, country).setup().get();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        Host.until(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Germany", Host.text(screen, R.id.heading_tv));
    }

    @Test
    public void eachPushTypeOpensItsScreenWithItsData() throws Exception {
        // One message after another, each replacing the notification before it.
        String[][] pushes = {
                {GenreStationsActivity.class.getName(), "2", "genreName", "Jazz"},
                {LanguageStationsActivity.class.getName(), "3", "languageCode", "hin", "languageName", "Hindi"},
                {NetworkStationsActivity.class.getName(), "4", "groupId", "2", "networkName", "Bluewave Network"},
                {PopularStationsActivity.class.getName(), "5"},
        };
        // Each row holds the expected screen class, then the type, then key/value pairs.
        for (String[] expected : pushes) {
            String[] message = new String[expected.length];
            message[0] = "notification_type";
            // Copying from index 1 and setting index 0 turns {Genre…, "2", "genreName", "Jazz"}
            // into {"notification_type", "2", "genreName", "Jazz"}.
            System.arraycopy(expected, 1, message, 1, expected.length - 1);
            Intent screen = open(tap(push(message)));
            assertEquals(expected[0], screen.getComponent().getClassName());
            // Starts at index 2 to skip the class name and type, checking each remaining key
            // against the value after it.
            for (int i = 2; i < expected.length; i += 2) {
                assertEquals(expected[i + 1], screen.getStringExtra(expected[i]));
            }
        }
    }

    @Test
    public void nearMeAndSearchPushesTurnToThoseTabs() throws Exception {
        // Types 6 and 7 both land on HomeActivity; the expected page is type - 5, so 6 gives page
        // 1 and 7 gives page 2.
        for (int type = 6; type <= 7; type++) {
            Intent home = tap(push("notification_type", String.valueOf(type)));
            HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // Main-looper tasks due within one second run before the current page is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(type - 5, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }

    @Test
    public void stationPushPlaysThatStation() throws Exception {
        Intent player = open(tap(push("notification_type", "8", "stationId", "1044")));
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The station name asserted below comes from the app's own station data, not from the
        // message, which carries only the id 1044.
        Host.until(() -> LocalDataHelper.getInstance().getDefaultStation() != null
                && "1044".equals(LocalDataHelper.getInstance().getDefaultStation().getStId()));
        assertEquals("Neon Crossing FM", LocalDataHelper.getInstance().getDefaultStation().getName());
    }

    @Test
    public void subscriptionPushOpensThePlans() throws Exception {
        // The type-9 tap leads straight to the plans, with no intermediate screen to open.
        Intent plans = tap(push("notification_type", "9", "gcm.notification.body", "Go ad-free"));
        assertEquals(SubscribeActivity.class.getName(), plans.getComponent().getClassName());

        // The same message opened through the launcher: the plans first, and closing them goes home.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("notification_type", "9");
        // Opening the launcher with the same extra must forward to the plans.
        plans = open(launch);
        assertEquals(SubscribeActivity.class.getName(), plans.getComponent().getClassName());
        // Closing the plans reached this way must start HomeActivity rather than just finishing.
        Robolectric.buildActivity(SubscribeActivity.class, plans).setup().get().findViewById(R.id.close).performClick();
        assertEquals(HomeActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherHandsAPushOnToHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("notification_type", "3").putExtra("languageCode", "jpn").putExtra("languageName", "Japanese");
        // The language extras have to survive two hops: launcher to home, then home to the
        // language screen.
        Intent home = open(launch);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Intent language = open(home);
        assertEquals(LanguageStationsActivity.class.getName(), language.getComponent().getClassName());
        assertEquals("jpn", language.getStringExtra("languageCode"));
    }

    @Test
    public void messagesWithoutATypeShowNothingAndDataOnlyOnesShowNoText() {
        // With no notification_type, nothing is posted under 111222 even though a body is present.
        assertNull(push("countryCode", "DE", "gcm.notification.body", "Hear Germany"));
        Notification shown = push("notification_type", "5");
        assertEquals("Radio Stations", String.valueOf(shadowOf(shown).getContentTitle()));
        // String.valueOf would turn a null text into "null", so this also requires non-null, empty
        // text when no gcm.notification keys are sent.
        assertEquals("", String.valueOf(shadowOf(shown).getContentText()));
    }

    @Test
    public void aNewTokenIsStoredAndAnEmptyOneIgnored() {
        // The service is created but not started, so onNewToken can be called directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        // The empty token arrives last and must not overwrite "token-2".
        service.onNewToken("");
        assertEquals("token-2", PreferenceHelper.getInstance().getPrefFcmId());
    }

    /** Resolves a link tapped in another app through the package manager, as a device does. */
    private Intent tapLink(String address) {
        // ACTION_VIEW with CATEGORY_BROWSABLE is how a browser hands over a link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(address)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        // Pins the intent to the resolved activity so open can load it by class name; if no filter
        // matches, resolveActivity returns null and the line above throws.
        return link.setClassName(target.packageName, target.name);
    }

    @Test
    public void sharedLinkPlaysItsStation() throws Exception {
        Intent link = tapLink(baseUrl + "share/1027");
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
        // HomeActivity handles the share link itself: before the player is even built, it sets
        // station 1027 as the default, sets a one-entry playlist, and starts the player with
        // playStation true.
        Intent player = open(link);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("playStation", false));
        assertEquals("Marine Drive Beats", LocalDataHelper.getInstance().getDefaultStation().getName());
        assertEquals(1, LocalDataHelper.getInstance().getCurrentPlaylist().size());

        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        // Building the player is what starts MusicService.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void linkToAnUnknownStationOpensNothing() {
        Robolectric.buildActivity(HomeActivity.class, tapLink(baseUrl + "share/999")).setup();
        // Fifty Host.step calls give the unknown id 999 time to be looked up before the check that
        // no screen was started.
        for (int i = 0; i < 50; i++) Host.step();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
