/*
 * Gson-mapped result of the purchase receipt calls in APIReferences: a success flag, an error
 * message and a payload, each read and written through plain accessors.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.verifyPurchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendPurchaseToken {

    @SerializedName("isSuccessful")
    @Expose
    private Boolean isSuccessful;
    @SerializedName("errorMessage")
    @Expose
    private Object errorMessage;
    @SerializedName("payload")
    @Expose
    private Payload payload;

    public Boolean getIsSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(Boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(Object errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

}
