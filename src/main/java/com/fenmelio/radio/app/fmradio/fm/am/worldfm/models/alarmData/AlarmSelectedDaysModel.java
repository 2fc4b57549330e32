package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData;

/**
 * Week day row model of the alarm list (not JSON), written from its
 * callers (AlarmListAdapter fills it, AlarmSelectedDaysAdapter shows it).
 */
public class AlarmSelectedDaysModel {

    /**
     * 1 = Sunday ... 7 = Saturday, the numbers stored in AlarmModel.daysOfWeek.
     */
    private int dayId;
    private String dayName;
    private boolean selected;

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
