/*
 * Eager singleton that forwards the debug and inited flags to HouseInterstitialAds.getInstance().
 * That instance is looked up on each call, so after HouseInterstitialAds.onDestroy the flags reach
 * the new instance.
 */
package com.common.android.ads.jni;

import com.common.android.ads.HouseInterstitialAds;

/**
 * HouseInterstitialAds for engines that are neither Unity nor plain Android: it passes the flags on.
 */
public class HouseInterstitialAdsJni {
    private static final HouseInterstitialAdsJni instance = new HouseInterstitialAdsJni();

    public static HouseInterstitialAdsJni getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        HouseInterstitialAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        HouseInterstitialAds.getInstance().setInited(inited);
    }
}
