/*
 * Shows a list of radio stations with name, genre, country, artwork and a favourite heart, and
 * lets the user narrow the list by text. Two lists are kept: mTempDataList holds the full set from
 * the constructor or addList, and mList holds what is on screen. The filter reads the full list
 * and replaces the shown one, while getItemCount, binding and clicks all read mList. Taps on a
 * row, its heart or its options icon are resolved against mList by adapter position. The heart
 * toggles favourite state in RadioApplication and rebinds the row, while the other two taps go to
 * the OnItemClickListener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.List;

public class HomePopularStationsAdapter extends RecyclerView.Adapter<HomePopularStationsAdapter.GenreListVH> implements Filterable {
    /**
     * Items currently on screen. After filtering, this reference is replaced by the filter's
     * result list, so positions used in binding and clicks refer to the filtered order.
     */
    private List<Object> mList;
    /**
     * Full, unfiltered items that the filter always searches. Because of this, a shorter pattern
     * typed after a longer one still finds items that the earlier filter hid.
     */
    private List<Object> mTempDataList;
    private Context mContext;
    private OnItemClickListener onListItemClickListener;

    public HomePopularStationsAdapter(Context context, List<Object> list, OnItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = context;
        // Both lists get their own copies of the given items, so later changes to the caller's
        // list do not appear here until addList is called.
        mTempDataList = new ArrayList<>();
        this.mList = new ArrayList<>();
        mTempDataList.addAll(list);
        this.mList.addAll(list);

    }


    /**
     * Replaces both the shown and full lists with fresh copies of the given items, which also
     * discards any filter result in place, then redraws every row.
     */
    public void addList(List<Object> homePopularStationsList) {
        this.mList = new ArrayList<>();
        mTempDataList = new ArrayList<>();
        this.mList.addAll(homePopularStationsList);
        mTempDataList.addAll(homePopularStationsList);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public GenreListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_station_list_item, parent, false);
        return new GenreListVH(itemView);
    }


    @Override
    public void onBindViewHolder(GenreListVH genreListVH, int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        // Only Datum items fill the row; any other object leaves the holder's views as they were.
        if (mList.get(position) instanceof Datum) {
            Datum data = (Datum) mList.get(position);
            if (data != null) {
                genreListVH.mStationName_tv.setText(data.getName());
                genreListVH.mStationGenre_tv.setText(data.getGenre());
                genreListVH.mStationCountry_tv.setText(data.getCountryName());

                // Artwork is centre-cropped, then rounded with a 16 px corner radius, and shown
                // without a fade-in.
                Glide.with(mContext)
                        .load(data.getImage())
                        .dontAnimate()
                        .transform(new CenterCrop(), new RoundedCorners(16)).
                        into(genreListVH.mStationImage_iv);


                // The heart reflects the favourite state held by RadioApplication at bind time,
                // which is why the click handler calls notifyItemChanged after toggling.
                if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                    genreListVH.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_filled);
                } else {
                    genreListVH.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_outline);
                }
            }
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Object> tempList = new ArrayList<>();
                if (!TextUtils.isEmpty(constraint)) {
                    String filterPattern = constraint.toString().toLowerCase();
                    for (int i = 0; i < mTempDataList.size(); i++) {
                        if (mTempDataList.get(i) instanceof Datum) {
                            String stationName = ((Datum) mTempDataList.get(i)).getName();
                            String stationGenre = ((Datum) mTempDataList.get(i)).getGenre();
                            if (stationName.toLowerCase().contains(filterPattern) || stationGenre.toLowerCase().contains(filterPattern)) {
                                tempList.add(mTempDataList.get(i));
                            }
                        }
                    }
                } else {
                    tempList.addAll(mTempDataList);
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Swapping the reference instead of editing mList leaves
                // the full list in mTempDataList untouched.
                mList = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class GenreListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mParent_cv;
        private TextView mStationName_tv;
        private TextView mStationGenre_tv;
        private TextView mStationCountry_tv;
        private ImageView mStationFavourite_iv;
        private ImageView mStationOptions_iv;
        private ImageView mStationImage_iv;

        public GenreListVH(@NonNull View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mStationName_tv = itemView.findViewById(R.id.station_title_tv);
            mStationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            mStationCountry_tv = itemView.findViewById(R.id.station_country_tv);
            mStationImage_iv = itemView.findViewById(R.id.station_icon_iv);
            mStationFavourite_iv = itemView.findViewById(R.id.station_favourite_iv);
            mStationOptions_iv = itemView.findViewById(R.id.station_more_iv);
            mStationFavourite_iv.setOnClickListener(this);
            mStationOptions_iv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so a row removed or moving since binding reports
            // NO_POSITION and is ignored instead of indexing a stale slot.
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int viewId = v.getId();
            switch (viewId) {
                // Flips the station in or out of favourites. Rebinding this one row then redraws
                // the heart from the new state.
                case R.id.station_favourite_iv:
                    if (mList.get(pos) instanceof Datum) {
                        Datum data = (Datum) mList.get(pos);
                        if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                            RadioApplication.getInstance().removeFromFavorite(data);
                        } else {
                            RadioApplication.getInstance().addToFavorite(data);
                        }
                        notifyItemChanged(pos);
                    }
                    break;
                // The options tap reaches the listener only when one was supplied, and only for
                // Datum items.
                case R.id.station_more_iv:
                    if (mList.get(pos) instanceof Datum) {
                        Datum data = (Datum) mList.get(pos);
                        if (onListItemClickListener != null) {
                            onListItemClickListener.onItemOptionsClick(pos, data);
                        }
                    }
                    break;
                default:
                    // Any other tap on the row passes the whole shown list and the position, so
                    // the receiver sees the filtered list when a filter is active.
                    if (mList.get(pos) instanceof Datum) {
                        Datum data = (Datum) mList.get(pos);
                        onListItemClickListener.onPopularListItemClick(mList, pos, data);
                    }
                    break;
            }
        }
    }

    /**
     * Receives taps: a row tap gets the shown list, position and station, and an options tap gets
     * the position and station.
     */
    public interface OnItemClickListener {
        void onPopularListItemClick(List<Object> stationList, int position, Datum station);

        void onItemOptionsClick(int position, Datum datum);
    }
}
