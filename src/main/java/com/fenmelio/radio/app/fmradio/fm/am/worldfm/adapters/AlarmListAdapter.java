/*
 * Shows each alarm as a RecyclerView row with its 12-hour time, an AM/PM label, the station name
 * and an on/off switch, coloured by whether the alarm is active. A one-time alarm row shows its
 * date, labelled "Today" or "Tomorrow" where that fits. A repeating row instead shows a nested
 * horizontal list of the seven week days, built by getWeekDaysData and drawn by
 * AlarmSelectedDaysAdapter. getTime must run before the AM/PM label is set, because it leaves that
 * label in a field. Row taps reach the listener given to setClickListener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmSelectedDaysModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmsViewHolder> {
    /**
     * The list is held by reference, not copied, so the updateData methods change the caller's
     * list too.
     */
    private List<AlarmModel> mAlarmList;
    private final Context mContext;
    private ItemClickListener mClickListener;
    private DataSource mDataSource;
    /**
     * Written by getTime for the row being bound and read just after it in onBindViewHolder, so it
     * only holds the latest row's label.
     */
    private String mAlarmTimeType = "";
    private List<AlarmSelectedDaysModel> mSelectedDays;
    /**
     * Names pair with mDayId by index. Every name but the last ends in a comma, so the seven cells
     * read "S,M,T,W,T,F,S".
     */
    private String[] mDayNameList = new String[]{"S,", "M,", "T,", "W,", "T,", "F,", "S"};
    /**
     * Ids 1 to 7, compared against the numbers parsed from an alarm's comma-separated days string.
     */
    private Integer[] mDayId = new Integer[]{1, 2, 3, 4, 5, 6, 7};
    private AlarmSelectedDaysAdapter mAdapter;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public AlarmListAdapter(List<AlarmModel> alarmList, Context context) {
        this.mAlarmList = alarmList;
        this.mContext = context;
        // Always true at this point, because nothing assigns the field before the constructor
        // runs, so each adapter creates and opens its own DataSource.
        if (mDataSource == null) {
            mDataSource = new DataSource(context);
            mDataSource.open();
        }
    }

    @Override
    public AlarmsViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        final View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_alarm_list_item, viewGroup, false);
        return new AlarmsViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final AlarmsViewHolder alarmsViewHolder, final int i) {
        if (i == RecyclerView.NO_POSITION)
            return;

        final AlarmModel alarmModel = mAlarmList.get(i);
        // Must come before the AM/PM label is set on the next lines, since getTime is what writes
        // mAlarmTimeType.
        alarmsViewHolder.mAlarmTime_tv.setText(getTime(alarmModel.getAlarmTime()));
        alarmsViewHolder.mAlarmStationName.setText(alarmModel.getAlarmStationName());
        alarmsViewHolder.mAlarmTimeType_tv.setText(mAlarmTimeType);

        if (alarmModel.isRepeat()) {
            // Rebuilds mSelectedDays, and this row's new nested adapter reads that field. Each
            // bound repeating row gets a fresh list and adapter, so rows do not share selection
            // state.
            getWeekDaysData(alarmModel);
            mAdapter = new AlarmSelectedDaysAdapter(mSelectedDays, mContext);
            alarmsViewHolder.mAlarmSelectedDays.setAdapter(mAdapter);
            alarmsViewHolder.mAlarmSelectedDays.setVisibility(View.VISIBLE);
            alarmsViewHolder.mAlarmDate_tv.setVisibility(View.GONE);
        } else {
            alarmsViewHolder.mAlarmDate_tv.setText(getDate(alarmModel.getAlarmTime()));
            alarmsViewHolder.mAlarmSelectedDays.setVisibility(View.GONE);
            alarmsViewHolder.mAlarmDate_tv.setVisibility(View.VISIBLE);
        }

        // Both branches set the switch and all three colours, so a recycled holder keeps no state
        // from the alarm it showed before.
        if (alarmModel.isActive()) {
            alarmsViewHolder.mAlarmActivate_swt.setChecked(true);
            alarmsViewHolder.mAlarmTime_tv.setTextColor(mContext.getResources().getColor(R.color.alarm_text_enable_color));
            alarmsViewHolder.mAlarmStationName.setTextColor(mContext.getResources().getColor(R.color.alarm_text_enable_color));
            alarmsViewHolder.mAlarmTimeType_tv.setTextColor(mContext.getResources().getColor(R.color.alarm_text_enable_color));
        } else {
            alarmsViewHolder.mAlarmActivate_swt.setChecked(false);
            alarmsViewHolder.mAlarmTime_tv.setTextColor(mContext.getResources().getColor(R.color.alarm_text_disable_color));
            alarmsViewHolder.mAlarmStationName.setTextColor(mContext.getResources().getColor(R.color.alarm_text_disable_color));
            alarmsViewHolder.mAlarmTimeType_tv.setTextColor(mContext.getResources().getColor(R.color.alarm_text_disable_color));
        }


    }

    @Override
    public int getItemCount() {
        return mAlarmList.size();
    }

    public class AlarmsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Switch mAlarmActivate_swt;
        private TextView mAlarmStationName, mAlarmTime_tv, mAlarmTimeType_tv, mAlarmDate_tv;
        private RecyclerView mAlarmSelectedDays;
        private ConstraintLayout mAlarmParent_cl;

        public AlarmsViewHolder(View view) {
            super(view);
            mAlarmParent_cl = itemView.findViewById(R.id.alarm_item_parent);
            mAlarmActivate_swt = itemView.findViewById(R.id.alarm_activate_swt);
            mAlarmStationName = itemView.findViewById(R.id.alarm_name_tv);
            mAlarmTime_tv = itemView.findViewById(R.id.alarm_time_tv);
            mAlarmTimeType_tv = itemView.findViewById(R.id.id_alarm_for_tv);
            mAlarmDate_tv = itemView.findViewById(R.id.alarm_date_tv);
            mAlarmSelectedDays = itemView.findViewById(R.id.alarm_week_rv);
            // Set once per holder, so rebinding only swaps the nested adapter and does not
            // recreate the layout manager.
            mAlarmSelectedDays.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            mAlarmParent_cl.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.alarm_item_parent) {
                if (mClickListener != null) {
                    // The position is read at tap time, so it follows any later inserts or
                    // removals. The listener stays null until setClickListener is called, and
                    // until then taps are ignored.
                    mClickListener.onItemClick(view, getAdapterPosition());
                }

            }

        }
    }

    private String getTime(long timeInMillis) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(timeInMillis);

        if (current.get(Calendar.AM_PM) == Calendar.AM) {
            this.mAlarmTimeType = "AM";
        } else {
            this.mAlarmTimeType = "PM";
        }
        // The lenient default Calendar turns this into a 12-hour value. For 14:05, PM adds 12
        // again, giving 26, which rolls to 02 on the next day. For 09:30 AM the hour stays 9. Only
        // hour and minute are read afterwards, so the date change does not matter.
        current.set(Calendar.HOUR, current.getTime().getHours());
        // Hour 0 covers both midnight and noon after the roll above and is shown as "12". Single
        // digits are zero-padded, so 2 becomes "02".
        String hour = current.getTime().getHours() == 0 ? "12" : ((current.getTime().getHours() < 10) ? "0" + current.getTime().getHours() : "" + current.getTime().getHours());
        String minutes = (current.getTime().getMinutes() < 10) ? "0" + current.getTime().getMinutes() : "" + current.getTime().getMinutes();

        return hour + ":" + minutes;
    }

    private String getDate(long time) {
        if (isToday(new Date(time))) {
            return "Today, " + DateFormat.format("dd MMM", new Date(time)).toString();
        } else if (isTomorrow(new Date(time))) {
            return "Tomorrow, " + DateFormat.format("dd MMM", new Date(time)).toString();
        } else {
            return DateFormat.format("EEE, dd MMM", new Date(time)).toString();
        }

    }

    private boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    private boolean isTomorrow(Date date) {
        // Shifts the time back one day and asks whether that lands today. For example, an alarm at
        // 07:00 tomorrow becomes 07:00 today and counts as tomorrow.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void updateData(int position, AlarmModel alarmModel) {
        mAlarmList.set(position, alarmModel);
        // Redraws every row rather than just the one that changed.
        notifyDataSetChanged();
    }

    public void updateData(List<AlarmModel> alarmModelList) {
        mAlarmList.clear();
        mAlarmList.addAll(alarmModelList);
        notifyDataSetChanged();
    }

    /**
     * Starts with all seven days unselected and then marks those listed in the alarm's days
     * string. For example, "2,4" selects the ids 2 and 4, shown as the second and fourth letters.
     * Ids outside 1 to 7 match nothing and are skipped. A part that is not a number makes
     * Integer.parseInt throw.
     */
    private List<AlarmSelectedDaysModel> getWeekDaysData(AlarmModel alarmModel) {
        mSelectedDays = new ArrayList<AlarmSelectedDaysModel>();

        for (int i = 0; i < mDayNameList.length; i++) {
            AlarmSelectedDaysModel dayDataModel = new AlarmSelectedDaysModel();
            dayDataModel.setDayId(mDayId[i]);
            dayDataModel.setDayName(mDayNameList[i]);
            dayDataModel.setSelected(false);
            mSelectedDays.add(dayDataModel);
        }

        // The length check keeps split and parseInt from running on an empty days string.
        if (alarmModel.isRepeat() && alarmModel.getDaysOfWeek().length() != 0) {
            String[] dayId = alarmModel.getDaysOfWeek().split(",");
            if (dayId.length > 0) {
                for (int d = 0; d < dayId.length; d++) {
                    int dID = Integer.parseInt(dayId[d]);
                    if (mSelectedDays.get(0).getDayId() == dID) {
                        mSelectedDays.get(0).setSelected(true);
                    } else if (mSelectedDays.get(1).getDayId() == dID) {
                        mSelectedDays.get(1).setSelected(true);
                    } else if (mSelectedDays.get(2).getDayId() == dID) {
                        mSelectedDays.get(2).setSelected(true);
                    } else if (mSelectedDays.get(3).getDayId() == dID) {
                        mSelectedDays.get(3).setSelected(true);
                    } else if (mSelectedDays.get(4).getDayId() == dID) {
                        mSelectedDays.get(4).setSelected(true);
                    } else if (mSelectedDays.get(5).getDayId() == dID) {
                        mSelectedDays.get(5).setSelected(true);
                    } else if (mSelectedDays.get(6).getDayId() == dID) {
                        mSelectedDays.get(6).setSelected(true);
                    }
                }
            }
        }
        return mSelectedDays;
    }
}
