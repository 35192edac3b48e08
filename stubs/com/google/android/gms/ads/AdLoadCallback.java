// Stand-in for the Google Mobile Ads SDK class of this name: base callback for ad loads (no-op defaults).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
