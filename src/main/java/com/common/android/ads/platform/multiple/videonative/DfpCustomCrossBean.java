/*
 * Holds one cross ad for the interstitial activities, with the listener that gets its impression,
 * click and close. Each instance is in one of two forms, set by the constructor used: a
 * custom-format ad or a DfpCustomPromo. The activities tell the forms apart by which of the two
 * fields is non-null.
 */
package com.common.android.ads.platform.multiple.videonative;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * A DFP cross ad ready to show: a custom-format ad kept under its unit id, or a promo kept under
 * the promo's uuid.
 */
public class DfpCustomCrossBean {
    private final String mId;
    private final DfpCustomTemplateAdsListener mListener;
    private NativeCustomFormatAd mNativeCustomTemplateAd;
    private DfpCustomPromo mDfpCustomPromo;
    private String mAdUnit;

    /**
     * Promo form: the native ad stays null, and mAdUnit stays null until setAdUnit is called.
     */
    public DfpCustomCrossBean(String id, DfpCustomTemplateAdsListener listener, DfpCustomPromo promo) {
        mId = id;
        mListener = listener;
        mDfpCustomPromo = promo;
    }

    /**
     * Custom-format form: the id and the ad unit are the same string, and the promo stays null.
     */
    public DfpCustomCrossBean(String adUnitId, DfpCustomTemplateAdsListener listener, NativeCustomFormatAd ad) {
        mId = adUnitId;
        mAdUnit = adUnitId;
        mListener = listener;
        mNativeCustomTemplateAd = ad;
    }

    public String getId() {
        return mId;
    }

    public DfpCustomTemplateAdsListener getListener() {
        return mListener;
    }

    public NativeCustomFormatAd getNativeCustomTemplateAd() {
        return mNativeCustomTemplateAd;
    }

    public DfpCustomPromo getDfpCustomPromo() {
        return mDfpCustomPromo;
    }

    public void setAdUnit(String adUnit) {
        mAdUnit = adUnit;
    }

    @Override
    public String toString() {
        return "DfpCustomCrossBean{id=" + mId + ", adUnit=" + mAdUnit + ", promo=" + mDfpCustomPromo + "}";
    }
}
