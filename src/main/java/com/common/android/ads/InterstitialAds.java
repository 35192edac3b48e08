/*
 * Lazy singleton over the MkMultipleInterstitials manager, with getInstance and onDestroy
 * synchronized on the class.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

/**
 * The interstitial ads, served by the units of MkMultipleInterstitials.
 */
public class InterstitialAds extends FullScreenAds {
    private static InterstitialAds instance;

    private InterstitialAds() {
        super(MkMultipleInterstitials.getInstance());
    }

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            // Destroys the manager and drops the instance, so the next getInstance wraps whatever
            // the manager's getInstance returns then.
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
