// Stand-in for the Facebook Audience Network SDK class AudienceNetworkAds: initialization only
// records that it was done.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean sInitialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }
}
