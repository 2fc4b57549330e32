package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server reply that carries success (1 when the request succeeded) and its data.
 */
public class DataResponse<T> {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("data")
    @Expose
    private T data;

    public int getSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

}
