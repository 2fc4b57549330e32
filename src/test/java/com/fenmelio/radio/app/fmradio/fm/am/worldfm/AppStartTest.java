package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PickGenreActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Host.installProviders();
        Host.bindMusicService();
    }

    /** RadioApplication and the launcher run the splash chain and open the genre picker on a first start. */
    @Test
    public void firstStartRunsSplashChainIntoGenrePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();

        Intent next = Host.nextStartedActivity();
        assertEquals(PickGenreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceHelper.getInstance().getPrefFcmId().length() > 0);
        assertTrue(PreferenceHelper.getInstance().getPrefAnonymousId().length() > 0);
        assertNotNull(LocalDataHelper.getInstance().getDefaultStation());

        PickGenreActivity picker = Robolectric.buildActivity(PickGenreActivity.class, next).setup().get();
        RecyclerView genres = picker.findViewById(R.id.pick_genre_rv);
        Host.until(() -> genres.getAdapter().getItemCount() > 0);
    }
}
