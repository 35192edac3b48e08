/*
 * Holds, unchanged after construction, a loaded native ad together with its unit id and the
 * listener that hears its impression and close.
 */
package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded AdMob native ad, kept under its unit id until its activity shows it.
 */
public class AdmobNativeBean {
    /**
     * The key under which AdmobNativeBridge stores this bean.
     */
    private final String mAdUnitId;
    private final AdmobNativeAdsListener mListener;
    private final NativeAd mNativeAd;

    public AdmobNativeBean(String adUnitId, AdmobNativeAdsListener listener, NativeAd nativeAd) {
        mAdUnitId = adUnitId;
        mListener = listener;
        mNativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdmobNativeAdsListener getListener() {
        return mListener;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }
}
