/*
 * Pairs an integer event code, normally one of the constants 2100 to 2109 below, with an optional
 * text message; both are set by a constructor and read back through the getters.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

public class EventBusMessageType {

    public static final int EVENT_TYPE_FAVORITE_UPDATE = 2100;
    public static final int EVENT_TYPE_RECENT_UPDATE = 2101;
    public static final int EVENT_TYPE_ADVANCE_SEARCH = 2102;
    public static final int EVENT_TYPE_HOME_ADVANCE_SEARCH = 2103;
    public static final int EVENT_TYPE_SERVICE_PLAY = 2104;
    public static final int EVENT_TYPE_ADVANCE_SEARCH_TEXT = 2105;
    public static final int EVENT_TYPE_PLAYLIST_NEXT = 2106;
    public static final int EVENT_TYPE_PLAYLIST_PREVIOUS = 2107;
    public static final int EVENT_TYPE_SERVICE_PAUSE = 2108;
    public static final int EVENT_TYPE_SERVICE_EXIT  = 2109;

    private int mEventType;
    /**
     * Public and non-final, so callers can read or replace it directly as well as through
     * getEventMessage.
     */
    public String mEventMessage;

    /**
     * Leaves the message null, so getEventMessage returns null for events built this way.
     */
    public EventBusMessageType(int eventType){
        mEventType = eventType;
    }

    public EventBusMessageType(int eventType, String eventMessage){
        mEventType = eventType;
        mEventMessage = eventMessage;
    }

    public int getEventType() {
        return mEventType;
    }

    public String getEventMessage(){
        return mEventMessage;
    }

}
