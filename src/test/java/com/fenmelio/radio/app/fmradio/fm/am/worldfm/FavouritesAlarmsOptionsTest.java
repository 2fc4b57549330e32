/*
 * Drives the radio app's screens end to end under Robolectric, with a StandInServer answering
 * network calls, and checks favourites, alarms, station and player options, station suggestions,
 * rating, feedback and exit. Each test starts from setUp's fresh application, booted MusicService
 * and server. Most then enter through startHome, which launches the app's launcher activity, and
 * move between screens by taking each intent the app starts and building that activity with
 * follow. Results are read from toasts, the shadow AlarmManager, posted notifications, the app's
 * database and the requests the server recorded. The server checks first note the current request
 * count, then wait for it to grow by one.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.find;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.idle;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.row;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.shown;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.AlarmActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.AlarmUpdateActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.AlarmsListActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SleepTimerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SuggestRadioActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.AppExitDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.CustomDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.ExitFeedbackDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.FeedbackSuccessDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.PlayerOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationAddSuccessDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StarDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.FavoriteFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.HomeFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AlarmHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

import stubs.server.StandInServer;

/**
 * Issue 6 through the app's screens with the stand-in backend: favourites, alarms, station options,
 * suggest a station, rating and feedback, exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FavouritesAlarmsOptionsTest {

    /**
     * The Robolectric application, used to reach system services, shared preferences and the
     * package name.
     */
    private Application app;
    /**
     * Read by the report, suggestion and feedback tests through received(name), a list of field
     * maps per request, and by the share test for its base URL.
     */
    private StandInServer server;
    /**
     * Only playbackReports uses this, to push a playback state into the app as if the player had
     * reported it.
     */
    private MusicService music;
    /** Alarm times are picked relative to the hour the test starts in. */
    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    /**
     * Runs before every test, so each one gets its own application, a freshly booted MusicService
     * from Host.boot and a new server.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        music = Host.boot();
        server = StandInServer.start();
    }

    // ------------------------------------------------------------------ favourites (J13)

    @Test
    public void heartsInListPlayerAndNotificationKeepFavouritesTabInStepAndFilteredTapPlaysThatRow() throws Exception {
        // startHome returns only once at least three popular rows exist, which favouriteFromHome
        // needs for its three hearts.
        HomeActivity home = startHome();
        // The names come back in tap order, so index 2 is the third popular station.
        List<String> names = favouriteFromHome(home, 3);
        RecyclerView favourites = favouritesTab(home);
        // The adapter count is polled through Host.until, not asserted at once, so the tab's list
        // can catch up with the three hearts tapped on Home.
        Host.until(() -> favourites.getAdapter().getItemCount() == 3);

        EditText search = shown(home, FavoriteFragment.class).getView().findViewById(R.id.search_edt);
        // Typing the third name in lower case cuts the list down to that one station, so row 0 of
        // the filtered list must be it.
        search.setText(names.get(2).toLowerCase());
        Host.until(() -> favourites.getAdapter().getItemCount() == 1);
        row(favourites, 0).itemView.performClick();
        // The row tap starts the player. The intent is taken here and checked for the playStation
        // extra, while the default station must already be the tapped one.
        Intent play = Host.nextStartedActivity();
        assertTrue(play.getBooleanExtra("playStation", false));
        // The stored default station is what the player will play, so this is how the tap is shown
        // to pick the filtered row and not row 0 of the full list.
        assertEquals(names.get(2), LocalDataHelper.getInstance().getDefaultStation().getName());

        // The player is built from the exact intent the favourites row started, so its heart acts
        // on the third station.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        player.findViewById(R.id.station_favourite_iv).performClick();
        assertEquals(names.get(2) + " removed from favorites", ShadowToast.getTextOfLatestToast());
        // Removing from the player must also update the favourites tab, which drops from three
        // rows to two.
        Host.until(() -> favourites.getAdapter().getItemCount() == 2);

        // The player notification shows the station with an "add" heart; its tap adds it back.
        Notification notification = await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10110));
        // The notification's remote layout is inflated into real views under a throwaway
        // FrameLayout parent, so its heart button can be clicked like any view.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.favorite_add_ib).performClick();
        // Re-adding from the notification brings the tab back to three rows.
        Host.until(() -> favourites.getAdapter().getItemCount() == 3);
        assertEquals(names.get(2) + " added to favorites", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Drags the third favourite above the second and checks both the database order and the
     * on-screen rows.
     */
    @Test
    public void draggingAFavouriteStoresTheNewOrder() throws Exception {
        HomeActivity home = startHome();
        List<String> names = favouriteFromHome(home, 3);
        RecyclerView favourites = favouritesTab(home);
        Host.until(() -> favourites.getAdapter().getItemCount() == 3);

        // Row 2 is lifted and moved up past row 1, so the expected order becomes 0, 2, 1.
        drag(favourites, 2, 1);

        // storedFavourites reads the database directly, which shows the reorder was saved and not
        // only drawn.
        assertEquals(List.of(names.get(0), names.get(2), names.get(1)), storedFavourites());
        // The rows keep the dropped order, so a tap on the second row plays the dragged station.
        row(favourites, 1).itemView.performClick();
        // The started intent is taken and dropped here, since only the default station matters.
        Host.nextStartedActivity();
        assertEquals(names.get(2), LocalDataHelper.getInstance().getDefaultStation().getName());
    }

    // ------------------------------------------------------------------ alarms (J19-J21)

    @Test
    public void alarmIsSetForTheCurrentStationAndATakenOrPastTimeIsRefused() throws Exception {
        // Refuses a second alarm at the same time and a time already past, while the first stays
        // the only scheduled alarm.
        HomeActivity home = startHome();
        // The alarm is set from the player for whatever station is current, so the name is read
        // before any other tap can change it.
        String station = LocalDataHelper.getInstance().getDefaultStation().getName();
        // hour + 2 can go past 23; pickTime wraps it, for example 23 + 2 = 25 becomes 01:07, which
        // falls on the next day.
        AlarmsListActivity list = setAlarmFromPlayer(home, hour + 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
        // The shadow AlarmManager records what the app scheduled, so exactly one entry proves one
        // alarm was armed.
        assertEquals(1, alarms().getScheduledAlarms().size());
        RecyclerView rows = list.findViewById(R.id.alarm_rv);
        assertEquals(station, text(row(rows, 0).itemView, R.id.alarm_name_tv));

        // The same time again is refused.
        list.findViewById(R.id.set_alarm_btn).performClick();
        // The list's own set-alarm button opens a new AlarmActivity, which follow checks by class
        // name.
        AlarmActivity again = follow(AlarmActivity.class);
        pickTime(again, hour + 2);
        again.findViewById(R.id.set_alarm_btn).performClick();
        // Same hour, same minute 07, same date, so the app treats it as a duplicate of the alarm
        // just set.
        assertEquals("An alarm is already set for this time", ShadowToast.getTextOfLatestToast());

        // Today's date picked in the calendar with the current minute is in the past.
        again.findViewById(R.id.select_date_tv).performClick();
        // Opening the calendar and pressing done without choosing keeps today's date, which then
        // applies to the time below.
        again.findViewById(R.id.alarm_calendar_done_btn).performClick();
        Calendar now = Calendar.getInstance();
        TimePicker picker = again.findViewById(R.id.time_picker);
        // The current hour and minute on today's date are treated as past, since the alarm time
        // cannot be after now.
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        again.findViewById(R.id.set_alarm_btn).performClick();
        assertEquals("Please pick a time in the future", ShadowToast.getTextOfLatestToast());
        // The count stays at one, so neither refused attempt armed anything.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // A refused time leaves the screen open so the user can pick again.
        assertFalse(again.isFinishing());
    }

    @Test
    public void alarmListDisablesEnablesEditsAndDeletes() throws Exception {
        // Checks the alarm row's switch, edit and delete buttons against the alarms the
        // AlarmManager holds.
        AlarmsListActivity list = setAlarmFromPlayer(startHome(), hour + 2);
        RecyclerView rows = list.findViewById(R.id.alarm_rv);
        CompoundButton toggle = row(rows, 0).itemView.findViewById(R.id.alarm_activate_swt);

        // touch sends real down and up events through the window, not performClick, so the switch
        // reacts as it would to a finger.
        touch(toggle);
        assertFalse(toggle.isChecked());
        assertTrue("a disabled alarm no longer fires", alarms().getScheduledAlarms().isEmpty());
        // The row is fetched again before the second touch, since the list may rebind its rows
        // after the first change.
        touch(row(rows, 0).itemView.findViewById(R.id.alarm_activate_swt));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));

        // Tapping the time text opens the edit screen; the intent is kept because the result must
        // be delivered against it.
        touch(row(rows, 0).itemView.findViewById(R.id.alarm_time_tv));
        Intent edit = Host.nextStartedActivity();
        AlarmUpdateActivity update = Robolectric.buildActivity(AlarmUpdateActivity.class, edit).setup().get();
        // Moves the alarm one hour earlier than it was set, still at minute 07.
        pickTime(update, hour + 1);
        update.findViewById(R.id.set_alarm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Activities built one by one are not linked, so the update's RESULT_OK is handed to the
        // list by hand, as the system would on return.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        // Host.step follows so the list can act on the result before its rows are read.
        Host.step();
        // The row shows a 12-hour clock: if hour + 1 is 13 then 13 % 12 = 1 and the text is 01:07;
        // if it is 12 or 24 the remainder 0 becomes 12, giving 12:07.
        assertEquals(String.format("%02d:07", (hour + 1) % 12 == 0 ? 12 : (hour + 1) % 12), text(row(rows, 0).itemView, R.id.alarm_time_tv));
        // Still one scheduled alarm, so editing replaced the armed alarm instead of adding a
        // second.
        assertEquals(1, alarms().getScheduledAlarms().size());

        touch(row(rows, 0).itemView.findViewById(R.id.alarm_delete_ib));
        // With the only alarm deleted, the list shows its empty-state description.
        assertEquals(View.VISIBLE, list.findViewById(R.id.alarm_description_tv).getVisibility());
        assertTrue("a deleted alarm no longer fires", alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmNotificationOpensThePlayerOnTheAlarmStationAndSwitchesTheAlarmOff() throws Exception {
        // Checks that a fired alarm plays its own station, not the current one, and that a
        // one-time alarm is switched off afterwards.
        HomeActivity home = startHome();
        // The alarm is tied to this station, as it is the current one when the player's alarm
        // button is pressed.
        Datum alarmStation = LocalDataHelper.getInstance().getDefaultStation();
        setAlarmFromPlayer(home, hour + 2);
        // Meanwhile another station was chosen.
        RecyclerView popular = home.findViewById(R.id.popular_stations_rv);
        // Taps popular rows from the top until one differs from the alarm's station, since row 0
        // may be that same station; each started player intent is taken and discarded.
        for (int i = 0; LocalDataHelper.getInstance().getDefaultStation().getStId().equals(alarmStation.getStId()); i++) {
            row(popular, i).itemView.performClick();
            Host.nextStartedActivity();
        }

        // Fires the alarm the app armed, as the system would at its trigger time.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The alarm notification is awaited rather than read at once, so the app's handling of the
        // fired alarm can finish first.
        Notification notification = await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10112));
        assertEquals("Radio alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent keeps the intent it wraps; building the player from it
        // is the same as the user tapping the notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();

        // The player plays the alarm station as a one-station playlist, so the wait is for a
        // playlist of size one.
        Host.until(() -> LocalDataHelper.getInstance().getCurrentPlaylist().size() == 1);
        assertEquals(alarmStation.getStId(), LocalDataHelper.getInstance().getDefaultStation().getStId());
        // The one-time alarm is now switched off in the list.
        player.findViewById(R.id.alarm_add_ib).performClick();
        // The alarm list is reached from the player's alarm button so its switch shows the stored
        // state after firing.
        RecyclerView rows = follow(AlarmsListActivity.class).findViewById(R.id.alarm_rv);
        assertFalse(((CompoundButton) row(rows, 0).itemView.findViewById(R.id.alarm_activate_swt)).isChecked());
    }

    // ------------------------------------------------------------------ station options (J23-J25)

    @Test
    public void stationOptionsShareTweetAndReportTheRowStation() throws Exception {
        // Checks that the share, tweet and report options of a Home row's menu each act on that
        // row's station.
        HomeActivity home = startHome();
        RecyclerView popular = home.findViewById(R.id.popular_stations_rv);
        View station = row(popular, 0).itemView;
        // The title is read from the row itself, since the report toast must name this station.
        String name = text(station, R.id.station_title_tv);

        station.findViewById(R.id.station_more_iv).performClick();
        View options = shown(home, StationOptionDialog.class).getView();
        options.findViewById(R.id.share_dialog_ll).performClick();
        // Sharing goes through a system chooser; the shared text sits inside it as EXTRA_INTENT.
        Intent chooser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link starts with the server's base URL followed by share/, so the link comes
        // from the server's station data.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.getBaseUrl() + "share/"));

        // The menu is opened again for each option, since choosing one closes it.
        station.findViewById(R.id.station_more_iv).performClick();
        shown(home, StationOptionDialog.class).getView().findViewById(R.id.tweet_dialog_ll).performClick();
        Intent tweet = Host.nextStartedActivity();
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        // Requests are counted first, so the wait below needs exactly one new report however many
        // earlier tests or steps sent.
        int reports = server.received("reports").size();
        station.findViewById(R.id.station_more_iv).performClick();
        shown(home, StationOptionDialog.class).getView().findViewById(R.id.report_dialog_ll).performClick();
        Host.until(() -> server.received("reports").size() == reports + 1);
        // The thank-you toast comes after the server answers, so it is polled rather than asserted
        // straight away.
        Host.until(() -> ("Thank you! We will check " + name + ".").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playerOptionsPinAShortcutWhoseLaunchPlaysTheStationAndReportOrShareWithoutLink() throws Exception {
        // Checks the player menu's shortcut, report and share options, then launches the pinned
        // shortcut's own intent.
        HomeActivity home = startHome();
        Datum station = LocalDataHelper.getInstance().getDefaultStation();
        PlayerActivity player = openPlayer(home);

        // playerOption opens the player's more menu, taps one option and lets the main looper run.
        playerOption(player, R.id.shortcut_dialog_ll);
        assertEquals(station.getName() + " added to your home screen", ShadowToast.getTextOfLatestToast());
        // The pinned shortcut's id is the station id, which is also how a second pin of the same
        // station is recognised.
        ShortcutInfo pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(station.getStId(), pinned.getId());
        playerOption(player, R.id.shortcut_dialog_ll);
        assertEquals(station.getName() + " is already on your home screen", ShadowToast.getTextOfLatestToast());

        int reports = server.received("reports").size();
        playerOption(player, R.id.report_dialog_ll);
        Host.until(() -> server.received("reports").size() == reports + 1);
        // The report body carries the station id in the st_id field.
        assertEquals(station.getStId(), server.received("reports").get(reports).get("st_id"));

        // A station with the same id and name but no dynamic link is made current, so the share
        // option has no link to use.
        Datum noLink = new Datum();
        noLink.setStId(station.getStId());
        noLink.setName(station.getName());
        LocalDataHelper.getInstance().setDefaultStation(noLink);
        playerOption(player, R.id.share_dialog_ll);
        // Sharing is refused with a toast, and nothing is started.
        assertEquals("No share link is available for this station", ShadowToast.getTextOfLatestToast());

        // The launcher starts the shortcut's intent: the player fetches and plays that station.
        Robolectric.buildActivity(PlayerActivity.class, pinned.getIntent()).setup();
        // The shortcut player fetches the station by id and then replaces the default; the wait
        // ends once the linkless object is no longer the default.
        Host.until(() -> LocalDataHelper.getInstance().getDefaultStation() != noLink);
        assertEquals(station.getStId(), LocalDataHelper.getInstance().getDefaultStation().getStId());
        // The fetched station carries its dynamic link again, so the shortcut led to a full fetch,
        // not reuse of the linkless copy.
        assertEquals(station.getDynamicLink(), LocalDataHelper.getInstance().getDefaultStation().getDynamicLink());
    }

    // ------------------------------------------------------------------ suggest a station (J26)

    @Test
    public void suggestStationChecksNameAndEmailThenSendsTheSuggestion() throws Exception {
        // Checks the suggestion form's name and email checks, then the request it sends and the
        // success dialog.
        HomeActivity home = startHome();
        NavigationView drawer = shown(home, HomeFragment.class).getView().findViewById(R.id.navigation_view);
        // The drawer item is triggered through its menu, as a tap would, with no drawer animation
        // to wait for.
        drawer.getMenu().performIdentifierAction(R.id.drawer_menu_suggest_station, 0);
        SuggestRadioActivity suggest = follow(SuggestRadioActivity.class);
        Spinner countries = suggest.findViewById(R.id.country_spinner);
        // The country list fills in after a load, so the wait is for more than one entry before
        // entry 1 is picked.
        Host.until(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 1);
        countries.setSelection(1);
        Host.step();
        // The picked country's text is kept so the request can be checked to carry the same value.
        String country = countries.getSelectedItem().toString();

        // Counting before submitting lets the later checks show that invalid forms send nothing
        // and the valid one sends exactly one request.
        int suggestions = server.received("suggestions").size();
        ((EditText) suggest.findViewById(R.id.station_email_et)).setText("dj@example.org");
        // Only the email is filled at this point, so submit must flag the empty station name.
        suggest.findViewById(R.id.submit_btn).performClick();
        assertEquals(View.VISIBLE, suggest.findViewById(R.id.station_name_error_msg_tv).getVisibility());
        ((EditText) suggest.findViewById(R.id.station_name_et)).setText("Night Owl FM");
        ((EditText) suggest.findViewById(R.id.station_email_et)).setText("dj@example");
        // An address with no dot after the at-sign fails the email check and fills the email error
        // text.
        suggest.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter a valid email", text(suggest.getWindow().getDecorView(), R.id.station_email_error_msg_tv));
        Host.step();
        // The looper is run once more before counting, so a request queued by the refused submit
        // would be seen.
        assertEquals(suggestions, server.received("suggestions").size());

        ((EditText) suggest.findViewById(R.id.station_email_et)).setText("dj@example.org");
        suggest.findViewById(R.id.submit_btn).performClick();
        Host.until(() -> server.received("suggestions").size() == suggestions + 1);
        Map<String, String> sent = server.received("suggestions").get(suggestions);
        assertEquals("Night Owl FM", sent.get("st_name"));
        assertEquals(country, sent.get("country"));
        // Tapping the success dialog's positive button closes the suggestion screen.
        shown(suggest, StationAddSuccessDialog.class).getView().findViewById(R.id.dialog_positive_tv).performClick();
        assertTrue(suggest.isFinishing());
    }

    // ------------------------------------------------------------------ exit, rating and feedback (J27, J28)

    @Test
    public void exitDialogCrossClosesItAndExitClosesTheAppWhenNothingPlays() throws Exception {
        // Checks the exit dialog's cross button, and that its Exit button closes Home when nothing
        // plays.
        HomeActivity home = startHome();
        home.onBackPressed();
        View exit = shown(home, AppExitDialog.class).getView();
        // With no playback reported, the exit dialog's negative button reads Exit.
        assertEquals("Exit", text(exit, R.id.negative_title_tv));
        exit.findViewById(R.id.cross_iv).performClick();
        Host.step();
        // After the cross and one looper step, the dialog is no longer in the fragment manager.
        assertNull(find(home.getSupportFragmentManager(), AppExitDialog.class));
        home.onBackPressed();
        shown(home, AppExitDialog.class).getView().findViewById(R.id.negative_title_tv).performClick();
        // Exit finishes Home itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitDialogMinimizesWhilePlaying() throws Exception {
        // Checks that the exit dialog offers Minimize while playing and sends the app to the
        // launcher.
        HomeActivity home = startHome();
        // Only the reported session state matters here, so no stream has to actually play for the
        // dialog to see playback.
        playbackReports(PlaybackStateCompat.STATE_PLAYING);
        home.onBackPressed();
        View exit = shown(home, AppExitDialog.class).getView();
        assertEquals("Minimize", text(exit, R.id.negative_title_tv));
        exit.findViewById(R.id.negative_title_tv).performClick();
        // Minimize starts the home screen through a CATEGORY_HOME intent while Home stays alive.
        assertTrue(Host.nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitDialogFeedbackRatesLowThenFormChecksAndSendsFeedback() throws Exception {
        // Checks that a low rating from the exit dialog opens a feedback form, that it validates
        // email and message in turn, and that it sends both.
        HomeActivity home = startHome();
        home.onBackPressed();
        // The exit dialog's positive button opens the rating dialog.
        shown(home, AppExitDialog.class).getView().findViewById(R.id.positive_title_tv).performClick();

        View rating = shown(home, CustomDialog.class).getView();
        // A touch at 30% of the rating bar's width gives a low rating, which reveals the feedback
        // section.
        touch(rating.findViewById(R.id.ratingBar), 0.3f);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.feedback3_ll).getVisibility());
        View send = rating.findViewById(R.id.feedback3_positive_title_tv);
        send.performClick();
        // Each missing or bad field is reported in order: empty email, then an invalid email, then
        // empty feedback.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.email_et)).setText("listener@example");
        send.performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.email_et)).setText("listener@example.org");
        send.performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.feedback_et)).setText("More jazz please");
        // Counted just before the only valid send, so the wait below needs exactly that one
        // request.
        int sent = server.received("feedback").size();
        send.performClick();

        Host.until(() -> server.received("feedback").size() == sent + 1);
        assertEquals("listener@example.org", server.received("feedback").get(sent).get("email_id"));
        assertEquals("More jazz please", server.received("feedback").get(sent).get("message"));
        // The success dialog appears once the server has answered.
        assertNotNull(shown(home, FeedbackSuccessDialog.class));
    }

    @Test
    public void ratingPromptComesAfterTenMinutesCountedAcrossScreensAndRestartsAndHighRatingOpensStore() throws Exception {
        // Earlier runs of the app already counted 9 min 50 s; this is a new process.
        app.getSharedPreferences("AppSessionPrefs", Context.MODE_PRIVATE).edit().putLong("sessionStartTime", 590000).commit();
        // Both static fields of RegularMethod are reset by reflection, so nothing earlier tests
        // left there carries over and the app starts as a fresh process: dialog to null,
        // sessionStartTime to 0L.
        for (String field : new String[]{"dialog", "sessionStartTime"}) {
            Field f = RegularMethod.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("dialog") ? null : (Object) 0L);
        }
        // The prompt can appear over any screen; the suggestion screen is used here, built without
        // going through Home.
        ActivityController<SuggestRadioActivity> suggest = Robolectric.buildActivity(SuggestRadioActivity.class).setup();
        // Leaving the screen and coming back keeps the count (the app measures it on the wall
        // clock, a few milliseconds here), so the prompt still comes within the ten seconds left.
        suggest.pause().resume();
        // Ten minutes is 600000 ms; with 590000 already stored, 10000 ms remain, and idling 11 s
        // passes that by one second.
        idle(Duration.ofSeconds(11));

        // A touch at 95% of the bar's width is a high rating, which opens the app's store page.
        touch(shown(suggest.get(), CustomDialog.class).getView().findViewById(R.id.ratingBar), 0.95f);
        Intent store = Host.nextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app from the launcher as a returning user and returns Home. */
    private HomeActivity startHome() throws Exception {
        // Marking genres as picked makes the launch go straight to Home, as it would for someone
        // who has used the app before.
        PreferenceHelper.getInstance().setKeyPrefIsGenrePicked(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is found from the manifest's launch intent by reflection, so the
        // test enters the app the way the launcher does.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // follow asserts that the launcher activity's next started screen is Home.
        HomeActivity home = follow(HomeActivity.class);
        RecyclerView popular = home.findViewById(R.id.popular_stations_rv);
        // Waiting for three popular rows covers the home screen's load from the server and the
        // three-row needs of the helpers.
        Host.until(() -> popular.getAdapter() != null && popular.getAdapter().getItemCount() >= 3);
        return home;
    }

    /** What the playback side reports through the music service's session. */
    private void playbackReports(int state) {
        // The state is PLAYING at position 0 and speed 1; the remaining arguments are fixed and
        // not read by these tests.
        music.onNotificationRequired(new PlaybackStateCompat.Builder().setState(state, 0, 1f).build(), false, false, 0);
        Host.step();
    }

    /**
     * Takes the next intent the app started, fails unless it targets the expected class, and
     * builds that activity through Robolectric's full setup lifecycle.
     */
    private <T extends Activity> T follow(Class<T> type) {
        Intent next = Host.nextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the heart of the first n popular stations on Home and returns their names. */
    private static List<String> favouriteFromHome(HomeActivity home, int n) {
        // Each row's title is read before its heart is tapped, and the toast is checked per row,
        // so a tap that did nothing fails at once.
        RecyclerView popular = home.findViewById(R.id.popular_stations_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View station = row(popular, i).itemView;
            names.add(text(station, R.id.station_title_tv));
            station.findViewById(R.id.station_favourite_iv).performClick();
            assertEquals(names.get(i) + " added to favorites", ShadowToast.getTextOfLatestToast());
        }
        return names;
    }

    private static RecyclerView favouritesTab(HomeActivity home) {
        // The favourites tab is selected from the bottom menu; its fragment may exist before its
        // page is in view.
        home.findViewById(R.id.bottom_menu_favorite).performClick();
        View tab = shown(home, FavoriteFragment.class).getView();
        // The pager scrolls to the tab as the screen is drawn.
        View screen = home.getWindow().getDecorView();
        // A bitmap the size of the window is drawn into on each poll, so scrolling that happens
        // while drawing gets the chance to run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Host.until(() -> {
            screen.draw(canvas);
            // The tab counts as shown once its left edge sits at x = 0 in the window.
            return at(tab, 0, 0)[0] == 0;
        });
        return tab.findViewById(R.id.stations_rv);
    }

    /**
     * Reads the favourites straight from the database in the order getFavoriteList returns, so
     * on-screen order and stored order can be compared.
     */
    private List<String> storedFavourites() {
        DataSource data = new DataSource(app);
        data.open();
        List<String> names = new ArrayList<>();
        for (Datum d : data.getFavoriteList()) names.add(d.getName());
        return names;
    }

    private PlayerActivity openPlayer(HomeActivity home) {
        // The player icon on Home starts the player for the current default station.
        home.findViewById(R.id.id_player_screen_iv).performClick();
        return follow(PlayerActivity.class);
    }

    private static void playerOption(PlayerActivity player, int option) {
        player.findViewById(R.id.more_ib).performClick();
        // The option is found inside the menu dialog's view, and the step after the tap lets
        // toasts and started work run.
        shown(player, PlayerOptionDialog.class).getView().findViewById(option).performClick();
        Host.step();
    }

    /** From the player's alarm button: a new alarm at hour:07; returns the alarm list. */
    private AlarmsListActivity setAlarmFromPlayer(HomeActivity home, int hour) {
        // The player's alarm button is pressed on the newly opened player, so the alarm takes the
        // current default station.
        openPlayer(home).findViewById(R.id.alarm_add_ib).performClick();
        AlarmActivity alarm = follow(AlarmActivity.class);
        pickTime(alarm, hour);
        alarm.findViewById(R.id.set_alarm_btn).performClick();
        // Setting a valid alarm goes on to the alarm list, which follow confirms.
        return follow(AlarmsListActivity.class);
    }

    /** Sets the picker to hour:07; an hour earlier than the current one means tomorrow. */
    private static void pickTime(AlarmActivity screen, int hour) {
        TimePicker picker = screen.findViewById(R.id.time_picker);
        // hour % 24 keeps the hour within the picker's 0 to 23 range; the minute is always 07.
        picker.setHour(hour % 24);
        picker.setMinute(7);
    }

    private ShadowAlarmManager alarms() {
        // The shadow exposes the alarms the app scheduled and lets tests fire them.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Polls until the supplier returns non-null, then calls it once more and returns that value,
     * so the supplier must give the same object on repeated calls.
     */
    private static <T> T await(Supplier<T> value) {
        Host.until(() -> value.get() != null);
        return value.get();
    }

    /** A finger tap in the middle of a view. */
    private static void touch(View view) {
        touch(view, 0.5f);
    }

    /** A finger tap on a view at fraction x of its width. */
    private static void touch(View view, float x) {
        // For example, with x = 0.3 on a bar 200 px wide whose left edge is at 20 px in the
        // window, the tap lands at 20 + 60 = 80 px, halfway down the bar.
        float[] at = at(view, x, 0.5f);
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Events go to the root view in window coordinates, so the whole dispatch path runs and
        // the touched view gets them as it would a finger.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // The release comes 40 ms after the press at the same point, a short tap that is not a
        // long press.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, at[0], at[1], 0));
        Host.step();
    }

    /** A long press on row from, then a finger move up past row to, then release. */
    private static void drag(RecyclerView list, int from, int to) {
        // Both rows are looked up before moving, since their positions set how far the finger
        // travels.
        View dragged = row(list, from).itemView;
        View target = row(list, to).itemView;
        float[] start = at(dragged, 0.5f, 0.5f);
        // Distance is the gap between the two rows' tops plus 30% of the target's height; for 100
        // px rows with tops at 200 and 100 this is 100 + 30 = 130 px.
        float distance = (dragged.getTop() - target.getTop()) + 0.3f * target.getHeight();
        View root = list.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        // Holding for 800 ms passes Android's default long-press timeout of 500 ms, which starts
        // the drag before any movement.
        idle(Duration.ofMillis(800));
        // The finger moves up in four equal steps, 32.5 px each for a 130 px distance, with a
        // looper step after each so the list can swap rows as it goes.
        for (int step = 1; step <= 4; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    start[0], start[1] - distance * step / 4, 0));
            Host.step();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                start[0], start[1] - distance, 0));
        // The idle after release lets the drop settle before the order is read.
        idle(Duration.ofMillis(500));
    }

    /**
     * Converts fractions of a view's size into window coordinates: (0, 0) is its top-left corner
     * and (0.5, 0.5) its centre.
     */
    private static float[] at(View view, float x, float y) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        return new float[]{origin[0] + view.getWidth() * x, origin[1] + view.getHeight() * y};
    }

    @Test
    public void ratingDialogShownWhileTheScreenIsRecreatedStillOpensTheStore() throws Exception {
        // Home is built directly, not through startHome, since only the exit and rating dialogs
        // are needed here.
        PreferenceHelper.getInstance().setKeyPrefIsGenrePicked(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().onBackPressed();
        shown(home.get(), AppExitDialog.class).getView().findViewById(R.id.positive_title_tv).performClick();
        // The rating dialog is confirmed shown before the activity is recreated.
        shown(home.get(), CustomDialog.class);

        // After recreation the dialog is found again in the new activity, and a high rating from
        // it must still open the store.
        home.recreate();
        touch(shown(home.get(), CustomDialog.class).getView().findViewById(R.id.ratingBar), 0.95f);
        assertEquals("market://details?id=" + app.getPackageName(), Host.nextStartedActivity().getDataString());
    }

    @Test
    public void feedbackBroadcastOpensTheFeedbackFormOnlyWhileTheStarDialogLives() throws Exception {
        // Checks that the broadcast opens a feedback dialog while the star dialog exists, and does
        // nothing once it is dismissed.
        HomeActivity home = startHome();
        StarDialog star = new StarDialog();
        // The star dialog is shown on Home's fragment manager under the tag star.
        star.show(home.getSupportFragmentManager(), "star");
        Host.step();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my_custom_action"));
        Host.step();
        // The feedback dialog is opened as a child of the star dialog, so it is looked for in the
        // star dialog's child fragment manager.
        assertNotNull(find(star.getChildFragmentManager(), ExitFeedbackDialog.class));

        star.dismiss();
        Host.step();
        // Toasts shown are counted because nothing else is visible once the star dialog is gone:
        // an unchanged count means the broadcast led to nothing.
        int toasts = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("my_custom_action"));
        Host.step();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmReachingAnOpenPlayerSwitchesTheOneTimeAlarmOff() throws Exception {
        // Checks that a one-time alarm is switched off when its notification reaches a player
        // already open.
        HomeActivity home = startHome();
        setAlarmFromPlayer(home, hour + 2);
        home.findViewById(R.id.id_player_screen_iv).performClick();
        // The controller is kept so the alarm intent can be delivered to this running player
        // through newIntent instead of building a new one.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, Host.nextStartedActivity()).setup();

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Notification notification = await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10112));
        // Delivers the alarm notification's intent to the open player, as when tapping the
        // notification brings an existing player to the front.
        player.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        player.get().findViewById(R.id.alarm_add_ib).performClick();
        RecyclerView rows = follow(AlarmsListActivity.class).findViewById(R.id.alarm_rv);
        assertFalse(((CompoundButton) row(rows, 0).itemView.findViewById(R.id.alarm_activate_swt)).isChecked());
    }

    @Test
    public void sleepTimerMinutesLeftUnstartedReadZeroOnReturn() {
        // Checks that minutes picked but never started are gone after the screen stops and
        // restarts.
        ActivityController<SleepTimerActivity> timer = Robolectric.buildActivity(SleepTimerActivity.class).setup();
        timer.get().findViewById(R.id.add_time_ib).performClick();
        timer.get().findViewById(R.id.add_time_ib).performClick();
        // Each add press adds one minute, so two presses read 02:00.
        assertEquals("02:00", text(timer.get(), R.id.sleep_timer_count_tv));

        // Goes through a full stop and restart, not only a pause, so the screen is brought back as
        // after leaving it.
        timer.pause().stop().restart().resume();
        // No minutes are selected any more, so the screen shows none and start stays idle.
        assertEquals("00:00", text(timer.get(), R.id.sleep_timer_count_tv));
        // With zero minutes the minus button is disabled, as there is nothing to subtract.
        assertFalse(timer.get().findViewById(R.id.minus_time_ib).isEnabled());
    }

    @Test
    public void twoAlarmsEachOpenThePlayerOnTheirOwnStation() throws Exception {
        // Checks that two alarms set for different stations each carry their own station in the
        // notification.
        HomeActivity home = startHome();
        String first = LocalDataHelper.getInstance().getDefaultStation().getStId();
        AlarmsListActivity list = setAlarmFromPlayer(home, hour + 2);
        RecyclerView popular = home.findViewById(R.id.popular_stations_rv);
        // As in the fired-alarm test, popular rows are tapped from the top until the current
        // station differs from the first alarm's.
        for (int i = 0; LocalDataHelper.getInstance().getDefaultStation().getStId().equals(first); i++) {
            row(popular, i).itemView.performClick();
            Host.nextStartedActivity();
        }
        String second = LocalDataHelper.getInstance().getDefaultStation().getStId();
        list.findViewById(R.id.set_alarm_btn).performClick();
        AlarmActivity alarm = follow(AlarmActivity.class);
        // An hour after the first alarm, so the hour + 2 alarm is expected to come up before it.
        pickTime(alarm, hour + 3);
        alarm.findViewById(R.id.set_alarm_btn).performClick();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String station : new String[]{first, second}) {
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            Notification notification = await(() -> shadowOf(notifications).getNotification(10112));
            // The station id travels in the notification intent's KEY_ALARM extra, so each
            // notification must name the station of the alarm that fired.
            assertEquals(station, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(AlarmHelper.KEY_ALARM));
            // All notifications are cleared after each round, so the next await finds the second
            // alarm's notification and not the first one's.
            notifications.cancelAll();
        }
    }

    @Test
    public void repeatingAlarmPastItsTimeOnItsLastDayIsArmedForTheFirstListedDay() throws Exception {
        // The default zone is saved and restored in finally, since this test changes the JVM-wide
        // default.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is neither Sunday nor before 01:00, so a day and an hour before now fall in this week.
            for (int offset = -12; offset <= 14; offset++) {
                // Tries whole-hour zones from GMT-12 to GMT+14 and keeps the first that fits; if
                // none fits, the loop ends on GMT+14.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
                Calendar now = Calendar.getInstance();
                // Not Sunday means today - 1 is a valid day number, as Calendar counts Sunday as
                // 1; an hour of at least 1 keeps one hour earlier on today.
                if (now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && now.get(Calendar.HOUR_OF_DAY) >= 1) break;
            }
            Calendar time = Calendar.getInstance();
            int today = time.get(Calendar.DAY_OF_WEEK);
            // One hour before now on today, which is already past.
            time.add(Calendar.HOUR_OF_DAY, -1);
            AlarmModel alarm = new AlarmModel();
            alarm.setAlarmId(102707);
            alarm.setAlarmStationId("1027");
            alarm.setAlarmTime(time.getTimeInMillis());
            alarm.setRepeat(true);
            // For a Wednesday, day 4, this stores 3,4: Tuesday and Wednesday, with today the last
            // listed day.
            alarm.setDaysOfWeek((today - 1) + "," + today);
            alarm.setActive(true);
            DataSource data = new DataSource(app);
            data.open();
            // The alarm is written straight into the database so the player finds it by the id
            // passed in the intent below.
            data.insertAlarm(alarm);

            // The alarm went off today; its notification opens the player, which arms the next one.
            Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                    .putExtra(AlarmHelper.KEY_ALARM, "1027").putExtra(AlarmHelper.KEY_ALARM_ID, 102707)).setup();
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
            // With today's time gone and today the last listed day, the next trigger is the first
            // listed day, today - 1, in the following week.
            assertEquals(today - 1, next.get(Calendar.DAY_OF_WEEK));
        } finally {
            // Restoring the zone keeps later tests from running in the one chosen above.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void removingThePreviousAlarmCancelsWhatWasArmed() throws Exception {
        // Checks that removing the stored alarm with AlarmHelper also cancels the armed alarm.
        setAlarmFromPlayer(startHome(), hour + 2);
        DataSource data = new DataSource(app);
        data.open();
        // The alarm is read back from the database so removePreviousAlarm gets the stored row, and
        // its true result is part of the check.
        assertTrue(new AlarmHelper(app).removePreviousAlarm(data.getAlarmsList().get(0)));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
