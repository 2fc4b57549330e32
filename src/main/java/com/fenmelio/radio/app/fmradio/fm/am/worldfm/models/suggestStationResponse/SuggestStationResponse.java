/*
 * Gson reads the suggest_station.php reply into this; a missing "success" key leaves the int at 0.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.suggestStationResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of suggest_station.php
 * (SuggestRadioActivity reads success only).
 */
public class SuggestStationResponse {

    @SerializedName("success")
    @Expose
    private int success;

    public int getSuccess() {
        return success;
    }

}
