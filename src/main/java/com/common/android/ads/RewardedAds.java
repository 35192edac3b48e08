/*
 * Lazy singleton over the MkMultipleRewards manager, with getInstance and onDestroy synchronized
 * on the class.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleRewards;

/**
 * The rewarded ads, served by the units of MkMultipleRewards.
 */
public class RewardedAds extends FullScreenAds {
    private static RewardedAds instance;

    private RewardedAds() {
        super(MkMultipleRewards.getInstance());
    }

    public static synchronized RewardedAds getInstance() {
        if (instance == null) {
            instance = new RewardedAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            // Destroys the manager and drops the instance, so the next getInstance wraps what the
            // manager's getInstance returns then.
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
