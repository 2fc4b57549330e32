/*
 * Gson holder for one titled group of stations: a heading, a count and a list of station entries.
 * The list holds the stationsData Datum type, so each item carries the full station fields.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum {

    @SerializedName("heading")
    @Expose
    private String heading;
    /**
     * A string taken from the response as sent; nothing here ties it to the list's size.
     */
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
