package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State element of stations_list_v2.php
 * (CountryStationsActivity builds one itself for "ALL"; StateAdapter shows state and colorCheck).
 */
public class Statedatum {

    /**
     * Sent back as scode to filter the country's stations by this state.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("cc_code")
    @Expose
    private String ccCode;
    /**
     * Highlight flag of the chip row; set on the client only, never part of the JSON.
     */
    private boolean colorCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCcCode(String ccCode) {
        this.ccCode = ccCode;
    }

    public boolean getColorCheck() {
        return colorCheck;
    }

    public void setColorCheck(boolean colorCheck) {
        this.colorCheck = colorCheck;
    }

}
