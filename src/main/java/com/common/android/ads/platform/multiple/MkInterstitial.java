/*
 * Loads and shows one full-screen ad unit from one of several sources: Google Mobile Ads
 * interstitial and rewarded ads, native or custom-format ads shown in their own activities once
 * their image or video files are cached, promo JSON kept by PromoAdCreativeManager, or a plugin
 * class created by reflection. preload checks the shared flags (active, loaded, loading count,
 * showing) and posts the branch for the vendor to the UI thread, and show dispatches on the vendor
 * in the same way. Load, failure and open callbacks from these sources go through the process*
 * methods, as do most close callbacks. Builder setters must run before build, which picks the log
 * tag and creates the plugin.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdStateListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.ads.platform.multiple.videonative.DfpCustomTemplateAdsListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.common.android.view.LockMask;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 多平台全屏幕广告调度器
 */
public class MkInterstitial implements AppEventListener, AdmobNativeAdsListener, DfpCustomTemplateAdsListener {

    /**
     * Default log tag. Builder.build replaces it with the result of getLogTag, so house and
     * rewarded instances log under their own tags. An instance made with the plain constructor
     * keeps this value.
     */
    private String TAG = "InterstitialLog";

    public static final int TYPE_NORMAL = -1;//普通广告
    public static final int TYPE_HOUSE_ADS = 1;//house广告
    public static final int TYPE_REWARD_ADS = 2;//激励广告

    /**
     * cache2Queue reads only the size of this list. setInterstitialContainer stores the caller's
     * list reference, so entries added or removed by the caller change the queue index used after
     * a failed load.
     */
    private List<MkInterstitial> mInterstitialContainer = new ArrayList<>();//集合：Interstitial List
    private InterstitialAd admobInterstitialAd;//ADMOB接口
    private RewardedAd mAdmobRewardAd;// Admob 激励视频广告接口
    private AdManagerInterstitialAd dfpInterstitialAd;//DFP接口
    /**
     * Held so that the previous native ad can be destroyed when a new one arrives in
     * admobNativeInterstitialPreload.
     */
    private NativeAd admobNativeAd;
    private NativeAdView admobNativeAdView;
    private AdsListener mAdsListener;//广告回调监听（需要暴露给用户）
    /**
     * Built lazily by getGoogleAdsListener. The one instance is attached to each Google
     * full-screen ad this object loads, so its callbacks cannot tell which ad object fired them
     * and work only from the current fields. destroy sets it to null.
     */
    private FullScreenContentCallback googleAdsListener;
    /**
     * Internal listener. It is told about load failures, opens, show timeouts and closes, and
     * receives this object so it can tell instances apart.
     */
    private MkInnerInterstitialListener mkInnerInterstitialListener;
    /**
     * Custom-format ad used by the cross-promo and promo vendors. Each new custom-format preload
     * destroys the previous one before it asks for another.
     */
    private NativeCustomFormatAd dfpNativeCustomTemplateAd;

    /**
     * Promo currently available to this unit. The promo state listener replaces it, and isLoaded
     * fetches it from PromoAdCreativeManager by ad unit id if it is still null.
     */
    private DfpCustomPromo mCurrentDfpCustomPromo;
    private RewardedAd mDFPRewardAd;// DFP 激励视频广告接口
    private RewardedInterstitialAd mDfpRewardedInterstitialAd;// DFP 激励插屏视频广告接口

    /**
     * Lifetime in seconds (30 minutes) that isAdVaild compares against the load time kept in
     * mValidCounter.
     */
    private static final long AD_VALID_INTERVAL = 1800;//广告有效期（秒）
    /**
     * Created only by initMkAdAdapter. It stays null when AdsManager gives no plugin class name or
     * when reflection throws, and in that case the default vendor branch neither loads nor shows
     * anything.
     */
    private MkAdBasePlugin mMkAdBasePlugin = null;//多平台接口
    private PromoAdCreative mPromoAdCreative;
    /**
     * Set by processAdLoaded. Cleared by a close, by the show timeout, by the plugin's before-load
     * callback, and when a native or cross activity is launched. For promo, UNITY and IRON_SOURCE
     * vendors, isLoaded recomputes it before returning it.
     */
    private boolean bLoaded = false;//初次不允许显示
    /**
     * Handler on the main looper that receives reload messages. interruptRequests and destroy set
     * it to null, and resume or recoveryRequests create it again.
     */
    protected Handler mReloadHandler = null;
    /**
     * 10,000 ms. A resume-check message (70001) that arrives while paused uses it to schedule the
     * next check.
     */
    protected int mReloadInterval = 10 * 1000;//重新加载间隔（毫秒）
    /**
     * One-shot Timer from resetReloadTimer, which forwards its message to mReloadHandler.
     * processAdLoaded cancels it because a loaded ad needs no retry.
     */
    protected Timer mTimer = null;
    /**
     * Raised just before each SDK or plugin request and lowered by processAdLoaded,
     * processAdFailed and the reload handler. While it is above zero, newRequestWillCanceled
     * rejects new requests as "loading".
     */
    protected int mLoadingCount = 0;

    //请求时传入参数
    private String mAdID = null;
    /**
     * Chooses the branch in preload, show, isLoaded and destroy. A switch on a null enum throws
     * NullPointerException, so it must be set before any of those calls and before build.
     */
    private AdVendor mAdVendor = null;
    /**
     * For the custom-format vendors this is the format id passed to forCustomFormatAd. For plugin
     * vendors it goes into the plugin config as the ad slot.
     */
    private String extra = null;// Ad slot
    /**
     * Key given to AdsManager to look up the plugin class name and the app id for the plugin
     * config.
     */
    private String mAdPrefix = null;

    /**
     * True from processAdOpened until a close. While true, preload rejects new requests as
     * "showing".
     */
    private boolean bShowing = false;// 是否是正在展示

    //插屏广告参数设置必须传入的数据
    private int index = -1;
    /**
     * AdTypeRewardedAds makes isRewardAd true. That switches Google loads and shows to the
     * rewarded classes and makes closes deliver a reward result.
     */
    private AdType adType = AdType.AdTypeInterstitialAds;
    /**
     * Set to true before each rewarded show and set to false by that show's reward callback. The
     * dismiss callback reads it to report SKIPPED or COMPLETED.
     */
    private boolean bSkippedRewardAd = true;

    /**
     * Epoch seconds when the last ad loaded. Failures and closes reset it to -1, which isAdVaild
     * treats as invalid.
     */
    private long mValidCounter = -1;//展示广告有效期计数器（秒），<0 表示无效
    /**
     * Milliseconds after a Google show call with no impression before the show-timeout task gives
     * up on the ad.
     */
    private int mAdsShowTimeout = 6000;//广告展示超时断定时长
    /**
     * Cleared by pause and set by resume. Closes set it back to true as well, so a close always
     * leaves the object able to request again.
     */
    private boolean bActive = true; //后台判断
    /**
     * Pending show-timeout task from createShowVideoTimeoutTimer. cancelShowVideoTimeoutTimer
     * cancels it together with the Timer field below.
     */
    private ScheduledFuture<?> mShowVideoTimeoutScheduledFuture;//视频广告展示超时多长时间没有展示出来的future
    private Timer mShowVideoTimeoutTimer;//视频广告展示超时多长时间没有展示出来的Timer
    /**
     * Reason for the latest request, used in logs. The promo vendor keeps its reason in
     * PromoAdCreativeManager instead (see getRequestReason).
     */
    private String mRequestCase = "";//最近一次的请求原因
    private String mUUID = UUID.randomUUID().toString();// 随机生成一个Id
    /**
     * Counts resume calls. The first call only increments it, so only later resumes reload.
     */
    private int resumeCounter = 0;
    /**
     * Built once by initPromoAdStateListener and registered for promo results. Its callbacks
     * update mCurrentDfpCustomPromo and bLoaded.
     */
    private PromoAdStateListener mPromoAdStateListener = null;
    private String mjson = "[\n" + "  {\n" + "    \"format\": \"https://adclick.g.doubleclick.net/pcs/click?xai=AKAOjst5SKZ2kulqJppcliFNw_dVCYncMUUH4PnS1ovkEQVVAZrUgOoBT_UNNVVJH_PCsPeGVHoCPG-mPXmi6inxrQ_EmfzBIgmoPjJFNdv2fvOQC10lWMUKnZZAliA07dVCLk5Cjq9pKQfV3YBgcbZwMKd4jpSfRMn0s9ShAmE-NeDDl4KCsK0YNIDDrDnirYYhFP_p87e-JKYD09pGIRnE6Np_XDICu89dTohjsYNgQwWFkN_ZGEaJ8HAdpOh-gQhMAzfK17XD425S86JGSbgrlnBvU-vrc4UImOuVOoZdy6LoO7MsJ9wV8dSXM6IqGHRXUU1i7NMeellwdhfH&sai=AMfl-YSVNpEdUa3XBDqvn1yXsYa1HBWbZ5Y1D0qyNclWWneoJyuEoXySr6SVlonoo63L1eqvd-HuyXaVmwdGonXm6jEIJn-e86FVgeRA71ik9NxIJ4nunjIcN8_c1z4kRNJpLvPdEowvdQz9-vN88lIdFCqM3JM9FvyiwhgM&sig=Cg0ArKJSzEsylFh7_fHHEAE&urlfix=1&adurl=\",\n"
            + "    \"rank\": 1,\n" + "    \"frequency\": 2,\n" + "    \"type\": \"vitial\",\n" + "    \"store_id\": \"carnival.fair.food\",\n"
            + "    \"video_download_url\": \"https://crosspromo.example/file/crosspromo/video/level1/FOOD0006G-video-4-level1.mp4\",\n"
            + "    \"image_download_url\": \"https://crosspromo.example/file/crosspromo/image/level1/FOOD0006G-image-4-level1.jpg\",\n"
            + "    \"gif_download_url\": \"\",\n"
            + "    \"video_click_url\": \"market://details?id=carnival.fair.food&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n"
            + "    \"image_click_url\": \"market://details?id=carnival.fair.food&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n"
            + "    \"gif_click_url\": \"\"\n" + "  },\n"
            + "  {\n" + "    \"format\": \"\",\n" + "    \"rank\": 2,\n" + "    \"frequency\": 1,\n" + "    \"type\": \"vitial\",\n" + "    \"store_id\": \"ice.cream.games\",\n"
            + "    \"video_download_url\": \"https://crosspromo.example/file/crosspromo/video/level1/FOOD0013G-video-2-level1.mp4\",\n"
            + "    \"image_download_url\": \"https://crosspromo.example/file/crosspromo/image/level1/FOOD0013G-image-3-level1.jpg\",\n"
            + "    \"gif_download_url\": \"\",\n"
            + "    \"video_click_url\": \"market://details?id=ice.cream.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n"
            + "    \"image_click_url\": \"market://details?id=ice.cream.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n"
            + "    \"gif_click_url\": \"\"\n" + "  },\n"
            + "  {\n" + "    \"format\": \"\",\n" + "    \"rank\": 3,\n" + "    \"frequency\": 1,\n" + "    \"type\": \"vitial\",\n" + "    \"store_id\": \"wedding.cooking.games\",\n"
            + "    \"video_download_url\": \"https://crosspromo.example/file/crosspromo/video/level1/FOOD0008G-video-1-level1.mp4\",\n"
            + "    \"image_download_url\": \"https://crosspromo.example/file/crosspromo/image/level1/FOOD0008G-image-1-level1.jpg\",\n"
            + "    \"gif_download_url\": \"\",\n"
            + "    \"video_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n"
            + "    \"image_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n"
            + "    \"gif_click_url\": \"\"\n" + "  },\n"
            + "  {\n" + "    \"format\": \"\",\n" + "    \"rank\": 4,\n" + "    \"frequency\":100,\n" + "    \"type\": \"vitial\",\n" + "    \"store_id\": \"wedding.cooking.games\",\n"
            + "    \"video_download_url\": \"https://crosspromo.example/file/crosspromo/video/level1/FOOD0008G-video-2-level1.mp4\",\n"
            + "    \"image_download_url\": \"https://crosspromo.example/file/crosspromo/image/level1/FOOD0008G-image-2-level1.jpg\",\n"
            + "    \"gif_download_url\": \"\",\n"
            + "    \"video_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n"
            + "    \"image_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n"
            + "    \"gif_click_url\": \"\"\n" + "  }\n" + "]";
    /**
     * Set to null by destroy. After that, preload returns without requesting, and the cache and
     * download helpers return early.
     */
    private Context mContext;

    /**
     * 构造函数
     */
    public MkInterstitial(Context context) {
        // The application context outlives activities, so holding it keeps no activity alive. SDK
        // calls that need an activity fetch one from CustomActivityManager at call time.
        mContext = context.getApplicationContext();
        // The handler is created here so that timer messages have a target before any resume or
        // recovery call.
        initReloadHandler();
    }

    //暂停和恢复（暂停时标记为非活动，恢复时重新reload）
    public void pause() {
        // Only clears the flag. Pending timers and handler messages keep running, but every
        // preload is rejected as "paused" until resume or a close sets the flag again.
        bActive = false;
    }

    /**
     * Synchronized, so concurrent resumes cannot both see the same counter value.
     */
    public synchronized void resume() {
        bActive = true;
        long startTime = System.currentTimeMillis();
        // With resumeCounter at 0 (the first call) nothing is requested. From the second call on,
        // the handler is recreated if it was released and a preload with reason "resume" is tried.
        // The usual gate still applies, so a loaded ad is not requested again.
        if (resumeCounter > 0) {
            initReloadHandler();
            preload("resume");
        }
        long endTime = System.currentTimeMillis();
        long pastTime = endTime - startTime;
        // Logs how long the handler setup and preload dispatch took. The load itself runs later on
        // the UI thread.
        TLog.d(TAG, "resume time = " + pastTime);
        resumeCounter++;
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Picks the log tag from the ad type: house and rewarded types get their own tags, and every
     * other type keeps "InterstitialLog".
     */
    public static String getLogTag(MkInterstitial interstitial) {
        String tag = "InterstitialLog";
        if (interstitial.getAdType() == AdType.AdTypeHouseInterstitialAds)
            tag = "HouseLog";
        if (interstitial.getAdType() == AdType.AdTypeRewardedAds)
            tag = "RewardedLog";
        return tag;
    }

    /**
     * 重启Reload
     */
    public void recoveryRequests() {
        // Recreates the handler only if interruptRequests or destroy removed it, then tries a
        // preload with reason "recovery". The request can still be rejected by
        // newRequestWillCanceled.
        initReloadHandler();
        //重新加载
        preload("recovery");
    }

    /**
     * 中断Reload
     */
    public void interruptRequests() {
        // Removes pending reload messages and drops the handler. A timer already scheduled still
        // fires, but its task finds no handler and sends nothing.
        releaseHandler();
    }

    /**
     * show by queue
     */
    public boolean pickFromQueue(int interstitialOrderIndex) {
        // Returns preload's result: true when a request was dispatched (or the context is gone),
        // false when newRequestWillCanceled rejected it.
        return preload("queue_" + interstitialOrderIndex);
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener mkInnerInterstitialListener) {
        this.mkInnerInterstitialListener = mkInnerInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }

    public String getAdPrefix() {
        return mAdPrefix;
    }

    public void setAdPrefix(String adPrefix) {
        this.mAdPrefix = adPrefix;
    }

    /**
     * Must be called before build, because initMkAdAdapter reads the vendor name into the plugin
     * config.
     */
    public void setAdVendor(AdVendor adVendor) {
        this.mAdVendor = adVendor;
    }

    public void setAdUnitID(String adID) {
        this.mAdID = adID;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<MkInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    /**
     * Stores the given list itself, which is then shared with the caller.
     */
    public void setInterstitialContainer(List<MkInterstitial> mInterstitialContainer) {
        this.mInterstitialContainer = mInterstitialContainer;
    }

    public AdVendor getVendor() {
        return mAdVendor;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 加载广告
     */
    public boolean preload(String adPreloadReason) {
        // After destroy the context is null. The call returns true without sending anything, so
        // callers get the same answer as for a dispatched request.
        if (mContext == null) {
            return true;
        }
        //可以加载更多的条件判断
        if (newRequestWillCanceled()) {
            // Rejected while paused, loaded, loading, showing or globally interrupted, so the
            // caller gets false.
            return false;
        }
        //传入更具体的备注信息
        setRequestReason(adPreloadReason);
        // Log numbers are 1-based priorities, e.g. index 0 prints "Ad_1".
        TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". ==> Case: [request reason: " + getRequestReason() + "]. Ad Unit id =" + getAdUnitId());
        // The "ads_request" event is sent before the vendor branch runs. A branch that returns
        // early, for example with no main activity, still counts as a request.
        Bundle bundle = new Bundle();
        bundle.putCharSequence("AdID", getAdUnitId());
        AdsMsg.sendAdsEventWithExtra("ads_request", bundle);
        // The load is posted to the UI thread and preload returns true at once. The result only
        // means a request was dispatched; whether it loaded is reported later through
        // processAdLoaded or processAdFailed.
        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                switch (getVendor()) {
                    case DFP:
                        dfpFullScreenAdPreload();
                        break;
                    case ADMOB:
                        admobFullScreenAdPreload();
                        break;
                    case ADMOB_NATIVE:
                        admobNativeInterstitialPreload();
                        break;
                    case DFP_VIDEO_NATIVE:
                        dfpCustomCrossVideoInterstitialPreload();
                        break;
                    case DFP_IMAGE_NATIVE:
                        dfpCustomCrossImageInterstitialPreload();
                        break;
                    case DFP_CUSTOM_PROMO:
                        dfpCustomPromoPreload();// 去店广告
                        break;
                    // Every other vendor, including UNITY and IRON_SOURCE, goes to the plugin
                    // created by initMkAdAdapter. Without a plugin nothing is requested.
                    default:
                        preloadMkAdapterInterstitialAd();// 多渠道插屏广告
                        break;
                }
            }
        });
        return true;
    }

    // 默认情况下，使用本地的请求字段
    // 在去店广告情况下，使用 PromoAdCreativeManager 中的请求原因
    private String getRequestReason() {
        // The promo reason is kept in PromoAdCreativeManager rather than in this object, so the
        // reason read here is whatever setRequestReason last stored there for the promo vendor.
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO)
            return PromoAdCreativeManager.getInstance().getAdRequestReason();
        return mRequestCase;
    }

    private void setRequestReason(String requestReason) {
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO)
            PromoAdCreativeManager.getInstance().setAdRequestReason(requestReason);
        else
            mRequestCase = requestReason;
    }

    /**
     * Synchronized, like isLoaded and isShowing. The result only says whether a show was started;
     * the open is reported later by processAdOpened, and for Google ads a show that never opens is
     * caught by the 6-second timeout.
     */
    public synchronized boolean show() {
        boolean isSuccess = false;
        switch (getVendor()) {
            case DFP:
                isSuccess = dfpFullScreenAdShow();
                break;
            case ADMOB:
                isSuccess = admobFullScreenAdShow();
                break;
            case ADMOB_NATIVE:
                isSuccess = admobNativeInterstitialShow();
                break;
            case DFP_VIDEO_NATIVE:
                isSuccess = dfpCustomCrossVideoInterstitialShow();
                break;
            case DFP_IMAGE_NATIVE:
                isSuccess = dfpCustomCrossImageInterstitialShow();
                break;
            case DFP_CUSTOM_PROMO:
                isSuccess = dfpCustomPromoShow();
                break;
            default:
                isSuccess = showMkAdapterInterstitialAd();
                break;
        }
        return isSuccess;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * 销毁数据
     */
    public void destroy() {
        // Timers are cancelled first so the show-timeout task cannot fire and call preload on a
        // half-destroyed object. mContext is still set at this point, so the mask-closing step in
        // cancelShowVideoTimeoutTimer still runs.
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        // Only the DFP and ADMOB interstitial references are dropped here. Other vendors' objects
        // are left to their own cleanup below.
        switch (getVendor()) {
            case DFP:
                dfpInterstitialAd = null;
                break;
            case ADMOB:
                admobInterstitialAd = null;
                break;
            default:
                break;
        }
        //清理掉Cache中的资源，防止其他对象再使用
        PromoAdCreativeManager.releasePromoAdCreative(getAdUnitId());

        // The plugin is told to release its SDK objects before the listeners are set to null, so
        // its last callbacks can still reach them.
        if (mMkAdBasePlugin != null)
            mMkAdBasePlugin.onDestroy();

        this.mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        // Set to null last. Later preload calls return at their first check, and
        // cancelShowVideoTimeoutTimer no longer posts mask work.
        mContext = null;
    }

    /**
     * 已加载广告
     */
    public synchronized boolean isLoaded() {
        // Only the promo vendor and the UNITY and IRON_SOURCE plugins recompute bLoaded here.
        // Every other vendor returns the flag set by processAdLoaded and the close paths, which
        // means this call can change bLoaded as a side effect.
        switch (getVendor()) {
            case DFP_CUSTOM_PROMO:
                if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                    if (mCurrentDfpCustomPromo == null) {
                        // The promo is fetched lazily by ad unit id, so an instance that joined a
                        // locked load can pick up a promo another object produced.
                        mCurrentDfpCustomPromo = PromoAdCreativeManager.getInstance().getCurrentDfpCustomPromoByKey(getAdUnitId());
                    }
                    if (mCurrentDfpCustomPromo != null)
                        bLoaded = mCurrentDfpCustomPromo.isAvailableForShow();
                }
                break;
            case UNITY:
            case IRON_SOURCE:
                if (mMkAdBasePlugin != null)
                    bLoaded = mMkAdBasePlugin.isAdLoaded();
                break;
            default:
                break;
        }
        return bLoaded;
    }

    /**
     * callback for showtime out checking
     */
    private void cancelShowVideoTimeoutTimer() {
        // Tiemr
        if (mShowVideoTimeoutTimer != null) {
            // cancel stops the Timer thread, and setting the field to null ensures a stopped Timer
            // is never reused, because scheduling on a cancelled java.util.Timer throws
            // IllegalStateException.
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        // Future
        if (mShowVideoTimeoutScheduledFuture != null) {
            // cancel(false) stops a pending run but does not interrupt a run already in progress.
            // This matters because the timeout task itself calls this method.
            mShowVideoTimeoutScheduledFuture.cancel(false);
            mShowVideoTimeoutScheduledFuture = null;
        }
        //取消掩码
        if (mContext != null) BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                LockMask.getInstance().closeMask();
            }
        });
    }

    /**
     * 展示超时检测，并在展示期间添加掩码
     */
    private void createShowVideoTimeoutTimer() {
        // Runs on a pool thread after mAdsShowTimeout (6000 ms). processAdOpened and
        // processAdClosed cancel it, so firing means no impression arrived: the mask is closed,
        // and the ad is dropped, requested again and reported as a failed show.
        mShowVideoTimeoutScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            // This runs on a pool thread. bLoaded is cleared before preload, otherwise
            // newRequestWillCanceled would reject the new request as "is loaded" for the Google
            // vendors.
            public void run() {
                cancelShowVideoTimeoutTimer();
                bLoaded = false;
                preload("show time out");
                TLog.d(TAG, getVendor().getVendorName() + " Ad_" + (getIndex() + 1) + " showing-time-out error occured,ad unit id = " + getAdUnitId());
                AdsMsg.sendAdsEvent("ads_show_failed", getAdUnitId());
                if (mkInnerInterstitialListener != null)
                    mkInnerInterstitialListener.onInterstitialAdOpenedFailed(MkInterstitial.this);
            }
        }, mAdsShowTimeout, TimeUnit.MILLISECONDS);

        //添加掩码
        if (mContext != null) BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = CustomActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    LockMask.getInstance().showMask(activity, -1000, 153);
                }
            }
        });
    }

    /**
     * 取消重新加载Timer
     */
    public void cancelReloadTimer() {
        // Purges cancelled tasks, stops the Timer thread and sets the field to null, so the next
        // resetReloadTimer starts a fresh Timer.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 重新启动Timer，如果前一个Timer没结束的话，会自动被清除
     */
    @Deprecated
    protected synchronized void resetReloadTimer(int interval, final int msg) {
        //=======重加载是否可以取消判断================
        cancelReloadTimer();
        // While ads are interrupted globally no retry is scheduled. The cancelReloadTimer call
        // just above has already removed any earlier one.
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,(id = " + getAdUnitId() + ")");
            return;
        }
        //============================================
        mTimer = new Timer();
        // The task runs on the Timer's own thread, so it only forwards the message to the
        // main-looper handler. If the handler was released, the message is dropped.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) mReloadHandler.sendEmptyMessage(msg);
            }
        }, interval);
    }

    /**
     * Same cleanup as destroy's handler step. mTimer is left alone.
     */
    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    /**
     * 初始化Reload Handler
     */
    private void initReloadHandler() {
        // The null check makes repeated resume and recovery calls reuse one handler instead of
        // stacking several that would each react to the same messages.
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //加载
                    if (msg.what == 60100) {
                        mLoadingCount--;
                        preload("MSG_RELOAD_INTERSTITIAL");
                    }
                    //恢复后加载，未恢复时继续等待
                    if (msg.what == 70001) {
                        if (isActive()) {
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * 广告重新加载 Preload Check
     */
    private boolean newRequestWillCanceled() {
        // Checks run in a fixed order: paused returns at once, then loaded, loading, showing and
        // global interruption, and only the first match is logged. isLoaded may recompute bLoaded
        // for promo and plugin vendors as part of this check.
        boolean bCanceled = false;
        if (!isActive()) {
            bCanceled = true;
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is paused]. Ad id = " + getAdUnitId());
            return bCanceled;
        }
        if (isLoaded()) {
            bCanceled = true;
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loaded]. Ad id = " + getAdUnitId());
        } else if (mLoadingCount > 0) {
            bCanceled = true;
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is loading/re-loading]. Ad id = " + getAdUnitId());
        } else if (isShowing()) {
            bCanceled = true;
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is showing]. Ad id = " + getAdUnitId());
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            bCanceled = true;
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is interrupted]. Ad id = " + getAdUnitId());
        }
        return bCanceled;
    }

    private void updateAdValidCounter() {
        // Stores the load time in whole epoch seconds, to match AD_VALID_INTERVAL.
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    private boolean isAdVaild() {
        long nowTimeCounter = System.currentTimeMillis() / 1000;
        // With mValidCounter = 1000 the ad is valid while now - 1000 < 1800, so it is still valid
        // at 2799 and expired at 2800. A value of -1 or 0 always counts as invalid.
        return mValidCounter > 0 && (nowTimeCounter - mValidCounter < AD_VALID_INTERVAL);
    }

    /**
     * 加载广告信息
     */
    private void admobFullScreenAdPreload() {
        // Rewarded types load RewardedAd, and every other type loads a plain InterstitialAd.
        if (isRewardAd())
            admobRewardPreload();
        else
            admobInterstitialPreload();
    }

    private void admobInterstitialPreload() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //多渠道
        for (Map.Entry<Class, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null)
                adRequestBuilder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());

        }
        AdRequest adRequest = adRequestBuilder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Without a main activity the method returns before mLoadingCount is raised and without
        // any callback. The gate is not blocked, but no listener hears about the attempt.
        if (activity == null) return;
        mLoadingCount++;
        TLog.d(TAG, "Current thread:" + Thread.currentThread().getName());
        InterstitialAd.load(activity, getAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is stored and given the shared content callback before processAdLoaded,
                // so a show triggered by the loaded event finds a usable ad.
                admobInterstitialAd = interstitialAd;
                admobInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                processAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The failure is reported with the SDK's error text, and the reference is then
                // cleared so admobInterstitialShow cannot show an old ad.
                processAdFailed(loadAdError.toString());
                admobInterstitialAd = null;
            }
        });
    }

    /**
     * Same flow as the interstitial load, but stores a RewardedAd in mAdmobRewardAd.
     * admobRewardShow reads that field and attaches a reward callback.
     */
    private void admobRewardPreload() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //多渠道
        for (Map.Entry<Class, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null)
                adRequestBuilder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());

        }
        AdRequest adRequest = adRequestBuilder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) return;
        mLoadingCount++;
        RewardedAd.load(activity, getAdUnitId(),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Ad successfully loaded.
                        mAdmobRewardAd = rewardedAd;
                        // The shared callback also serves rewarded ads. Its dismiss handler reads
                        // bSkippedRewardAd to report SKIPPED or COMPLETED.
                        mAdmobRewardAd.setFullScreenContentCallback(getGoogleAdsListener());
                        processAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        processAdFailed(loadAdError.toString());
                        mAdmobRewardAd = null;
                    }
                });
    }

    /**
     * Same choice as the AdMob branch: rewarded types use dfpRewardPreload, and all other types
     * use the Ad Manager interstitial.
     */
    private void dfpFullScreenAdPreload() {
        if (isRewardAd())
            dfpRewardPreload();
        else
            dfpInterstitialPreload();
    }

    /**
     * Builds an AdManagerAdRequest but loads it with the RewardedAd class, storing the result in
     * mDFPRewardAd for dfpRewardShow.
     */
    private void dfpRewardPreload() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        //多渠道
        for (Map.Entry<Class, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null)
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());

        }
        AdManagerAdRequest adRequest = builder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) return;
        mLoadingCount++;
        RewardedAd.load(activity, getAdUnitId(),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Ad successfully loaded.
                        mDFPRewardAd = rewardedAd;
                        mDFPRewardAd.setFullScreenContentCallback(getGoogleAdsListener());
                        processAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        processAdFailed(loadAdError.toString());
                        mDFPRewardAd = null;
                    }
                });
    }

    /**
     * Loads a RewardedInterstitialAd into mDfpRewardedInterstitialAd with the same counting and
     * callbacks as the other rewarded loads. dfpRewardInterstitialShow reads that field.
     */
    private void dfpRewardInterstitialPreload() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        //多渠道
        for (Map.Entry<Class, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null)
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());

        }
        AdManagerAdRequest adRequest = builder.build();
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) return;
        mLoadingCount++;
        RewardedInterstitialAd.load(activity, getAdUnitId(),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd rewardedAd) {
                        // Ad successfully loaded.
                        mDfpRewardedInterstitialAd = rewardedAd;
                        mDfpRewardedInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                        processAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        processAdFailed(loadAdError.toString());
                        mDfpRewardedInterstitialAd = null;
                    }
                });
    }

    private void dfpInterstitialPreload() {
        // This path loads with the application context rather than an activity. A null context is
        // reported as a failure instead of returning silently.
        if (mContext == null) {
            processAdFailed("context is null");
            return;
        }
        try {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            // The request carries one custom targeting pair and no network extras, unlike the
            // other Google requests here.
            builder.addCustomTargeting("openInStore", "_yes");
            AdManagerAdRequest adManagerAdRequest = builder.build();
            mLoadingCount++;
            AdManagerInterstitialAd.load(mContext, getAdUnitId(), adManagerAdRequest, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    dfpInterstitialAd = interstitialAd;
                    // Registers this object for app events from the creative, so onAppEvent can
                    // handle "click" events from this ad.
                    dfpInterstitialAd.setAppEventListener(MkInterstitial.this);
                    dfpInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());
                    processAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    processAdFailed(loadAdError.toString());
                    dfpInterstitialAd = null;
                }
            });
        } catch (Exception e) {
            processAdFailed("Unknown error");
        }
    }

    /**
     * Admob 原生插屏加载函数
     */
    private void admobNativeInterstitialPreload() {
        // Two callbacks are registered. The native-ad callback stores the ad in AdmobNativeBridge
        // under the unit id for AdmobNativeInterstitialActivity, and AdListener.onAdLoaded drives
        // processAdLoaded. Impression and close arrive later through the AdmobNativeAdsListener
        // methods of this class.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The previous native ad is destroyed before its reference is overwritten, so only
                // the newest one stays alive.
                if (admobNativeAd != null)
                    admobNativeAd.destroy();
                admobNativeAd = nativeAd;
                AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(), MkInterstitial.this, admobNativeAd));
            }

        });
        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                processAdFailed("" + loadAdError.toString());
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                processAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                processAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();
        // The count is raised just before loadAd. Unlike the full-screen paths, this path has no
        // activity check that could return first.
        mLoadingCount++;
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //多渠道
        for (Map.Entry<Class, Bundle> entry : BaseApplication.getAdNetworkExtraBundles().entrySet()) {
            if (entry != null)
                adRequestBuilder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());

        }
        adLoader.loadAd(adRequestBuilder.build());
    }

    /**
     * getCustomCrossAdFileName
     */
    private String getAdFileNameFromUrl(String url) {
        // Takes the text after the last '/', e.g. "a/b/clip.mp4" gives "clip.mp4". A URL without
        // '/' is returned whole (lastIndexOf gives -1, so the substring starts at 0), and null or
        // empty input gives "".
        String crossAdFileName = "";
        if (!TextUtils.isEmpty(url))
            crossAdFileName = url.substring(url.lastIndexOf("/") + 1);
        TLog.d(TAG, "getCustomCrossAdFileName = " + crossAdFileName);
        return crossAdFileName;
    }

    private String getAdFileExtFromUrl(String url) {
        // Only the file name is examined, so a dot in a directory name is ignored: "a/b.c/clip"
        // gives "".
        String adFileExt = "";
        String fileName = getAdFileNameFromUrl(url);
        // The result includes the dot, so "clip.mp4" gives ".mp4". A name without a '.' has no
        // extension.
        if (fileName.contains("."))
            adFileExt = fileName.substring(fileName.lastIndexOf("."));
        TLog.d(TAG, "getCustomCrossAdFileExt = " + adFileExt);
        return adFileExt;
    }

    /**
     * getCustomCrossAdFileUrl
     */
    private String getCustomCrossAdFileUrl(int crossAdAssetType, NativeCustomFormatAd dfpNativeCustomTemplateAd) {
        // Asset types 1, 2 and 4 read "image_url" and type 3 reads "video_url". Any other type
        // leaves the key empty and returns "" without touching the ad. A missing text asset also
        // gives "".
        String crossAdFileUrl = "";
        String crossAdAssetKey = "";
        switch (crossAdAssetType) {
            case 1:
            case 2:
                crossAdAssetKey = "image_url";
                break;
            case 3:
                crossAdAssetKey = "video_url";
                break;
            case 4:
                crossAdAssetKey = "image_url";
                break;
        }

        if (!TextUtils.isEmpty(crossAdAssetKey)) {
            CharSequence charSequence = dfpNativeCustomTemplateAd.getText(crossAdAssetKey);
            crossAdFileUrl = charSequence != null ? charSequence.toString() : "";
        }
        TLog.d(TAG, "getCustomCrossAdFileUrl = " + crossAdFileUrl);
        return crossAdFileUrl;
    }

    /**
     * checkCrossAds
     */
    private boolean isCrossAdsFileAvailable(NativeCustomFormatAd dfpNativeCustomTemplateAd, String imageOrVideoKey) {
        // The cache name is the MD5 of the URL plus its extension, inside getFilesDir. This is the
        // same rule the download methods use, so a file saved there is found here. mContext must
        // be non-null.
        if (dfpNativeCustomTemplateAd != null && dfpNativeCustomTemplateAd.getText(imageOrVideoKey) != null) {
            String imageOrVideoUrl = dfpNativeCustomTemplateAd.getText(imageOrVideoKey).toString();
            if (TextUtils.isEmpty(imageOrVideoUrl))
                return false;
            String adFileName = MD5Util.encodeByMD5(imageOrVideoUrl) + getAdFileExtFromUrl(imageOrVideoUrl);
            String cacheFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + adFileName;
            File file = new File(cacheFilePath);
            if (file.exists())
                return true;
        }
        return false;
    }

    /**
     * The bean is looked up in DfpCustomCrossAdBridge by unit id. The result is true when the
     * video file or the image file for that ad is already on disk.
     */
    private boolean checkCrossAds() {
        DfpCustomCrossBean dfpCustomCrossBean = DfpCustomCrossAdBridge.getInstance().getNativeBean(getAdUnitId());
        if (dfpCustomCrossBean != null)
            return isCrossAdsFileAvailable(dfpCustomCrossBean.getNativeCustomTemplateAd(), "video_url") || isCrossAdsFileAvailable(dfpCustomCrossBean.getNativeCustomTemplateAd(), "image_url");
        return false;
    }

    /**
     * Reports the result of one file fetch. It is called from the downloader's listener, or
     * synchronously when the file is already cached.
     */
    private interface DfpCrossFileDownloadCallback {
        void DfpCrossFileDownloaded(boolean succeeded);
    }

    /**
     * A null context or an empty URL returns without calling the callback, so the caller hears
     * nothing in those cases.
     */
    private void downloadDfpCustomPromoAdFile(String url, final DfpCrossFileDownloadCallback downloadedCallback) {
        if (mContext == null) {
            return;
        }
        String adFilePath = mContext.getFilesDir().getAbsolutePath();
        if (!TextUtils.isEmpty(url)) {
            String adFileName = MD5Util.encodeByMD5(url) + getAdFileExtFromUrl(url);
            String cacheFilePath = adFilePath + File.separator + adFileName;
            final File file = new File(cacheFilePath);
            // A zero-length file left from an interrupted download is deleted, so the exists check
            // below downloads it again instead of treating it as cached.
            if (file.exists() && file.length() == 0) {
                Log.e(TAG, "file is empty, deleted");
                file.delete();
            }
            String fileName = getAdFileNameFromUrl(url);
            // Any extension other than ".mp4" (compared ignoring case) is treated as an image.
            // Images are checked as bitmaps after download; videos are not checked.
            boolean bImg = !".mp4".equals(getAdFileExtFromUrl(url).toLowerCase());

            if (!file.exists()) {
                TLog.d(TAG, " file downloading,url:" + url);
                final long downloadStartTime = System.currentTimeMillis();
                PRDownloader.download(url, adFilePath, adFileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if (bImg) {
                                    // A downloaded image that does not decode as a bitmap reports
                                    // failure and skips the success event.
                                    if (!Utils.isValidBitmap(cacheFilePath)) {
                                        if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(false);
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ads_id", getAdUnitId());
                                    bundle.putString("name", fileName);
                                    // The image time is in fractional seconds, while the video
                                    // time below subtracts whole seconds. With a start at 1999 ms
                                    // and an end at 3001 ms, an image reports "1.002" and a video
                                    // reports "2".
                                    bundle.putString("download_time", "" + (System.currentTimeMillis() - downloadStartTime) / 1000.0f);
                                    AdsMsg.sendAdsEventWithExtra("new_interstitial_download_success", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ads_id", getAdUnitId());
                                    bundle.putString("video_name", fileName);
                                    bundle.putString("download_time", "" + (System.currentTimeMillis() / 1000 - downloadStartTime / 1000));
                                    AdsMsg.sendAdsEventWithExtra("new_video_download_success", bundle);
                                }

                                TLog.d(TAG, "file is downloaded,url:" + url);
                                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(true);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(false);
                            }
                        });
                // Start Download
                if (bImg) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_id", getAdUnitId());
                    bundle.putString("name", fileName);
                    AdsMsg.sendAdsEventWithExtra("new_interstitial_download_start", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ads_id", getAdUnitId());
                    bundle.putString("video_name", fileName);
                    AdsMsg.sendAdsEventWithExtra("new_video_download_start", bundle);
                }

            } else {
                // A cached file counts as success at once, on the calling thread, and the request
                // reason becomes "Cached Resource" for later logs.
                setRequestReason("Cached Resource");
                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(true);
            }
        }
    }

    /**
     * A null ad is reported as a load failure without calling the callback. A null context or an
     * asset type whose URL is empty returns without any callback.
     */
    private void downloadCustomCrossAdFile(final int crossAdAssetType, NativeCustomFormatAd dfpNativeCustomTemplateAd, final DfpCrossFileDownloadCallback downloadedCallback) {
        if (dfpNativeCustomTemplateAd == null) {
            processAdFailed("Unexcepted Exception >>download_failed");
            return;
        }
        if (mContext == null) {
            return;
        }
        String adFilePath = mContext.getFilesDir().getAbsolutePath();
        String url = getCustomCrossAdFileUrl(crossAdAssetType, dfpNativeCustomTemplateAd);
        if (!TextUtils.isEmpty(url)) {
            String adFileName = MD5Util.encodeByMD5(url) + getAdFileExtFromUrl(url);
            String cacheFilePath = adFilePath + File.separator + adFileName;
            final File file = new File(cacheFilePath);
            // Same zero-length cleanup as in downloadDfpCustomPromoAdFile, so a partial file from
            // an earlier attempt is fetched again.
            if (file.exists() && file.length() == 0) {
                Log.e(TAG, getCustomCrossAdLog(crossAdAssetType) + "is empty, deleted");
                file.delete();
            }
            String fileName = getAdFileNameFromUrl(url);

            if (!file.exists()) {
                TLog.d(TAG, getCustomCrossAdLog(crossAdAssetType) + " is downloading,url:" + url);
                final long downloadStartTime = System.currentTimeMillis();
                PRDownloader.download(url, adFilePath, adFileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Types 1, 2 and 4 must decode as bitmaps, type 3 (video) is
                                // accepted as downloaded. The event names differ: "interstitial_*"
                                // for 1 and 2, "new_interstitial_*" for 4, "new_video_*" for 3.
                                switch (crossAdAssetType) {
                                    case 1:
                                    case 2:
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(false);
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ads_id", getAdUnitId());
                                        bundle.putString("name", fileName);
                                        bundle.putString("download_time", "" + (System.currentTimeMillis() - downloadStartTime) / 1000.0f);
                                        AdsMsg.sendAdsEventWithExtra("interstitial_download_success", bundle);
                                        break;
                                    case 3:
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putString("ads_id", getAdUnitId());
                                        bundle2.putString("video_name", fileName);
                                        // Video time uses whole seconds on both ends, e.g. 1999 ms
                                        // to 3001 ms gives 3 - 1 = 2.
                                        bundle2.putString("download_time", "" + (System.currentTimeMillis() / 1000 - downloadStartTime / 1000));
                                        AdsMsg.sendAdsEventWithExtra("new_video_download_success", bundle2);
                                        break;
                                    case 4:
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            if (downloadedCallback != null)
                                                downloadedCallback.DfpCrossFileDownloaded(false);
                                            return;
                                        }
                                        Bundle bundle3 = new Bundle();
                                        bundle3.putString("ads_id", getAdUnitId());
                                        bundle3.putString("name", fileName);
                                        bundle3.putString("download_time", "" + (System.currentTimeMillis() - downloadStartTime) / 1000.0f);
                                        AdsMsg.sendAdsEventWithExtra("new_interstitial_download_success", bundle3);
                                        break;
                                }
                                TLog.d(TAG, getCustomCrossAdLog(crossAdAssetType) + " is downloaded,url:" + url);
                                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(true);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(false);
                            }
                        });
                // Start Download
                switch (crossAdAssetType) {
                    case 1:
                    case 2:
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", getAdUnitId());
                        bundle.putString("name", fileName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_download_start", bundle);
                        break;
                    case 3:
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("ads_id", getAdUnitId());
                        bundle2.putString("video_name", fileName);
                        AdsMsg.sendAdsEventWithExtra("new_video_download_start", bundle2);
                        break;
                    case 4:
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("ads_id", getAdUnitId());
                        bundle3.putString("name", fileName);
                        AdsMsg.sendAdsEventWithExtra("new_interstitial_download_start", bundle3);
                        break;
                }
            } else {
                // Same as the promo helper: a cached file reports success synchronously and marks
                // the reason as "Cached Resource".
                setRequestReason("Cached Resource");
                if (downloadedCallback != null) downloadedCallback.DfpCrossFileDownloaded(true);
            }
        }
    }

    private void initPromoAdStateListener() {
        // Created once, then registered with PromoAdCreativeManager or added to a creative another
        // object is loading. Because the same instance is reused, adding it again hands over the
        // same object.
        if (mPromoAdStateListener == null)
            mPromoAdStateListener = new PromoAdStateListener() {
                @Override
                public void onPromoAdChanged(DfpCustomPromo dfpCustomPromo) {
                    if (dfpCustomPromo != null) {
                        TLog.i(TAG, "可用的 PromoAd 已变更 ==>\n" + dfpCustomPromo.toString());
                    } else {
                        TLog.i(TAG, "可用的 PromoAd 已变更 ==> null");
                        // A null promo means nothing can be shown, so bLoaded is cleared here. A
                        // non-null promo is stored and isLoaded asks it whether it is available.
                        bLoaded = false;
                    }
                    mCurrentDfpCustomPromo = dfpCustomPromo;
                }

                @Override
                public void onPromoAdUpdated(DfpCustomPromo dfpCustomPromo) {
                    mCurrentDfpCustomPromo = dfpCustomPromo;
                }

                @Override
                public void onPromoAdAssetDownloaded(DfpCustomPromo dfpCustomPromo) {
                    mCurrentDfpCustomPromo = dfpCustomPromo;
                    // The promo counts as loaded only once its asset is downloaded, not when the
                    // JSON is parsed.
                    processAdLoaded();
                }
            };
    }

    /**
     * PromoAdCreativeManager，json处理器，数据处理和存储
     */
    private void initPromoAdCreativeManager(final String json) {
        // The listener must exist before parsing, because handlePromoAdCreativeJson receives it.
        initPromoAdStateListener();
        // Parsing runs on a pool thread, and notify runs after it on the same thread so it sees
        // the parsed data. The listener callbacks, including processAdLoaded, may therefore arrive
        // off the UI thread.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PromoAdCreativeManager.getInstance().handlePromoAdCreativeJson(getAdUnitId(), getAdUnitId(), json, mPromoAdStateListener);
                PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId());
            }
        });
    }

    /**
     * 多平台接口请求函数
     */
    private void preloadMkAdapterInterstitialAd() {
        // The plugin raises mLoadingCount itself through onAdPluginBeforeToLoad. Without a plugin
        // nothing happens and no listener is called.
        if (mMkAdBasePlugin != null)
            mMkAdBasePlugin.requestFullScreenAd();
    }

    /**
     * 多平台插屏显示
     */
    private boolean showMkAdapterInterstitialAd() {
        // Returns false when no plugin exists, otherwise the plugin's own answer.
        boolean isSuccess = false;
        if (mMkAdBasePlugin != null) {
            isSuccess = mMkAdBasePlugin.showInterstitialOrRewardAd();
        }
        return isSuccess;
    }

    private String getAdapterClassName() {
        // The prefix picks the plugin class name from AdsManager. An empty result makes
        // initMkAdAdapter create nothing.
        return AdsManager.getInstance().getAdPluginName(getAdPrefix());
    }

    /**
     * 初始化Vendor，加载广告插件
     */
    public void initMkAdAdapter() {
        String adapterClassName = getAdapterClassName();
        if (!TextUtils.isEmpty(adapterClassName)) {
            TLog.i(TAG, "adapterClassName : " + adapterClassName);
            // The null check means the plugin is created once. Later changes to vendor, unit id,
            // extra or type do not rebuild it.
            if (mMkAdBasePlugin == null) {
                try {
                    // Reflection uses the class's no-arg constructor. The config carries unit id,
                    // vendor name, full-screen flag, extra as the ad slot, the reward flag, APS
                    // support and the app id looked up by prefix, so all of these must be set
                    // first.
                    mMkAdBasePlugin = (MkAdBasePlugin) Class.forName(adapterClassName).newInstance();
                    //初始化配置
                    AdUnitConfig adConfig = new AdUnitConfig.Builder().setAdUnit(getAdUnitId()).setAdVendorName(getVendor().getVendorName()).setIsFullScreenAd(true).setAdSlot(getExtra()).setIsRewardAd(isRewardAd()).
                            setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps()).setAppId(AdsManager.getInstance().parseAppIDFromConfig(getAdPrefix())).build();
                    mMkAdBasePlugin.setup(adConfig, new MkAdPluginListener() {
                        @Override
                        public void onAdPluginBeforeToLoad() {
                            // The plugin announces each load, so this object clears bLoaded and
                            // raises mLoadingCount just as the SDK paths do. The loaded and failed
                            // callbacks then lower the count.
                            bLoaded = false;
                            mLoadingCount++;
                        }

                        @Override
                        public void onAdPluginLoaded() {
                            processAdLoaded();
                        }

                        @Override
                        public void onAdPluginFailedToLoad(String reason) {
                            processAdFailed(reason);
                        }

                        @Override
                        public void onAdPluginClicked() {
                            processAdClicked();
                        }

                        @Override
                        public void onAdPluginOpened() {
                            processAdOpened();
                        }

                        @Override
                        public void onAdPluginClosed(AdCloseType adCloseType) {
                            processAdClosed(adCloseType);
                        }

                    });
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    // On these reflection errors the trace is printed and mMkAdBasePlugin stays
                    // null, so the default branches neither load nor show.
                    e.printStackTrace();
                }
            }
        }
    }

    private void syncCachedPromoJsonData() {

    }

    /**
     * 去店广告
     * 数据请求处理函数
     */
    private void dfpCustomPromoPreload() {
        // The lock is shared through PromoAdCreativeManager per ad unit id. When another object
        // holds it, this one only adds its listener to the existing creative to receive that
        // result. If no creative exists yet, nothing is registered.
        if (PromoAdCreativeManager.getInstance().isLocked(getAdUnitId())) {
            TLog.w(TAG, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object.");
            //只注册监听，等待结果
            initPromoAdStateListener();
            PromoAdCreative promoAdCreative = PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(getAdUnitId());
            if (promoAdCreative != null)
                promoAdCreative.addPromoAdStateListener(mPromoAdStateListener);
            return;
        }
        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        // The lock is taken on the calling thread, before the pool task starts, so a second
        // instance calling preload in between already sees it locked.
        PromoAdCreativeManager.getInstance().lock(getAdUnitId());//加锁，避免其他对象进入
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
                String extra = getExtra();
                // extra is the custom format id passed to forCustomFormatAd; without it no promo
                // request is made, and the lock is given back.
                if (extra == null) {
                    PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                    return;
                }
                builder.forCustomFormatAd(extra, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
                        // The lock is released as soon as a creative arrives, before the JSON is
                        // checked, so a bad JSON does not leave the unit locked.
                        PromoAdCreativeManager.getInstance().unLock(getAdUnitId());//解锁
                        dfpNativeCustomTemplateAd = nativeCustomFormatAd;
                        String json = null;
                        try {
                            // The JSON comes from the "target_txt" text asset. If the asset is
                            // missing, the exception is logged and json stays null, which fails
                            // below.
                            json = dfpNativeCustomTemplateAd.getText("target_txt").toString();
                        } catch (Exception e) {
                            TLog.e(TAG, e.getMessage());
                        }
                        // An empty JSON ends the load here as failed.
                        if (TextUtils.isEmpty(json)) {
                            processAdFailed("Empty promo json");
                            return;
                        }
                        TLog.i(TAG, "Promo ads json: " + json);
                        //解析
                        initPromoAdCreativeManager(json);
                    }
                }, new NativeCustomFormatAd.OnCustomClickListener() {
                    public void onCustomClick(NativeCustomFormatAd ad, String assetName) {
                    }
                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        processAdFailed("" + loadAdError);
                        // A failed request also releases the lock, so a later preload can try
                        // again.
                        PromoAdCreativeManager.getInstance().unLock(getAdUnitId());//解锁
                    }
                }).build();
                // The count is raised on the pool thread just before loadAd. The early return
                // above for a null extra leaves it unchanged.
                mLoadingCount++;
                adLoader.loadAd(new AdManagerAdRequest.Builder().build());
            }
        });
    }

    /**
     * 去店广告
     * 展示
     *
     * @return 返回是否成功展示广告
     */
    private boolean dfpCustomPromoShow() {
        boolean success = false;
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // Both a top activity and a promo that reports itself available are required. A false
        // result leaves the counters and cached data unchanged.
        if (activity != null && mCurrentDfpCustomPromo != null) {
            if (mCurrentDfpCustomPromo != null && mCurrentDfpCustomPromo.isAvailableForShow()) {
                success = true;
                // The show count is incremented and written back to PromoAdCreativeManager before
                // the activity starts, so other objects sharing the unit see it.
                mCurrentDfpCustomPromo.updateShowedCounter();
                PromoAdCreativeManager.getInstance().updateCachedData(getAdUnitId(), mCurrentDfpCustomPromo);
                TLog.i(TAG, "handlePromoAdCreativeJson,DfpCustomPromo OBJ:" + mCurrentDfpCustomPromo.toString());
                BaseApplication.runOnUiThread(new Runnable() {
                    public void run() {
                        // The bridge entry and the intent use the promo's uuid rather than the
                        // unit id. setAdUnit keeps the unit id on the bean, and
                        // onCustomCrossAdsClose later receives an id from the activity.
                        DfpCustomCrossBean dfpCustomCrossBean = new DfpCustomCrossBean(mCurrentDfpCustomPromo.getUuid(), MkInterstitial.this, mCurrentDfpCustomPromo);
                        //本地弹出记录数据
                        dfpCustomCrossBean.setAdUnit(getAdUnitId());//本广告的default ID
                        TLog.e(TAG, dfpCustomCrossBean.toString());
                        DfpCustomCrossAdBridge.getInstance().addNativeBean(dfpCustomCrossBean);
                        Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                        intent.putExtra("UNIT_ID", mCurrentDfpCustomPromo.getUuid());
                        activity.startActivity(intent);
                    }
                });
            }
        }
        return success;
    }

    /**
     * 自带视频跳转到dfpCustom后自渲染插屏加载函数
     */
    private void dfpCustomCrossVideoInterstitialPreload() {
        // A null extra (format id) returns without a request, a count change or any callback.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());

        String extra = getExtra();
        if (extra == null) return;
        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        builder.forCustomFormatAd(extra, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
            @Override
            public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
                // The bean is placed in the bridge before any file is downloaded, so checkCrossAds
                // can find the ad by unit id once the files are on disk.
                dfpNativeCustomTemplateAd = nativeCustomFormatAd;
                DfpCustomCrossBean dfpCustomCrossBean = new DfpCustomCrossBean(getAdUnitId(), MkInterstitial.this, dfpNativeCustomTemplateAd);
                TLog.e(TAG, dfpCustomCrossBean.toString());
                DfpCustomCrossAdBridge.getInstance().addNativeBean(dfpCustomCrossBean);
                //预先下载视频广告
                String videoAdFileUrl = getCustomCrossAdFileUrl(3, dfpNativeCustomTemplateAd);
                String imageAdFileUrl = getCustomCrossAdFileUrl(4, dfpNativeCustomTemplateAd);
                // When only one of the two URLs is present, only that file is fetched and its own
                // result decides loaded or failed. When both are empty, nothing is downloaded and
                // the load fails.
                if (TextUtils.isEmpty(videoAdFileUrl) || TextUtils.isEmpty(imageAdFileUrl)) {
                    if (TextUtils.isEmpty(videoAdFileUrl) && TextUtils.isEmpty(imageAdFileUrl))
                        processAdFailed("No ad file url");
                    if (!TextUtils.isEmpty(videoAdFileUrl))
                        downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                            @Override
                            public void DfpCrossFileDownloaded(boolean succeeded) {
                                if (succeeded) {
                                    processAdLoaded();
                                } else {
                                    processAdFailed("Download Failed");
                                }
                            }
                        });
                    if (!TextUtils.isEmpty(imageAdFileUrl))
                        downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                            @Override
                            public void DfpCrossFileDownloaded(boolean succeeded) {
                                if (succeeded) {
                                    processAdLoaded();
                                } else {
                                    processAdFailed("Download Failed");
                                }
                            }
                        });
                    return;
                }
                // With both URLs present, the image (type 4) is fetched first and the video (type
                // 3) after it. The ad counts as loaded if either succeeded; for example, a failed
                // image and a downloaded video still give processAdLoaded.
                downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                    @Override
                    public void DfpCrossFileDownloaded(final boolean imageSuccessed) {
                        downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                            @Override
                            public void DfpCrossFileDownloaded(boolean videoSuccessed) {
                                if (videoSuccessed || imageSuccessed) {
                                    processAdLoaded();
                                } else {
                                    processAdFailed("Download Failed");
                                }
                            }
                        });
                    }
                });
            }
        }, new NativeCustomFormatAd.OnCustomClickListener() {
            public void onCustomClick(NativeCustomFormatAd ad, String assetName) {
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                processAdFailed("" + loadAdError.toString());
            }
        }).build();
        mLoadingCount++;
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * 自带图片跳转到dfpCustom后自渲染插屏加载函数
     */
    private void dfpCustomCrossImageInterstitialPreload() {

        // Same structure as the video variant, but only the image asset (type 2) is fetched, with
        // its own download and bitmap checks written out here.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        String extra = getExtra();
        if (extra == null) return;
        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }
        builder.forCustomFormatAd(extra, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
            @Override
            public void onCustomFormatAdLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
                dfpNativeCustomTemplateAd = nativeCustomFormatAd;
                DfpCustomCrossAdBridge.getInstance().addNativeBean(new DfpCustomCrossBean(getAdUnitId(), MkInterstitial.this, dfpNativeCustomTemplateAd));
                // This runs inside the SDK callback. mContext is read again here, so it must still
                // be set when the creative arrives.
                String adFilePath = mContext.getFilesDir().getAbsolutePath();
                // A missing or empty image_url asset fails the load.
                String imageUrl = getCustomCrossAdFileUrl(2, dfpNativeCustomTemplateAd);
                if (!TextUtils.isEmpty(imageUrl)) {
                    String adFileName = MD5Util.encodeByMD5(imageUrl) + getAdFileExtFromUrl(imageUrl);
                    String cacheFilePath = adFilePath + File.separator + adFileName;
                    File file = new File(cacheFilePath);
                    // A cached file that does not decode as a bitmap is deleted, so the exists
                    // check below fetches it again.
                    if (file.exists()) {
                        if (!Utils.isValidBitmap(cacheFilePath)) {
                            Log.e(TAG, "Image Ads File is empty, deleted");
                            file.delete();
                        }
                    }
                    String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    if (!file.exists()) {
                        TLog.d(TAG, "Image Ads File is downloading,url:" + imageUrl);
                        final long downloadStartTime = System.currentTimeMillis();
                        PRDownloader.download(imageUrl, adFilePath, adFileName)
                                .build()
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // A file that downloaded but does not decode as a bitmap
                                        // fails the load instead of being shown.
                                        if (!Utils.isValidBitmap(cacheFilePath)) {
                                            processAdFailed("File I/O Exception >>download_failed");
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ads_id", getAdUnitId());
                                        bundle.putString("name", imageName);
                                        bundle.putString("download_time", "" + (System.currentTimeMillis() - downloadStartTime) / 1000.0f);
                                        AdsMsg.sendAdsEventWithExtra("interstitial_download_success", bundle);

                                        processAdLoaded();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // The downloader's server message becomes the failure
                                        // reason.
                                        processAdFailed(error.getServerErrorMessage());
                                    }
                                });
                        // Start Download
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", getAdUnitId());
                        bundle.putString("name", imageName);
                        AdsMsg.sendAdsEventWithExtra("interstitial_download_start", bundle);

                    } else {
                        // A valid cached image counts as loaded at once, and the reason is marked
                        // "Cached Resource".
                        setRequestReason("Cached Resource");
                        processAdLoaded();
                    }
                } else {
                    processAdFailed("No image url");
                }
            }
        }, new NativeCustomFormatAd.OnCustomClickListener() {
            public void onCustomClick(NativeCustomFormatAd ad, String assetName) {
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                processAdFailed("" + error.toString());
            }
        }).build();
        mLoadingCount++;
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    private boolean dfpInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Requires a main activity, a stored ad and isLoaded. The return value only means the show
        // was posted to the UI thread.
        if (activity != null && dfpInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // The timeout is armed on the UI thread just before the SDK show call, so the
                    // 6 seconds start with the show. The impression callback cancels it.
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show(activity);
                }
            });
            return true;
        }
        return false;
    }

    private boolean admobFullScreenAdShow() {
        if (isRewardAd())
            return admobRewardShow();
        return admobInterstitialShow();
    }

    private boolean admobInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Same conditions and timeout as the Ad Manager path, using the stored AdMob interstitial.
        if (activity != null && admobInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    admobInterstitialAd.show(activity);
                }
            });
            return true;
        }
        return false;
    }

    private boolean admobRewardShow() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && mAdmobRewardAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    // The flag is reset before each show so that only this show's reward callback
                    // can mark it as earned. The dismiss callback reads it to pick SKIPPED or
                    // COMPLETED.
                    bSkippedRewardAd = true;
                    //获得奖励时标记为未跳过
                    mAdmobRewardAd.show(activity, rewardItem -> bSkippedRewardAd = false);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Rewarded types show the Ad Manager rewarded ad, and every other type the Ad Manager
     * interstitial.
     */
    private boolean dfpFullScreenAdShow() {
        if (isRewardAd())
            return dfpRewardShow();
        return dfpInterstitialShow();
    }

    private boolean dfpRewardShow() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && mDFPRewardAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    bSkippedRewardAd = true;
                    // Same skip tracking as the AdMob rewarded show: only the reward callback sets
                    // the flag to false.
                    mDFPRewardAd.show(activity, rewardItem -> bSkippedRewardAd = false);
                }
            });
            return true;
        }
        return false;
    }

    private boolean dfpRewardInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && mDfpRewardedInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    bSkippedRewardAd = true;
                    // The reward callback of the rewarded interstitial clears the skip flag in the
                    // same way.
                    mDfpRewardedInterstitialAd.show(activity, rewardItem -> bSkippedRewardAd = false);
                }
            });
            return true;
        }
        return false;
    }

    private boolean admobNativeInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // Only isLoaded is checked here; the native ad itself is held in AdmobNativeBridge. No
        // timeout is armed, and the open is reported through onAdmobNativeAdsImpression.
        if (activity != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // bLoaded is cleared as the activity starts, so isLoaded reports false until
                    // the next load.
                    bLoaded = false;
                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    private boolean dfpCustomCrossVideoInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {
            // The ad can report loaded while neither of its files is on disk, and then the show is
            // refused with false.
            if (!checkCrossAds())
                return false;
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // Cleared on launch as in the native path. The close arrives through
                    // onCustomCrossAdsClose.
                    bLoaded = false;
                    Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    private boolean dfpCustomCrossImageInterstitialShow() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {
            // Same file check as the video variant. A cached video file is also enough to pass it.
            if (!checkCrossAds())
                return false;
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    bLoaded = false;
                    Intent intent = new Intent(activity, DfpCustomCrossImageInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Google 全屏广告回调
     */
    private FullScreenContentCallback getGoogleAdsListener() {
        // Created once and shared by every Google full-screen ad this object loads. Each callback
        // clears the AdMob interstitial and rewarded references, so a shown or failed ad is not
        // shown again.
        if (googleAdsListener == null) {
            googleAdsListener = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    admobInterstitialAd = null;
                    mAdmobRewardAd = null;
                    // Non-rewarded ads always close as COMPLETED. Rewarded ads close as SKIPPED
                    // unless the show's reward callback set bSkippedRewardAd to false.
                    if (!isRewardAd())
                        processAdClosed(AdCloseType.COMPLETED);
                    else
                        processAdClosed(bSkippedRewardAd ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TLog.d(TAG, "GMA callback: onAdImpression, " + getAdUnitId());
                    // The impression, not onAdShowedFullScreenContent, marks the ad as opened.
                    // processAdOpened then cancels the show timeout.
                    processAdOpened();
                }
            };
        }
        TLog.d(TAG, "googleAdsListener:" + googleAdsListener);
        return googleAdsListener;
    }

    private boolean isRewardAd() {
        // Only AdTypeRewardedAds counts. House and plain interstitial types both take the
        // non-rewarded paths.
        return getAdType() == AdType.AdTypeRewardedAds;
    }

    /**
     * Dfp 点击处理
     */
    @Override
    public void onAppEvent(String name, String data) {
        // Only events named "click" are handled, and null or empty names are ignored. The data
        // string is passed to AppUtils.openAppStore and an "ads_clicked" event is sent.
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AppUtils.openAppStore(mContext, data);
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }
    }

    /**
     * 多个对象的插屏广告是否已经加载好,置换到缓冲队列索引处
     */
    private void cache2Queue() {
        // The index is the container size at the moment of failure; for example, a container
        // holding 3 instances gives queue index 3.
        int queueIndex = mInterstitialContainer.size();
        //置换到缓冲列表
        AdsManager.getInstance().cacheToQueue(queueIndex, this);
    }

    /**
     * AdsListeners
     */
    private void processAdFailed(String errCode) {
        // Every failure reaches the public listener as NETWORK_NO_FILL whatever the cause, while
        // the internal listener gets the raw reason text. The loading count is lowered before the
        // instance is handed to the queue.
        resetAdVaildCounter();
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed, ==> Case: [failed, request reason: " + getRequestReason() + "], Ad Unit id = " + getAdUnitId() + "\nerror = " + errCode + ", priority = " + (getIndex() + 1));
        if (mAdsListener != null)
            mAdsListener.onAdsFailed(getAdType(), AdsErrorCode.NETWORK_NO_FILL);
        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(this, errCode);
        mLoadingCount--;
        cache2Queue();
    }

    private void processAdReward(int amount, boolean isSkip) {
        // Only an ExtendedAdsListener receives the reward. A plain AdsListener only sees the
        // collapse that follows.
        if (isSkip) TLog.i(TAG, "用户跳过了Reward Ad:" + getAdUnitId());
        if (mAdsListener != null && mAdsListener instanceof ExtendedAdsListener) {
            ((ExtendedAdsListener) mAdsListener).onRewarded(getAdUnitId(), amount, isSkip);
            TLog.i(TAG, "用户获奖状态：skipped == " + isSkip);
        }
    }

    private void processAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded. ==> Case: [loaded reason:  " + getRequestReason() + "], priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
        // bLoaded and the validity timestamp are set before listeners are told, so a listener that
        // calls show right away sees the ad as loaded.
        bLoaded = true;
        updateAdValidCounter();
        if (mAdsListener != null)
            mAdsListener.onAdsLoaded(getAdType());
        //loaded的消息统计
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
        // The reload timer is cancelled because no retry is needed. The count is lowered last,
        // after listeners have run.
        cancelReloadTimer();
        mLoadingCount--;
    }

    private void processAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked. priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
        if (mAdsListener != null)
            mAdsListener.onAdsClicked(getAdType());
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    private void processAdOpened() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Opened. priority = " + (getIndex() + 1) + ", Ad Unit id= " + getAdUnitId());
        // Setting bShowing makes newRequestWillCanceled reject requests until a close clears it.
        bShowing = true;
        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdOpened(this);
        //this 主要是暴露参数
        if (mAdsListener != null && mAdsListener instanceof ExtendedAdsListener)
            ((ExtendedAdsListener) mAdsListener).onAdsExpandedWithInfo(getAdType(), this);
        // The promo vendor does not send the "ads_showed" event here.
        if (getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            Bundle bundle = new Bundle();
            bundle.putString("is_new_creative", "1");
            AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);
        }
        // The timeout is cancelled last, which also posts the mask close, so a late impression
        // still removes the mask.
        cancelShowVideoTimeoutTimer();
    }

    private void processAdClosed(AdCloseType adCloseType) {
        // A close makes the object active again, so a preload from a close listener is not
        // rejected as paused.
        if (!isActive()) bActive = true;
        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " closed. priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId() + ",bLoaded = " + bLoaded);
        // Rewarded closes report amount 1 when completed and 0 when skipped, e.g. SKIPPED gives
        // processAdReward(0, true).
        if (isRewardAd()) {
            boolean skipped = adCloseType == AdCloseType.SKIPPED;
            processAdReward(skipped ? 0 : 1, skipped);
        }
        // The loaded, validity and showing flags are reset before this point, and listener
        // callbacks run 300 ms later on the main looper, so a listener that preloads or shows from
        // its close callback sees the reset state.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkInnerInterstitialListener != null)
                    mkInnerInterstitialListener.onInterstitialAdClosed(MkInterstitial.this);
                if (mAdsListener != null)
                    mAdsListener.onAdsCollapsed(getAdType());
            }
        }, 300L);
        cancelShowVideoTimeoutTimer();
    }

    /**
     * Action Listener
     */
    @Override
    public void onAdmobNativeAdsImpression(String mUnitID) {
        // The native activity reports its impression here. No timeout was armed for this path, so
        // the cancel inside processAdOpened only closes the mask.
        processAdOpened();
    }

    @Override
    public void onAdmobNatvieAdsClose(String mUnitID) {
        // Remove video ad
        processAdClosed(AdCloseType.COMPLETED);
        // The bridge entry is removed after the close is processed, so the next load stores a
        // fresh one.
        AdmobNativeBridge.getInstance().removeNativeBean(mUnitID);
    }

    @Override
    public void onCustomCrossAdsImpression(String unitId) {
        TLog.d(TAG, "Cross Promo callback: onCustomCrossAdsImpression," + unitId);
        // Impressions for cross-promo and promo activities both go through processAdOpened. For
        // the promo vendor the "ads_showed" event is not sent.
        processAdOpened();
    }

    @Override
    public void onCustomCrossAdsClick(String unitID) {
        processAdClicked();
    }

    @Override
    public void onCustomCrossAdsClose(String unitId) {
        // The promo vendor with a current promo skips processAdClosed, so bLoaded and the validity
        // timestamp stay as they are and isLoaded asks the promo for availability again. A reward
        // is always reported as earned (amount 1, not skipped).
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            if (mCurrentDfpCustomPromo != null) {
                //通知附属于此UUID的页面，在关闭时，需要更新显示数据
                PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId());

                if (!isActive()) bActive = true;
                bShowing = false;
                TLog.i(TAG, "Ad_" + (getIndex() + 1) + " closed . priority = " + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
                if (isRewardAd())
                    processAdReward(1, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mkInnerInterstitialListener != null)
                            mkInnerInterstitialListener.onInterstitialAdClosed(MkInterstitial.this);
                        if (mAdsListener != null)
                            mAdsListener.onAdsCollapsed(getAdType());
                    }
                }, 300L);
                cancelShowVideoTimeoutTimer();
            } else {
                // Remove video ad
                processAdClosed(AdCloseType.COMPLETED);
                // Without a current promo, the promo vendor closes like a cross ad: the flags are
                // reset and the bridge entry for the given id is removed.
                DfpCustomCrossAdBridge.getInstance().removeNativeBean(unitId);
            }

        } else {
            // The cross-promo vendors reset their state through processAdClosed and then drop the
            // bridge entry under the id the activity passed back.
            processAdClosed(AdCloseType.COMPLETED);
            DfpCustomCrossAdBridge.getInstance().removeNativeBean(unitId);
        }
    }

    /**
     * Gives log prefixes for asset types 1 to 4 and an empty string for any other type. It is used
     * only in log messages.
     */
    private String getCustomCrossAdLog(int crossAdAssetType) {
        switch (crossAdAssetType) {
            case 1:
                return "Banner custom image ";
            case 2:
                return "Interstitial custom image ";
            case 3:
                return "Video custom image ";
            case 4:
                return "Video Interstitial Card custom image ";
            default:
                return "";
        }
    }

    /**
     * Admob SDK
     */
    private void initAdmobInterstitial() {
    }

    private void initDfpInterstitial() {
    }

    /**
     * 始终视为未过期
     */
    public boolean isAdExpired() {
        return false;
    }

    /**
     * ========================= Builder
     */
    public static class Builder {

        private MkInterstitial P;

        /**
         * The instance is created immediately, so its reload handler exists before any setter
         * runs.
         */
        public Builder(Context context) {
            P = new MkInterstitial(context);
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener listener) {
            P.setMkInnerInterstitialListener(listener);
            return this;
        }

        public Builder setAdVendor(AdVendor adVendor) {
            P.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdID(String adID) {
            P.setAdUnitID(adID);
            return this;
        }

        public Builder setExtra(String extra) {
            P.setExtra(extra);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        /**
         * The list is shared with the caller, and its size sets the queue index after a failed
         * load.
         */
        public Builder setContainer(List<MkInterstitial> mInterstitialContainer) {
            P.setInterstitialContainer(mInterstitialContainer);
            return this;
        }

        public Builder setAdType(AdType adType) {
            P.setAdType(adType);
            return this;
        }

        public Builder setAdPrefix(String adPrefix) {
            P.setAdPrefix(adPrefix);
            return this;
        }

        /**
         * The log tag depends on the ad type, and the plugin reads prefix, vendor, unit id, extra
         * and type, so every setter must be called before build. A null vendor with a plugin
         * prefix throws here when the vendor name is read.
         */
        public MkInterstitial build() {
            P.TAG = MkInterstitial.getLogTag(P);
            P.initMkAdAdapter();
            return P;
        }
    }
}
