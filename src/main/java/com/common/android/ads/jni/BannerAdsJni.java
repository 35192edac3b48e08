/*
 * Eager singleton that forwards the debug and inited flags to BannerAds.getInstance(), looked up
 * on each call, so after BannerAds.onDestroy they reach the new instance.
 */
package com.common.android.ads.jni;

import com.common.android.ads.BannerAds;

/**
 * BannerAds for engines that are neither Unity nor plain Android: it passes the flags on.
 */
public class BannerAdsJni {
    private static final BannerAdsJni instance = new BannerAdsJni();

    public static BannerAdsJni getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        BannerAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        BannerAds.getInstance().setInited(inited);
    }
}
