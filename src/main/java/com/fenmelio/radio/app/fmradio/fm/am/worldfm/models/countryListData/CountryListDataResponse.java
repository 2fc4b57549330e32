package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryListData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of country.php, written from its caller
 * (SuggestRadioActivity reads success and each element's c_name). The elements reuse
 * countryData.Datum, which already carries cc and c_name.
 */
public class CountryListDataResponse {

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
