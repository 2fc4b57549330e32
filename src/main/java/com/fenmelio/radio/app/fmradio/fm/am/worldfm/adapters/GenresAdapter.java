/*
 * Lists music genres in a RecyclerView with a name, a station total and an image, and filters them
 * by name as the user types. addList fills both the displayed list mList and the master copy
 * mTempDataList. The filter matches against the master copy and publishes the matches as the new
 * mList. Taps pass the position and the displayed list to the listener supplied in the
 * constructor.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData.Datum;

import java.util.ArrayList;
import java.util.List;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenresListVH> implements Filterable {

    /**
     * Gets the current displayed list with the position, so the index stays valid while a filter
     * result is on screen.
     */
    public interface OnListItemClickListener {
        void onListItemClick(int pos, List<Datum> mList);
    }

    /**
     * mList backs the rows and click positions; mTempDataList keeps every genre from the last
     * addList so filtering can recover removed items.
     */
    private List<Datum> mList = new ArrayList<>();
    private List<Datum> mTempDataList = new ArrayList<>();

    private OnListItemClickListener onListItemClickListener;
    private Context mContext;

    public GenresAdapter(Context mContext, OnListItemClickListener onListItemClickListener) {
        super();
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = mContext;
    }

    /**
     * Copies the items into both lists, so later changes to the caller's list do not show up here,
     * and resets any filter.
     */
    public void addList(List<Datum> mList) {
        this.mList.clear();
        this.mTempDataList.clear();
        this.mList.addAll(mList);
        this.mTempDataList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public GenresListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GenresListVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_genres_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GenresListVH holder, int position) {

        if (position != RecyclerView.NO_POSITION) {

            Datum genre = mList.get(position);
            if (genre != null) {

                //Genre Name
                holder.mGenreName_tv.setText(genre.getGenre());

                //Genre Station count
                String stations = "(" + genre.getTotal() + ")";
                holder.mStationCount_tv.setText(stations);

                //Genre image
                Glide.with(mContext)
                        .load(genre.getImage())
                        .apply(new RequestOptions()
                                .error(R.drawable.ic_default_station)
                                .placeholder(R.drawable.ic_default_station))
                        .into(holder.mGenreImage_iv);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Datum> filteredList = new ArrayList<>();

                String charString;
                // Case-insensitive substring match; an empty query keeps all genres because every
                // name contains "".
                charString = constraint.toString().toLowerCase();

                // Always scans the master list, never mList, so typing and deleting characters
                // widens the result again.
                for (int i = 0; i < mTempDataList.size(); i++) {

                    String name = mTempDataList.get(i).getGenre();
                    if (name.toLowerCase().contains(charString)) {
                        filteredList.add(mTempDataList.get(i));
                    }
                }

                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // mList now points to the filtered list object itself until the next addList or
                // filter run.
                mList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    public class GenresListVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mGenreName_tv, mStationCount_tv;
        private ImageView mGenreImage_iv;

        public GenresListVH(@NonNull View itemView) {
            super(itemView);

            mGenreName_tv = itemView.findViewById(R.id.genre_name_tv);
            mStationCount_tv = itemView.findViewById(R.id.genre_station_count_tv);
            mGenreImage_iv = itemView.findViewById(R.id.genre_iv);

            // The row itself is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rows being removed or not yet laid out after a data change report NO_POSITION and
            // are skipped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onListItemClickListener.onListItemClick(position, mList);
            }
        }
    }
}
