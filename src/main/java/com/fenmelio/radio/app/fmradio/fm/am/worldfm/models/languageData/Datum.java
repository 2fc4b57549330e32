package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Language list element (LanguagesActivity,
 * LanguagesAdapter read iso_code_3, language_name, total and image).
 */
public class Datum {

    /**
     * Three-letter ISO 639 code, the same scheme as Locale.getISO3Language(); it is sent back as
     * lc to language_station.php.
     */
    @SerializedName("iso_code_3")
    @Expose
    private String isoCode3;
    @SerializedName("language_name")
    @Expose
    private String languageName;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("image")
    @Expose
    private String image;

    public String getIsoCode3() {
        return isoCode3;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getTotal() {
        return total;
    }

    public String getImage() {
        return image;
    }

}
