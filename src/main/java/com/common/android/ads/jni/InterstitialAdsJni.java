/*
 * Eager singleton that forwards the debug and inited flags to InterstitialAds.getInstance(). It
 * looks that instance up on each call, so after InterstitialAds.onDestroy the flags reach the new
 * one.
 */
package com.common.android.ads.jni;

import com.common.android.ads.InterstitialAds;

/**
 * InterstitialAds for engines that are neither Unity nor plain Android: it passes the flags on.
 */
public class InterstitialAdsJni {
    private static final InterstitialAdsJni instance = new InterstitialAdsJni();

    public static InterstitialAdsJni getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        InterstitialAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        InterstitialAds.getInstance().setInited(inited);
    }
}
