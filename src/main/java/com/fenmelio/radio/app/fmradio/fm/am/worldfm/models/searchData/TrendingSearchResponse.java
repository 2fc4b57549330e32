package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of pop_search.php, written from its caller
 * (SearchFragment reads success and the list of terms).
 */
public class TrendingSearchResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private List<TrendingSearchData> data = null;

    public int getSuccess() {
        return success;
    }

    public List<TrendingSearchData> getData() {
        return data;
    }

}
