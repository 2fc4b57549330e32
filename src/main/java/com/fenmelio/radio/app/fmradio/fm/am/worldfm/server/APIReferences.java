/*
 * Declares the app's HTTP endpoints for Retrofit, with each method naming a path relative to the
 * configured base URL. Retrofit turns the annotated parameters into the request. Most calls post
 * form-encoded fields and return an RxJava Single, which sends nothing until subscribed and then
 * emits one parsed response or an error. The two purchase-receipt methods send a JSON body
 * instead, one returning a Single and one a plain Call.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.server;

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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.verifyPurchase.SendPurchaseToken;

import io.reactivex.Single;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations at runtime, so each path string and
 * field key must match the server exactly; a mistyped key is sent as written with no compile-time
 * check.
 */
public interface APIReferences {


    @POST("default.php")
    @FormUrlEncoded
    Single<DefaultStationResponse> getDefaultStationData(@Field("cc") String cc);

    @POST("home_page_data_v2.php")
    @FormUrlEncoded
    Single<HomeDataResponse> getHomeDataList(@Field("cc") String cc, @Field("app_version") String app_version);

    @POST("home_page_trending_v2.php")
    @FormUrlEncoded
    Single<HomeTrendingDataResponse> getHomeTrendingDataList(@Field("cc") String cc, @Field("genre") String genre);

    /**
     * The only GET here: cc and lc travel as URL query parameters, while getCountriesList posts
     * the same two values as form fields to a different script.
     */
    @GET("country.php")
    Single<CountryListDataResponse> getCountries(@Query("cc") String cc, @Query("lc") String lc);

    @POST("country_list.php")
    @FormUrlEncoded
    Single<CountryDataResponse> getCountriesList(@Field("cc") String cc, @Field("lc") String lc);

    @POST("genre_list.php")
    @FormUrlEncoded
    Single<GenresDataResponse> getGenresList(@Field("cc") String cc, @Field("lc") String lc);

    @POST("language_list.php")
    @FormUrlEncoded
    Single<LanguageDataResponse> getLanguagesList(@Field("cc") String cc, @Field("lc") String lc);

    @POST("network_list.php")
    @FormUrlEncoded
    Single<NetworkDataResponse> getNetworkList(@Field("cc") String cc, @Field("lc") String lc);

    @POST("genre_splash.php")
    @FormUrlEncoded
    Single<GenreSelectionResponse> getGenreSelectionList(@Field("cc") String cc, @Field("lc") String lc);

    /**
     * Although named as a trending call, this posts to popular_list_v2.php and maps into
     * PopularDataResponse.
     */
    @POST("popular_list_v2.php")
    @FormUrlEncoded
    Single<PopularDataResponse> getTrendingDataList(@Field("cc") String cc);

    @POST("pop_search.php")
    @FormUrlEncoded
    Single<TrendingSearchResponse> getTrendingSearchesList(@Field("cc") String cc, @Field("lc") String lc);

    /**
     * Pages are requested one at a time through curentpage, a string whose key keeps the server's
     * spelling; the station-list methods below share StationsDataResponse, so one model parses
     * every station list.
     */
    @POST("stations_list_v2.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getCountryStationsList(@Field("cc") String cc, @Field("lc") String lc,
                                                        @Field("curentpage") String curentpage, @Field("scode") String scode);

    @POST("language_station.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getLanguageStationsList(@Field("cc") String cc, @Field("lc") String lc, @Field("curentpage") String curentpage);

    @POST("network_station.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getNetworkStationsList(@Field("cc") String cc, @Field("group_id") String group_id, @Field("curentpage") String curentpage);

    @POST("genre_station.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getGenreStationsList(@Field("cc") String cc, @Field("genre") String genre, @Field("curentpage") String curentpage);

    /**
     * Coordinates go as strings under the keys lat and long; long is a Java keyword, hence the
     * parameter name longitude.
     */
    @POST("nearby_station_list.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getNearMeStationsList(@Field("lat") String lat, @Field("long") String longitude);

    /**
     * Looks up one station by st_id and returns it as DeepLinkDataResponse.
     */
    @POST("station_info_deeplink.php")
    @FormUrlEncoded
    Single<DeepLinkDataResponse> getDeepLinkStationInfo(@Field("st_id") String st_id);

    /**
     * Search posts the query text and fcm_id along with cc and lc; an empty search string is still
     * sent as an empty field.
     */
    @POST("overall_search.php")
    @FormUrlEncoded
    Single<StationsDataResponse> getSearchedStationList(@Field("cc") String cc, @Field("lc") String lc,
                                                        @Field("search") String search, @Field("fcm_id") String fcm_id);

    /**
     * Full feedback form with twelve fields, including the email, device make, model and OS, app
     * version and a device-side date string.
     */
    @POST("user_feedback.php")
    @FormUrlEncoded
    Single<FeedbackResponse> postFeedback(@Field("email_id") String email_id, @Field("fcm_id") String fcm_id, @Field("problem_type") String problem_type,
                                          @Field("st_id") String st_id, @Field("message") String message, @Field("user_cc") String user_cc,
                                          @Field("user_lc") String user_lc, @Field("user_mob_make") String user_mob_make, @Field("user_mob_model") String user_mob_model,
                                          @Field("user_mob_os") String user_mob_os, @Field("user_app_version") String user_app_version, @Field("mobile_date") String mobile_date);

    /**
     * Posts to the same user_feedback.php script as postFeedback but without email_id, so the two
     * requests differ only in that missing field and the values passed.
     */
    @POST("user_feedback.php")
    @FormUrlEncoded
    Single<FeedbackResponse> postStationReview(@Field("fcm_id") String fcm_id, @Field("problem_type") String problem_type,
                                               @Field("st_id") String st_id, @Field("message") String message, @Field("user_cc") String user_cc,
                                               @Field("user_lc") String user_lc, @Field("user_mob_make") String user_mob_make, @Field("user_mob_model") String user_mob_model,
                                               @Field("user_mob_os") String user_mob_os, @Field("user_app_version") String user_app_version, @Field("mobile_date") String mobile_date);

    /**
     * Every suggestion field is a plain string, and Retrofit drops any null argument, such as an
     * omitted website, from the form.
     */
    @POST("suggest_station.php")
    @FormUrlEncoded
    Single<SuggestStationResponse> suggestStation(@Field("country") String country, @Field("st_name") String st_name,
                                                  @Field("stream_link") String stream_link, @Field("website") String website,
                                                  @Field("email") String email, @Field("genre") String genre,
                                                  @Field("state") String state, @Field("fcm_id") String fcm_id);

    /**
     * Sends device make, model, app version, user_cc and user_lc together with fcm_id, and parses
     * the reply as AnonymousDataResponse.
     */
    @POST("user_anonymous.php")
    @FormUrlEncoded
    Single<AnonymousDataResponse> getAnonymousData(
            @Field("fcm_id") String fcm_id,
            @Field("device_make") String device_make,
            @Field("device_model") String device_model,
            @Field("app_version") String app_version,
            @Field("user_cc") String user_cc,
            @Field("user_lc") String user_lc);

    /**
     * Despite its name, this posts a station id to local_reco_list.php and parses the reply as
     * NotificationDataModel.
     */
    @POST("local_reco_list.php")
    @FormUrlEncoded
    Single<NotificationDataModel> getNotificationList(@Field("st_id") String st_id);

    /**
     * Fetches station details by st_id into AlarmStationResponse.
     */
    @POST("get_st_info.php")
    @FormUrlEncoded
    Single<AlarmStationResponse> getStationInfo(@Field("st_id") String st_id);

    /**
     * Sends the JSONObject as the raw request body through the configured converter rather than as
     * form fields; the header fixes the content type to UTF-8 JSON.
     */
    @POST("getpurchaseReceipt")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Single<SendPurchaseToken> getPurchaseToken(@Body JSONObject jsonObject);
    /**
     * Same receipt endpoint, but the trailing slash in the path yields a different URL, and the
     * Call result must be executed or enqueued by the caller instead of subscribed.
     */
    @POST("getpurchaseReceipt/")
    Call<SendPurchaseToken> getPurchaseTokenNew(@Body JSONObject jsonObject);
}
