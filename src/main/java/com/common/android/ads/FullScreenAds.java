/*
 * Holds one BaseInterstitial manager and forwards preload, show, the listener, and the interrupt
 * and recovery calls to it; show returns the manager's answer. The debug and inited flags are only
 * stored here. mInterstitial is public so callers can query the manager directly, as ExampleRun
 * does with isPreloaded.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;

/**
 * What InterstitialAds, HouseInterstitialAds and RewardedAds share: each drives one
 * BaseInterstitial manager of full-screen ad units.
 */
abstract class FullScreenAds {
    public final BaseInterstitial mInterstitial;
    private boolean bDebug = false;
    private boolean bInited = false;

    FullScreenAds(BaseInterstitial interstitial) {
        mInterstitial = interstitial;
    }

    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    public void setInited(boolean inited) {
        bInited = inited;
    }

    public boolean isInited() {
        return bInited;
    }

    public void setAdsListener(AdsListener adsListener) {
        mInterstitial.setAdsListener(adsListener);
    }

    public void preload() {
        mInterstitial.preload();
    }

    public boolean show() {
        return mInterstitial.show();
    }

    public void recoveryRequests() {
        mInterstitial.recoveryRequests();
    }

    public void interruptRequests() {
        mInterstitial.interruptRequests();
    }
}
