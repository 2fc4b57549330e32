/*
 * Wraps the APIReferences Retrofit interface in one lazily created instance, so a screen passes
 * only its own arguments and gets back an RxJava Single of the matching reply model. Each method
 * fills in the device country, device language, make, model, app version, stored FCM id or stored
 * preferences by reading them at call time, so changed values reach the next request without
 * rebuilding anything. No request starts here: with this call adapter the HTTP call runs when the
 * caller subscribes to the returned Single. The constructor reads the base URL through
 * RadioApplication.getInstance(), so the first getInstance call needs the application object to
 * exist.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.anonymousData.AnonymousDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.CountryDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryListData.CountryListDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.deepLink.DeepLinkDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.defaultStation.DefaultStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback.FeedbackResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData.GenresDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction.GenreSelectionResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData.LanguageDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData.NetworkDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.notification.NotificationDataModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.popularData.PopularDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.StationsDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.suggestStationResponse.SuggestStationResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend facade: one Retrofit over APIReferences whose methods take only what the screens
 * know and fill in the country, language, device and app values themselves. The base URL is the
 * app setting R.string.server_base_url.
 */
public class ServerAPI {

    /**
     * Sent as the problem type so the server can tell a user's feedback from an automatic station
     * report; REPORT_MESSAGE is the fixed text of every report, because reportStation takes no
     * text from the user.
     */
    private static final String PROBLEM_TYPE_FEEDBACK = "feedback";
    private static final String PROBLEM_TYPE_REPORT = "station_report";
    private static final String REPORT_MESSAGE = "Station is not playing";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ServerAPI ourInstance;

    /**
     * The Retrofit proxy built once in the constructor; every request method goes through it.
     */
    private APIReferences mApiReferences;

    /**
     * synchronized so two threads that both find ourInstance null cannot each build a Retrofit and
     * a proxy.
     */
    public static synchronized ServerAPI getInstance() {
        if (ourInstance == null) {
            ourInstance = new ServerAPI();
        }
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ServerAPI() {
        mApiReferences = setURLNEW().create(APIReferences.class);
    }

    /**
     * Builds a Retrofit on the configured base URL. SubscribeActivity uses it for
     * getpurchaseReceipt/.
     */
    public Retrofit setURLNEW() {
        // Each call builds a new Retrofit: Gson maps the JSON replies onto the model classes by
        // their SerializedName keys, and the RxJava2 adapter lets APIReferences methods return
        // Single. Retrofit rejects a base URL whose path does not end with "/", so the string
        // resource has to keep that slash.
        return new Retrofit.Builder()
                .baseUrl(RadioApplication.getInstance().getString(R.string.server_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null here; that counts as offline rather than throwing.
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, and isConnected is false
        // while a link is still connecting, so both cases report false. It says nothing about
        // whether the server itself answers.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public Single<AnonymousDataResponse> getAnonymousData() {
        // The device registration call: FCM id, make, model, app version, country and device
        // language all come from the app and preferences, none from the caller.
        return mApiReferences.getAnonymousData(getFcmId(), RadioApplication.getMobileMake(), RadioApplication.getMobileModel(),
                RadioApplication.getAppVersion(), RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<DefaultStationResponse> getDefaultStationData() {
        return mApiReferences.getDefaultStationData(RadioApplication.getCountryCode());
    }

    public Single<HomeDataResponse> getHomeDataList() {
        return mApiReferences.getHomeDataList(RadioApplication.getCountryCode(), RadioApplication.getAppVersion());
    }

    public Single<HomeTrendingDataResponse> getHomeTrendingDataList() {
        // The picked-genre preference goes along with the country, so the trending list follows
        // whatever PreferenceHelper holds at the moment of the call.
        return mApiReferences.getHomeTrendingDataList(RadioApplication.getCountryCode(), PreferenceHelper.getInstance().getPrefGenrePicked());
    }

    public Single<CountryListDataResponse> getCountriesList() {
        // Calls APIReferences.getCountries and yields CountryListDataResponse, while
        // getCountryDataList below calls APIReferences.getCountriesList and yields
        // CountryDataResponse; the method names are crossed, so check the target before changing
        // either.
        return mApiReferences.getCountries(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<CountryDataResponse> getCountryDataList() {
        return mApiReferences.getCountriesList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<GenresDataResponse> getGenresDataList() {
        return mApiReferences.getGenresList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<LanguageDataResponse> getLanguagesDataList() {
        return mApiReferences.getLanguagesList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<NetworkDataResponse> getNetworkDataList() {
        return mApiReferences.getNetworkList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<GenreSelectionResponse> getGenreSelectionList() {
        return mApiReferences.getGenreSelectionList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    public Single<PopularDataResponse> getTrendingDataList() {
        return mApiReferences.getTrendingDataList(RadioApplication.getCountryCode());
    }

    public Single<TrendingSearchResponse> getTrendingSearchesList() {
        return mApiReferences.getTrendingSearchesList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3());
    }

    /**
     * countryCode is the cc of the chosen country; stateCode "" asks for all its states.
     */
    public Single<StationsDataResponse> getCountryStationsList(String countryCode, String page, String stateCode) {
        // The country comes from the argument rather than the device, while the language is still
        // the device's; page is passed through unchanged as a string, and a Statedatum id from an
        // earlier reply serves as stateCode.
        return mApiReferences.getCountryStationsList(countryCode, RadioApplication.getDeviceLanguageISO3(), page, stateCode);
    }

    /**
     * languageCode is the iso_code_3 of the chosen language and goes out as lc.
     */
    public Single<StationsDataResponse> getLanguageStationsList(String languageCode, String page) {
        // The device country goes with the chosen language code, so the list is limited to that
        // country.
        return mApiReferences.getLanguageStationsList(RadioApplication.getCountryCode(), languageCode, page);
    }

    public Single<StationsDataResponse> getNetworkStationsList(String groupId, String page) {
        return mApiReferences.getNetworkStationsList(RadioApplication.getCountryCode(), groupId, page);
    }

    public Single<StationsDataResponse> getGenreStationsList(String genreName, String page) {
        return mApiReferences.getGenreStationsList(RadioApplication.getCountryCode(), genreName, page);
    }

    public Single<StationsDataResponse> getNearMeStationsList(String lat, String lng) {
        // Only the coordinates are sent, as the caller formatted them; no country or language is
        // added.
        return mApiReferences.getNearMeStationsList(lat, lng);
    }

    public Single<DeepLinkDataResponse> getDeepLinkStationInfo(String stId) {
        // Only the station id is sent; HomeActivity reads the single station from data.
        return mApiReferences.getDeepLinkStationInfo(stId);
    }

    public Single<StationsDataResponse> getSearchedStationsList(String search) {
        // Besides country and language, the search also carries the FCM id so the server can tie
        // the term to this device.
        return mApiReferences.getSearchedStationList(RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3(), search, getFcmId());
    }

    /**
     * The station id sent along is the last played one ("" before any play).
     */
    public Single<FeedbackResponse> sendFeedback(String email, String message) {
        // Build.VERSION.RELEASE is the Android version string, and getMobileDate stamps the moment
        // of sending in device local time.
        return mApiReferences.postFeedback(email, getFcmId(), PROBLEM_TYPE_FEEDBACK,
                PreferenceHelper.getInstance().getPrefLastPlayStationId(), message,
                RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3(),
                RadioApplication.getMobileMake(), RadioApplication.getMobileModel(), Build.VERSION.RELEASE,
                RadioApplication.getAppVersion(), getMobileDate());
    }

    public Single<FeedbackResponse> reportStation(String stId) {
        // Same device fields as sendFeedback, but without an email and with the reported station
        // id instead of the last played one.
        return mApiReferences.postStationReview(getFcmId(), PROBLEM_TYPE_REPORT, stId, REPORT_MESSAGE,
                RadioApplication.getCountryCode(), RadioApplication.getDeviceLanguageISO3(),
                RadioApplication.getMobileMake(), RadioApplication.getMobileModel(), Build.VERSION.RELEASE,
                RadioApplication.getAppVersion(), getMobileDate());
    }

    public Single<SuggestStationResponse> suggestStationData(String country, String stName, String streamLink, String website,
                                                             String email, String genre, String state) {
        // All values come from the caller, including the country; only the FCM id is added here.
        return mApiReferences.suggestStation(country, stName, streamLink, website, email, genre, state, getFcmId());
    }

    /**
     * stId holds either a station id or a recent search term.
     */
    public Single<NotificationDataModel> getNotificationStationList(String stId) {
        return mApiReferences.getNotificationList(stId);
    }

    public Single<AlarmStationResponse> getStationInfo(String stId) {
        return mApiReferences.getStationInfo(stId);
    }

    /**
     * Read from preferences on every call, so a token stored later is used by the next request.
     */
    private String getFcmId() {
        return PreferenceHelper.getInstance().getPrefFcmId();
    }

    private String getMobileDate() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US keeps
        // ASCII digits on any device locale. The result is 19 characters, year-month-day then a
        // 24-hour time, with no time zone, so 3 pm local shows as 15 and the offset is lost.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
