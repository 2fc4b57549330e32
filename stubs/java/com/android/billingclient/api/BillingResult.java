// Stand-in for the Google Play Billing Library class BillingResult: the response code of a call.
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
