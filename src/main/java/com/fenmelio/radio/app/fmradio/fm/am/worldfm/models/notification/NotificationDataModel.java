package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.notification;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the missing reply model of local_reco_list.php, written from its caller
 * (NotificationStationActivity reads success and the recommended stations).
 */
public class NotificationDataModel {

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
