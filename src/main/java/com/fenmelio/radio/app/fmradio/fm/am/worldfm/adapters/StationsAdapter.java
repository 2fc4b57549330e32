/*
 * Shows a mixed list of radio stations and ad slots in a RecyclerView and filters it by search
 * text. Entries that are Datum objects become station rows, and any other entry becomes either a
 * native ad row or an empty placeholder row. The adapter keeps two lists: mObjectList is what is
 * displayed, and mTempObjectList keeps the full set so that the Filter can always search the
 * unfiltered data. Row taps, favourite taps and options taps go back to the caller through
 * OnListItemClickListener.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings ({ "unused", "FieldCanBeLocal" })
public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    // The two view-type codes only need to differ from each other. The ad code is public, while
    // the station code is private.
    private static final int VIEW_TYPE_LIST_ITEM_STATION = 901;
    public static final int VIEW_TYPE_LIST_ITEM_AD = 902;

    private final Context mContext;
    private OnListItemClickListener onListItemClickListener;
    // Holds the rows currently shown. publishResults replaces this list with the filter output.
    private List<Object> mObjectList;
    // Keeps the full unfiltered contents and is the source for every filter pass. It is a separate
    // ArrayList from mObjectList, so changing one list does not change the other.
    private List<Object> mTempObjectList;

    // Shared by all ad holders. Each GoogleAdViewHolder's load overwrites it with a new loader.
    private AdLoader mAdLoader;

    public interface OnListItemClickListener {

        void onListItemClick(List<Object> data, int position, Datum stations);

        void onItemFavoriteUnFavorite(int position, Datum data);

        void onItemOptionsClick(int position, Datum data);
    }

    public StationsAdapter(Context context, OnListItemClickListener itemClickListener) {
        this.onListItemClickListener = itemClickListener;
        this.mContext = context;

        mObjectList = new ArrayList<>();
        mTempObjectList = new ArrayList<>();
    }

    @SuppressWarnings("unused")
    public void insertList(List<Object> data) {
        // Both lists are cleared and then refilled with the same entries, so the shown list and
        // the filter source start out equal.
        mObjectList.clear();
        mTempObjectList.clear();
        mObjectList.addAll(data);
        mTempObjectList.addAll(data);

        notifyDataSetChanged();
    }

    // Appends to both lists, whereas insertList replaces their contents.
    public void mergeList(List<Datum> data) {
        mObjectList.addAll(data);
        mTempObjectList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearList() {
        mObjectList.clear();
        mTempObjectList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mObjectList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LIST_ITEM_STATION) {
            return new StationsListVH(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_station_list_item,
                            parent, false));
        } else {
            // The subscription check runs only when a holder is created. Ad holders that already
            // exist stay as they are if the purchase state changes later.
            if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                return new EmptyView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_view, parent, false));
            }

            // When the helper's country code equals "RU", ignoring case, the ad slot also gets the
            // empty placeholder instead of an ad.
            if (CommonHelper.getCountryCode(mContext).equalsIgnoreCase("RU")) {
                return new EmptyView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_view, parent, false));
            }
            // The ad starts loading inside the holder's constructor, because onBindViewHolder
            // never binds ad rows.
            return new GoogleAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ad_view, parent, false));

        }
    }

    public static class EmptyView extends RecyclerView.ViewHolder {

        public EmptyView(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Only Datum entries are bound. Ad and placeholder rows keep whatever their holders set up
        // when they were created.
        if (mObjectList.get(position) instanceof Datum) {
            Datum data = (Datum) mObjectList.get(position);
            StationsListVH stationsListVH = (StationsListVH) holder;

            if (data != null) {

                stationsListVH.mStationName_tv.setText(data.getName());
                stationsListVH.mStationGenre_tv.setText(data.getGenre());
                stationsListVH.mStationCountry_tv.setText(data.getCountryName());

                // CenterCrop runs before RoundedCorners(16), so the corners are rounded on the
                // cropped image that fills the view.
                Glide.with(mContext)
                        .load(data.getImage())
                        .dontAnimate()
                        .transform(new CenterCrop(),
                                new RoundedCorners(16))
                        .into(stationsListVH.mStationImage_iv);

                // The heart icon is set on every bind in both branches, so a recycled holder never
                // keeps the previous station's icon.
                if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                    stationsListVH.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_filled);
                } else {
                    stationsListVH.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_outline);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Datum, including a null entry, gets the ad view type.
        if (mObjectList.get(position) instanceof Datum)
            return VIEW_TYPE_LIST_ITEM_STATION;
        else
            return VIEW_TYPE_LIST_ITEM_AD;
    }

    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private NativeAdView mAdView;

        public GoogleAdViewHolder(View itemView) {
            super(itemView);

            mAdView = itemView.findViewById(R.id.native_ad_view);
            // The asset views are registered with the NativeAdView before loading starts, so that
            // showNativeAdView can fetch them back through the getters.
            mAdView.setMediaView(mAdView.findViewById(R.id.native_ad_icon));
            mAdView.setHeadlineView(mAdView.findViewById(R.id.native_ad_title));
            mAdView.setBodyView(mAdView.findViewById(R.id.native_ad_body));
            mAdView.setCallToActionView(mAdView.findViewById(R.id.native_ad_call_to_action));

            loadNativeAd();
        }

        private void loadNativeAd() {
            // The load starts on the main thread, as the ads SDK requires. The Single succeeds from
            // the AdLoader's native-ad callback, and observeOn keeps showNativeAdView on the main
            // thread for the view updates. Each new holder builds a new AdLoader and replaces the
            // adapter's mAdLoader field.
            Single.create((SingleOnSubscribe<NativeAd>) emitter -> {

                // Builds a request configuration with a one-entry test device list and applies it
                // globally through MobileAds before the loader is built.
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("D6FCDE594A909E2292C8B260C499F3BE");
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
                MobileAds.setRequestConfiguration(requestConfiguration);
                mAdLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.app_list_native_ad_id))
                        .forNativeAd(ad -> {
                            // The native-ad callback completes the Single with the loaded ad.
                            // Nothing else in the emitter emits a value.
                            emitter.onSuccess(ad);
                        })
                        .build();
                AdRequest.Builder builder = new AdRequest.Builder();
                mAdLoader.loadAd(builder.build());

            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<NativeAd>() {
                        @Override
                        public void onSuccess(NativeAd value) {
                            showNativeAdView(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached only if the emitter body throws. The row then keeps its
                            // uninflated ad layout.
                            e.printStackTrace();
                        }
                    });
        }

        private void showNativeAdView(NativeAd nativeAd) {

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
                ((Button) mAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // setNativeAd comes after the asset views are filled, which ties the ad object to the
            // view as the last step.
            mAdView.setNativeAd(nativeAd);

            // Unlike the guarded calls above, these two lines assume the headline and body views
            // were found in the layout.
            mAdView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
            mAdView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public class StationsListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mParent_cv;
        private TextView mStationName_tv;
        private TextView mStationGenre_tv;
        private TextView mStationCountry_tv;
        private ImageView mStationImage_iv;
        private ImageView mStationFavourite_iv;
        private ImageView mStationOptions_iv;

        public StationsListVH(View stationVH) {
            super(stationVH);
            mParent_cv = stationVH.findViewById(R.id.parent);
            mStationName_tv = stationVH.findViewById(R.id.station_title_tv);
            mStationGenre_tv = stationVH.findViewById(R.id.station_genre_tv);
            mStationCountry_tv = stationVH.findViewById(R.id.station_country_tv);
            mStationImage_iv = stationVH.findViewById(R.id.station_icon_iv);
            mStationFavourite_iv = stationVH.findViewById(R.id.station_favourite_iv);
            mStationOptions_iv = stationVH.findViewById(R.id.station_more_iv);

            mStationFavourite_iv.setOnClickListener(this);
            mStationOptions_iv.setOnClickListener(this);
            stationVH.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while the list is being relaid out, for example
            // right after a data change. A tap at that moment is dropped.
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            // Taps on the heart and on the options icon reach their own cases. A tap anywhere else
            // on the row reaches the default case.
            switch (v.getId()) {
                case R.id.station_favourite_iv:
                    if (mObjectList.get(adapterPosition) instanceof Datum) {
                        if (onListItemClickListener != null)
                            onListItemClickListener.onItemFavoriteUnFavorite(adapterPosition, (Datum) mObjectList.get(adapterPosition));
                    }
                    break;
                case R.id.station_more_iv:
                    if (mObjectList.get(adapterPosition) instanceof Datum) {
                        Datum stations = (Datum) mObjectList.get(adapterPosition);
                        if (onListItemClickListener != null)
                            onListItemClickListener.onItemOptionsClick(adapterPosition, stations);
                    }
                    break;
                default:
                    if (mObjectList.get(adapterPosition) instanceof Datum) {
                        Datum stations = (Datum) mObjectList.get(adapterPosition);
                        // Passes the whole displayed list, ads included, together with the adapter
                        // position. For example, tapping the row at index 3 gives the receiver
                        // mObjectList and 3, so get(3) is the same station.
                        onListItemClickListener.onListItemClick(mObjectList, adapterPosition, stations);
                    }
                    break;
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Android's Filter runs performFiltering on a
        // worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Object> filteredList = new ArrayList<>();
                // A null or empty query falls through to the else branch, which restores every
                // entry, ad objects included.
                if (!TextUtils.isEmpty(constraint)) {
                    // Matching is a case-insensitive substring test against the station name or
                    // the genre. For example, the query "rock" matches a genre of "Classic Rock",
                    // because both sides are lower-cased before contains runs.
                    String searchString = constraint.toString().toLowerCase();
                    for (int i = 0; i < mTempObjectList.size(); i++) {
                        // Non-Datum entries are skipped, so a non-empty query returns only station
                        // rows.
                        if (mTempObjectList.get(i) instanceof Datum) {
                            Datum data = (Datum) mTempObjectList.get(i);

                            String title = data.getName();
                            String genre = data.getGenre();

                            if (title.toLowerCase().contains(searchString) || genre.toLowerCase().contains(searchString)) {
                                filteredList.add(data);
                            }
                        }
                    }

                } else {
                    filteredList.addAll(mTempObjectList);
                }

                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces mObjectList while mTempObjectList stays unchanged.
                // Because of this, a later filter still searches the full data set.
                mObjectList = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
