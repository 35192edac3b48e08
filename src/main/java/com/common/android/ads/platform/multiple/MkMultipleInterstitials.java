/*
 * Keeps one process-wide list of interstitial units, built from the remote config or the manifest
 * meta-data, in list order. initInterstitial must run first to build the list and the main-thread
 * handler; preload then queues one request per unit, and once every queued request has fired the
 * AdsManager queue timer starts. show picks the first loaded, unexpired unit; the unit callbacks
 * keep the shared full-screen flag and re-request units, and the registered activity callbacks
 * pause and resume the units with the app.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The normal interstitial units, in the priority order of their list: the sibling of
 * MkMultipleRewards and MkMultipleHouseInterstitials for AdTypeInterstitialAds.
 */
public class MkMultipleInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "InterstitialLog";
    /**
     * Cleared by onDestroy, so the next getInstance builds a fresh manager and registers new
     * activity callbacks.
     */
    private static MkMultipleInterstitials instance;
    /**
     * Unit ids already added, used only to drop repeated entries.
     */
    private List<String> mAdUnitIDs = new ArrayList<>();
    private List<MkInterstitial> mInterstitialAds = new ArrayList<>();
    private boolean bInited = false;
    /**
     * Counts the timed preloads that have fired and is never reset by this class, so the queue
     * timer starts when the count first reaches the list size; with 3 units that is on the third
     * message.
     */
    private int mInitPreloadFinishedCounter = 0;

    private MkMultipleInterstitials() {
        Application application = MkSDK.getInstance().getApplication();
        if (application != null) {
            // Registered once per instance; onDestroy unregisters it.
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public static synchronized MkMultipleInterstitials getInstance() {
        if (instance == null) {
            instance = new MkMultipleInterstitials();
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
        if (mInterstitialAds != null) {
            for (MkInterstitial item : mInterstitialAds) {
                item.setAdsListener(listener);
            }
        }
    }

    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Test-ads mode builds no units, so preload sends nothing and show always returns false.
        if (AppUtils.isTestAds(context)) return;
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        // The remote config wins when present; otherwise the meta-data key depends on whether the
        // device counts as a tablet.
        String ids = remoteConfig != null ? remoteConfig.getAdsIds(context, AdType.AdTypeInterstitialAds)
                : AppUtils.getMetaData(context, AppUtils.isTablet(context) ? "Pad Interstitial" : "Phone Interstitial");
        if (ids == null) return;
        // Blank and repeated entries are dropped; the list order is the priority order.
        for (String val : ids.split(",")) {
            String raw = val.trim();
            AdUnitEntry entry = TextUtils.isEmpty(raw) ? null : AdUnitEntry.createAdUnitEntry(raw);
            // Duplicates are matched by unit id alone, so "DFP:id" after "id" is dropped even
            // though its vendor differs.
            if (entry == null || mAdUnitIDs.contains(entry.getAdUnitId())) continue;
            mAdUnitIDs.add(entry.getAdUnitId());
            // Each unit's index is the list size before it is added, so index, list position and
            // priority agree; the unit also gets the shared list itself and the listener held at
            // this moment.
            mInterstitialAds.add(new MkInterstitial.Builder(context)
                    .setAdListener(adsListener)
                    .setMkCustomInterstitialListener(this)
                    .setAdVendor(entry.getVendor())
                    .setAdID(entry.getAdUnitId())
                    .setIndex(mInterstitialAds.size())
                    .setContainer(mInterstitialAds)
                    .setExtra(entry.getExtra())
                    .setAdPrefix(entry.getPrefix())
                    .setAdType(AdType.AdTypeInterstitialAds)
                    .build());
        }
    }

    @Override
    public void initInterstitial() {
        // The list is built only once per instance, however often this runs.
        if (!bInited) {
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only the timed preload messages that preload posts are handled; any other
                    // message is ignored.
                    if (msg.what == 60101 && msg.obj instanceof MkInterstitial) {
                        ((MkInterstitial) msg.obj).preload("initiate");
                        mInitPreloadFinishedCounter++;
                        if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                            TLog.d(TAG, "Start Interstitial queue timer");
                            AdsManager.getInstance().startQueueTimer(AdsManager.AD_INTERSTITIAL);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void preload() {
        initInterstitial();
        // With three units the requests fire 0, 1000 and 2000 ms after this call.
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            // One second apart, by list position.
            mReloadHandler.sendMessageDelayed(mReloadHandler.obtainMessage(60101, mInterstitialAds.get(i)), 1000L * i);
        }
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    @Override
    public boolean isLoad() {
        return getFirstReadyAd() != null;
    }

    private MkInterstitial getFirstReadyAd() {
        if (mInterstitialAds != null) {
            for (MkInterstitial item : mInterstitialAds) {
                // Loaded but expired units are skipped, so the next ready one in list order is
                // chosen.
                if (item.isLoaded() && !item.isAdExpired()) return item;
            }
        }
        return null;
    }

    @Override
    public boolean show() {
        MkInterstitial item = getFirstReadyAd();
        if (item == null) return false;
        // While another full-screen ad is showing, nothing is shown yet true is returned, with a
        // show_exist event.
        if (BaseApplication.isFullScreenAdShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist", "InterstitialAds");
            return true;
        }
        boolean result = item.show();
        // A successful show sends a null reason.
        AdsMsg.sendCallAdsShowEvent(result ? null : "loaded_failed", "InterstitialAds");
        return result;
    }

    @Override
    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {
        // Pending timed preloads are removed first so none fires on a destroyed unit.
        if (mReloadHandler != null) mReloadHandler.removeCallbacksAndMessages(null);
        if (mInterstitialAds != null) {
            for (MkInterstitial item : mInterstitialAds) {
                item.destroy();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }
        Application application = MkSDK.getInstance().getApplication();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    @Override
    public void recoveryRequests() {
        for (MkInterstitial item : mInterstitialAds) {
            item.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for (MkInterstitial item : mInterstitialAds) {
            item.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdLoaded(MkInterstitial mkInterstitial) {
    }

    @Override
    public void onInterstitialAdFailedToLoad(MkInterstitial mkInterstitial, String errMsg) {
    }

    @Override
    public void onInterstitialAdOpened(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    /**
     * A unit that did not open in time makes the next unit that is not ready request.
     */
    @Override
    public void onInterstitialAdOpenedFailed(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        if (mInterstitialAds == null) return;
        for (MkInterstitial item : mInterstitialAds) {
            // The unit that failed is skipped and the scan stops at the first other unit that is
            // not loaded or has expired; if every other unit is ready, nothing is requested.
            if (item != mkInterstitial && (!item.isLoaded() || item.isAdExpired())) {
                item.preload("show time out, request next ad_" + (item.getIndex() + 1));
                return;
            }
        }
    }

    @Override
    public void onInterstitialAdLeftApplication(MkInterstitial mkInterstitial) {
    }

    /**
     * A closed unit requests itself again.
     */
    @Override
    public void onInterstitialAdClosed(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        // The null check skips the re-request once onDestroy has cleared the list.
        if (mInterstitialAds != null) mkInterstitial.preload("ads_closed");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Coming back from the background resumes the units that are not showing.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming from an in-app activity, or before the list is built, leaves the units alone.
        if (CustomActivityManager.getInstance().resumeFromInAppActivity(activity) || !bInited) return;
        for (MkInterstitial item : mInterstitialAds) {
            if (!item.isShowing()) item.resume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The units pause while the whole app is in the background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping one activity while another stays in front does not pause the units.
        if (CustomActivityManager.getInstance().isAppBackground()) {
            for (MkInterstitial item : mInterstitialAds) {
                item.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
