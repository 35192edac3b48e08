/*
 * Eager singleton that forwards the debug and inited flags to RewardedAds.getInstance(), looked up
 * on each call, so after RewardedAds.onDestroy they reach the new instance.
 */
package com.common.android.ads.jni;

import com.common.android.ads.RewardedAds;

/**
 * RewardedAds for engines that are neither Unity nor plain Android: it passes the flags on.
 */
public class RewardedAdsJni {
    private static final RewardedAdsJni instance = new RewardedAdsJni();

    public static RewardedAdsJni getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        RewardedAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        RewardedAds.getInstance().setInited(inited);
    }
}
