package com.fenmelio.radio.app.fmradio.fm.am.worldfm.interfaces;

/**
 * Receives item clicks and back presses from fragments.
 */
public interface FragmentItemClickListener {

    void onItemClick(String id);

    void onItemClick(String menuTitle, String s, String url);

    void onBackClick(String fragmentTitle);
}
