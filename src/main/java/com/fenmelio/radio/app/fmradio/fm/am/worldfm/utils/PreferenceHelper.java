/*
 * Stores and reads the app's simple settings in one SharedPreferences file named preference_mode,
 * through the single instance returned by getInstance. Each value has a string key constant and a
 * setter/getter pair. Each accessor first calls initPreference, which opens the file from the
 * application context on first use, so no setup call is needed before any getter or setter.
 * Setters write with apply, which updates the in-memory copy at once and saves to disk in the
 * background, so a getter called right after a setter sees the new value. Getters return a fixed
 * default when the key was never written.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

public class PreferenceHelper {

    /**
     * Created when the class loads. The constructor is private, so every caller shares this one
     * instance and its cached preferences field.
     */
    private static final PreferenceHelper ourInstance = new PreferenceHelper();
    private static final String IS_LOCATION_PERMISSION = "location_permission";
    private static final String DENIDE = "location_denide";

    public static PreferenceHelper getInstance() {
        return ourInstance;
    }

    private static final String KEY_PREF_SESSION_COUNT = "session_count";
    private static final String KEY_PREF_ANONYMOUS_ID = "anonymous_id";
    private static final String KEY_PREF_FCM_ID = "fcm_id";
    private static final String KEY_PREF_IS_GENRE_PICKED = "is_genre_picked";
    private static final String KEY_PREF_GENRE_PICKED = "genre_picked";
    /**
     * Public so other classes can refer to the rating key by name; inside this class, isRating and
     * setRatingDone use it.
     */
    public static final String KEY_PREF_RATING = "keyRating";
    private static final String PRODUCT_ID = "product_id";
    private static final String SUBSCRIPTION_PURCHASED = "SubscriptionPurchased";
    private static final String CHECK_IF_ACTIVE = "CheckIfActive";
    private static final String SUBSCRIBE = "Subscribe";
    private static final String CALL_BACK_FROM_SUBSCRIBE="CallBackFromSubscribe";
    public static final String EQUALIZER_STATUS="equalizer";
    public static final String NOTIFICATION_STATUS = "notification";

    /**
     * Null until the first accessor runs initPreference; after that it holds the opened file for
     * the life of the instance.
     */
    private SharedPreferences preferences;
    private static final String EQU = "EQU";
    /**
     * These are public statics that are not final. The alarm accessors read these keys on each
     * call, so reassigning one elsewhere points them at a different stored entry.
     */
    public static String ALARM_STATION_ID = "alarmStationId";
    public static String ALARM_ID = "alarmId";
    public static final String PREF_STATION_SHORTCUT_COUNT = "prefShortcutCount";
    private static final String PREF_LAST_PLAY_STATION_ID = "stationId";
    private static final String PREF_LAST_PLAY_STATION_NAME = "stationName";
    private static final String PREF_LAST_PLAY_STATION_IMAGE = "stationImage";
    private static final String PREF_LAST_PLAY_STATION_GENRE = "stationGenre";
    private static final String PREF_LAST_PLAY_STATION_STREAM = "stationStream";
    private static final String PREF_LAST_PLAY_STATION_COUNTRY = "stationCountry";
    private static final String PREF_LAST_PLAY_STATION_LANGUAGE = "stationLanguage";
    private static final String PREF_LAST_PLAY_STATION_LINK = "stationLink";
    private static final String PREF_KEY_IS_OPEN_AD_EXPIRE = "is_open_ad_expire";

    private PreferenceHelper() {
    }

    /**
     * Opens the file only while preferences is still null and the application context is
     * available. Later calls return after one null check, so each accessor can call this first.
     */
    private void initPreference() {
        if (preferences == null && RadioApplication.getInstance().getApplicationContext() != null)
            preferences = RadioApplication.getInstance().getApplicationContext().getSharedPreferences("preference_mode", Context.MODE_PRIVATE);
    }


    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws a
     * NullPointerException instead of storing anything.
     */
    public void setSubscriptionPurchased(Boolean status) {
        initPreference();
        preferences.edit().putBoolean(SUBSCRIPTION_PURCHASED, status).apply();
    }

    /**
     * Returns false until setSubscriptionPurchased has stored a value; the primitive result is
     * autoboxed into a Boolean.
     */
    public Boolean getSubscriptionPurchased() {
        initPreference();
        return preferences.getBoolean(SUBSCRIPTION_PURCHASED, false);
    }

    public void setSubscribe(Boolean status) {
        initPreference();
        preferences.edit().putBoolean(SUBSCRIBE, status).apply();
    }

    public Boolean getSubscribe() {
        initPreference();
        return preferences.getBoolean(SUBSCRIBE, false);
    }

    public void setCallBackFromSubscribe(Boolean status){
        initPreference();
        preferences.edit().putBoolean(CALL_BACK_FROM_SUBSCRIBE,status).apply();
    }
    public Boolean getCallBackFromSubscribe() {
        initPreference();
        return preferences.getBoolean(CALL_BACK_FROM_SUBSCRIBE, false);
    }



    /**
     * Stores the given string under the product_id key and replaces any earlier value;
     * getProductID returns an empty string until this runs.
     */
    public void setProductID(String firstInstall) {
        initPreference();
        preferences.edit().putString(PRODUCT_ID, firstInstall).apply();
    }

    public String getProductID() {
        initPreference();
        return preferences.getString(PRODUCT_ID, "");
    }

    /**
     * Overwrites the stored count rather than adding to it, so callers read with
     * getPrefSessionCount, change the number and write it back.
     */
    public void setKeyPrefSessionCount(int count) {

        initPreference();
        preferences.edit().putInt(KEY_PREF_SESSION_COUNT, count).apply();
    }

    public int getPrefSessionCount() {
        initPreference();
        return preferences.getInt(KEY_PREF_SESSION_COUNT, 0);
    }

    public void setKeyPrefAnonymousId(String anonymousId) {
        initPreference();
        preferences.edit().putString(KEY_PREF_ANONYMOUS_ID, anonymousId).apply();
    }

    public String getPrefAnonymousId() {
        initPreference();
        return preferences.getString(KEY_PREF_ANONYMOUS_ID, "");
    }

    public void setKeyPrefFcmId(String fcmId) {
        initPreference();
        preferences.edit().putString(KEY_PREF_FCM_ID, fcmId).apply();
    }

    public String getPrefFcmId() {
        initPreference();
        return preferences.getString(KEY_PREF_FCM_ID, "");
    }

    public void setKeyPrefIsGenrePicked(boolean isGenrePicked) {
        initPreference();
        preferences.edit().putBoolean(KEY_PREF_IS_GENRE_PICKED, isGenrePicked).apply();
    }

    public boolean getPrefIsGenrePicked() {
        initPreference();
        return preferences.getBoolean(KEY_PREF_IS_GENRE_PICKED, false);
    }

    public void setLocationPermission(boolean isLocationPermission){
        initPreference();
        preferences.edit().putBoolean(IS_LOCATION_PERMISSION, isLocationPermission).apply();
    }
    public boolean getLocationPermission(){
        initPreference();
        return preferences.getBoolean(IS_LOCATION_PERMISSION,false);
    }

    /**
     * Kept apart from the location_permission flag, and both default to false, so a fresh install
     * reads as neither granted nor denied.
     */
    public void setDenide(boolean b) {
        initPreference();
        preferences.edit().putBoolean(DENIDE,b).apply();
    }

    public boolean getDenide(){
        initPreference();
        return preferences.getBoolean(DENIDE,false);
    }
    public void setKeyPrefGenrePicked(String genrePicked) {
        initPreference();
        preferences.edit().putString(KEY_PREF_GENRE_PICKED, genrePicked).apply();
    }

    /**
     * Unlike the other string getters here, the default is a comma-separated list of three genres,
     * so a user who never picked genres still gets a non-empty selection.
     */
    public String getPrefGenrePicked() {
        initPreference();
        return preferences.getString(KEY_PREF_GENRE_PICKED, "pop,news,various");
    }

    /**
     * The last-played station is kept as eight separate keys, each with an empty-string default.
     * Each setter saves one field, so a reader sees a mix of old and new fields if a caller
     * updates only some of them.
     */
    public String getPrefLastPlayStationId() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_ID, "");
    }

    public String getPrefLastPlayStationName() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_NAME, "");
    }

    public String getPrefLastPlayStationImage() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_IMAGE, "");
    }

    public String getPrefLastPlayStationGenre() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_GENRE, "");
    }

    public String getPrefLastPlayStationStream() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_STREAM, "");
    }

    public String getPrefLastPlayStationCountry() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_COUNTRY, "");
    }

    public String getPrefLastPlayStationLanguage() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_LANGUAGE, "");
    }

    public String getPrefLastPlayStationLink() {
        initPreference();
        return preferences.getString(PREF_LAST_PLAY_STATION_LINK, "");
    }

    /**
     * Each setter issues its own edit and apply, so saving a whole station takes eight writes, one
     * per field.
     */
    public void setPrefLastPlayStationId(String stationId) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_ID, stationId).apply();
    }

    public void setPrefLastPlayStationName(String stationName) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_NAME, stationName).apply();
    }

    public void setPrefLastPlayStationImage(String stationImage) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_IMAGE, stationImage).apply();
    }

    public void setPrefLastPlayStationGenre(String stationGenre) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_GENRE, stationGenre).apply();
    }

    public void setPrefLastPlayStationStream(String stationStream) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_STREAM, stationStream).apply();
    }

    public void setPrefLastPlayStationCountry(String stationCountry) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_COUNTRY, stationCountry).apply();
    }

    public void setPrefLastPlayStationLanguage(String stationLanguage) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_LANGUAGE, stationLanguage).apply();
    }

    public void setPrefLastPlayStationLink(String stationLink) {
        initPreference();
        preferences.edit().putString(PREF_LAST_PLAY_STATION_LINK, stationLink).apply();
    }

    public void setAlarmId(String alarmId) {
        initPreference();
        preferences.edit().putString(ALARM_ID, alarmId).apply();
    }

    /**
     * Returns the literal string default, not an empty string, until setAlarmId has run;
     * getStationIdAlarm uses the same default.
     */
    public String getAlarmId() {
        initPreference();
        return preferences.getString(ALARM_ID, "default");
    }

    public void setStationIdAlarm(String stationId) {
        initPreference();
        preferences.edit().putString(ALARM_STATION_ID, stationId).apply();
    }

    public String getStationIdAlarm() {
        initPreference();
        return preferences.getString(ALARM_STATION_ID, "default");
    }
    public void setRatingDone(boolean ratingDone) {
        initPreference();
        preferences.edit().putBoolean(KEY_PREF_RATING, ratingDone).apply();
    }

    public boolean isRating() {
        initPreference();
        return preferences.getBoolean(KEY_PREF_RATING, false);
    }

    /**
     * Stores a plain int that starts at 0; no range is checked here, so the count is whatever a
     * caller last wrote.
     */
    public void setShortcutCount(int count) {
        initPreference();
        preferences.edit().putInt(PREF_STATION_SHORTCUT_COUNT, count).apply();
    }

    public int getShortcutCount() {
        initPreference();
        return preferences.getInt(PREF_STATION_SHORTCUT_COUNT, 0);
    }

    /**
     * The only boolean here that defaults to true: until setPrefOpenAdExpired stores a value, the
     * open ad counts as expired.
     */
    public boolean isOpenAdExpired() {
        initPreference();
        return preferences.getBoolean(PREF_KEY_IS_OPEN_AD_EXPIRE, true);
    }

    public void setPrefOpenAdExpired(boolean status) {
        initPreference();
        preferences.edit().putBoolean(PREF_KEY_IS_OPEN_AD_EXPIRE, status).apply();
    }

    public void setCheckIfActive(Boolean value) {
        initPreference();
        preferences.edit().putBoolean(CHECK_IF_ACTIVE, value).apply();
    }

    public Boolean getCheckIfActive(){
        initPreference();
        return preferences.getBoolean(CHECK_IF_ACTIVE,false);
    }
    /**
     * Saves the equalizer state as one opaque string that this class never parses;
     * getEqualizerStatus returns an empty string until it is set.
     */
    public void saveEqualizerStatus(String  data) {
        initPreference();
        preferences.edit().putString(EQUALIZER_STATUS, data).apply();
    }

    public String getEqualizerStatus() {
        initPreference();
        return preferences.getString(EQUALIZER_STATUS, "");
    }

    /**
     * Follows the same pattern as the equalizer pair, under the public notification key with an
     * empty default.
     */
    public void saveNotificationStatus(String val){
        initPreference();
        preferences.edit().putString(NOTIFICATION_STATUS,val).apply();
    }
    public String getNotificationStatus(){
        initPreference();
        return preferences.getString(NOTIFICATION_STATUS,"");
    }
}
