/*
 * Each WithInfo method carries the same event as its AdsListener counterpart plus an untyped
 * extraInfo object. onRewarded carries no AdType, only the item name, the amount and the skip
 * flag.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * AdsListener with the ad object behind each event, and the reward of rewarded ads.
 */
public interface ExtendedAdsListener extends AdsListener {
    void onAdsClickedWithInfo(AdType adType, Object extraInfo);

    void onAdsLoadedWithInfo(AdType adType, Object extraInfo);

    void onAdsFailedWithInfo(AdType adType, AdsErrorCode errorCode, Object extraInfo);

    void onAdsCollapsedWithInfo(AdType adType, Object extraInfo);

    void onAdsExpandedWithInfo(AdType adType, Object extraInfo);

    void onRewarded(String item, int amount, boolean skip);
}
