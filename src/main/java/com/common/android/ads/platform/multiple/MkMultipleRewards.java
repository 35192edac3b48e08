/*
 * Combines a list of rewarded ad units into one full-screen ad source. Ad unit ids come from
 * manifest metadata or remote config, and each becomes an MkInterstitial; its position in the list
 * sets its priority. Every preload() first calls initInterstitial(), which builds the list once
 * and creates a main-looper handler, then posts one message per ad, a second apart. The handler
 * preloads each ad and starts the rewarded queue timer. show() plays the first loaded, unexpired
 * ad, while the ads' callbacks reload or request ads and app lifecycle callbacks pause or resume
 * them.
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
 * Process-wide singleton that is also the inner listener of every child ad it builds, so all open,
 * close and failure events come back here.
 */
public class MkMultipleRewards extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {
    private final static String TAG = "RewardedLog";

    private static MkMultipleRewards instance = null;
    private List<MkInterstitial> mRewardAds;
    private List<AdUnitEntry> mAdUnitIDs;
    private boolean bInited;
    /**
     * The handler compares this count with the list size, and the queue timer starts when the
     * count reaches it.
     */
    private int mInitPreloadFinishedCounter; // number of preloads already issued at initialization stage

    /**
     * Lifecycle callbacks are registered only if the SDK already holds the Application; otherwise
     * pause and resume on app background never happen.
     */
    private MkMultipleRewards(Context context) {
        super(context);
        mAdUnitIDs = new ArrayList<>();
        mRewardAds = new ArrayList<>();
        bInited = false;
        mInitPreloadFinishedCounter = 0;
        if(MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleRewards() {
        mAdUnitIDs = new ArrayList<>();
        mRewardAds = new ArrayList<>();
        bInited = false;
        mInitPreloadFinishedCounter = 0;
        if(MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Unlike the no-argument getInstance, creation here takes no lock, and the context is only
     * passed to the super constructor.
     */
    @Deprecated
    public static MkMultipleRewards getInstance(Context context) {
        if (null == instance) {
            instance = new MkMultipleRewards(context);
        }
        return instance;
    }

    /**
     * Double-checked creation under the class lock so concurrent first callers share one instance.
     */
    public static MkMultipleRewards getInstance() {
        if (instance == null) {
            synchronized (MkMultipleRewards.class) {
                if (instance == null) {
                    instance = new MkMultipleRewards();
                }
            }
        }
        return instance;
    }

    /**
     * Only ads that already exist get the listener here; ads built later in initIds receive the
     * listener current at build time through the builder.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);

        if (isInterstitialArrayAviable()) {
            for (MkInterstitial interstitial : mRewardAds) {
                interstitial.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Returns the list position of the first playable ad, or 0 when none is playable or the list
     * is empty, so 0 alone does not mean an ad is ready.
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial interstitial = mRewardAds.get(i);
                if (interstitial.isLoaded() && !interstitial.isAdExpired()){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * In test-ads mode adUnitIds stays null and no ads are created. When a remote config object
     * exists, its value replaces the metadata value outright.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        String adUnitIds;

        if (AppUtils.isTestAds(context)) {
            adUnitIds = null;
        } else {
            String metaDataName = AppUtils.isTablet(context) ? "Pad Rewarded" : "Phone Rewarded";
            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();

            // 1, default adId
            adUnitIds = AppUtils.getMetaData(context, metaDataName);

            // 2, adId from remote config
            if ( remoteConfig != null)
                adUnitIds = remoteConfig.getAdsIds(context, AdType.AdTypeRewardedAds);
        }

        if (adUnitIds != null) {
            String[] vals = adUnitIds.split(",");
            if (vals != null) {
                for (int i = 0; i < vals.length; i++) {
                    String val = vals[i].trim();
                    TLog.d(TAG,"Initiate: Ad unit[" + i + "] = " + val);
                    if (TextUtils.isEmpty(val))
                        continue;
                    else {
                        // Checks against entries added so far, so a repeated id in the string or
                        // in a later call is dropped and only its first occurrence keeps a slot.
                        if (mAdUnitIDs != null && !isAdUnitContained(val)) {
                            AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(val);
                            mAdUnitIDs.add(entry);

                            // The shared mRewardAds list is passed as the container and this
                            // object as the inner listener, so each child reports back here.
                            MkInterstitial interstitial = new MkInterstitial.Builder(context)
                                    .setAdListener(adsListener)
                                    .setMkCustomInterstitialListener(this)
                                    .setAdVendor(entry.getVendor())
                                    .setAdID(entry.getAdUnitId())
                                    .setIndex(i)
                                    .setContainer(mRewardAds)
                                    .setExtra(entry.getExtra())
                                    .setAdPrefix(entry.getPrefix())
                                    .setAdType(AdType.AdTypeRewardedAds)
                                    .build();

                            mRewardAds.add(interstitial);
                        }
                    }
                }

                // reassign indices when some entries were skipped
                if (mRewardAds.size() != vals.length) {
                    // Example: the input "a, ,b,a" builds ads with indices 0 and 2. Because 2 ads
                    // differ from 4 values, they are renumbered 0 and 1, so each index matches its
                    // list position as getNextAdToLoad expects.
                    for (int i = 0; i < mRewardAds.size(); i++) {
                        MkInterstitial interstitial = mRewardAds.get(i);
                        if (interstitial != null) {
                            interstitial.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty id counts as contained, so callers never add an entry for it.
     */
    private boolean isAdUnitContained(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return true;
        }

        List<AdUnitEntry> list = mAdUnitIDs;
        if (list != null) {
            int nLen = list.size();
            for (int i = 0; i < nLen; i++) {
                AdUnitEntry entry = list.get(i);
                if (entry != null && adUnitId.equals(entry.getAdUnitId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Safe to call repeatedly: ids are read only on the first call and the handler is created
     * once. Handler work runs on the main thread, so preloads and the counter change happen there.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }

        if (null == mReloadHandler) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 60101) {
                        if(msg.obj instanceof MkInterstitial) {
                            MkInterstitial interstitial = (MkInterstitial)msg.obj;
                            interstitial.preload("initiate");

                            // With three ads, the message delivered at 2000 ms raises the count to
                            // 3 and starts the timer. Because the test is an equality, it matches
                            // only once while the count grows.
                            mInitPreloadFinishedCounter++;

                            // start the queue timer once every ad has been requested
                            if(mRewardAds != null && mInitPreloadFinishedCounter == mRewardAds.size() ) {
                                TLog.d(TAG,"Start Rewarded Ad queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.AD_REWARDED);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * With three ads, messages are posted at 0, 1000 and 2000 ms, so requests to the ad networks
     * do not start all at once.
     */
    @Override
    public void preload() {
        initInterstitial();

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mRewardAds.size(); i++) {
                Message msg = mReloadHandler.obtainMessage();
                msg.obj = mRewardAds.get(i);
                msg.what = 60101;
                mReloadHandler.sendMessageDelayed(msg, i * 1000);
            }
        }
    }

    /**
     * Returns the first ad in list order that is unloaded or expired, excluding the ad at
     * curAdIndex, or null when every other ad is ready.
     */
    private MkInterstitial getNextAdToLoad(int curAdIndex) {
        //search from index 0 ~ n, return the 1st one which not loaded
        for (int i = 0; i < mRewardAds.size(); i++) {
            MkInterstitial interstitial = mRewardAds.get(i);
            if (!interstitial.isLoaded() || interstitial.isAdExpired()) {
                if (i != curAdIndex)
                    return interstitial;
            }
        }

        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }


    /**
     * True as soon as any child is loaded and unexpired, so one ready ad makes the whole group
     * count as loaded.
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial interstitial = mRewardAds.get(i);
                if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true without showing anything when another full-screen ad is already open, because
     * the static flag is set by onInterstitialAdOpened.
     */
    @Override
    public boolean show() {
        if (!isLoad())
            return false;

        boolean isShowing = BaseApplication.isFullScreenAdShowing;
        if(isShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist", "RewardAds");
            return true;
        }

        if(isInterstitialArrayAviable()) {
            // Scans in priority order and stops at the first playable ad. Expired ads found before
            // it are re-preloaded, while later ads are not examined.
            for (int i = 0; i < mRewardAds.size(); i++) {
                MkInterstitial interstitial = mRewardAds.get(i);
                if (interstitial != null) {
                    if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                        boolean result = interstitial.show();
                        if(!result)
                            AdsMsg.sendCallAdsShowEvent("loaded_failed", "RewardAds");
                        else
                            AdsMsg.sendCallAdsShowEvent(null, "RewardAds");

                        return result;
                    } else if( interstitial.isLoaded() && interstitial.isAdExpired())  {
                        interstitial.preload("Expired");
                    }
                }
            }
        }

        // Reached only if no child qualified during the loop even though isLoad passed just
        // before, for example when an ad expired in between.
        AdsMsg.sendCallAdsShowEvent("loaded_failed", "RewardAds");
        return false;
    }

    @Override
    public void setAutoShow(boolean bAutoShow) {
        isAutoShow = bAutoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * Pending staggered preload messages are cleared first so the handler cannot preload destroyed
     * ads. The list is then nulled and the singleton reset, so the next getInstance builds a
     * fresh, uninitialized object.
     */
    @Override
    public void onDestroy() {
        if (mReloadHandler != null) mReloadHandler.removeCallbacksAndMessages(null);
        if (mRewardAds != null) {
            for (MkInterstitial interstitial : mRewardAds) {
                interstitial.destroy();
            }
            mRewardAds.clear();
            mRewardAds = null;
        }

        if(MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        instance = null;
    }

    @Override
    public void recoveryRequests() {
        // This loop needs a live list: after onDestroy has set it to null, iterating it throws.
        for (MkInterstitial interstitial : mRewardAds) {
            interstitial.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for (MkInterstitial interstitial : mRewardAds) {
            interstitial.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdLoaded(MkInterstitial view) {

    }

    /**
     * Sets the shared static flag that show() reads to avoid opening a second full-screen ad.
     */
    @Override
    public void onInterstitialAdOpened(MkInterstitial view) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    /**
     * Clears the shared flag so later show() calls are not blocked, then requests another
     * not-ready ad.
     */
    @Override
    public void onInterstitialAdOpenedFailed(MkInterstitial view) {
        BaseApplication.isFullScreenAdShowing = false;
        adFailedEventTriggerNextPriorityLogic(view);
    }

    @Override
    public void onInterstitialAdClosed(MkInterstitial view) {
        BaseApplication.isFullScreenAdShowing = false;
        adCloseEventTriggerNextPriorityLogic(view);
    }

    @Override
    public void onInterstitialAdLeftApplication(MkInterstitial view) {

    }

    @Override
    public synchronized void onInterstitialAdFailedToLoad(MkInterstitial view, String msg) {
    }

    private MkInterstitial getNextSingleInterstitialByVendor(MkInterstitial curMkInterstitial, int adVendorId) {
        return null;
    }

    /**
     * Only the closed ad is reloaded; the index is shown 1-based in the log.
     */
    private void adCloseEventTriggerNextPriorityLogic(MkInterstitial interstitial) {
        // reload the closed ad right away
        if( isInterstitialArrayAviable() ) {
            if (interstitial != null) {
                TLog.i(TAG, "Ad_" + (interstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
                interstitial.preload("ads_closed");
            }
        }
    }


    /**
     * Example: with three ads, if Ad_1 (index 0) fails to open while index 1 is loaded and index 2
     * is not, index 2 is requested. The ad that failed is never chosen.
     */
    private void adFailedEventTriggerNextPriorityLogic(MkInterstitial interstitial) {
        // request the next ad that is not loaded yet
        if (isInterstitialArrayAviable() && interstitial != null) {
            MkInterstitial mkInterstitial = getNextAdToLoad(interstitial.getIndex());
            if (mkInterstitial != null) {
                if (!mkInterstitial.isLoaded() || mkInterstitial.isAdExpired()) {
                    TLog.d(TAG, "Ad_" + (interstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (mkInterstitial.getIndex() + 1));
                    mkInterstitial.preload("show time out, request next ad_" + (mkInterstitial.getIndex() + 1));
                }
            }
        }
    }

    /**
     * Guard used by most methods; false after onDestroy or when no usable ids were found.
     */
    private boolean isInterstitialArrayAviable() {
        return mRewardAds != null && !mRewardAds.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    /**
     * Skipped when returning from an in-app activity, as CustomActivityManager reports, and before
     * initialization. An ad that is currently showing is not resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        boolean isFromInAppActivity = CustomActivityManager.getInstance().resumeFromInAppActivity(activity);
        if( isFromInAppActivity || !bInited )
            return;

        TLog.d(TAG,"Native App Resumed,resume all interstitial ads");
        for (MkInterstitial interstitial : mRewardAds) {
            if( interstitial != null && !interstitial.isShowing() )
                interstitial.resume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pauses all ads only when the whole app has gone to background, not on every activity
        // stop. Before initialization the list is empty, so nothing happens.
        if(CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG,"App Paused,pause all interstitial ads");
            for (MkInterstitial interstitial : mRewardAds) {
                if( interstitial != null )
                    interstitial.pause();
            }
        }
    }
}
