package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of network_list.php, written from its caller
 * (NetworksActivity reads success and the network list).
 */
public class NetworkDataResponse {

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
