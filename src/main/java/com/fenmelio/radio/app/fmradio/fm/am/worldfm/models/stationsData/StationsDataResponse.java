package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the station list endpoints (stations_list_v2.php,
 * language_station.php, network_station.php, genre_station.php, nearby_station_list.php,
 * overall_search.php).
 */
public class StationsDataResponse extends DataResponse<List<Datum>> {

    /**
     * Key spelled "curentpage" as in the request field; the page this answer holds.
     */
    @SerializedName("curentpage")
    @Expose
    private int curentpage;
    @SerializedName("totalpages")
    @Expose
    private int totalpages;
    /**
     * States of the country, only filled by stations_list_v2.php.
     */
    @SerializedName("statedata")
    @Expose
    private List<Statedatum> statedata = null;

    public int getCurentpage() {
        return curentpage;
    }

    public int getTotalpages() {
        return totalpages;
    }

    public List<Statedatum> getStatedata() {
        return statedata;
    }

}
