package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.anonymousData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the missing reply model of user_anonymous.php, written from its caller
 * (SplashActivity reads success and data.a_id).
 */
public class AnonymousDataResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private Data data;

    public int getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

}
