/*
 * Holds one station, used both as a Gson target for station JSON and as a record carried around
 * the app. Fields with @SerializedName come from the response; timesPlayed, lastPlayedTime and
 * rowId have no annotation or @Expose and are set by app code. If Gson is built to require
 * @Expose, it skips them, while Java serialization still writes all fields.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Datum implements Serializable {

    @SerializedName("st_id")
    @Expose
    private String stId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("language")
    @Expose
    private String language;
    private String timesPlayed;
    @SerializedName("st_link")
    @Expose
    private String stLink;
    @SerializedName("country_name")
    @Expose
    private String countryName;
    /**
     * Starts at -1 rather than 0, so code can tell an instance that was never given a value from
     * one set to 0.
     */
    private long lastPlayedTime = -1;
    /**
     * A string id assigned outside the JSON mapping; it stays null until a caller sets it.
     */
    private String rowId;
    /**
     * The Java name differs from the JSON key dynamic; the annotation links the two, so renaming
     * the field is safe but changing the key is not.
     */
    @SerializedName("dynamic")
    @Expose
    private String dynamicLink;

    public String getStId() {
        return stId;
    }

    public void setStId(String stId) {
        this.stId = stId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStLink() {
        return stLink;
    }

    public void setStLink(String stLink) {
        this.stLink = stLink;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLastPlayedTime(long lastPlayedTime){
        this.lastPlayedTime = lastPlayedTime;
    }

    public void setTimesPlayed(String timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public long getLastPlayedTime(){
        return lastPlayedTime;
    }

    public String getTimesPlayed() {
        return timesPlayed;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }
}
