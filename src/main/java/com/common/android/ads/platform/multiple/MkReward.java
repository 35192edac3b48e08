package com.common.android.ads.platform.multiple;

/**
 * A rewarded ad unit, as AdsManager names its type; rewarded units are MkInterstitials of
 * AdTypeRewardedAds.
 */
public class MkReward {
}
