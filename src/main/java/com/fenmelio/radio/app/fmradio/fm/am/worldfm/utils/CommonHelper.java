/*
 * Static helpers: a country code taken from the mobile network with a fallback to the device
 * locale, and saving and reading one station id in a private preferences file.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CommonHelper {


    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getNetworkCountryIso();

        if (countryCode == null || countryCode.isEmpty()) {
            // Return default country code if network operator is not available
            countryCode = Locale.getDefault().getCountry();

        }

        // The Locale constructor upper-cases the code, so "us" from the network becomes "US"; if
        // both sources are empty the result is an empty string.
        return new Locale("",countryCode).getCountry();
    }
    private static final String KEY_STATION_ID = "stationId";
    public static void saveStationID(Context context, String stationId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_STATION_ID, stationId);
        editor.apply();
    }


    public static String retrieveStationID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", Context.MODE_PRIVATE);
        // Returns an empty string when no id has been saved.
        return sharedPreferences.getString(KEY_STATION_ID, "");
    }
}
