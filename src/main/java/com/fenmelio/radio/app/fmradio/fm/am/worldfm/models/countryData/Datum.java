/*
 * Gson holder for one entry in a country listing: an image, a station count, a code and a name,
 * each read from the JSON key named in its annotation. All values stay strings, so numeric use
 * needs parsing by the caller.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Kept as text; parse before any arithmetic or sorting by number, since "10" sorts before "9"
     * as a string.
     */
    @SerializedName("total_radio_stations")
    @Expose
    private String totalRadioStations;
    @SerializedName("cc")
    @Expose
    private String cc;
    @SerializedName("c_name")
    @Expose
    private String cName;

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTotalRadioStations() {
        return totalRadioStations;
    }

    public void setTotalRadioStations(String totalRadioStations) {
        this.totalRadioStations = totalRadioStations;
    }

    public String getCName() {
        return cName;
    }

    public void setCName(String cName) {
        this.cName = cName;
    }

}
