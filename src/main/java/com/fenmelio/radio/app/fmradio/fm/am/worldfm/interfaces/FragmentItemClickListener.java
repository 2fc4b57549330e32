/*
 * Declares callbacks for item selections and back presses, each identified by a fragment name
 * string.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.interfaces;

public interface FragmentItemClickListener {

    void onItemClick(String fragmentName);

    void onItemClick(String fragmentName, String headerTitle, String stationName);

    void onBackClick(String fragmentName);
}
