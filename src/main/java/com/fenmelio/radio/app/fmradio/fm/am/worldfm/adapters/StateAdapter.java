/*
 * Lists state names as clickable text rows and reports which position was clicked. The color check
 * flag on each Statedatum chooses between the highlight color and white. The adapter never changes
 * these flags itself; it only passes the clicked position to StateCallBackAPI.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Statedatum;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.MyViewHolder> {

    /**
     * The caller's list is stored by reference, not copied, so changes the caller makes to it show
     * up at the next bind.
     */
    private final List<Statedatum> stateData;
    StateCallBackAPI stateCallBackAPI;
    private final Context mContext;

    public StateAdapter(Context mContext, StateCallBackAPI stateCallBackAPI, List<Statedatum> stateData) {
        this.stateCallBackAPI = stateCallBackAPI;
        this.mContext = mContext;
        this.stateData = stateData;

    }

    @Override
    public int getItemCount() {
        return stateData.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new StateAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.state_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.state_txt.setText(stateData.get(position).getState());

        // Highlight the selected state
        if (stateData.get(position).getColorCheck()) {
            holder.state_txt.setTextColor(mContext.getColor(R.color.station_country_text_color));
        } else {
            holder.state_txt.setTextColor(mContext.getColor(R.color.white));
        }
        // A new listener is set on every bind, and it reports the position that this row was bound
        // with.
        holder.state_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateCallBackAPI.itemClick(position);
            }
        });

    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView state_txt;

        public MyViewHolder(View view) {
            super(view);
            state_txt = view.findViewById(R.id.state_txt);
        }
    }

    public interface StateCallBackAPI {
        void itemClick(int position);
    }

}
