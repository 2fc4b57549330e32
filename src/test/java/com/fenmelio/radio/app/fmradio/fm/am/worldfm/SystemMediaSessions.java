/*
 * Routes MediaController calls to the matching MediaSession inside Robolectric. Session records
 * every MediaSession whose callback is set in a shared static list, then runs the framework's own
 * setCallback. Controller and Controls turn a media button event or playFromSearch into a
 * reflective call on each recorded session whose token equals the controller's token. The resetter
 * empties the list between tests, so a session can be reached only after setCallback runs in the
 * current test.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The system's media session service, which the host leaves out: it hands a controller's media
 * button and transport-control calls to the session the controller was made for, whose callback
 * then runs on its own handler. Only the calls the app's screens and the OS make here are routed.
 */
public final class SystemMediaSessions {

    /**
     * Written by Session.setCallback, read by dispatch, and cleared by Session.reset.
     */
    private static final List<MediaSession> sSessions = new ArrayList<>();

    private SystemMediaSessions() {
    }

    /**
     * Calls the session's method by name through reflection. A RemoteUserInfo for the "android"
     * package, with this process's pid and uid, is prepended as the first argument. A token that
     * matches no recorded session does nothing.
     */
    private static void dispatch(MediaSession.Token token, String method, ClassParameter<?>... args) {
        for (MediaSession session : sSessions) {
            if (session.getSessionToken().equals(token)) {
                ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
                all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo("android", Process.myPid(), Process.myUid()));
                System.arraycopy(args, 0, all, 1, args.length);
                ReflectionHelpers.callInstanceMethod(session, method, all);
            }
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession mSession;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The contains check keeps one entry per session when setCallback runs again, so a
            // later dispatch does not call the same session twice.
            if (!sSessions.contains(mSession)) sSessions.add(mSession);
            // The Direct call runs the real MediaSession.setCallback, bypassing this shadow, so
            // the callback and handler are stored as they would be outside Robolectric.
            reflector(SessionReflector.class, mSession).setCallback(callback, handler);
        }

        @Resetter
        public static void reset() {
            // The parent's resetter runs too, so clearing the list does not skip
            // ShadowMediaSession's own reset.
            ShadowMediaSession.reset();
            sSessions.clear();
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController mController;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT. The
            // method returns true whether or not a session matched.
            dispatch(mController.getSessionToken(), "dispatchMediaButton",
                    ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls mControls;

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            // TransportControls is an inner class of MediaController, so this$0 holds the
            // controller it belongs to, whose token picks the session.
            MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
            dispatch(controller.getSessionToken(), "dispatchPlayFromSearch",
                    ClassParameter.from(String.class, query), ClassParameter.from(Bundle.class, extras));
        }
    }
}
