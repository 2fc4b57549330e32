/*
 * Gson holder with the same shape as the home section entry: a heading, a count string and a list
 * of station entries, each filled from the JSON key in its annotation. Because the types are
 * separate, a change to one does not carry over to the other.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeTrendingData {

    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("total_count")
    @Expose
    private String totalCount;
    @SerializedName("list")
    @Expose
    private List<com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum> list = null;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public List<com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum> getList() {
        return list;
    }

    public void setList(List<com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum> list) {
        this.list = list;
    }

}
