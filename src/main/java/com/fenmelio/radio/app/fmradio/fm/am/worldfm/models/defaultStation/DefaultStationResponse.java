package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.defaultStation;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of default.php, written from its caller (SplashActivity
 * reads success and data.list). The data object has the heading/total_count/list shape of
 * HomeTrendingData, so that class is reused.
 */
public class DefaultStationResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private HomeTrendingData data;

    public int getSuccess() {
        return success;
    }

    public HomeTrendingData getData() {
        return data;
    }

}
