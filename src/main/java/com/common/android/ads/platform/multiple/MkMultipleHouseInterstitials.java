/*
 * Treats a prioritised list of house interstitial ads as a single interstitial. initInterstitial
 * builds the list once from a comma-separated id string and creates a main-looper handler. preload
 * then posts one request per ad, each one second after the last, and starts the house queue timer
 * once the handled count equals the list size. show uses the first loaded, unexpired ad in list
 * order, and the inner-ad callbacks set the shared BaseApplication.isFullScreenAdShowing flag.
 * When an ad closes it is reloaded, and when one fails to open another unready ad is requested;
 * app-level background and foreground changes pause and resume every ad.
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
 * Acts as the interstitial facade for house ads and also receives the callbacks of its inner ads
 * and of the application's activities.
 */
public class MkMultipleHouseInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {
    private static String TAG = "HouseLog";
    /**
     * Process-wide singleton; onDestroy resets it to null, so the next getInstance call builds a
     * fresh object.
     */
    private static MkMultipleHouseInterstitials instance;
    /**
     * Parsed ad unit entries, kept in the same order as mInterstitialAds and used to reject
     * duplicate ids during parsing.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    /**
     * List position is priority: show and getNextAdToLoad scan from index 0 upward. onDestroy sets
     * this to null.
     */
    private List<MkInterstitial> mInterstitialAds = new ArrayList<>();
    /**
     * Ensures initIds runs only once, so repeated initInterstitial or preload calls do not append
     * duplicate ads.
     */
    private boolean bInited = false;
    /**
     * Counts handled preload messages; the queue timer starts when it equals the list size.
     */
    private int mInitPreloadFinishedCounter = 0;
    /**
     * Registers for activity lifecycle callbacks when an application is available; without that
     * registration, pause and resume never reach the ads.
     */
    private MkMultipleHouseInterstitials() {
        Application application = MkSDK.getInstance().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleHouseInterstitials(Context context) {
        super(context);
        Application application = MkSDK.getInstance().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }

    }

    /**
     * Unsynchronised variant that passes the context to the base class; the no-argument
     * getInstance uses double-checked locking instead.
     */
    @Deprecated
    public static MkMultipleHouseInterstitials getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleHouseInterstitials(context);
        }
        return instance;
    }

    public static MkMultipleHouseInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleHouseInterstitials.class) {
                if (instance == null) {
                    instance = new MkMultipleHouseInterstitials();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards the listener to ads that already exist; ads built later get the base-class
     * adsListener field through their builder.
     */
    @Override
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
        if (isInterstitialArrayAviable()) {
            for (MkInterstitial item : mInterstitialAds) {
                item.setAdsListener(listener);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Resumes every non-showing ad only when the app returns from outside, not on in-app activity
     * switches, and only after initialisation.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // switching between in-app activities does not resume the ads
        if (CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            return;
        }
        if (!bInited) {
            return;
        }
        TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
        for (MkInterstitial item : mInterstitialAds) {
            if (item == null || item.isShowing()) {
                continue;
            }
            item.resume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Pauses all ads only when the whole app has gone to the background, not when one activity is
     * covered by another.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (MkInterstitial item : mInterstitialAds) {
                if (item == null) {
                    continue;
                }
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

    /**
     * Returns the position of the first ready ad, but also returns 0 when none is ready, so 0
     * alone does not mean an ad is available.
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                MkInterstitial item = mInterstitialAds.get(i);
                if (!item.isLoaded() || item.isAdExpired()) {
                    continue;
                }
                return i;
            }
        }
        return 0;
    }

    /**
     * Under test ads the id string stays null and no ads are created. Otherwise the manifest value
     * under the tablet or phone key is read, and any available remote config replaces it, even
     * with a null value.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String ids = null;
        if (!AppUtils.isTestAds(context)) {
            String defaultAdUnitIdKey = AppUtils.isTablet(context) ? "Pad House Interstitial" : "Phone House Interstitial";
            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            ids = AppUtils.getMetaData(context, defaultAdUnitIdKey);
            if (remoteConfig != null) {
                if (AppUtils.isTablet(context)) {
                    ids = remoteConfig.getPadHouseInterstitialIds();
                } else {
                    ids = remoteConfig.getPhoneHouseInterstitialIds();
                }
            }
        }
        if (ids != null) {
            String[] adUnitIds = ids.split(",");
            if (adUnitIds != null) {
                for (int i = 0; i < adUnitIds.length; i++) {
                    String adid = adUnitIds[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adid);
                    // Empty ids and ids already parsed are skipped. For example, "a,,b,a" yields
                    // two ads: "a" at split index 0 and "b" at split index 2.
                    if (!TextUtils.isEmpty(adid) && mAdUnitIDs != null && !isAdUnitContained(adid)) {
                        AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(adid);
                        mAdUnitIDs.add(entry);
                        // Each ad receives this object as its inner listener, the shared list as
                        // its container and its split index, which is corrected below.
                        MkInterstitial interstitialAd = new MkInterstitial.Builder(context)
                                .setAdListener(adsListener)
                                .setMkCustomInterstitialListener(this)
                                .setAdVendor(entry.getVendor())
                                .setAdID(entry.getAdUnitId())
                                .setIndex(i)
                                .setContainer(mInterstitialAds)
                                .setExtra(entry.getExtra())
                                .setAdPrefix(entry.getPrefix())
                                .setAdType(AdType.AdTypeHouseInterstitialAds)
                                .build();
                        mInterstitialAds.add(interstitialAd);
                    }
                }
                // Renumbers ads when entries were dropped so each index matches its list position.
                // In "a,,b", "b" goes from index 2 to 1; getNextAdToLoad relies on this by
                // comparing indexes with positions.
                if (mInterstitialAds.size() != adUnitIds.length) {
                    for (int i = 0; i < mInterstitialAds.size(); i++) {
                        MkInterstitial obj = mInterstitialAds.get(i);
                        if (obj != null) {
                            obj.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search over parsed entries; an empty id counts as contained so that it is never
     * added.
     */
    private boolean isAdUnitContained(String adid) {
        if (TextUtils.isEmpty(adid))
            return true;
        if (mAdUnitIDs != null) {
            int size = mAdUnitIDs.size();
            for (int i = 0; i < size; i++) {
                AdUnitEntry entry = mAdUnitIDs.get(i);
                if (entry != null && adid.equals(entry.getAdUnitId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private MkInterstitial getNextSingleInterstitialByVendor(MkInterstitial curMkInterstitial, int vendor) {
       return null;
    }

    /**
     * Returns the first ad, in priority order, that is unloaded or expired and whose position
     * differs from curIndex; returns null when all others are ready. For ads [failed, loaded,
     * unloaded] with curIndex 0, it returns the third ad.
     */
    private MkInterstitial getNextAdToLoad(int curIndex) {
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            MkInterstitial item = mInterstitialAds.get(i);
            if (!item.isLoaded() || item.isAdExpired()) {
                if (i != curIndex) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Idempotent: ids are parsed once and the handler is created once. The handler uses the main
     * looper, so the staggered preloads run on the main thread.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Each message preloads the one ad carried in msg.obj and bumps the
                        // counter.
                        case 60101:
                            if (msg.obj instanceof MkInterstitial) {
                                ((MkInterstitial) msg.obj).preload("initiate");
                                mInitPreloadFinishedCounter++;
                                // With three ads, the messages arrive at 0, 1000 and 2000 ms; the
                                // third brings the counter to 3, which equals the list size, so
                                // the queue timer starts.
                                if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                                    TLog.d(TAG, "Start House Interstitial queue timer");
                                    AdsManager.getInstance().startQueueTimer(AdsManager.AD_HOUSE_INTERSITIAL);
                                }
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Calls initInterstitial first so the list and mReloadHandler exist before messages are
     * posted; the delay 1000*i spaces the requests one second apart.
     */
    @Override
    public void preload() {
        initInterstitial();
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                Message message = mReloadHandler.obtainMessage();
                message.obj = mInterstitialAds.get(i);
                message.what = 60101;
                mReloadHandler.sendMessageDelayed(message,1000 * i);
            }
        }
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    /**
     * True when at least one ad is loaded and not expired; isPreloaded and show both depend on
     * this.
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                MkInterstitial item = mInterstitialAds.get(i);
                if (item.isLoaded() && !item.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when no ad is ready. If another full-screen ad is flagged as showing, it
     * reports show_exist and returns true without showing anything. Otherwise it returns the show
     * result of the first ready ad, without trying later ads if that show fails.
     */
    @Override
    public boolean show() {
        if (!isLoad()) {
            return false;
        }
        if (BaseApplication.isFullScreenAdShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist","CrossAds");
            return true;
        } else {
            if (isInterstitialArrayAviable()) {
                for (int i = 0; i < mInterstitialAds.size(); i++) {
                    MkInterstitial item = mInterstitialAds.get(i);
                    if (item != null && item.isLoaded() && !item.isAdExpired()) {
                        boolean bFlag = item.show();
                        if (!bFlag) {
                            AdsMsg.sendCallAdsShowEvent("loaded_failed","CrossAds");
                        } else {
                            AdsMsg.sendCallAdsShowEvent(null,"CrossAds");
                        }
                        return bFlag;
                    } else if (item.isLoaded() && item.isAdExpired()) {
                        item.preload("Expired");
                    }
                }
            }
            AdsMsg.sendCallAdsShowEvent("loaded_failed","CrossAds");
            return false;
        }
    }

    /**
     * 设置自动显示
     *
     * @param autoShow
     */
    @Override
    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * Cancels pending staggered preloads, destroys and drops every ad, unregisters lifecycle
     * callbacks and clears the singleton. Afterwards callers must use getInstance to get a new,
     * uninitialised object.
     */
    @Override
    public void onDestroy() {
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
    public synchronized void onInterstitialAdFailedToLoad(MkInterstitial mkInterstitial, String errMsg) {
    }

    /**
     * Sets the global full-screen flag that show checks before displaying anything.
     */
    @Override
    public void onInterstitialAdOpened(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = true;
    }

    /**
     * Clears the flag so later show calls are not reported as show_exist, then requests a
     * different unready ad.
     */
    @Override
    public void onInterstitialAdOpenedFailed(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        adFailedEventTriggerNextPriorityLogic(mkInterstitial);
    }

    @Override
    public void onInterstitialAdLeftApplication(MkInterstitial mkInterstitial) {

    }

    /**
     * Clears the flag and reloads the closed ad so that it is ready for the next show.
     */
    @Override
    public void onInterstitialAdClosed(MkInterstitial mkInterstitial) {
        BaseApplication.isFullScreenAdShowing = false;
        adCloseEventTriggerNextPriorityLogic(mkInterstitial);
    }

    /**
     * A closed ad is spent, so it is preloaded again at once rather than moving to another ad.
     */
    private void adCloseEventTriggerNextPriorityLogic(MkInterstitial mkInterstitial) {
        if (!isInterstitialArrayAviable()) {
            return;
        }
        if (mkInterstitial == null) {
            return;
        }
        TLog.i(TAG, "Ad_" + (mkInterstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
        //try to request the ad which be closed once more
        mkInterstitial.preload("ads_closed");
    }

    /**
     * Uses the failed ad's index as its list position to request another unready ad. For ads
     * [failed, loaded, unloaded], the third is preloaded; if every other ad is ready, nothing is
     * requested.
     */
    private void adFailedEventTriggerNextPriorityLogic(MkInterstitial mkInterstitial) {
        if (!isInterstitialArrayAviable()) {
            return;
        }
        if (mkInterstitial == null) {
            return;
        }
        int index = mkInterstitial.getIndex();
        MkInterstitial obj = getNextAdToLoad(index);
        if (obj == null || obj.isLoaded() && !obj.isAdExpired()) {
            return;
        }
        TLog.d(TAG, "Ad_" + (mkInterstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (obj.getIndex() + 1));
        //preload next Ad
        obj.preload("show time out, request next ad_" + (obj.getIndex() + 1));
    }

    /**
     * False when the list is empty or, after onDestroy, null; most loops here use it as a guard.
     */
    private boolean isInterstitialArrayAviable() {
        return mInterstitialAds != null && !mInterstitialAds.isEmpty();
    }
}
