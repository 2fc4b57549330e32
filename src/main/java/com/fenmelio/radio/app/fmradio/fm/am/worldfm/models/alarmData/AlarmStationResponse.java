package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of get_st_info.php, written from its caller (PlayerActivity reads
 * success and the one station in data).
 */
public class AlarmStationResponse {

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
