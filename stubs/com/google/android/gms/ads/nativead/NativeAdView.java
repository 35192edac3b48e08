// Stand-in for the Google Mobile Ads SDK class of this name: a placeholder frame with a plain dark green background holding its NativeAd.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFF2E7D32;

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
