/*
 * Draws the seven day letters of a repeating alarm as a horizontal list. Each letter is coloured
 * by its selected flag, and the list is supplied by AlarmListAdapter.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmSelectedDaysModel;

import java.util.List;

public class AlarmSelectedDaysAdapter extends RecyclerView.Adapter<AlarmSelectedDaysAdapter.DataViewHolder> {

    /**
     * Held by reference, so the list the alarm row built is the one read here.
     */
    private List<AlarmSelectedDaysModel> mSelectedDays;
    private final Context mContext;

    public AlarmSelectedDaysAdapter(List<AlarmSelectedDaysModel> alarmSelectedDaysModels, Context context) {
        this.mContext = context;
        this.mSelectedDays = alarmSelectedDaysModels;
    }

    @Override
    public DataViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        final View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_alarm_selected_day_item, viewGroup, false);
        return new DataViewHolder(rowView);
    }


    @Override
    public void onBindViewHolder(final DataViewHolder holder, final int i) {
        final AlarmSelectedDaysModel dayDataModel = mSelectedDays.get(i);

        holder.mDayName.setText(dayDataModel.getDayName());
        // Selected and unselected days differ only in text colour. Both branches set a colour, so
        // recycled cells never keep the previous day's colour.
        if (dayDataModel.isSelected()) {
            holder.mDayName.setTextColor(mContext.getResources().getColor(R.color.station_country_text_color));
        } else {
            holder.mDayName.setTextColor(mContext.getResources().getColor(R.color.search_text_color));
        }
    }


    @Override
    public int getItemCount() {
        // For the lists that AlarmListAdapter builds, this is always seven.
        return mSelectedDays.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView mDayName;

        public DataViewHolder(final View view) {
            super(view);
            mDayName = view.findViewById(R.id.day_tv);
        }
    }
}
