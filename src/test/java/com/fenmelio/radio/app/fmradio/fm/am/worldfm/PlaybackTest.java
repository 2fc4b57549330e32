package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.idle;
import static com.fenmelio.radio.app.fmradio.fm.am.worldfm.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.GenreStationsActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SleepTimerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.ReportNewDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.DialogEqualizerFragment;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.PlaybackManager;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/** Issue 5: a station plays from a list tap, and the player, mini player, notification and the other controls act on it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The same application instance that Host works on, so the session, the started-service queue,
     * the broadcasts and the posted notifications are all shared between the test and the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every state the session callback reports, in arrival order and with repeats. Entries are
     * only ever appended, so indexOf gives first occurrences and count gives totals across the
     * whole test.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Controller on MusicService's session. state() reads its current playback state, while its
     * callback fills states.
     */
    private MediaControllerCompat session;

    @Before
    public void setUp() throws Exception {
        // Host.boot must run first: it starts the server, installs the providers and creates
        // MusicService, and the controller then connects to that service's session token.
        session = new MediaControllerCompat(app, Host.boot().getSessionToken());
        // Registered before any station is tapped, so states holds the whole sequence from the
        // first CONNECTING onward.
        session.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        // The player's threads would outlive the test.
        RadioApplication.getInstance().getLocalPlayback().stop(false, true);
    }

    /** J14: a genre list row opens the player, which connects and plays the stand-in's stream and records the recent. */
    @Test
    public void listTapPlaysStationAndRecordsRecent() {
        // Returns only once the session reports PLAYING for the tapped station.
        PlayerActivity player = playFromList("Jazz", "Empire Jazz Lounge");

        // Compares first occurrences: the session's first CONNECTING must come before its first
        // PLAYING.
        assertTrue(states.indexOf(PlaybackStateCompat.STATE_CONNECTING) < states.indexOf(PlaybackStateCompat.STATE_PLAYING));
        assertEquals("Empire Jazz Lounge", text(player, R.id.station_title_tv));
        assertEquals("Jazz, Blues", text(player, R.id.station_genre_tv));
        assertEquals(View.GONE, player.findViewById(R.id.player_connectivity_tv).getVisibility());
        // drawableOf gives the resource id the button's drawable was built from. The pause icon
        // means a press now stops playback.
        assertEquals(R.drawable.ic_baseline_pause, drawableOf(player.findViewById(R.id.play_ib)));

        RecyclerView recents = player.findViewById(R.id.recent_played_rv);
        // The recent is written off the tap's path, so wait until the adapter holds exactly one
        // row before reading the database.
        Host.until(() -> recents.getAdapter().getItemCount() == 1);
        // recentIds reads through its own DataSource, so this checks what was stored, not what the
        // adapter shows.
        assertEquals("1004", recentIds().get(0));
        // The recent's write and the favourite checks close the database they opened.
        assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(ReflectionHelpers.getField(app, "dataSource"), "database")).isOpen());

        // Each call inflates the latest posted big view, so the checks see the notification's
        // current state.
        View notification = notificationView();
        assertEquals("Empire Jazz Lounge", text(notification, R.id.notification_station_title_tv));
        assertEquals(View.VISIBLE, notification.findViewById(R.id.pause_ib).getVisibility());
    }

    /** J14 error path: a broken link shows the stream-error toast and the report dialog, whose Report reaches the server. */
    @Test
    public void brokenStreamShowsErrorAndOffersReport() {
        // Uses open rather than playFromList because this stream fails. Waiting for PLAYING would
        // run out the 10 s limit.
        PlayerActivity player = open("Rock", "Bayou Rock 101");
        // The Report dialog's arrival shows that the failure has been handled. Only after that are
        // the error state and the toast checked.
        Host.until(() -> player.getSupportFragmentManager().findFragmentByTag("Report") != null);
        assertTrue(states.contains(PlaybackStateCompat.STATE_ERROR));

        assertEquals(app.getString(R.string.stream_error_text), ShadowToast.getTextOfLatestToast());
        // A station that never played must not become a recent.
        assertTrue(recentIds().isEmpty());
        // Counting the server's reports before the click lets the wait below look for exactly one
        // new report.
        int reports = StandInServer.start().received("reports").size();
        ReportNewDialog dialog = (ReportNewDialog) player.getSupportFragmentManager().findFragmentByTag("Report");
        dialog.requireView().findViewById(R.id.dialog_positive_tv).performClick();
        // Host.until also sleeps in real time between steps, giving the app's network thread time
        // to reach the server.
        Host.until(() -> StandInServer.start().received("reports").size() == reports + 1);
        List<Map<String, String>> received = StandInServer.start().received("reports");
        // The newest report names the failed station in its st_id field.
        assertEquals("1008", received.get(received.size() - 1).get("st_id"));
        Host.until(() -> player.getSupportFragmentManager().findFragmentByTag("Report") == null);
    }

    /** J15: play/pause, then next and previous through the playlist pager; next reaches a .pls station. */
    @Test
    public void playerPauseNextAndPrevious() {
        PlayerActivity player = playFromList("Jazz", "Empire Jazz Lounge");
        ViewPager2 pager = player.findViewById(R.id.playlist_vp);
        // Index 1 of the current playlist is the station that next will play. Its .pls link makes
        // the skip go through the playlist-link path.
        Datum next = (Datum) LocalDataHelper.getInstance().getCurrentPlaylist().get(1);
        assertTrue(next.getStLink().endsWith(".pls"));

        // While the station plays, play_ib stops it: the session reports STATE_STOPPED, not
        // STATE_PAUSED.
        player.findViewById(R.id.play_ib).performClick();
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertEquals(R.drawable.ic_play_white, drawableOf(player.findViewById(R.id.play_ib)));

        player.findViewById(R.id.fast_forward_ib).performClick();
        // playing checks both the session state and the default station, so this waits until the
        // skip has moved the default to index 1 and that station plays.
        Host.until(() -> playing(next.getStId()));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(next.getName(), text(player, R.id.station_title_tv));

        player.findViewById(R.id.fast_rewind_ib).performClick();
        // Rewind from index 1 goes back to index 0, the station tapped first.
        Host.until(() -> playing("1004"));
        assertEquals(0, pager.getCurrentItem());
    }

    /** J15: a recents row plays that station alone. */
    @Test
    public void recentRowPlaysThatStationAlone() {
        PlayerActivity first = playFromList("Jazz", "Empire Jazz Lounge");
        // Finishing the first player leaves only the second one alive when the recents are
        // checked.
        first.finish();
        PlayerActivity player = playFromList("Rock", "Mill Town Rock");
        RecyclerView recents = player.findViewById(R.id.recent_played_rv);
        // The recents list holds both stations. Row 1 must be the earlier one, 1004, which the
        // click below is expected to play.
        Host.until(() -> recents.getAdapter().getItemCount() == 2 && recents.findViewHolderForAdapterPosition(1) != null);

        recents.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.until(() -> playing("1004"));
        // A recent plays as a one-station playlist that replaces the genre list.
        assertEquals(1, LocalDataHelper.getInstance().getCurrentPlaylist().size());
    }

    /** J15: the mini player on Home shows the state; its button stops and plays, its arrow opens the player. */
    @Test
    public void miniPlayerFollowsAndControlsPlayback() {
        // With the player finished, playback goes on and Home's mini player is the only control on
        // screen.
        playFromList("Jazz", "Empire Jazz Lounge").finish();
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        ImageView action = home.findViewById(R.id._player_action_iv);
        // The mini player's icon follows the session's state, so it only turns to pause once the
        // update reaches Home.
        Host.until(() -> drawableOf(action) == R.drawable.ic_baseline_pause);

        action.performClick();
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED && drawableOf(action) == R.drawable.ic_play_white);

        // Pressing play on the mini player also starts PlayerActivity; the wait below then sees
        // 1004 playing again.
        action.performClick();
        assertEquals(PlayerActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        Host.until(() -> playing("1004") && drawableOf(action) == R.drawable.ic_baseline_pause);

        home.findViewById(R.id.id_player_screen_iv).performClick();
        Intent open = Host.nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        // The arrow opens the player with the extra "from" set to 1. A missing extra would read as
        // 0, the default given here.
        assertEquals(1, open.getIntExtra("from", 0));
    }

    /** J16: the notification's buttons pause, play, go to the next station and close the player. */
    @Test
    public void notificationButtonsControlPlayback() {
        PlayerActivity player = playFromList("Jazz", "Empire Jazz Lounge");
        // Read before any skip, while index 1 still names the station that follows.
        Datum next = (Datum) LocalDataHelper.getInstance().getCurrentPlaylist().get(1);

        // Clicking a button in the inflated RemoteViews fires the pending intent the app attached
        // to it, as a tap on the system's notification would.
        notificationView().findViewById(R.id.pause_ib).performClick();
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        // After the pause, the notification shows its play button in place of pause.
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.play_ib).getVisibility());

        notificationView().findViewById(R.id.play_ib).performClick();
        Host.until(() -> playing("1004"));

        // The player is on screen, so it moves its pager and starts the next station itself, once.
        notificationView().findViewById(R.id.fast_forward_ib).performClick();
        Host.until(() -> playing(next.getStId()));
        // Counts CONNECTING reports once the next station plays. Two more seconds must add none,
        // which shows the station was started only once.
        int connects = count(PlaybackStateCompat.STATE_CONNECTING);
        assertEquals(1, ((ViewPager2) player.findViewById(R.id.playlist_vp)).getCurrentItem());
        assertEquals(next.getName(), text(notificationView(), R.id.notification_station_title_tv));
        idle(Duration.ofSeconds(2));
        assertEquals(connects, count(PlaybackStateCompat.STATE_CONNECTING));

        notificationView().findViewById(R.id.close_ib).performClick();
        // close_ib finishes the on-screen player and leaves the session stopped.
        Host.until(() -> player.isFinishing());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    /** J16: media-button intents, and audio focus: loss stops, gain resumes, duck lowers the volume. */
    @Test
    public void mediaButtonsAndAudioFocus() {
        playFromList("Jazz", "Empire Jazz Lounge");

        // mediaButton only queues a started-service intent. Host.step inside the wait hands it to
        // MusicService's onStartCommand.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        Host.until(() -> playing("1004"));

        // The listener the app passed with its last audio-focus request. Calling it directly plays
        // the system's part in each focus change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the ExoPlayer's volume to exactly 0.2, with no tolerance.
        assertEquals(0.2f, player().getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.until(() -> playing("1004"));
    }

    /** J17: a wired headset unplug and a Bluetooth disconnect stop playback; plugging a headset in does not. */
    @Test
    public void headsetUnplugAndBluetoothDisconnectStop() {
        playFromList("Jazz", "Empire Jazz Lounge");

        // The "state" extra is 1 for a headset plugged in. Half a second of idling gives the
        // receiver time to act, and playback must still be on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(Duration.ofMillis(500));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        Host.until(() -> playing("1004"));
        // A disconnect broadcast with no device extra is enough to stop playback.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
    }

    /** J18: the sleep timer set to one minute counts down and stops playback when it ends. */
    @Test
    public void sleepTimerStopsPlaybackWhenItEnds() {
        PlayerActivity player = playFromList("Jazz", "Empire Jazz Lounge");
        player.findViewById(R.id.sleep_time_ib).performClick();
        // The click only records an intent; the timer activity is built from that intent here.
        SleepTimerActivity timer = start(SleepTimerActivity.class, Host.nextStartedActivity());

        // One press adds one minute, which shows as 01:00.
        timer.findViewById(R.id.add_time_ib).performClick();
        assertEquals("01:00", text(timer, R.id.sleep_timer_count_tv));
        // With no countdown running, cancel_btn starts one. Its label returns to the start text
        // once the countdown ends, as checked at the end.
        timer.findViewById(R.id.cancel_btn).performClick();
        // After 30 s of looper time, less than a minute remains. Playback must not stop early.
        idle(Duration.ofSeconds(30));
        assertTrue(text(timer, R.id.sleep_timer_count_tv).startsWith("00:"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // 31 s more makes 61 s in all, past the one minute set.
        idle(Duration.ofSeconds(31));
        Host.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertFalse(RadioApplication.getInstance().isCountdownTicking());
        assertEquals(app.getString(R.string.sleep_timer_start_text), text(timer, R.id.cancel_btn));
    }

    /** J18 rules: 0 minutes starts nothing, the minutes stop at 99, and the button cancels a running countdown. */
    @Test
    public void sleepTimerRangeAndCancel() {
        // Built directly, with no station playing.
        SleepTimerActivity timer = start(SleepTimerActivity.class, new Intent(app, SleepTimerActivity.class));
        View plus = timer.findViewById(R.id.add_time_ib);
        View start = timer.findViewById(R.id.cancel_btn);

        // With 0 minutes set, start does nothing, and minus is disabled at that floor.
        start.performClick();
        idle(Duration.ofSeconds(2));
        assertFalse(RadioApplication.getInstance().isCountdownTicking());
        assertFalse(timer.findViewById(R.id.minus_time_ib).isEnabled());

        // Clicks only while plus is enabled, so the loop of 100 presses ends at the cap whatever
        // the count would have reached.
        for (int i = 0; i < 100; i++) {
            if (plus.isEnabled()) plus.performClick();
        }
        assertEquals("99:00", text(timer, R.id.sleep_timer_count_tv));
        start.performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(RadioApplication.getInstance().isCountdownTicking());
        // 99 minutes is 1 h 39 min. Once running, the display switches to hours, and after 2 s of
        // idling it reads 01:38:xx.
        assertTrue(text(timer, R.id.sleep_timer_count_tv).startsWith("01:38:"));

        // A second press cancels: ticking stops and the display resets to 00:00 at once, with no
        // step needed.
        start.performClick();
        assertFalse(RadioApplication.getInstance().isCountdownTicking());
        assertEquals("00:00", text(timer, R.id.sleep_timer_count_tv));
    }

    /** J22: the player's equalizer button opens the equalizer on the player's session; its settings reach the next stream. */
    @Test
    public void equalizerSettingsReachNextStream() {
        PlayerActivity player = playFromList("Jazz", "Empire Jazz Lounge");
        // This button opens the equalizer dialog under the tag "eq". 100 ms of idling lets the
        // fragment transaction run.
        player.findViewById(R.id.station_share_iv).performClick();
        idle(Duration.ofMillis(100));
        DialogEqualizerFragment dialog = (DialogEqualizerFragment) player.getSupportFragmentManager().findFragmentByTag("eq");
        View eq = dialog.requireView();

        eq.findViewById(R.id.equalizer_switch).performClick();
        // The bar at child index 1 of the bands layout drives band 0, as the level check below
        // expects.
        SeekBar band0 = (SeekBar) ((ViewGroup) eq.findViewById(R.id.equalizer_bands_ll)).getChildAt(1);
        // Calling the listener directly at the bar's maximum with fromUser true acts as a drag to
        // the top, which should give the top of the band level range.
        shadowOf(band0).getOnSeekBarChangeListener().onProgressChanged(band0, band0.getMax(), true);
        Equalizer shown = ReflectionHelpers.getField(dialog, "mEqualizer");
        short top = shown.getBandLevelRange()[1];
        assertEquals(top, shown.getBandLevel((short) 0));

        // The current stream's Equalizer. The skip creates a new one, and the wait below detects
        // it by identity.
        Equalizer first = ReflectionHelpers.getField(RadioApplication.getInstance().getLocalPlayback(), "equalizer");
        player.findViewById(R.id.fast_forward_ib).performClick();
        Host.until(() -> state() == PlaybackStateCompat.STATE_PLAYING
                && ReflectionHelpers.getField(RadioApplication.getInstance().getLocalPlayback(), "equalizer") != first);
        Equalizer next = ReflectionHelpers.getField(RadioApplication.getInstance().getLocalPlayback(), "equalizer");
        // The next stream's new Equalizer must start enabled and with the level set in the dialog,
        // so the settings outlive a stream.
        assertTrue(next.getEnabled());
        assertEquals(top, next.getBandLevel((short) 0));
    }

    // ---------------------------------------------------------------------------------------------------------

    /** Opens the genre's station list as GenresActivity does, taps the station's row and builds the player it starts. */
    private PlayerActivity open(String genre, String station) {
        GenreStationsActivity list = start(GenreStationsActivity.class, new Intent(app, GenreStationsActivity.class).putExtra("genreName", genre));
        RecyclerView rows = list.findViewById(R.id.recommended_stations_rv);
        // The rows come from the server, so wait until at least one has arrived.
        Host.until(() -> rows.getAdapter().getItemCount() > 0);
        // Each position is scrolled to and stepped so that the RecyclerView binds it. A position
        // still unbound is skipped rather than failing.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            Host.step();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && station.equals(text(row.itemView, R.id.station_title_tv))) {
                row.itemView.performClick();
                // The row's click only queues an intent. The player is built from it so that it
                // runs as the app would start it.
                return start(PlayerActivity.class, Host.nextStartedActivity());
            }
        }
        // Reached only when no bound row's title matches the station.
        throw new AssertionError(station + " not in the " + genre + " list");
    }

    private PlayerActivity playFromList(String genre, String station) {
        PlayerActivity player = open(genre, station);
        // Reads the default station at each poll, so it returns once the session plays whatever
        // station the tap made current.
        Host.until(() -> playing(LocalDataHelper.getInstance().getDefaultStation().getStId()));
        return player;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views and fragments exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private int state() {
        PlaybackStateCompat state = session.getPlaybackState();
        // Before the service publishes any state the controller returns null. Mapping that to
        // STATE_NONE lets waits keep polling instead of throwing.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private boolean playing(String stationId) {
        // The default station can be null before any tap; playing then returns false.
        Datum station = LocalDataHelper.getInstance().getDefaultStation();
        return state() == PlaybackStateCompat.STATE_PLAYING && station != null && stationId.equals(station.getStId());
    }

    private int count(int state) {
        int n = 0;
        for (int s : states) if (s == state) n++;
        return n;
    }

    private void mediaButton(int keyCode) {
        // The explicit class name makes the intent reach MusicService. Only an ACTION_DOWN key
        // event is sent.
        app.startService(new Intent(Intent.ACTION_MEDIA_BUTTON).setClassName(app, MusicService.class.getName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    /** The notification's expanded view as the system shows it. */
    private View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 10110. assertNotNull fails at once if nothing has
        // been posted under it.
        Notification notification = shadowOf(manager).getNotification(10110);
        assertNotNull(notification);
        // apply inflates the RemoteViews into a new view tree, with the click handlers set. The
        // FrameLayout serves only as the parent for layout.
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private ExoPlayer player() {
        // The local playback's private ExoPlayer. It is null once the player has been let go, as
        // missingAudioEffectReportsError expects.
        return ReflectionHelpers.getField(RadioApplication.getInstance().getLocalPlayback(), "mediaPlayer");
    }

    private List<String> recentIds() {
        // Opens and closes its own DataSource, so the read does not touch the application's
        // connection, which the first test expects to find closed.
        DataSource data = new DataSource(app);
        data.open();
        List<String> ids = new ArrayList<>();
        for (Datum d : data.getRecentStationsList()) ids.add(d.getStId());
        data.close();
        return ids;
    }

    private static int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The notification buttons' receiver is not exported: only the app's own broadcasts reach it. */
    @Test
    public void notificationButtonReceiverIsNotExported() {
        int found = 0;
        // Scans every receiver registered through the application and keeps only those whose
        // filter handles NOTIFY_PLAY.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(MusicService.NOTIFY_PLAY)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                found++;
            }
        }
        // Exactly one such receiver, and its flags include RECEIVER_NOT_EXPORTED.
        assertEquals(1, found);
    }

    /** A playlist station's link lookup that ends after the next pick leaves the station picked last playing. */
    @Test
    public void lateLinkLookupKeepsLaterStation() {
        playFromList("Jazz", "Empire Jazz Lounge").finish();
        // With no player on screen, the notification's skip buttons go straight to the service.
        start(HomeActivity.class, new Intent(app, HomeActivity.class));
        Datum first = LocalDataHelper.getInstance().getDefaultStation();
        View notification = notificationView();

        // Forward and rewind are clicked with no step between them. The link lookup for the next
        // station, a .pls, ends only after rewind has picked the first station again.
        notification.findViewById(R.id.fast_forward_ib).performClick();
        notification.findViewById(R.id.fast_rewind_ib).performClick();
        Host.until(() -> playing(first.getStId()));
        idle(Duration.ofSeconds(2));
        // Two seconds later, the ExoPlayer's media item must still carry the first station's link
        // and not the one the late lookup resolved.
        assertEquals(first.getStLink(), player().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** A station's image that loads after the next station's metadata is out does not bring that station back. */
    @Test
    public void lateStationImageKeepsLaterMetadata() {
        playFromList("Jazz", "Empire Jazz Lounge");
        Datum shown = LocalDataHelper.getInstance().getDefaultStation();
        // Index 3 of the playlist supplies a station that differs from the one playing.
        Datum other = (Datum) LocalDataHelper.getInstance().getCurrentPlaylist().get(3);
        PlaybackManager manager = ReflectionHelpers.getField(RadioApplication.getInstance().getLocalPlayback(), "mCallback");
        // Waits for the first station's album art, so its own image load is done before the race
        // below.
        Host.until(() -> metadata(manager).containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        // The other station starts buffering, then the user goes back before its image is in.
        LocalDataHelper.getInstance().setDefaultStation(other);
        // Each onMetadataUpdate follows a change of default station, as a real skip would. The
        // second update comes before the other station's image can load.
        manager.onMetadataUpdate(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, other.getStId()).build());
        LocalDataHelper.getInstance().setDefaultStation(shown);
        manager.onMetadataUpdate(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, shown.getStId()).build());
        idle(Duration.ofSeconds(2));
        // After 2 s, any late image load for the other station has finished, yet the session's
        // metadata must still name the station shown.
        assertEquals(shown.getStId(), metadata(manager).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    /** On a device without preset reverb the stream's start reports an error and lets the player go. */
    @Test
    @Config(shadows = NoPresetReverb.class)
    public void missingAudioEffectReportsError() {
        // open, not playFromList, because playback never reaches PLAYING here.
        open("Jazz", "Empire Jazz Lounge");
        Host.until(() -> state() == PlaybackStateCompat.STATE_ERROR);
        // A null ExoPlayer field shows the player was let go after the failure.
        assertEquals(null, player());
        assertFalse(RadioApplication.getInstance().getLocalPlayback().isPlaying());
    }

    /** The notification keeps its size however often its buttons update it. */
    @Test
    public void notificationSizeStaysAcrossUpdates() {
        playFromList("Jazz", "Empire Jazz Lounge");
        // Adding a favourite makes the notification swap add for remove, and the size is taken
        // from that state.
        notificationView().findViewById(R.id.favorite_add_ib).performClick();
        Host.until(() -> notificationView().findViewById(R.id.favorite_remove_ib).getVisibility() == View.VISIBLE);
        int size = notificationSize();

        notificationView().findViewById(R.id.favorite_remove_ib).performClick();
        Host.until(() -> notificationView().findViewById(R.id.favorite_add_ib).getVisibility() == View.VISIBLE);
        notificationView().findViewById(R.id.favorite_add_ib).performClick();
        Host.until(() -> notificationView().findViewById(R.id.favorite_remove_ib).getVisibility() == View.VISIBLE);
        // Toggling remove and then add again must give the same parcel size, so the repeated
        // updates add no bytes to the notification.
        assertEquals(size, notificationSize());
    }

    /** The session's metadata as the app last set it (the host's controllers don't hand it back). */
    private static MediaMetadataCompat metadata(PlaybackManager manager) {
        // Reads the private session and its implementation's last metadata, since the controllers
        // don't hand the metadata back.
        MediaSessionCompat session = ReflectionHelpers.getField(manager, "mSession");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
    }

    private int notificationSize() {
        // The size is the byte count of the big view written to a parcel. The parcel is recycled
        // once it has been measured.
        Parcel parcel = Parcel.obtain();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10110).bigContentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    /** A device whose effects engine has no preset reverb: creating one fails as the platform's constructor does. */
    @Implements(PresetReverb.class)
    public static class NoPresetReverb extends ShadowAudioEffect {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Throwing from the shadow's constructor makes each new PresetReverb in the app fail
            // the way the platform's constructor does.
            throw new IllegalArgumentException("Effect type: preset reverb not supported.");
        }
    }
}
