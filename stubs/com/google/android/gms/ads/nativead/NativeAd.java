// Stand-in for the Google Mobile Ads SDK class of this name: a native ad that carries no content.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public NativeAd() {
    }

    public void destroy() {
        // Nothing is held, so nothing to release.
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
