/*
 * Wraps one banner or rect ad unit around a plug-in object created by reflection from the class
 * name AdsManager maps to the entry's prefix. preload, refresh and pickFromQueue start requests;
 * the plug-in reports back through the MkAdPluginListener callbacks, which set the loading and
 * loaded flags and forward events to the AdsListener. A failed banner hands itself to AdsManager's
 * queue, and a later pickFromQueue call retries it. Without a plug-in every request is refused and
 * getAdView returns null.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;
import android.view.View;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.TLog;

/**
 * One banner unit, served by the ad plug-in that the app's meta-data names under the unit's
 * prefix: the banner counterpart of MkInterstitial.
 */
public class MkBanner implements MkAdPluginListener {
    private static final String TAG = "BannerLog";
    private final AdType mAdType;
    private final AdUnitEntry mEntry;
    /**
     * Zero-based position in the unit list; logs show it plus one, so index 0 appears as "Ad_1".
     */
    private final int mIndex;
    /**
     * Passed on to AdsManager.cacheToQueue when a banner fails.
     */
    private final int mQueueSize;
    private AdsListener mAdsListener;
    private MkAdBasePlugin mPlugin;
    private boolean bLoaded = false;
    private boolean bLoading = false;
    /**
     * Only stored and read through isActive and setActive here.
     */
    private boolean bActive = true;

    public MkBanner(AdUnitEntry entry, int index, int queueSize, AdsListener listener) {
        this(AdType.AdTypeBannerAds, entry, index, queueSize, listener);
    }

    protected MkBanner(AdType adType, AdUnitEntry entry, int index, int queueSize, AdsListener listener) {
        mAdType = adType;
        mEntry = entry;
        mIndex = index;
        mQueueSize = queueSize;
        mAdsListener = listener;
        initPlugin();
    }

    /**
     * A missing class name or any reflection failure leaves mPlugin null, which later makes
     * preload refuse and getAdView return null.
     */
    private void initPlugin() {
        String className = AdsManager.getInstance().getAdPluginName(mEntry.getPrefix());
        if (TextUtils.isEmpty(className)) {
            TLog.w(TAG, "No ad plug-in for banner " + getAdUnitId());
            return;
        }
        try {
            mPlugin = (MkAdBasePlugin) Class.forName(className).newInstance();
            // The unit is set up as a non-full-screen, non-reward ad, with the entry's extra as
            // its ad slot and the app id that AdsManager reads for the prefix.
            mPlugin.setup(new AdUnitConfig.Builder().setAdUnit(getAdUnitId()).setAdVendorName(mEntry.getVendor().getVendorName())
                    .setIsFullScreenAd(false).setAdSlot(mEntry.getExtra()).setIsRewardAd(false)
                    .setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps())
                    .setAppId(AdsManager.getInstance().parseAppIDFromConfig(mEntry.getPrefix())).build(), this);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            TLog.e(TAG, "Cannot create ad plug-in " + className + ": " + e);
        }
    }

    public String getAdUnitId() {
        return mEntry.getAdUnitId();
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isActive() {
        return bActive;
    }

    public void setActive(boolean active) {
        bActive = active;
    }

    public boolean isLoaded() {
        return bLoaded;
    }

    public View getAdView() {
        return mPlugin != null ? mPlugin.getAdView() : null;
    }

    /**
     * False when the request is not made: no plug-in, already loaded or loading, or ads
     * interrupted.
     */
    public boolean preload(String reason) {
        // The bLoading check stops a second request while one is in flight; bLoaded stops
        // re-requesting a loaded unit until refresh clears it.
        if (mPlugin == null || bLoaded || bLoading || AdsManager.getInstance().isAdsInterrupted()) return false;
        TLog.d(TAG, "Requesting Ad_" + (mIndex + 1) + ", reason: " + reason + ", Ad Unit id = " + getAdUnitId());
        // Set before the request, so a callback fired synchronously inside requestBannerAd is not
        // overwritten afterwards.
        bLoading = true;
        mPlugin.requestBannerAd();
        return true;
    }

    public boolean pickFromQueue(int queue) {
        return preload("queue_" + queue);
    }

    /**
     * Loads a new ad in place of the shown one.
     */
    public boolean refresh() {
        // Clearing bLoaded first is what lets preload pass its loaded check; a unit that is still
        // loading stays refused.
        bLoaded = false;
        return preload("refresh");
    }

    public void destroy() {
        if (mPlugin != null) mPlugin.onDestroy();
        // With the listener dropped, every later plug-in callback is silent.
        mAdsListener = null;
    }

    @Override
    public void onAdPluginBeforeToLoad() {
        bLoading = true;
    }

    @Override
    public void onAdPluginLoaded() {
        bLoading = false;
        bLoaded = true;
        TLog.i(TAG, "Ad_" + (mIndex + 1) + " Loaded, Ad Unit id = " + getAdUnitId());
        if (mAdsListener != null) mAdsListener.onAdsLoaded(mAdType);
    }

    /**
     * A failed banner goes to AdsManager's banner request queues.
     */
    @Override
    public void onAdPluginFailedToLoad(String reason) {
        bLoading = false;
        bLoaded = false;
        TLog.i(TAG, "Ad_" + (mIndex + 1) + " Failed, Ad Unit id = " + getAdUnitId() + ", error = " + reason);
        if (mAdsListener != null) mAdsListener.onAdsFailed(mAdType, AdsErrorCode.NETWORK_NO_FILL);
        // Only plain banners are queued; an MkRectAd shares this class but skips the queue.
        if (mAdType == AdType.AdTypeBannerAds) AdsManager.getInstance().cacheToQueue(mQueueSize, this);
    }

    @Override
    public void onAdPluginClicked() {
        if (mAdsListener != null) mAdsListener.onAdsClicked(mAdType);
    }

    @Override
    public void onAdPluginOpened() {
        if (mAdsListener != null) mAdsListener.onAdsExpanded(mAdType);
    }

    @Override
    public void onAdPluginClosed(AdCloseType adCloseType) {
        if (mAdsListener != null) mAdsListener.onAdsCollapsed(mAdType);
    }
}
