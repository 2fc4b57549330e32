/*
 * Fills a grid of trending stations and can host native ad rows among them. Items that are a Datum
 * become station tiles with a name and rounded artwork; any other item gets the ad view type. The
 * ad holder is chosen at creation time: an empty view for subscribers or when the country code is
 * RU, otherwise a holder that loads and shows a Google native ad at once. Tile backgrounds rotate
 * between two drawables through a counter that advances on each bind. Tapping a tile passes the
 * list, position and station to the OnListItemClickListener.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.CommonHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTrendingStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the Datum items from addList. It is typed as Object because getItemViewType treats any
     * non-Datum entry as an ad row.
     */
    private List<Object> mList = new ArrayList<>();
    private Context mContext;
    private OnListItemClickListener onListItemClickListener;
    /**
     * State for isEven. It advances on every bind of a station tile, whatever the position.
     */
    private int counter;

    /**
     * The value getItemViewType returns decides which holder onCreateViewHolder builds.
     */
    private static final int VIEW_TYPE_LIST_ITEM_STATION = 901;
    public static final int VIEW_TYPE_LIST_ITEM_AD = 902;
    /**
     * Shared by every ad holder, so each new GoogleAdViewHolder's load replaces the reference with
     * its own loader.
     */
    private AdLoader mAdLoader;


    public HomeTrendingStationsAdapter(Context context, OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
        this.mContext = context;
    }

    /**
     * Clears and refills the same list object in place, then redraws everything.
     */
    public void addList(List<Datum> trendingStationList) {
        this.mList.clear();
        this.mList.addAll(trendingStationList);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LIST_ITEM_STATION) {
            return new GenreListVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_station_grid_item, parent, false));
        } else {
            // Subscribers get an empty view for ad rows, so no ad request is made.
            if (PreferenceHelper.getInstance().getSubscriptionPurchased()) {
                return new EmptyView(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
            } else {
                // For the RU country code, StationsAdapter's EmptyView is used instead, again with
                // no ad request.
                if (CommonHelper.getCountryCode(mContext).equalsIgnoreCase("RU"))
                    return new StationsAdapter.EmptyView(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
                else
                    return new GoogleAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_ad_view, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder trendingVH, int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        // The cast below holds because getItemViewType gives every Datum the station type, whose
        // holder is a GenreListVH. Ad and empty holders are not bound here.
        if (mList.get(position) instanceof Datum) {
            Datum data = (Datum) mList.get(position);
            GenreListVH genreListVH = (GenreListVH) trendingVH;
            if (data != null) {
                genreListVH.mStationName_tv.setText(data.getName());
                // Artwork is centre-cropped and rounded with a 14 px corner radius, without a
                // fade-in.
                Glide.with(mContext)
                        .load(data.getImage())
                        .dontAnimate()
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(14))).into(genreListVH.mStationImage_iv);

                // The background follows bind order, not position. With the counter at 0, four
                // successive binds give pink, neon, neon, pink and then repeat, so the same
                // station can get either colour after scrolling.
                if (isEven())
                    genreListVH.mStationImage_iv.setBackgroundResource(R.drawable.ic_station_grid_round_corner_pink_bg);
                else
                    genreListVH.mStationImage_iv.setBackgroundResource(R.drawable.ic_station_grid_round_corner_neon_bg);
                // Keeps the bound station on the image view as its tag.
                genreListVH.mStationImage_iv.setTag(data);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof Datum) {
            return VIEW_TYPE_LIST_ITEM_STATION;
        } else {
            return VIEW_TYPE_LIST_ITEM_AD;
        }
    }


    public class GenreListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mParent_cv;
        private TextView mStationName_tv;
        private ImageView mStationImage_iv;

        public GenreListVH(@NonNull View itemView) {
            super(itemView);
            mParent_cv = itemView.findViewById(R.id.parent);
            mStationName_tv = itemView.findViewById(R.id.station_title_tv);
            mStationImage_iv = itemView.findViewById(R.id.station_icon_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (mList.get(pos) instanceof Datum) {
                Datum data = (Datum) mList.get(pos);
                if (onListItemClickListener != null) {
                    onListItemClickListener.onTrendingListItemClick(mList, pos, data);
                }

            }
        }
    }

    public interface OnListItemClickListener {
        void onTrendingListItemClick(List<Object> stations, int position, Datum station);
    }


    public class EmptyView extends RecyclerView.ViewHolder {

        public EmptyView(View itemView) {
            super(itemView);
        }
    }

    /**
     * Ad row holder. It wires up the native ad view's parts and starts loading an ad in its
     * constructor, so each holder created makes its own request.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private NativeAdView mAdView;

        public GoogleAdViewHolder(View view) {
            super(view);

            mAdView = view.findViewById(R.id.native_ad_view);
            // Registering each part with NativeAdView hands it to the ads SDK. showNativeAdView
            // later fills only the parts found here.
            mAdView.setMediaView(mAdView.findViewById(R.id.native_ad_icon));
            mAdView.setHeadlineView(mAdView.findViewById(R.id.native_ad_title));
            mAdView.setBodyView(mAdView.findViewById(R.id.native_ad_body));
            mAdView.setCallToActionView(mAdView.findViewById(R.id.native_ad_call_to_action));
            loadNativeAd();
        }


        private void loadNativeAd() {
            // The Single emits once, when the loader's native-ad callback fires. Nothing calls the
            // emitter on failure, so onError runs only if this body throws.
            Single<NativeAd> nativeAdSingle = Single.create(new SingleOnSubscribe<NativeAd>() {
                @Override
                public void subscribe(final SingleEmitter<NativeAd> emitter) throws Exception {
                    List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                    RequestConfiguration configuration =
                            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    MobileAds.setRequestConfiguration(configuration);

                    // The ad unit id comes from string resources. The loader is stored in the
                    // adapter-wide field rather than in this holder.
                    mAdLoader = new AdLoader.Builder(mContext, mContext.getString(R.string.app_list_native_ad_id)).forNativeAd(ad -> {
                        emitter.onSuccess(ad);
                    }).build();

                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest request = builder.build();

                    mAdLoader.loadAd(request);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            // The Single's body and the load call run on the main thread, as the ads SDK requires,
            // and so does onSuccess, where the views can be touched.
            nativeAdSingle.subscribe(new DisposableSingleObserver<NativeAd>() {

                @Override
                public void onSuccess(NativeAd ad) {
                    showNativeAdView(ad);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }


        private void showNativeAdView(NativeAd nativeAd) {
            // Each text or media part is filled only if it was found in the layout. setNativeAd
            // then attaches the ad to the whole view.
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
            mAdView.setNativeAd(nativeAd);
            // The headline and body backgrounds are cleared after the ad is attached.
            mAdView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
            mAdView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Cycles through a four-step pattern used to alternate the grid item backgrounds.
    private boolean isEven() {
        boolean even;
        // Starting from 0, calls return true, false, false, true while counter goes 1, 2, 3 and
        // back to 0, so every fourth call restarts the cycle.
        if (counter == 0) {
            even = true;
            counter++;
        } else if (counter == 1) {
            even = false;
            counter++;
        } else if (counter == 2) {
            even = false;
            counter++;
        } else {
            even = true;
            counter = 0;
        }
        return even;
    }
}
