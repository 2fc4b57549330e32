/*
 * Keeps one shared playlist and playback position for the whole process. When the playlist is
 * empty, the getter refills it from the favorites list in a database source, opening that source
 * on first use. Callers can swap in their own list, and the position is stored on its own with no
 * check against the playlist size.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.util;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MediaDataHelper {

    private static final MediaDataHelper ourInstance = new MediaDataHelper();

    public static MediaDataHelper getInstance() {
        return ourInstance;
    }

    private List<Object> mCurrentPlaylist;
    private int mCurrentPosition;
    private DataSource mDataSource;

    private MediaDataHelper() {
    }

    public List<Object> getCurrentPlaylist() {
        // Empty also triggers a reload, so setting an empty list makes the next call fall back to
        // favorites.
        if (mCurrentPlaylist == null || mCurrentPlaylist.size() == 0) {
            if (mDataSource == null) {
                // The source is opened once here and kept open for any later reloads.
                mDataSource = new DataSource(RadioApplication.getInstance().getApplicationContext());
                mDataSource.open();
            }
            mCurrentPlaylist = new ArrayList<>();
            mCurrentPlaylist.addAll(mDataSource.getFavoriteList());
        }
        return mCurrentPlaylist;
    }

    public void setCurrentPlaylist(List<Object> currentPlaylist) {
        // A fresh list is filled, so later edits to the caller's list do not change this one.
        mCurrentPlaylist = new ArrayList<>();
        mCurrentPlaylist.addAll(currentPlaylist);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }
}
