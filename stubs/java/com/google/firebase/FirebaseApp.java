// Stand-in for the Firebase class FirebaseApp: gives the other Firebase stand-ins the application
// context. There is no init provider here, so the context is the process's Application, taken from
// the framework's ActivityThread.currentApplication() (hidden API, so via reflection). It is looked
// up on every call, never cached.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp sInstance = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IllegalStateException("No application in this process yet");
            }
            return app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Application context not available", e);
        }
    }
}
