package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user_feedback.php
 * (CustomDialog treats success 3 as received; the report callers toast message).
 */
public class FeedbackResponse {

    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("message")
    @Expose
    private String message;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
