/*
 * Process-wide static values shared across the app: fixed intent extra keys and ids, plus mutable
 * ad flags, click and session counters and state flags that any class can read and write.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import com.google.android.gms.ads.AdView;

public class Constants {

    public static final String PLAYED_FROM_SHORTCUT = "id";
    public static final  String PLAYED_FROM_NOTIFICATION="stationId";
    /**
     * A signature permission that only this app holds. Below Tiramisu, where RECEIVER_NOT_EXPORTED
     * has no effect, receivers for the app's own broadcasts are registered with it.
     */
    public static final String PRIVATE_BROADCAST_PERMISSION = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.permission.PRIVATE_BROADCAST";


    /**
     * Flags without an initializer start as false and PLAYER_AD_TYPE as null; being statics, all
     * of these go back to their initial values whenever the process restarts.
     */
    public static  boolean PLAYER_AD_INTERSTITIAL_ENABLED;
    public static  boolean AD_REWARDED_ENABLED = false;
    public static  boolean AD_OPEN_ENABLED = false;
    public static  boolean AD_BANNER_ENABLED = false;
    public static  boolean AD_NATIVE_ENABLED = false;
    public static  boolean AD_INTERSTITIAL_ENABLED;
    public static String PLAYER_AD_TYPE;
    public static boolean NATIVE_AD_ENABLED=false;
    public static boolean isPermissionAsked;

    public static AdView adView;
    public static  boolean AD_SDK_ENABLED;
    public static final String UNITY_BANNER_ID = "Banner_Android";
    /**
     * Counters start at 0 and nothing here saves them.
     */
    public static int  PLAYER_ARROW_COUNT=0;
    public static int  PLAYER_ARROW_CLICK_COUNT=0;
    public static int  PLAYER_ARROW_SESSION_COUNT=0;
    public static int  PLAYER_APP_INTERSTITIAL_COUNT=0;
    public static int  RECENT_SEARCH_CLICK_COUNT=0;
    public static int  RECENT_SEARCH_TAB_CLICK_COUNT=0;
    public static int  REWARDED_AD_COUNT=0;
    public static int  STATION_PLAY_CLICK_COUNT=0;
    public static int  COUNTRY_CLICK_COUNT=0;
    public static int  COUNTRY_TAP_COUNT=0;


    public static final String AD_TEST_ID = "D60C3CA8D9F0B781DA0FC7262E238219";

    /**
     * Set to 1 by AppKillBroadcastReceiver when it builds its notification.
     */
    public static int CheckState = 0;

    public static final String COUNTRY_CODE = "RU";

}
