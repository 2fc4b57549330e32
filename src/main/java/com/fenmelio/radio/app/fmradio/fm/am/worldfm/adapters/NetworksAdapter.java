/*
 * Shows a list of networks, each with a name, a station count in brackets and a rounded image, and
 * narrows the list by a case-insensitive substring search on the name. Two lists are kept:
 * mTempDataList holds the full set given to addList, and mList holds what is shown. Filtering
 * always starts from the full set, so an empty query brings every entry back. A row click reports
 * its position together with the shown list, so the position indexes the filtered rows, not the
 * full set.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData.Datum;

import java.util.ArrayList;
import java.util.List;

public class NetworksAdapter extends RecyclerView.Adapter<NetworksAdapter.NetworkListVH>
        implements Filterable {
    /**
     * Rows currently shown. publishResults replaces this with a new list object, so after
     * filtering it is no longer the list that addList first filled.
     */
    private List<Datum> mList = new ArrayList<>();

    /**
     * Full, unfiltered copy of the last addList input. The filter reads only this list.
     */
    private List<Datum> mTempDataList = new ArrayList<>();
    private OnListItemClickListener onListItemClickListener;
    private Context mContext;

    public NetworksAdapter(Context mContext, OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = mContext;
    }

    /**
     * Copies the entries into both lists instead of keeping the caller's reference, and any active
     * filter is dropped until the filter runs again.
     */
    public void addList(List<Datum> list) {
        mList.clear();
        mTempDataList.clear();
        mList.addAll(list);
        mTempDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public NetworkListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_language_list_item, parent, false);
        return new NetworkListVH(view);
    }

    @Override
    public void onBindViewHolder(NetworkListVH holder, final int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Datum datum = mList.get(position);
        if (datum != null) {
            holder.mNetworkName_tv.setText(datum.getNework());
            // For example, a total of 42 is shown as (42).
            String stationCount = "(" + datum.getTotal() + ")";
            holder.mStationCount_tv.setText(stationCount);
            // No fade is used, and the default station icon shows while loading and on failure.
            // The image is then cropped to fill and given corners with a 16 px radius.
            Glide.with(mContext).load(datum.getImage())
                    .dontAnimate()
                    .apply(new RequestOptions()
                            .error(R.drawable.ic_default_station)
                            .placeholder(R.drawable.ic_default_station))
                    .transform(new CenterCrop(), new RoundedCorners(16))
                    .into(holder.mNetworkImage_iv);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<Datum> filtered = new ArrayList<>();
                // The query and each name are lower-cased, so matching ignores case. An empty
                // query matches every name, because every string contains the empty string.
                String pattern = constraint.toString().toLowerCase();
                for (int i = 0; i < mTempDataList.size(); i++) {
                    String networkName = mTempDataList.get(i).getNework();

                    if (networkName.toLowerCase().contains(pattern)) {
                        filtered.add(mTempDataList.get(i));
                    }
                }
                filterResults.count = filtered.size();
                filterResults.values = filtered;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list is replaced. The full list stays as it was, ready for the
                // next query.
                mList = (ArrayList<Datum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnListItemClickListener {
        public void onListItemClick(int position, List<Datum> stationDetails);
    }

    public class NetworkListVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout mParent_cv;
        private TextView mNetworkName_tv;
        private TextView mStationCount_tv;
        private ImageView mNetworkImage_iv;

        public NetworkListVH(View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mNetworkName_tv = itemView.findViewById(R.id.language_name_tv);
            mStationCount_tv = itemView.findViewById(R.id.language_station_count_tv);
            mNetworkImage_iv = itemView.findViewById(R.id.language_iv);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is not bound to adapter data at the moment, for example
            // while a change is pending, so the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The shown list itself is passed, so the receiver indexes the filtered rows with this
            // position.
            onListItemClickListener.onListItemClick(position, mList);
        }

    }
}
