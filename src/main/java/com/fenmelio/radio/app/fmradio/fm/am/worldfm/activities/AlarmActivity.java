/*
 * Lets the user pick a day and time for a one-off alarm on the default station, then checks,
 * schedules and stores it. The time picker's listener and the calendar bottom sheet both adjust
 * mCurrentDate, the single Date that setDate shows on screen and that getAlarmModel turns into the
 * alarm time. Once a day has been confirmed in the calendar, mIsCalendarDateSelected stops later
 * time changes from choosing the day. The set button runs setAlarm, which rejects a duplicate or
 * past time, schedules through AlarmHelper and, on success, inserts the alarm through DataSource
 * and opens the alarms list.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AlarmHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AlarmActivity extends MediaPlayerActivity implements
        TimePicker.OnTimeChangedListener,View.OnClickListener {

    public static String KEY_ALARM_DATA = "alarm_data";

    /**
     * Captured once in onCreate, so onTimeChanged compares the picked time with the moment the
     * screen opened, not with the current time.
     */
    private Calendar mCalendar;
    /**
     * The alarm moment being built. getAlarmModel reads its millis as the alarm time.
     */
    protected Date mCurrentDate;
    private SimpleDateFormat mSimpleDateFormat;
    private String mSelectedDate, mSelectedTime;
    private int mSelectedHours, mSelectedMinutes;
    /**
     * Set to true only by the calendar's done button. From then on, onTimeChanged keeps the chosen
     * day and changes only the hour and minute.
     */
    protected boolean mIsCalendarDateSelected;

    /**
     * Written as a side effect of getAlarmTime and read right after it to append AM or PM to the
     * confirmation text.
     */
    private String mAlarmTimeType = "";
    private TimePicker timePicker;
    private Datum mStationData;
    private AlarmHelper mAlarmHelper;
    private CalendarView mCalendarView;
    /**
     * Holds the day tapped in the calendar, at midnight. If no day is tapped, it stays at the
     * instant setCalendarView created it.
     */
    private Calendar mCalendarViewInstance;
    private DataSource mDataSource;
    private BottomSheetBehavior mSheetBehaviour;

    private TextView mCurrentDate_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
       // Created here if missing. saveAlarm replaces it with one built on the application context.
       if(mDataSource  == null){
            mDataSource = new DataSource(this);
        }
        mAlarmHelper = new AlarmHelper(getApplicationContext());

        ImageButton backArrow = findViewById(R.id.back_arrow_iv);
        mCurrentDate_tv = findViewById(R.id.selected_date_tv);

        //below are inflated bottom sheet views
        mSheetBehaviour = BottomSheetBehavior.from(findViewById(R.id.alarm_calendar_view));
        mCalendarView = findViewById(R.id.calendarView);
        TextView selectDate = findViewById(R.id.select_date_tv);
        ImageView calendarIcon = findViewById(R.id.calendar_icon_iv);
        Button calendar_cancel_btn = findViewById(R.id.alarm_calendar_cancel_btn);
        Button calendar_done_btn = findViewById(R.id.alarm_calendar_done_btn);


        timePicker = findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(false);

        // Keeps focus away from the picker's inner fields so they cannot take text input.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // Passing 1 selects the branch that hides a child of the spinner layout.
        hideKeyboardInputInTimePicker(1,timePicker);
        Button setAlarmBtn = findViewById(R.id.set_alarm_btn);
        backArrow.setOnClickListener((view)-> finish());

        selectDate.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        calendar_cancel_btn.setOnClickListener(this);
        calendar_done_btn.setOnClickListener(this);
        setAlarmBtn.setOnClickListener(this);
        // mCalendar and mCurrentDate must exist before setDate and the listeners use them.
        // setTimePicker runs last, so its next-day default replaces the date shown just before.
        mCalendar = Calendar.getInstance();
        mCurrentDate = new Date();
        setDate(mCurrentDate);
        setCalendarView();
        //below is time picker method called
        setTimePicker();
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.select_date_tv){
            toggleSheet();
        }else if(view.getId() == R.id.calendar_icon_iv){
            toggleSheet();
        }else if(view.getId() ==R.id.alarm_calendar_cancel_btn){
            toggleSheet();
        }else if(view.getId() ==R.id.alarm_calendar_done_btn){
            // Merges the tapped day with the hour and minute last reported by onTimeChanged, then
            // shows the result and closes the sheet.
            mIsCalendarDateSelected = true;
            mCurrentDate = mCalendarViewInstance.getTime();
            mCurrentDate.setHours(mSelectedHours);
            mCurrentDate.setMinutes(mSelectedMinutes);
            mCurrentDate.setSeconds(0);
            setDate(mCurrentDate);
            toggleSheet();
        }else if(view.getId() == R.id.set_alarm_btn){
            // Takes the picker's current values at tap time onto the already chosen day.
            mCurrentDate.setHours(timePicker.getCurrentHour());
            mCurrentDate.setMinutes(timePicker.getCurrentMinute());
            mCurrentDate.setSeconds(0);
            setAlarm();
        }


    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hrs, int min) {
        mSelectedHours = hrs;
        mSelectedMinutes = min;
        mSelectedTime = hrs+":"+min;

        //below code is put to check if time is less than current time.
        // if user set time lesser than current time, pick next day as a default

        if(!mIsCalendarDateSelected){
            // Example, with the screen opened at 14:30: 9:15 falls in the first branch and moves
            // to tomorrow. 14:30 falls in the second branch, because the minute is at or before
            // 30, and also moves to tomorrow. 14:45 and 16:00 stay on today.
            if(hrs < (mCalendar.getTime().getHours()) ){
                mCurrentDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(mCurrentDate);
                c.add(Calendar.DATE, 1);
                mCurrentDate = c.getTime();
            }else if(hrs == mCalendar.getTime().getHours() && (min <= mCalendar.getTime().getMinutes())){
                mCurrentDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(mCurrentDate);
                c.add(Calendar.DATE, 1);
                mCurrentDate = c.getTime();
            }else if(hrs == mCalendar.getTime().getHours() && (min >= mCalendar.getTime().getMinutes())){
                mCurrentDate = new Date();
            } else{
                mCurrentDate = new Date();
            }
        }
        // The picked hour and minute are applied to whichever day was chosen above or in the
        // calendar.
        mCurrentDate.setHours(hrs);
        mCurrentDate.setMinutes(min);
        mCurrentDate.setSeconds(0);
        setDate(mCurrentDate);

    }
    private void hideKeyboardInputInTimePicker(int sdkVersion,TimePicker timePicker) {
        // Below API level O, returns without touching the picker.
        if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
       try {
           if(sdkVersion == 1){
               // Walks the picker's child views by fixed positions and hides the first child found
               // there. A failed cast or a missing child is caught and printed, leaving the picker
               // unchanged.
               LinearLayout spinners = (LinearLayout) timePicker.getChildAt(0);

               LinearLayout minuteSpinner = (LinearLayout) spinners.getChildAt(4);
               if(minuteSpinner!= null && minuteSpinner.getChildAt(0) != null){
                   minuteSpinner.getChildAt(0).setVisibility(View.GONE);
               }
           }else{
               LinearLayout spinners = (LinearLayout) timePicker.getChildAt(0);
               LinearLayout layout = (LinearLayout) spinners.getChildAt(2);
               LinearLayout birthDate = (LinearLayout) layout.getChildAt(2);
               birthDate.getChildAt(0).setVisibility(View.GONE);
           }

       }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected AlarmModel getAlarmModel(){
        // Returns null when there is no default station. setAlarm then does nothing.
        mStationData = LocalDataHelper.getInstance().getDefaultStation();
        if (mStationData != null) {
            // getStId returns a String, so the random 0–50 number is appended as digits: id "12"
            // with 7 gives "127", which parses to 127. A non-digit id, or a result beyond the int
            // range, throws NumberFormatException, and nothing here catches it.
            int alarmId = Integer.parseInt(mStationData.getStId() + getRandomNumber(0, 50));
            AlarmModel  alarmData = new AlarmModel();
            alarmData.setAlarmStationId(mStationData.getStId());
            alarmData.setAlarmStationCountry(mStationData.getCountryName());
            alarmData.setAlarmStationGenre(mStationData.getGenre());
            alarmData.setAlarmStationName(mStationData.getName());
            alarmData.setAlarmStationImage(mStationData.getImage());
            alarmData.setAlarmStationDeepLink(mStationData.getDynamicLink());
            alarmData.setAlarmId(alarmId);
            alarmData.setAlarmProgramName("Alarm-" + mStationData.getName());
            // Built as a single, non-repeating alarm with no weekdays, active from the start.
            alarmData.setRepeat(false);
            alarmData.setAlarmTime(mCurrentDate.getTime());
            alarmData.setDaysOfWeek("");
            alarmData.setActive(true);
            return alarmData;
        }
        return null;
    }

    private void  setAlarm(){

        // Checks run in order: an existing active alarm at the same day and time, then a time
        // already past. Only after both pass is the alarm scheduled. If AlarmHelper.setAlarm
        // returns false, nothing is shown or saved.
        AlarmModel alarm = getAlarmModel();

            if(alarm != null){
                if(!checkIfAlarmExist(alarm)){
                    if(!checkIfUsedCurrentDateTime(alarm)){
                        if(mAlarmHelper.setAlarm(alarm)){
                            // Java evaluates the concatenation left to right, so getAlarmTime has
                            // set mAlarmTimeType before it is appended.
                            String alarmSetMsg = getString(R.string.alarm_today_txt)+" "
                                    +getAlarmTime(alarm.getAlarmTime())+" "+mAlarmTimeType;
                            Toast.makeText(getApplicationContext(), alarmSetMsg, Toast.LENGTH_SHORT).show();
                            saveAlarm(alarm);
                        }
                    }else{
                        Toast.makeText(this, getString(R.string.alarm_error_on_current_time), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
                }

            }

    }

    /**
     * Stores the alarm that was just set and leaves the screen.
     */
    protected void saveAlarm(AlarmModel alarm){
        // Opens the database, inserts and closes it, then opens the alarms list and finishes,
        // removing this screen from the back stack.
        mDataSource = new DataSource(getApplicationContext());
        mDataSource.open();
        mDataSource.insertAlarm(alarm);
        mDataSource.close();
        startActivity(new Intent(getApplicationContext(), AlarmsListActivity.class));
        finish();
    }

    private boolean checkIfAlarmExist(AlarmModel alarm){
        if(mDataSource  == null){
            mDataSource = new DataSource(getApplicationContext());
        }
        mDataSource.open();
        List<AlarmModel> alarmsList = mDataSource.getAlarmsList();
        mDataSource.close();
        // A null or empty list means no conflict. A stored alarm conflicts only when it is active
        // and its formatted day and time strings both match. Neither string holds a year.
        if(alarmsList != null && alarmsList.size()>0){
            for (int i = 0; i < alarmsList.size(); i++) {
                AlarmModel model = alarmsList.get(i);
                if(getDate(model.getAlarmTime()).equalsIgnoreCase(getDate(alarm.getAlarmTime()))){
                    if(getTime(model.getAlarmTime()).equalsIgnoreCase(getTime(alarm.getAlarmTime()))){
                        if(model.isActive())
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private boolean checkIfUsedCurrentDateTime(AlarmModel alarm){
        // Repeating alarms skip the past-time check.
        if(alarm.isRepeat()){
            return false;
        }
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        Date currentDateTime = currentCalendar.getTime();
        Calendar alarmCal = Calendar.getInstance();
        alarmCal.setTimeInMillis(alarm.getAlarmTime());
        Date alarmDate = alarmCal.getTime();
        // Returns true when the alarm's millis is at or before the current millis.
        if(alarmDate.compareTo(currentDateTime)<0){
            return true;
        }else if(alarmDate.compareTo(currentDateTime) == 0){
            if(alarmDate.getTime() == currentDateTime.getTime() || alarmDate.getTime()<currentDateTime.getTime() ){
                return true;
            }
        }
        return false;
    }
    private int getRandomNumber(int lowerLimit, int upperLimit) {
        Random random = new Random();
        // Both limits are inclusive: for 0 and 50, nextInt(51) gives 0–50.
        int randomNumber = random.nextInt((upperLimit - lowerLimit) + 1) + lowerLimit;
        return randomNumber;
    }

    private String getDate(long timeInMillis) {
        // Weekday, day of month and month name, with no year.
        return DateFormat.format("EEE, dd MMM", new Date(timeInMillis)).toString();
    }
    private String getTime(long timeInMillis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Unpadded 24-hour hour and minute, so 9:05 gives "9:5". Both sides of the comparison use
        // this same format.
        return cal.getTime().getHours()+":"+cal.getTime().getMinutes();
    }

    private boolean isToday(Date dateToCheck) {
        return DateUtils.isToday(dateToCheck.getTime());
    }
    private boolean isTomorrow(Date dateToCheck) {
        // Shifts the date back by 24 hours and asks whether that falls today.
        dateToCheck = new Date(dateToCheck.getTime() - DateUtils.DAY_IN_MILLIS);
        return DateUtils.isToday(dateToCheck.getTime());
    }

    /**
     * Shows the formatted day, wrapped in parentheses after a "today" or "tomorrow" label when
     * either applies. Any exception is printed and leaves the label as it was.
     */
    private void setDate(Date date){
        try{
            mSimpleDateFormat = new SimpleDateFormat("EEE, dd MMM");
            mSelectedDate = mSimpleDateFormat.format(date);
            if(isToday(date)){
                String today = getString(R.string.today_text)+"("+mSelectedDate+")";
                mCurrentDate_tv.setText(today);
            }else if (isTomorrow(date)){
                String tomorrow = getString(R.string.tomorrow_text)+"("+mSelectedDate+")";
                mCurrentDate_tv.setText(tomorrow);
            }else{
                mCurrentDate_tv.setText(mSelectedDate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setCalendarView(){
        mCalendarViewInstance = Calendar.getInstance();
        // Makes the earliest selectable moment just before now, so past days cannot be tapped
        // while today still can.
        mCalendarView.setMinDate(new Date().getTime()-10000);
          mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
              @Override
              public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                  try {
                      // CalendarView months are zero-based, hence the +1. The parsed string gives
                      // midnight of that day in the device's time zone.
                      String dateString = day+"/"+(month+1)+"/"+year;
                      Date selectedDate =new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                      mCalendarViewInstance.setTime(selectedDate);
                  } catch (ParseException e) {
                      e.printStackTrace();
                  }
              }
          });
    }
    private void setTimePicker(){
        // Runs only while no time change has been recorded. It defaults the alarm to the picker's
        // current hour and minute on the next day.
        if(mSelectedTime == null){
            mSelectedTime = timePicker.getHour()+":"+timePicker.getMinute();
            mSelectedHours = timePicker.getHour();
            mSelectedMinutes = timePicker.getMinute();
            mCurrentDate  = new Date();
            mCurrentDate.setHours(mSelectedHours);
            mCurrentDate.setMinutes(mSelectedMinutes);
            Calendar c = Calendar.getInstance();
            c.setTime(mCurrentDate);
            c.add(Calendar.DATE, 1);
            mCurrentDate = c.getTime();
            setDate(mCurrentDate);
        }
    }

    private void toggleSheet() {
        // Any state other than expanded opens the sheet. All three calendar controls share this
        // toggle.
        if (mSheetBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }else {
            mSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    private String getAlarmTime(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if(calendar.get(Calendar.AM_PM)== Calendar.AM){
            mAlarmTimeType = "AM";
        }else {
            mAlarmTimeType = "PM";
        }
        calendar.set(Calendar.HOUR,calendar.getTime().getHours());

        String hourVal = "";
        // Hour 0 displays as "12", and single-digit hours and minutes get a leading zero: 7:05 AM
        // gives "07:05".
        if(calendar.getTime().getHours() == 0){
            hourVal = "12";
        }
        else if(calendar.getTime().getHours()<10){
            hourVal = "0"+ calendar.getTime().getHours();
        }else{
            hourVal = ""+calendar.getTime().getHours();
        }
        if(calendar.getTime().getMinutes() < 10){
            return hourVal +":0"+calendar.getTime().getMinutes();
        }
        return hourVal +":"+calendar.getTime().getMinutes();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the background service while this screen is visible. onPause stops it.
        RegularMethod.startBackgroundService(this, getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        RegularMethod.stopBackgroundService(this);
    }
}
