// Stand-in for the Unity Ads SDK enum BannerErrorCode.
package com.unity3d.services.banners;

public enum BannerErrorCode {
    NO_FILL
}
