package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.deepLink;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of station_info_deeplink.php, written from its caller (HomeActivity reads
 * success and the one station in data).
 */
public class DeepLinkDataResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private Datum data;

    public int getSuccess() {
        return success;
    }

    public Datum getData() {
        return data;
    }

}
