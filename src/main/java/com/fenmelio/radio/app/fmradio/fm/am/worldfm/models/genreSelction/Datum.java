package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Genre picker element (PickGenreAdapter reads
 * genre_name and keeps the selected flag).
 */
public class Datum {

    @SerializedName("genre_name")
    @Expose
    private String genreName;
    /**
     * Selection state of the picker grid; set on the client only, never part of the JSON.
     */
    private boolean selected;

    public String getGenreName() {
        return genreName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
