/*
 * Maps each ad type to its AdsManager flag, so getValue turns the enum back into the int that
 * AdsManager calls take; AdTypeNone is 0.
 */
package com.common.android.ads;

/**
 * Ad types; each value equals the AdsManager flag of that type.
 */
public enum AdType {
    AdTypeNone(0),
    AdTypeBannerAds(AdsManager.AD_BANNER),
    AdTypeRectAds(AdsManager.AD_RECT),
    AdTypeInterstitialAds(AdsManager.AD_INTERSTITIAL),
    AdTypeHouseInterstitialAds(AdsManager.AD_HOUSE_INTERSITIAL),
    AdTypeRewardedAds(AdsManager.AD_REWARDED),
    AdTypeNativeAds(AdsManager.AD_NATIVEBANNER);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
