package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.service.media.MediaBrowserService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.greenrobot.eventbus.EventBus;

import stubs.server.StandInServer;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's part that Robolectric leaves to the caller: the OS installs the providers that the
 * manifest declares (WorkManager's and ProcessLifecycleOwner's initializers) when the app's process
 * starts, creates MusicService when an activity binds it as a MediaBrowserService, and hands it the
 * intents that start it.
 */
public final class Host {

    private static ServiceController<MusicService> music;
    private static int startId;

    private Host() {
    }

    /**
     * What a device does when the app's process starts, before the test acts: the stand-in backend
     * is up, the manifest's providers are installed, and MusicService answers a MediaBrowser bind.
     */
    public static MusicService boot() throws Exception {
        StandInServer.start();
        installProviders();
        return bindMusicService();
    }

    private static void installProviders() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
    }

    /**
     * Robolectric keeps static state from one test to the next in the same class loader, where a
     * device starts a new process: forget what the app's singletons cached from an earlier test.
     */
    private static void newProcess() throws Exception {
        forget(PreferenceHelper.class, "preferences", PreferenceHelper.getInstance());
        forget(EventBus.class, "defaultInstance", null);
        // WorkManager is started again by its initializer, on this test's application.
        forget(AppInitializer.class, "sInstance", null);
        forget(WorkManagerImpl.class, "sDefaultInstance", null);
        forget(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    private static void forget(Class<?> type, String field, Object owner) throws Exception {
        Field cached = type.getDeclaredField(field);
        cached.setAccessible(true);
        cached.set(owner, null);
    }

    /** Creates MusicService and makes its binder the answer to a MediaBrowserService bind. */
    private static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        music = Robolectric.buildService(MusicService.class).create();
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(new ComponentName(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), music.get().onBind(bind));
        return music.get();
    }

    /** Hands each intent that started MusicService to its onStartCommand, as the OS would. */
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (music != null && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                music.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /**
     * Lets 20 ms pass on the main looper's clock and in real time (the app's network answers arrive
     * on other threads), and hands on started services.
     */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        deliverStartedServices();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Steps until {@code done} holds; fails after 10 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            step();
        }
    }

    /** Waits until the app starts an activity and returns its intent. */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets {@code time} pass on the main looper's clock, then steps. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        step();
    }

    /** Scrolls {@code list} to {@code position} and waits until that row is bound. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        until(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until a fragment of the given type (at any depth) has its view, and returns it. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        until(() -> find(activity.getSupportFragmentManager(), type) != null
                && find(activity.getSupportFragmentManager(), type).getView() != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && !(fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && !((DialogFragment) fragment).getDialog().isShowing())) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) return child;
            }
        }
        return null;
    }
}
