package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Search term model: an element of
 * pop_search.php and the row model of the recent searches table (DataSource).
 */
public class TrendingSearchData {

    @SerializedName("search_term")
    @Expose
    private String searchTerm;

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

}
