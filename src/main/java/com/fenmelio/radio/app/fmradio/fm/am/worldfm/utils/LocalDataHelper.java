/*
 * Holds in-memory playback state: the station being played, the current playlist with its
 * position, and the equalizer session ID. The single instance comes from the application object,
 * so every screen shares it. Setting the default station also writes its fields to preferences,
 * and getRecentStation builds a station back from them. setCurrentPlaylist copies the given list,
 * strips a native ad entry at the application's ad slot and shifts the position when the ad came
 * before it.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.List;

public class LocalDataHelper {

    /**
     * Zero until setEqualizerSessionID is called.
     */
    private int mSessionId = 0;
    private int mCurrentPosition;
    private Datum mDefaultStation;
    private List<Object> mCurrentPlaylist;

    //getInstance Method
    public static LocalDataHelper getInstance() { return RadioApplication.getInstance().getLocalDataHelper(); }

    //Get Default
    public Datum getDefaultStation() {
        return mDefaultStation;
    }

    //Set Default
    public void setDefaultStation(Datum defaultStation) {
        // The field is stored first because setRecentStation reads it; passing null clears the
        // in-memory station but leaves the saved one untouched.
        mDefaultStation = defaultStation;
        setRecentStation();
    }

    //Set Recent Station
    private void setRecentStation(){
        if (mDefaultStation != null) {
            PreferenceHelper.getInstance().setPrefLastPlayStationId(mDefaultStation.getStId());
            PreferenceHelper.getInstance().setPrefLastPlayStationName(mDefaultStation.getName());
            PreferenceHelper.getInstance().setPrefLastPlayStationGenre(mDefaultStation.getGenre());
            PreferenceHelper.getInstance().setPrefLastPlayStationImage(mDefaultStation.getImage());
            PreferenceHelper.getInstance().setPrefLastPlayStationStream(mDefaultStation.getStLink());
            PreferenceHelper.getInstance().setPrefLastPlayStationCountry(mDefaultStation.getCountryName());
            PreferenceHelper.getInstance().setPrefLastPlayStationLanguage(mDefaultStation.getLanguage());
            PreferenceHelper.getInstance().setPrefLastPlayStationLink(mDefaultStation.getDynamicLink());
        }
    }

    //Get Recent Station
    public Datum getRecentStation(){
        Datum station = new Datum();
        // An empty saved ID means nothing was stored, and a new Datum with no fields set is
        // returned rather than null, so callers should test its ID.
        if(PreferenceHelper.getInstance().getPrefLastPlayStationId().length() != 0){
            station.setStId(PreferenceHelper.getInstance().getPrefLastPlayStationId());
            station.setName(PreferenceHelper.getInstance().getPrefLastPlayStationName());
            station.setImage(PreferenceHelper.getInstance().getPrefLastPlayStationImage());
            station.setStLink(PreferenceHelper.getInstance().getPrefLastPlayStationStream());
            station.setGenre(PreferenceHelper.getInstance().getPrefLastPlayStationGenre());
            station.setCountryName(PreferenceHelper.getInstance().getPrefLastPlayStationCountry());
            station.setLanguage(PreferenceHelper.getInstance().getPrefLastPlayStationLanguage());
            station.setDynamicLink(PreferenceHelper.getInstance().getPrefLastPlayStationLink());
        }
        return station;
    }

    //Get Current PlayList
    public List<Object> getCurrentPlaylist() {

        // A missing or empty playlist is rebuilt as a one-item list holding the default station at
        // position 0; that item is null if no default station was set.
        if (mCurrentPlaylist == null || mCurrentPlaylist.size() == 0) {
            List<Object> playlist = new ArrayList<>();
            playlist.add(getDefaultStation());
            setCurrentPlaylist(playlist, 0);
        }
        return mCurrentPlaylist;
    }

    //Get Current Position
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    //Set Current Playlist
    public void setCurrentPlaylist(List<Object> currentPlaylist, int currentPos) {
        // A fresh copy is taken so removing the ad below never changes the caller's list; clear()
        // on the new empty list has no effect.
        mCurrentPlaylist = new ArrayList<>();
        mCurrentPlaylist.clear();
        mCurrentPlaylist.addAll(currentPlaylist);
        mCurrentPosition = currentPos;

        // this check for remove ad item form index,if played station is ad it will caught crash.
        if(mCurrentPlaylist != null && mCurrentPlaylist.size() > 0){
            int nativeAdPosition = RadioApplication.getInstance().getNativeAdListPosition();
            // Only the single index given by the application is checked; the size test avoids an
            // IndexOutOfBoundsException on short lists, and ads at any other index stay in the
            // list.
            if(mCurrentPlaylist.size() > nativeAdPosition){
                if(mCurrentPlaylist.get(nativeAdPosition) instanceof GoogleNativeAdModel){
                    mCurrentPlaylist.remove(nativeAdPosition);
                    // Example: ad at index 3 and currentPos 5 gives position 4, the same station
                    // after the shift; currentPos 2 stays 2; currentPos 3, the ad itself, stays 3
                    // and now points at the item that followed the ad.
                    if(currentPos > nativeAdPosition) {
                        mCurrentPosition = currentPos - 1;
                    }else{
                        mCurrentPosition = currentPos;
                    }
                }
            }
        }

    }

    //Set Current Position
    public void setCurrentPosition(int currentPosition) {
        // The value is stored as given, with no check against the playlist size.
        mCurrentPosition = currentPosition;
    }

    //Set Equalizer SessionID
    public void setEqualizerSessionID(int equalizerSessionID) {
        mSessionId = equalizerSessionID;
    }

    //Get Equalizer SessionID
    public int getEqualizerSessionID() {
        return mSessionId;
    }
}
