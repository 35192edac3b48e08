// Stand-in for the Google Mobile Ads SDK class of this name: a native ad whose headline, body and
// call to action are the text assets registered for its ad unit id, or null when none are.
// Stand-in call (not in the real SDK): registerCreative(adUnitId, textAssets) registers the text
// assets ("headline", "body", "call_to_action") served for an ad unit id (null assets removes them).
package com.google.android.gms.ads.nativead;

import java.util.HashMap;
import java.util.Map;

public class NativeAd {
    private static final Map<String, Map<String, String>> CREATIVES = new HashMap<String, Map<String, String>>();

    private final Map<String, String> textAssets = new HashMap<String, String>();

    /**
     * Public and concrete here, unlike the Google Mobile Ads SDK, where NativeAd is abstract and
     * only the SDK creates instances.
     */
    public NativeAd(String adUnitId) {
        synchronized (CREATIVES) {
            if (CREATIVES.containsKey(adUnitId)) textAssets.putAll(CREATIVES.get(adUnitId));
        }
    }

    public static void registerCreative(String adUnitId, Map<String, String> textAssets) {
        synchronized (CREATIVES) {
            if (textAssets == null) {
                CREATIVES.remove(adUnitId);
            } else {
                CREATIVES.put(adUnitId, new HashMap<String, String>(textAssets));
            }
        }
    }

    public String getHeadline() {
        return textAssets.get("headline");
    }

    public String getBody() {
        return textAssets.get("body");
    }

    public String getCallToAction() {
        return textAssets.get("call_to_action");
    }

    public void destroy() {
        // Nothing is held, so nothing to release.
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
