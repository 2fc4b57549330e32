/*
 * Shows station rows (name, genre, country and a rounded image) from a mixed list of objects, of
 * which only Datum entries are rendered, and filters them by a case-insensitive search on name or
 * genre. mTempDataList keeps the full list and mList the shown one. An empty query restores the
 * full list, non-Datum entries included, while a real query keeps only the Datum entries that
 * match. Row taps and the options icon go to OnListItemClickListener with positions in the shown
 * list. A native-ad holder that fills headline, body, media and call-to-action views is also
 * defined here.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.List;

public class NotificationStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    /**
     * View type codes from getItemViewType: Datum rows get 901 and every other object gets 902.
     */
    private static final int VIEW_TYPE_LIST_ITEM_STATION = 901;
    public static final int VIEW_TYPE_LIST_ITEM_AD = 902;
    /**
     * Shown rows, which can be of mixed types. Only Datum elements are bound and answer clicks.
     */
    private List<Object> mList = new ArrayList<>();
    private Context mContext;
    private List<Object> mTempDataList = new ArrayList<>();
    private OnListItemClickListener onListItemClickListener;

    private AdLoader mAdLoader;

    public NotificationStationAdapter(Context mContext, OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = mContext;
    }

    /**
     * Copies the entries into both the shown and the full list, replacing what was held before and
     * dropping any active filter.
     */
    public void insertList(List<Object> list) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the station row layout and GenreListVH, whatever viewType holds.
        View stationItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_station_list_item, parent, false);
        return new GenreListVH(stationItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Only Datum entries fill the row. For any other entry, this method leaves the holder's
        // views untouched.
        if (mList.get(position) instanceof Datum) {
            Datum stationModal = (Datum) mList.get(position);
            final GenreListVH genreListVH = (GenreListVH) holder;
            if (stationModal != null) {
                genreListVH.mStationName_tv.setText(stationModal.getName());
                genreListVH.mStationGenre_tv.setText(stationModal.getGenre());
                genreListVH.mStationCountry_tv.setText(stationModal.getCountryName());

                // The image is cropped to fill and given 16 px rounded corners. No placeholder or
                // error image is set.
                Glide.with(mContext)
                        .load(stationModal.getImage())
                        .dontAnimate()
                        .transform(
                                new CenterCrop(), new RoundedCorners(16))
                        .into(genreListVH.mStationImage_iv);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of [Datum, other object, Datum] gives the types 901, 902, 901.
        if (mList.get(position) instanceof Datum) {
            return VIEW_TYPE_LIST_ITEM_STATION;
        }
        return VIEW_TYPE_LIST_ITEM_AD;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                List<Object> filtered = new ArrayList<>();

                // TextUtils.isEmpty is true for both null and an empty string, so either one
                // returns the full list unchanged, non-Datum entries included.
                if (!TextUtils.isEmpty(constraint)) {
                    String pattern = constraint.toString().toLowerCase();
                    for (int i = 0; i < mTempDataList.size(); i++) {
                        // With a real query, non-Datum entries are always dropped, because only
                        // Datum has a name and genre to match against.
                        if (mTempDataList.get(i) instanceof Datum) {
                            Datum data = (Datum) mTempDataList.get(i);
                            String station_name = data.getName();
                            String station_genre = data.getGenre();

                            // A match on either field keeps the entry. For example, the query
                            // "jaz" keeps a station named "City Waves" whose genre is "Jazz".
                            if (station_name.toLowerCase().contains(pattern) || station_genre.toLowerCase().contains(pattern)) {
                                filtered.add(mTempDataList.get(i));
                            }
                        }
                    }
                } else {
                    filtered.addAll(mTempDataList);
                }

                filterResults.count = filtered.size();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The filtered list becomes the shown list, and later clicks report positions in
                // it.
                mList = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnListItemClickListener {
        /**
         * The row-tap callback also receives the whole shown list. Both callbacks get positions in
         * the shown list.
         */
        void onListItemClickNew(List<Object> dataObjects, int position, Datum stationDetails);

        void onItemOptionsClickNew(int position, Datum stationDetails);
    }

    public class GenreListVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout mParent_cv;
        private TextView mStationName_tv;
        private TextView mStationGenre_tv;
        private TextView mStationCountry_tv;
        private ImageView mStationImage_iv;
        private ImageView mStationFavourite_iv;
        private ImageView mStationOptions_iv;

        public GenreListVH(View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mStationName_tv = itemView.findViewById(R.id.station_title_tv);
            mStationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            mStationCountry_tv = itemView.findViewById(R.id.station_country_tv);
            mStationImage_iv = itemView.findViewById(R.id.station_icon_iv);
            mStationFavourite_iv = itemView.findViewById(R.id.station_favourite_iv);
            mStationOptions_iv = itemView.findViewById(R.id.station_more_iv);
            // The favourite icon, the options icon and the row itself all use this holder as their
            // listener, and onClick tells them apart by view id.
            mStationFavourite_iv.setOnClickListener(this);
            mStationOptions_iv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            int id = view.getId();
            //Favourite Click
            if (id == R.id.station_favourite_iv) {
                boolean isStation
                        = mList.get(adapterPosition) instanceof Datum;
            //Options Click
            } else if (id == R.id.station_more_iv) {
                // The options tap and the row tap both act only on Datum entries, and they skip
                // the callback when no listener was given.
                if (mList.get(adapterPosition) instanceof Datum) {
                    Datum stationData = (Datum) mList.get(adapterPosition);

                    if (onListItemClickListener != null) {
                        onListItemClickListener.onItemOptionsClickNew(adapterPosition, stationData);
                    }
                }
            //Normal Item View Click
            } else {
                if (mList.get(adapterPosition) instanceof Datum) {
                    Datum stationData = (Datum) mList.get(adapterPosition);

                    if (onListItemClickListener != null) {
                        // The shown list object is passed, so the listener sees the filtered set.
                        onListItemClickListener.onListItemClickNew(mList, adapterPosition, stationData);
                    }
                }
            }
        }
    }

    /**
     * View holder for a native ad.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdView mAdView;

        public GoogleAdViewHolder(View view) {
            super(view);
            // Registers each child view as an asset view of the NativeAdView, so the ads SDK knows
            // which view shows which part of the ad.
            mAdView = view.findViewById(R.id.native_ad_view);
            mAdView.setMediaView(mAdView.findViewById(R.id.native_ad_icon));
            mAdView.setHeadlineView(mAdView.findViewById(R.id.native_ad_title));
            mAdView.setBodyView(mAdView.findViewById(R.id.native_ad_body));
            mAdView.setCallToActionView(mAdView.findViewById(R.id.native_ad_call_to_action));
        }

        private void showNativeAdView(NativeAd nativeAd) {
            // Each asset is written only if its view was found in the layout.
            if (mAdView.getHeadlineView() != null) {
                ((TextView) mAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (mAdView.getBodyView() != null) {
                ((TextView) mAdView.getBodyView()).setText(nativeAd.getBody());
            }
            if (mAdView.getMediaView() != null) {
                mAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }

            if (mAdView.getCallToActionView() != null) {
                ((Button) mAdView.getCallToActionView()).setText(
                        nativeAd.getCallToAction());
            }
            // setNativeAd comes after the asset views are filled, and it ties this ad to the view.
            mAdView.setNativeAd(nativeAd);

            mAdView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
            mAdView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public class EmptyView extends RecyclerView.ViewHolder {
        public EmptyView(View itemView) {
            super(itemView);
        }
    }
}
