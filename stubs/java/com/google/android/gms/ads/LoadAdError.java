// Stand-in for the Google Mobile Ads SDK class LoadAdError: the error given when an ad load fails.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
