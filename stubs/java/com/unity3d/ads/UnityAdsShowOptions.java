// Stand-in for the Unity Ads SDK class UnityAdsShowOptions (no options).
package com.unity3d.ads;

public class UnityAdsShowOptions {

    public UnityAdsShowOptions() {
    }
}
