// Stand-in for the Firebase Performance Monitoring class FirebasePerfUrlConnection: nothing is
// measured; the connection is returned unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}
