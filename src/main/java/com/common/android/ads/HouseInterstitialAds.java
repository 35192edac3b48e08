/*
 * Lazy singleton over the MkMultipleHouseInterstitials manager, with getInstance and onDestroy
 * synchronized on the class.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;

/**
 * The house interstitial ads, served by the units of MkMultipleHouseInterstitials.
 */
public class HouseInterstitialAds extends FullScreenAds {
    private static HouseInterstitialAds instance;

    private HouseInterstitialAds() {
        super(MkMultipleHouseInterstitials.getInstance());
    }

    public static synchronized HouseInterstitialAds getInstance() {
        if (instance == null) {
            instance = new HouseInterstitialAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            // Destroys the manager and drops the instance, so the next getInstance wraps whatever
            // the manager's getInstance then returns.
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
