package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of home_page_trending_v2.php, written from its caller
 * (HomeFragment reads success and data.list).
 */
public class HomeTrendingDataResponse {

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
