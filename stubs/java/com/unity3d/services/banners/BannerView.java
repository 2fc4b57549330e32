// Stand-in for the Unity Ads SDK class BannerView: a banner that never fills, so it stays an empty
// FrameLayout and load() ends in onBannerFailedToLoad on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final String mPlacementId;
    private final UnityBannerSize mSize;
    private IListener mListener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        mPlacementId = placementId;
        mSize = size;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerFailedToLoad(BannerView.this,
                            new BannerErrorInfo("No fill for placement " + mPlacementId, BannerErrorCode.NO_FILL));
                }
            }
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
