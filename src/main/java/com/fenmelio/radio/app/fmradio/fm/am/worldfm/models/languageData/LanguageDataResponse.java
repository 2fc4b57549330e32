package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of language_list.php, written from its caller
 * (LanguagesActivity reads success and the language list).
 */
public class LanguageDataResponse {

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
