/*
 * Adds only the rect ad type, which also keeps failed rects out of AdsManager's banner queue.
 */
package com.common.android.ads.platform.multiple;

import com.common.android.ads.AdType;
import com.common.android.ads.listener.AdsListener;

/**
 * One rect (medium rectangle) unit: an MkBanner of AdTypeRectAds.
 */
public class MkRectAd extends MkBanner {

    public MkRectAd(AdUnitEntry entry, int index, int queueSize, AdsListener listener) {
        super(AdType.AdTypeRectAds, entry, index, queueSize, listener);
    }
}
