// Stand-in for the Google Mobile Ads SDK class of this name: an Ad Manager interstitial holding an app event listener.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    private AppEventListener appEventListener;

    private AdManagerInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        deliverLoad(adUnitId, new AdManagerInterstitialAd(), callback);
    }

    /**
     * Only stored: no app event ever reaches it, unlike Google Mobile Ads.
     */
    public void setAppEventListener(AppEventListener listener) {
        this.appEventListener = listener;
    }
}
