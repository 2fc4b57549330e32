// Stand-in for the Unity Ads SDK class UnityAds: initialization completes, but no ad ever fills:
// every load ends in onUnityAdsFailedToLoad and every show in onUnityAdsShowFailure, both on the
// main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        if (listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationComplete();
                }
            });
        }
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions showOptions, final IUnityAdsShowListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
            }
        });
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
