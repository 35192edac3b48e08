// Stand-in for the Google Mobile Ads SDK class of this name: a one-time rewarded interstitial granting 1 "reward" (show logic in FullScreenAd).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            RewardedInterstitialAdLoadCallback callback) {
        // The context and request are ignored, while the SDK sends the request to fetch an ad.
        deliverLoad(adUnitId, new RewardedInterstitialAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showContent(rewardListener);
    }
}
