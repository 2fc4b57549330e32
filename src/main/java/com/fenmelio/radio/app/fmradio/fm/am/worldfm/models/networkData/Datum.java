/*
 * Gson holder for one network entry: its id, name, total and image, all as strings filled from the
 * matching JSON keys.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("network_id")
    @Expose
    private String networkId;
    /**
     * Gson matches this key text exactly, so changing the spelling here would stop the field from
     * being filled.
     */
    @SerializedName("nework")
    @Expose
    private String nework;
    /**
     * Text, not a number; parse before counting or comparing.
     */
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("image")
    @Expose
    private String image;

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getNework() {
        return nework;
    }

    public void setNework(String nework) {
        this.nework = nework;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
