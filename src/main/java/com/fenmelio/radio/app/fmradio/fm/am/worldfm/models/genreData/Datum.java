package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Genre list element (GenresActivity,
 * GenresAdapter read genre, total and image).
 */
public class Datum {

    @SerializedName("genre")
    @Expose
    private String genre;
    /**
     * The station count arrives as a string; it is only shown, never computed with.
     */
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("image")
    @Expose
    private String image;

    public String getGenre() {
        return genre;
    }

    public String getTotal() {
        return total;
    }

    public String getImage() {
        return image;
    }

}
