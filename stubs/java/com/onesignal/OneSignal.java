// Stand-in for the OneSignal SDK class OneSignal (v4 API): keeps the context and app id; no push
// service is reached.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static Context sContext;
    private static String sAppId;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }
}
