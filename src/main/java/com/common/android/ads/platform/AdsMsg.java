/*
 * Writes each analytics event as one info line under the "AdsMsg" tag, joining the event name, the
 * ad id and the extra Bundle.
 */
package com.common.android.ads.platform;

import android.os.Bundle;

import com.common.android.utils.TLog;

/**
 * Reports the ads' analytics events; TLog is their sink.
 */
public class AdsMsg {
    private static final String TAG = "AdsMsg";

    public static void sendAdsEvent(String event, String adId) {
        // For example, ("click", "u1") logs "click: ad_id=u1".
        TLog.i(TAG, event + ": ad_id=" + adId);
    }

    public static void sendAdsEventWithExtra(String event, Bundle extra) {
        TLog.i(TAG, event + ": " + extra);
    }

    public static void sendAdsEventWithExtra(String event, String adId, Bundle extra) {
        TLog.i(TAG, event + ": ad_id=" + adId + ", " + extra);
    }

    /**
     * reason: null for a show, "show_exist" when another full-screen ad was on screen,
     * "loaded_failed" when no loaded ad could show.
     */
    public static void sendCallAdsShowEvent(String reason, String label) {
        // The label comes first in the line, then the reason, which string concatenation prints as
        // "null" for a show.
        TLog.i(TAG, "call_ads_show: label=" + label + ", reason=" + reason);
    }
}
