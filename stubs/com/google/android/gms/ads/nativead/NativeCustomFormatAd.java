// Stand-in for the Google Mobile Ads SDK class of this name: a custom-format ad with text assets.
// Stand-in calls (not in the real SDK): registerCreative(formatId, textAssets) registers the creative
// served for a format id (null assets removes it); createRegistered(formatId) is used by AdLoader to
// build an ad from the registered creative, or returns null when none is registered.
package com.google.android.gms.ads.nativead;

import java.util.HashMap;
import java.util.Map;

public class NativeCustomFormatAd {
    private static final Map<String, Map<String, String>> CREATIVES = new HashMap<String, Map<String, String>>();

    private final Map<String, String> textAssets;

    private NativeCustomFormatAd(Map<String, String> textAssets) {
        this.textAssets = textAssets;
    }

    public static void registerCreative(String formatId, Map<String, String> textAssets) {
        synchronized (CREATIVES) {
            if (textAssets == null) {
                CREATIVES.remove(formatId);
            } else {
                CREATIVES.put(formatId, new HashMap<String, String>(textAssets));
            }
        }
    }

    public static NativeCustomFormatAd createRegistered(String formatId) {
        synchronized (CREATIVES) {
            Map<String, String> assets = CREATIVES.get(formatId);
            // Each ad gets its own copy, so destroy() on one ad leaves the registered creative for
            // later loads.
            return assets == null ? null : new NativeCustomFormatAd(new HashMap<String, String>(assets));
        }
    }

    public synchronized CharSequence getText(String assetName) {
        return textAssets.get(assetName);
    }

    public synchronized void destroy() {
        textAssets.clear();
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
