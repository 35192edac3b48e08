/*
 * Each call passes the UNIT_ID extra that the activity was started with, so a listener can tell
 * ads apart.
 */
package com.common.android.ads.platform.multiple.videonative;

/**
 * How the DFP cross ad activities report the ad they show.
 */
public interface DfpCustomTemplateAdsListener {
    void onCustomCrossAdsImpression(String unitId);

    void onCustomCrossAdsClick(String unitId);

    void onCustomCrossAdsClose(String unitId);
}
