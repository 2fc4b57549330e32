/*
 * Shows countries in a RecyclerView with a name, a station count and a Glide-loaded image, and
 * narrows them by a text filter. It keeps two lists: mList holds the rows on screen and
 * mTempDataList holds every country last given to addList. The filter searches the full list and
 * replaces mList with the matches. Clicks report the adapter position together with mList, so the
 * position always indexes the list the user sees.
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
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.Datum;

import java.util.ArrayList;
import java.util.List;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.CountryListVH> implements Filterable {


    /**
     * Rows currently displayed; after filtering this field points to the filtered result list, so
     * click positions refer to it.
     */
    private List<Datum> mList = new ArrayList<>();

    /**
     * Full copy from the last addList call; filtering always searches this, so shortening the
     * query brings hidden countries back.
     */
    private List<Datum> mTempDataList = new ArrayList<>();

    private OnListItemClickListener onListItemClickListener;
    private Context mContext;

    /**
     * Receives the tapped position along with the displayed list, so callers can look up the item
     * even while a filter is active.
     */
    public interface OnListItemClickListener {
        void onListItemClick(int pos, List<Datum> mList);
    }

    public CountriesAdapter(Context mContext, OnListItemClickListener onListItemClickListener) {
        super();
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = mContext;
    }


    /**
     * Copies the items into both lists rather than keeping the caller's list, which also discards
     * any current filter result.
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
    public CountryListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryListVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountryListVH holder, int position) {

        if (position != RecyclerView.NO_POSITION) {

            Datum country = mList.get(position);
            if (country != null) {

                //country Name
                holder.mCountryName_tv.setText(country.getCName());

                //country Station
                String stations = "(" + country.getTotalRadioStations() + ")";
                holder.mStationCount_tv.setText(stations);

                //Country image
                Glide.with(mContext)
                        .load(country.getImage())
                        .apply(new RequestOptions()
                                .error(R.drawable.ic_default_station)
                                .placeholder(R.drawable.ic_default_station))
                        .into(holder.mCountryImage_iv);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android runs performFiltering off the main thread
        // and publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Datum> filteredList = new ArrayList<>();

                String charString;
                // Lowercasing both sides makes matching case-insensitive, and an empty query
                // matches every country because any string contains "".
                charString = constraint.toString().toLowerCase();

                for (int i = 0; i < mTempDataList.size(); i++) {

                    String name = mTempDataList.get(i).getCName();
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

                // Replaces the reference instead of copying, so mList becomes the list built in
                // performFiltering.
                mList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();

            }
        };
    }


    public class CountryListVH extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView mCountryName_tv, mStationCount_tv;
        private ImageView mCountryImage_iv;

        public CountryListVH(@NonNull View itemView) {
            super(itemView);


            mCountryName_tv = itemView.findViewById(R.id.country_name_tv);
            mStationCount_tv = itemView.findViewById(R.id.country_station_count_tv);
            mCountryImage_iv = itemView.findViewById(R.id.country_iv);

            // The whole row handles taps, not only the name or image.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs when the row was removed or the data changed before the next
            // layout, so that tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onListItemClickListener.onListItemClick(position, mList);
            }
        }


    }


}
