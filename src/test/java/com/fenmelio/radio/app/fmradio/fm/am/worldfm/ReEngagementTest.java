/*
 * Simulates a user leaving the app, then checks the follow-up notifications the app posts at once
 * or schedules through WorkManager, and what tapping them opens. leaveApp marks the process as
 * cached and tears down a home screen; closeHome waits for the two AppKillBroadcastReceiver work
 * items that teardown enqueues. runJobs plays the operating system's part: it checks each pending
 * job of a worker for its delay and network constraint, then hands it to SystemJobService.
 * Notifications are read by id: 1 for those posted on leaving or by a direct showMessage call, 3
 * for those posted by scheduled workers. Work, the default time zone and Constants.CheckState are
 * process-wide, so tearDown resets all three.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NearMeByNotificationActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NotificationStationActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.NotificationReceiverAfterSomeTime;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.NotificationReceiverAfterTwentyMinute;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.ShowMessageAfter20Minutes;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J33 and J34: the notifications that bring a user back after leaving the app, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ReEngagementTest {

    private Application app;
    private NotificationManager notifications;
    /**
     * Captured when the test instance is constructed, so tearDown can restore it after
     * setLocalHour has changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.boot();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // On Wi-Fi, so the follow-up work's unmetered-network constraint is met.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Work left over must not run in a later test.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        TimeZone.setDefault(zone);
        Constants.CheckState = 0;
    }

    /** The user leaves: the process drops out of the foreground and the last screen is destroyed. */
    private void leaveApp() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        // Listing the app's only process as IMPORTANCE_CACHED makes it look backgrounded; without
        // this step, the foreground test shows that nothing is scheduled or posted.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        closeHome();
    }

    /** Destroys a home screen and waits for the work its destruction enqueues (HomeActivity's and MediaPlayerActivity's). */
    private void closeHome() {
        // Counting existing work first lets leaveApp run twice in one test: if 2 items already
        // exist, the wait is for 4.
        int before = workOf(AppKillBroadcastReceiver.class).size();
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        Host.until(() -> workOf(AppKillBroadcastReceiver.class).size() == before + 2);
        awaitRuns(AppKillBroadcastReceiver.class);
    }

    /** Waits until every run of {@code worker} is over. */
    private void awaitRuns(Class<?> worker) {
        // Requiring a non-empty list keeps the wait from passing before any work is enqueued;
        // isFinished covers succeeded, failed and cancelled work.
        Host.until(() -> !workOf(worker).isEmpty() && workOf(worker).stream().allMatch(work -> work.getState().isFinished()));
    }

    /**
     * The OS's part once {@code delay} has passed on an unmetered network: JobScheduler hands each of
     * {@code worker}'s jobs to WorkManager's SystemJobService.
     */
    private void runJobs(Class<?> worker, Duration delay) {
        // Waits for the worker's work to be enqueued before matching jobs against it.
        Host.until(() -> !workOf(worker).isEmpty());
        List<String> workIds = new ArrayList<>();
        for (WorkInfo work : workOf(worker)) workIds.add(work.getId().toString());
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // WorkManager puts each job's work spec id in its extras, so jobs belonging to other
            // workers are skipped here.
            if (!workIds.contains(job.getExtras().getString("EXTRA_WORK_SPEC_ID"))) continue;
            // A 60000 ms tolerance allows for time passed since the enqueue; a 15-minute delay
            // accepts 900000 ± 60000 ms.
            assertEquals(delay.toMillis(), job.getMinLatencyMillis(), 60000); // counted from the enqueue
            assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
            // Only the job id and extras are filled in, which is what SystemJobService needs to
            // find the work spec; the rest is null or false.
            Robolectric.buildService(SystemJobService.class).create().get()
                    .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
        awaitRuns(worker);
    }

    private Notification shown(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private List<WorkInfo> workOf(Class<?> worker) {
        try {
            // WorkManager tags each work request with its worker's class name, so this lists every
            // run of that worker.
            return WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            // Rethrown unchecked so callers, including lambdas passed to Host.until, need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return Host.nextStartedActivity();
    }

    /** Local hour of the default time zone becomes {@code hour} (the workers read the wall clock). */
    private void setLocalHour(int hour) {
        int utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        // Keeps the offset between -12 and +11: for hour 2 at UTC hour 20, floorMod(-6, 24) = 18,
        // minus 12 gives +6, and 20 + 6 wraps to 2.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d always writes a sign and two digits, giving for example "GMT+06:00" or
        // "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private void favourite(String id, String name) {
        Datum station = new Datum();
        station.setStId(id);
        station.setName(name);
        RadioApplication.getInstance().addToFavorite(station);
    }

    @Test
    public void leavingAfterFavouritingSuggestsSimilarStationsToPlay() throws Exception {
        favourite("1027", "Marine Drive Beats");
        leaveApp();

        // With a favourite stored, leaving schedules this worker with a 15-minute delay, and its
        // notification (id 3) names that favourite.
        runJobs(NotificationReceiverAfterTwentyMinute.class, Duration.ofMinutes(15));
        Notification suggestion = shown(3);
        assertEquals("Tune in again: Marine Drive Beats", String.valueOf(shadowOf(suggestion).getContentTitle()));
        Intent opened = tap(suggestion);
        assertEquals(NotificationStationActivity.class.getName(), opened.getComponent().getClassName());

        NotificationStationActivity screen = Robolectric.buildActivity(NotificationStationActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.recommended_stations_rv);
        // The full list must hold more than two stations, so the "oldies" search visibly narrows
        // it to exactly two.
        Host.until(() -> list.getAdapter().getItemCount() > 2);
        ((EditText) screen.findViewById(R.id.search_edt)).setText("oldies");
        // Waiting until no adapter updates are pending makes getChildAt reflect the filtered rows.
        Host.until(() -> list.getAdapter().getItemCount() == 2 && !list.hasPendingAdapterUpdates());

        // The click is made only once the media controller is connected, so the tap can set and
        // play the station.
        Host.until(screen::isMediaControllerConnected);
        // The second row's title is read before the click, to compare with the default station
        // afterwards.
        String tapped = ((TextView) list.getChildAt(1).findViewById(R.id.station_title_tv)).getText().toString();
        list.getChildAt(1).performClick();
        Intent player = Host.nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("playStation", false));
        assertEquals(tapped, LocalDataHelper.getInstance().getDefaultStation().getName());
    }

    @Test
    public void leavingWithoutHistoryPointsToStationsNearMeAndAnHourLaterAReminderOpensHome() throws Exception {
        leaveApp();
        // With no favourites, leaving posts the near-me notification at once; the reminder follows
        // from a 60-minute job.
        Notification nearMe = shown(1);
        assertEquals("Discover stations near you", String.valueOf(shadowOf(nearMe).getContentTitle()));
        runJobs(NotificationReceiverAfterSomeTime.class, Duration.ofMinutes(60));
        Notification reminder = shown(3);
        assertEquals("Your stations miss you", String.valueOf(shadowOf(reminder).getContentTitle()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap(reminder)).setup().get();
        // The reminder opens home on page 0, while the near-me notification opens it on page 1.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        home = Robolectric.buildActivity(HomeActivity.class, tap(nearMe)).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void noNotificationWhileTheAppIsInTheForeground() {
        // Without marking the process cached first, destroying home must schedule no reminder and
        // post nothing.
        closeHome();
        assertTrue(workOf(NotificationReceiverAfterSomeTime.class).isEmpty());
        assertNull(shown(1));
    }

    @Test
    public void notificationsBetweenMidnightAndFiveAreSilent() {
        // At 02:00 local time the notification's group alert behaviour is GROUP_ALERT_SUMMARY; at
        // 14:00 it is GROUP_ALERT_ALL.
        setLocalHour(2);
        leaveApp();
        Notification night = shown(1);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, night.getGroupAlertBehavior());
        setLocalHour(14);
        leaveApp();
        Notification day = shown(1);
        assertEquals(Notification.GROUP_ALERT_ALL, day.getGroupAlertBehavior());
    }

    @Test
    public void nearMeScreenFromANotificationListsNearbyStationsAndGoesHome() {
        NearMeByNotificationActivity screen = Robolectric.buildActivity(NearMeByNotificationActivity.class,
                new Intent(app, NearMeByNotificationActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.stations_rv);
        // The adapter may still be unset just after setup, hence the null check before counting
        // items.
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        screen.findViewById(R.id.back_arrow_iv).performClick();
        assertEquals(HomeActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachNewSuggestionOpensItsOwnStation() throws Exception {
        favourite("1027", "Marine Drive Beats");
        leaveApp();
        // Calling showMessage directly posts id 1 without waiting for any job.
        new ShowMessageAfter20Minutes(app).showMessage(app);
        // The stationName extra carries the station id, not its name.
        assertEquals("1027", tap(shown(1)).getStringExtra("stationName"));
        favourite("1044", "Neon Crossing FM");
        // Each step expects the favourite added just before it: 1044 through the scheduled job,
        // then 1003 through a second direct call.
        runJobs(NotificationReceiverAfterTwentyMinute.class, Duration.ofMinutes(15));
        assertEquals("1044", tap(shown(3)).getStringExtra("stationName"));
        favourite("1003", "Pacific Drift Radio");
        new ShowMessageAfter20Minutes(app).showMessage(app);
        assertEquals("1003", tap(shown(1)).getStringExtra("stationName"));
    }
}
