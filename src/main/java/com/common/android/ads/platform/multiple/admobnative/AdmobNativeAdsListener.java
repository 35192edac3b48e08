/*
 * Callbacks carrying the unit id: one when the ad first shows, one when its activity is destroyed.
 */
package com.common.android.ads.platform.multiple.admobnative;

/**
 * How AdmobNativeInterstitialActivity reports the native ad it shows.
 */
public interface AdmobNativeAdsListener {
    void onAdmobNativeAdsImpression(String unitId);

    void onAdmobNatvieAdsClose(String unitId);
}
