/*
 * A separate BannerAds singleton built with AdTypeRectAds, so its ids come from the rect lists,
 * its units are MkRectAd, and its preload never starts the banner queue timer.
 */
package com.common.android.ads;

/**
 * The rect units ("Phone Rect"/"Pad Rect"), loaded and reported like the banner units.
 */
public class RectAds extends BannerAds {
    private static RectAds instance;

    private RectAds() {
        super(AdType.AdTypeRectAds);
    }

    public static synchronized RectAds getInstance() {
        if (instance == null) {
            instance = new RectAds();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.destroyBanners();
            instance = null;
        }
    }
}
