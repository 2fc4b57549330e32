/*
 * Shows a searchable RecyclerView list that mixes station entries with ad slots. insertList stores
 * each batch twice: mList is what is displayed, and mTempDataList keeps the full set that
 * getFilter searches, so a filter can narrow the list and a later empty query restores it.
 * getItemViewType treats every entry that is not a Datum as an ad slot. onCreateViewHolder turns
 * that slot into an empty row for subscribers or for one country code, and otherwise into a native
 * ad holder that starts loading an ad as soon as it is built. Clicks on station rows either toggle
 * favourites in the application object or go to OnListItemClickListener.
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

import androidx.annotation.NonNull;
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
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class PopularStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The two view type values only need to differ from each other; any entry that is not a Datum
     * gets this ad type.
     */
    public static final int VIEW_TYPE_LIST_ITEM_AD = 902;
    private static final int VIEW_TYPE_LIST_ITEM_STATION = 901;
    /**
     * Entries currently displayed; the filter replaces the whole list with its result list rather
     * than editing it.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Unfiltered copy of the last insertList batch; the filter always searches this list, so
     * successive queries don't narrow each other's results.
     */
    private List<Object> mTempDataList = new ArrayList<>();
    private OnListItemClickListener onListItemClickListener;
    private Context mContext;
    /**
     * Each ad holder builds a new loader and stores it here, replacing the previous one.
     */
    private AdLoader mAdLoader;

    public PopularStationsAdapter(Context context, OnListItemClickListener listener) {
        this.onListItemClickListener = listener;
        this.mContext = context;
    }

    /**
     * Clearing both lists first makes this a replace, not an append, and it also undoes any active
     * filter because mList becomes the full list again; for example, inserting 10 items while a
     * filter showed 3 displays all 10.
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Station entries get the station row layout; every other view type becomes either an
        // empty placeholder or an ad.
        if (viewType == VIEW_TYPE_LIST_ITEM_STATION) {
            View item = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_station_list_item, parent, false);
            return new GenreListVH(item);
        } else {
            // Subscribers get an empty view in the ad slot, so the item count and positions stay
            // the same but no ad is requested.
            if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                View item = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.empty_view, parent, false);
                return new EmptyView(item);
            } else {
                // No ads are shown for users in Russia
                if (CommonHelper.getCountryCode(mContext).equalsIgnoreCase("RU")) {
                    View item = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.empty_view, parent, false);
                    return new StationsAdapter.EmptyView(item);
                }
                View item = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_native_ad_view, parent, false);
                return new GoogleAdViewHolder(item);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped for a position that is not valid in the adapter.
        if (position == RecyclerView.NO_POSITION) return;
        // Ad slots fall through with nothing to bind; the ad holder fills itself when its ad
        // arrives.
        if (mList.get(position) instanceof Datum) {
            Datum data = (Datum) mList.get(position);
            GenreListVH vh = (GenreListVH) holder;
            if (data != null) {
                vh.mStationName_tv.setText(data.getName());
                vh.mStationGenre_tv.setText(data.getGenre());
                vh.mStationCountry_tv.setText(data.getCountryName());
                // The image is center-cropped first and then given rounded corners of radius 16;
                // dontAnimate skips the transition when a recycled row is rebound.
                Glide.with(mContext).load(data.getImage()).dontAnimate().transform(new CenterCrop(), new RoundedCorners(16)).into(vh.mStationImage_iv);
                // The heart icon shows the favourite state at bind time, so notifyItemChanged on
                // this row is enough to switch it.
                if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                    vh.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_filled);
                } else {
                    vh.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_outline);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof Datum)
            return VIEW_TYPE_LIST_ITEM_STATION;
        else return VIEW_TYPE_LIST_ITEM_AD;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; the Android Filter runs performFiltering off the
        // main thread and publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<Object> filterList = new ArrayList<>();
                // Matching is a case-insensitive substring test on name or genre, and ad entries
                // never match; for example, the query "Jaz" becomes "jaz" and keeps a station
                // whose genre is "Jazz". An empty query copies every entry, ads included.
                if (!TextUtils.isEmpty(charSequence)) {
                    String filterPattern = charSequence.toString().toLowerCase();
                    for (int i = 0; i < mTempDataList.size(); i++) {
                        if (mTempDataList.get(i) instanceof Datum) {
                            Datum data = (Datum) mTempDataList.get(i);
                            String name = data.getName();
                            String genre = data.getGenre();
                            if (name.toLowerCase().contains(filterPattern) ||
                                    genre.toLowerCase().contains(filterPattern)) {
                                filterList.add(mTempDataList.get(i));
                            }
                        }
                    }
                } else {
                    filterList.addAll(mTempDataList);
                }
                results.count = filterList.size();
                results.values = filterList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the displayed list is swapped; mTempDataList keeps the full set for the
                // next query.
                mList = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnListItemClickListener {

        /**
         * Receives the list as currently displayed, so after filtering the listener gets only the
         * filtered entries and a position within them.
         */
        void onListItemClick(List<Object> list, int position, Datum station);

        void onItemOptionsClick(int position, Datum datum);
    }

    /**
     * Holder for ad slots that stay blank; it holds no views of its own.
     */
    public class EmptyView extends RecyclerView.ViewHolder {

        public EmptyView(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One click handler serves the favourite icon, the options icon and the whole row, and tells
     * them apart by view id.
     */
    public class GenreListVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout mParent_cv;
        private TextView mStationName_tv, mStationGenre_tv, mStationCountry_tv;
        private ImageView mStationImage_iv, mStationFavourite_iv, mStationOptions_iv;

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
            // The adapter position is NO_POSITION while the row is being removed or its layout is
            // still pending, so the click is ignored then.
            int itemPosition = getAdapterPosition();
            if (itemPosition == RecyclerView.NO_POSITION) return;
            int id = v.getId();
            // The toggle flips the favourite state in the application object and then redraws only
            // this row, so onBindViewHolder picks the other heart icon.
            if (id == R.id.station_favourite_iv) {
                if (mList.get(itemPosition) instanceof Datum) {
                    Datum data = (Datum) mList.get(itemPosition);
                    if (RadioApplication.getInstance().isCurrentStationInFavorite(data)) {
                        RadioApplication.getInstance().removeFromFavorite(data);
                    } else {
                        RadioApplication.getInstance().addToFavorite(data);
                    }
                    notifyItemChanged(itemPosition);
                }
            } else if (id == R.id.station_more_iv) {
                if (mList.get(itemPosition) instanceof Datum) {
                    Datum data = (Datum) mList.get(itemPosition);
                    if (onListItemClickListener != null)
                        onListItemClickListener.onItemOptionsClick(itemPosition, data);
                }
            } else {
                // A click anywhere else on the row opens the station.
                if (mList.get(itemPosition) instanceof Datum) {
                    Datum data = (Datum) mList.get(itemPosition);
                    if (onListItemClickListener != null)
                        onListItemClickListener.onListItemClick(mList, itemPosition, data);
                }
            }
        }
    }

    /**
     * Each new ad holder registers its asset views with the NativeAdView and then sends its own ad
     * request from the constructor.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private NativeAdView mAdView;

        public GoogleAdViewHolder(@NonNull View itemView) {
            super(itemView);

            mAdView = itemView.findViewById(R.id.native_ad_view);
            // The asset views are registered here so that showNativeAdView can later read them
            // back through the ad view's getters.
            mAdView.setMediaView(mAdView.findViewById(R.id.native_ad_icon));
            mAdView.setHeadlineView(mAdView.findViewById(R.id.native_ad_title));
            mAdView.setBodyView(mAdView.findViewById(R.id.native_ad_body));
            mAdView.setCallToActionView(mAdView.findViewById(R.id.native_ad_call_to_action));

            loadNativeAd();
        }

        private void loadNativeAd() {
            // The callback-based AdLoader is wrapped in a Single: the loaded-ad callback emits the
            // ad once, and the observer then fills the views. Subscribing and observing on the
            // main thread keep both the request and the view updates on the UI thread.
            Single.create(new SingleOnSubscribe<NativeAd>() {
                @Override
                public void subscribe(final SingleEmitter<NativeAd> emitter) throws Exception {
                    List<String> testDeviceIds = new ArrayList<>();
                    testDeviceIds.add("TEST_DEVICE_ID_PLACEHOLDER");
                    RequestConfiguration configuration =
                            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    // The request configuration is set globally through MobileAds before every
                    // load.
                    MobileAds.setRequestConfiguration(configuration);
                    // The ad unit id comes from a string resource.
                    mAdLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.app_list_native_ad_id))
                            .forNativeAd(
                                    new NativeAd.OnNativeAdLoadedListener() {
                                        @Override
                                        public void onNativeAdLoaded(NativeAd ad) {
                                            emitter.onSuccess(ad);
                                        }
                                    }).build();

                    AdRequest.Builder builder = new AdRequest.Builder();
                    mAdLoader.loadAd(builder.build());
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<NativeAd>() {
                        @Override
                        public void onSuccess(NativeAd nativeAd) {
                            showNativeAdView(nativeAd);
                        }

                        // Errors that reach the observer are only printed, and the slot keeps its
                        // unfilled layout.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        private void showNativeAdView(NativeAd nativeAd) {
            // Each asset view is filled only if it was found in the layout.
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

            // The ad is attached only after its asset views have been filled.
            mAdView.setNativeAd(nativeAd);
            // Clears the background behind the headline and body.
            mAdView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
            mAdView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
