// Stand-in for the Google Mobile Ads SDK class of this name: a one-time interstitial (show logic in FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliverLoad(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        showContent(null);
    }
}
