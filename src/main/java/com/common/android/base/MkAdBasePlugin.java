/*
 * The process* methods are the only writers of bAdLoaded, so isAdLoaded follows the callbacks:
 * false after before-load, failed and closed, and true after loaded.
 * processBannerRequestAfterSDKInitialized and its full-screen twin give an SDKInitializeListener
 * to pass to the network's init; on success it runs loadBanner or loadInterstitialOrReward. setup
 * must run before getAppId, getAdUnitId or isRewardAd, because they read the config it stores.
 */
package com.common.android.base;

import android.view.View;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.base.callback.SDKInitializeListener;

/**
 * Base of the ad plug-ins that bring one more ad network. A plug-in is named by class in the
 * app's meta-data and created by reflection, so it needs a public no-arg constructor. It
 * reports through the process* methods, which forward to the listener given to setup.
 */
public abstract class MkAdBasePlugin {

    /**
     * True until the network reports the reward of the rewarded ad on screen.
     */
    protected boolean bSkippedRewardedVideo = true;
    /**
     * Null until setup runs. The getters below dereference it, so before setup they throw
     * NullPointerException.
     */
    private AdUnitConfig mAdUnitConfig;
    /**
     * May be null. Every process* method checks it, so without a listener the callbacks only
     * update bAdLoaded.
     */
    private MkAdPluginListener mListener;
    private boolean bAdLoaded = false;

    /**
     * May be called again to replace the config and listener. bAdLoaded is left as it is.
     */
    public void setup(AdUnitConfig adUnitConfig, MkAdPluginListener listener) {
        mAdUnitConfig = adUnitConfig;
        mListener = listener;
    }

    public boolean isAdLoaded() {
        return bAdLoaded;
    }

    protected String getAppId() {
        return mAdUnitConfig.getAppId();
    }

    protected String getAdUnitId() {
        return mAdUnitConfig.getAdUnit();
    }

    protected boolean isRewardAd() {
        return mAdUnitConfig.isRewardAd();
    }

    public abstract View getAdView();

    public abstract void requestBannerAd();

    public abstract void requestFullScreenAd();

    protected abstract void loadBanner();

    protected abstract void loadInterstitialOrReward();

    public abstract boolean showInterstitialOrRewardAd();

    public abstract String getSDKName();

    public abstract void onDestroy();

    protected SDKInitializeListener processBannerRequestAfterSDKInitialized() {
        return afterSDKInitialized(true);
    }

    protected SDKInitializeListener processFullScreenAdRequestAfterSDKInitialized() {
        return afterSDKInitialized(false);
    }

    /**
     * Loads once the network's SDK is up; when it cannot start, the load is reported failed.
     */
    private SDKInitializeListener afterSDKInitialized(final boolean banner) {
        return new SDKInitializeListener() {
            @Override
            public void onInitSuccess() {
                if (banner) {
                    loadBanner();
                } else {
                    loadInterstitialOrReward();
                }
            }

            @Override
            public void onInitFailed(String reason) {
                // Sent first, so the failure follows a before-load callback just as a real failed
                // load would, and bAdLoaded ends false.
                processAdPluginCallbackBeforeAdLoad();
                // The reason reads "<SDK name> SDK failed to initialize: <reason from the init>".
                processAdPluginCallbackAdLoadedFailed(getSDKName() + " SDK failed to initialize: " + reason);
            }
        };
    }

    protected void processAdPluginCallbackBeforeAdLoad() {
        bAdLoaded = false;
        if (mListener != null) mListener.onAdPluginBeforeToLoad();
    }

    protected void processAdPluginCallbackAdLoaded() {
        bAdLoaded = true;
        if (mListener != null) mListener.onAdPluginLoaded();
    }

    protected void processAdPluginCallbackAdLoadedFailed(String reason) {
        bAdLoaded = false;
        if (mListener != null) mListener.onAdPluginFailedToLoad(reason);
    }

    /**
     * Opening and clicking leave bAdLoaded unchanged.
     */
    protected void processAdPluginCallbackAdOpened() {
        if (mListener != null) mListener.onAdPluginOpened();
    }

    protected void processAdPluginCallbackAdClicked() {
        if (mListener != null) mListener.onAdPluginClicked();
    }

    protected void processAdPluginCallbackAdClosed(AdCloseType adCloseType) {
        // Closing marks the ad as used up, so isAdLoaded stays false until a new load reports
        // loaded.
        bAdLoaded = false;
        if (mListener != null) mListener.onAdPluginClosed(adCloseType);
    }
}
