/*
 * Plain data holder for one alarm: which station it plays, a program name, its trigger time,
 * repeat settings, an on/off state and two flags used while deleting. It has no logic beyond
 * getters and setters, so any link between fields, such as repeat and the chosen days, must be
 * kept by callers. Implementing Serializable lets a whole instance travel as one Java-serialized
 * object.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData;

import java.io.Serializable;

public class AlarmModel implements Serializable {

    /**
     * Starts at 0 until a caller assigns an id.
     */
    private int alarmId;
    /**
     * The station fields are copied values, not a reference to a station object, so they can drift
     * from later station data.
     */
    private String alarmStationId;
    private String alarmStationName;
    private String alarmStationGenre;
    private String alarmStationCountry;
    private String alarmProgramName;
    /**
     * Stored raw as a long; no unit or time zone is fixed here.
     */
    private long alarmTime;
    /**
     * Independent of daysOfWeek; nothing here clears the days when repeat is false.
     */
    private boolean repeat;
    /**
     * A free-form string whose format is decided by whoever writes and parses it.
     */
    private String daysOfWeek;
    private String alarmStationImage;
    /**
     * Boolean fields named with an is prefix get accessors isActive/setActive, so bean-style tools
     * see a property called active rather than isActive.
     */
    private boolean isActive;
    /**
     * This and the next flag hold only UI selection state and are not checked against each other.
     */
    private boolean isSelectedToDelete;
    private boolean isAlarmDeleteActivate;
    /**
     * Kept next to the station id so the alarm can open the station without looking it up again.
     */
    private String alarmStationDeepLink;

    public String getAlarmStationId() {
        return alarmStationId;
    }

    public void setAlarmStationId(String alarmStationId) {
        this.alarmStationId = alarmStationId;
    }

    public String getAlarmStationName() {
        return alarmStationName;
    }

    public void setAlarmStationName(String alarmStationName) {
        this.alarmStationName = alarmStationName;
    }

    public String getAlarmStationGenre() {
        return alarmStationGenre;
    }

    public void setAlarmStationGenre(String alarmStationGenre) {
        this.alarmStationGenre = alarmStationGenre;
    }

    public String getAlarmStationCountry() {
        return alarmStationCountry;
    }

    public void setAlarmStationCountry(String alarmStationCountry) {
        this.alarmStationCountry = alarmStationCountry;
    }

    public String getAlarmProgramName() {
        return alarmProgramName;
    }

    public void setAlarmProgramName(String alarmProgramName) {
        this.alarmProgramName = alarmProgramName;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getAlarmStationImage() {
        return alarmStationImage;
    }

    public void setAlarmStationImage(String alarmStationImage) {
        this.alarmStationImage = alarmStationImage;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isSelectedToDelete() {
        return isSelectedToDelete;
    }

    public void setSelectedToDelete(boolean selectedToDelete) {
        isSelectedToDelete = selectedToDelete;
    }

    public boolean isAlarmDeleteActivate() {
        return isAlarmDeleteActivate;
    }

    public void setAlarmDeleteActivate(boolean alarmDeleteActivate) {
        isAlarmDeleteActivate = alarmDeleteActivate;
    }

    public String getAlarmStationDeepLink() {
        return alarmStationDeepLink;
    }

    public void setAlarmStationDeepLink(String alarmStationDeepLink) {
        this.alarmStationDeepLink = alarmStationDeepLink;
    }
}
