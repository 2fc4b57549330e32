package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.popularData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of popular_list_v2.php, written from its callers
 * (PopularStationsActivity, NotificationStationActivity read success and data.list). The data
 * object has the heading/total_count/list shape of HomeTrendingData, so that class is reused.
 */
public class PopularDataResponse {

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
