package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of home_page_data_v2.php, written from its caller
 * (HomeFragment reads success and the list of sections).
 */
public class HomeDataResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public int getSuccess() {
        return success;
    }

    public List<Datum> getData() {
        return data;
    }

}
