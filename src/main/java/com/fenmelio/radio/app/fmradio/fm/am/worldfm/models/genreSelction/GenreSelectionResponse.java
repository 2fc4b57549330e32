package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of genre_splash.php, written from its caller
 * (PickGenreActivity reads success and the genre list).
 */
public class GenreSelectionResponse {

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
