/*
 * Declares an empty class that has no fields or methods.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads;

public class GoogleNativeAdModel {
}
