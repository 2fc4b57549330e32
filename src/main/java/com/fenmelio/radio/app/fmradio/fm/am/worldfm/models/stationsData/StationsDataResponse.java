package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of the station list endpoints (stations_list_v2.php,
 * language_station.php, network_station.php, genre_station.php, nearby_station_list.php,
 * overall_search.php), written from their callers.
 */
public class StationsDataResponse {

    @SerializedName("success")
    @Expose
    private int success;
    /**
     * Key spelled "curentpage" as in the request field; the page this answer holds.
     */
    @SerializedName("curentpage")
    @Expose
    private int curentpage;
    @SerializedName("totalpages")
    @Expose
    private int totalpages;
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    /**
     * States of the country, only filled by stations_list_v2.php.
     */
    @SerializedName("statedata")
    @Expose
    private List<Statedatum> statedata = null;

    public int getSuccess() {
        return success;
    }

    public int getCurentpage() {
        return curentpage;
    }

    public int getTotalpages() {
        return totalpages;
    }

    public List<Datum> getData() {
        return data;
    }

    public List<Statedatum> getStatedata() {
        return statedata;
    }

}
