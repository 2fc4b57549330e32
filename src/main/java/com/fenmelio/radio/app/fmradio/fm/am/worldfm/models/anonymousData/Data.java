/*
 * Gson holder for the single string read from the JSON key a_id; @Expose keeps it when Gson is set
 * to skip unannotated fields.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.anonymousData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("a_id")
    @Expose
    private String aId;

    public String getAId() {
        return aId;
    }

    public void setAId(String aId) {
        this.aId = aId;
    }

}
