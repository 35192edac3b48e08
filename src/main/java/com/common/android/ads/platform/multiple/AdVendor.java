/*
 * Lists the supported ad networks, each with the name that ad unit entries and the plug-in lookups
 * match against, compared ignoring case in AdUnitEntry.
 */
package com.common.android.ads.platform.multiple;

/**
 * The ad networks. The vendor name is the prefix of an ad unit entry, the meta-data key of a
 * plug-in class and the key of a network's app id in APP_IDS.
 */
public enum AdVendor {
    ADMOB("Admob"),
    DFP("DFP"),
    ADMOB_NATIVE("AdmobNative"),
    DFP_VIDEO_NATIVE("DfpVideoNative"),
    DFP_IMAGE_NATIVE("DfpImageNative"),
    DFP_CUSTOM_PROMO("DfpCustomPromo"),
    AMAZON("Amazon"),
    APPLOVIN("AppLovin"),
    FAN("FAN"),
    IRON_SOURCE("IronSource"),
    UNITY("Unity"),
    MOPUB("MoPub"),
    ADCOLONY("AdColony"),
    FYBER("Fyber");

    /**
     * If two names matched one prefix ignoring case, AdUnitEntry would keep the later constant,
     * since its loop assigns on every match.
     */
    private final String vendorName;

    AdVendor(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorName() {
        return vendorName;
    }
}
