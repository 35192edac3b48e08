/*
 * Singleton that coordinates the app's ad formats. setup marks each requested format's manager as
 * initialised, using the Java managers on Android or Unity and the JNI managers otherwise, and
 * registers itself as the listener that turns their callbacks into JSON messages for the Unity
 * listener. It also starts the Google Mobile Ads SDK with child-directed settings, asks the AdMob
 * config endpoint which mediation adapters are active, and builds an Amazon initializer by
 * reflection. Ads waiting to load sit in two queues per format, and scheduled tasks take the head
 * of each queue at set intervals. interruptAds cancels those tasks and recoveryAds recreates them,
 * and most public calls do nothing until setup has run.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.HouseInterstitialAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.AdVendor;
import com.common.android.ads.platform.multiple.MkBanner;
import com.common.android.ads.platform.multiple.MkInterstitial;
import com.common.android.ads.platform.multiple.MkRectAd;
import com.common.android.ads.platform.multiple.MkReward;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.common.android.beans.AdmobCLDResponse;
import com.common.android.beans.AdmobInitializationSettings;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ExtendedAdsListener so the banner, rect, interstitial, house interstitial and
 * rewarded managers can report back to it once setup registers it.
 */
public class AdsManager implements ExtendedAdsListener {

    private static final String TAG = "AdsManager";
    /**
     * Created lazily by getInstance and set back to null by destroy(), so the next getInstance
     * builds a new, uninitialised object.
     */
    private static AdsManager instance;
    private Context context;
    /**
     * Set only by setup. preloadAll, showAd, removeAd, initGoogleAdsSDKs, recoveryAds and
     * interruptAds return early while it is false.
     */
    private boolean bInited = false;

    /**
     * Bit flags that setup combines into a mask, e.g. AD_BANNER | AD_INTERSTITIAL | AD_REWARDED =
     * 0x15. startQueueTimer and the queue handlers use the same constants as plain switch values.
     */
    public static final int AD_BANNER = 0x01;
    public static final int AD_RECT = 0x02;
    public static final int AD_INTERSTITIAL = 0x04;
    public static final int AD_HOUSE_INTERSITIAL = 0x08;
    public static final int AD_REWARDED = 0x10;
    public static final int AD_NATIVEBANNER = 0x20;
    /**
     * Target object name that every Unity message sent from the listener callbacks is addressed
     * to.
     */
    private String gameObjName;
    /**
     * Main-looper handler that maps message codes to queue handlers. initHandler creates it only
     * when it is null, and releaseTimerAndHandler clears it.
     */
    private Handler mHandler;
    private UnityMessageListener unityMessageListener;

    /**
     * Queue 1 of each format, holding ads whose load request is waiting its turn. A scheduled task
     * takes only the head entry. cacheToQueue adds an entry only if it is not already present.
     */
    private List<MkBanner> cacheBannersQueue = new ArrayList<>();
    private List<MkInterstitial> cacheInterstitialsQueue = new ArrayList<>();
    private List<MkInterstitial> cacheHouseInterstitialsQueue = new ArrayList<>();
    private List<MkInterstitial> cacheRewardsQueue = new ArrayList<>();
    private List<MkRectAd> cacheRectsQueue = new ArrayList<>();

    /**
     * Queue 2 counterparts. canCacheInQueue1 chooses between the two lists for each ad, and
     * removeFromQueue clears an ad from both.
     */
    private List<MkBanner> cacheBannersQueue2 = new ArrayList<>();
    private List<MkInterstitial> cacheInterstitialsQueue2 = new ArrayList<>();
    private List<MkInterstitial> cacheHouseInterstitialsQueue2 = new ArrayList<>();
    private List<MkInterstitial> cacheRewardsQueue2 = new ArrayList<>();
    private List<MkRectAd> cacheRectsQueue2 = new ArrayList<>();

    /**
     * Set by interruptAds and cleared by recoveryAds. While it is true, showAd refuses to show
     * anything.
     */
    private boolean mAdsInterrupted = false;
    /**
     * When null, parseAppIDFromConfig falls back to manifest metadata, canCacheInQueue1 uses the
     * position rule, and the queue intervals keep their defaults.
     */
    private AdsRemoteConfig mAdsRemoteConfig = null;

    private Timer mTimer,mBannerQueue1Timer,mBannerQueue2Timer,mInterstitialQueue1Timer,mInterstitialQueue2Timer,mHouseInterstitialQueue1Timer,mHouseInterstitialQueue2Timer;


    /**
     * Queue periods in seconds, default 10. initAllIntervalValues overwrites them from the remote
     * config. Each one serves as both the initial delay and the repeat period of its task.
     */
    private int mBannerQ1Interval = 10;
    private int mBannerQ2Interval = 10;

    private int mInterstitialQ1Interval = 10;
    private int mInterstitialQ2Interval = 10;
    /**
     * Minimum gap in seconds between requests, as checked by canDoAdsReq.
     */
    private int mQ1Q2Interval = 3;
    /**
     * A value of -1 means no request time has been recorded yet, which canDoAdsReq treats as
     * always allowed.
     */
    private long mBannerLastReqTime = -1;
    private long mInterstitialLastReqTime = -1;
    private long mRectLastReqTime = -1;
    private long mRewardLastReqTime = -1;
    /**
     * Set as soon as initGoogleAdsSDKs hands MobileAds.initialize to the pool, so that later calls
     * on this instance return early.
     */
    private boolean bInitedMediationAdsSDK = false;
    /**
     * Futures 1 and 2 belong to the banner queues, 3 and 4 to the interstitial queues, 5 and 6 to
     * the house interstitial queues, and 7 and 8 to the rewarded queues. Each pair holds queue 1
     * first, then queue 2.
     */
    private ScheduledFuture<?> mScheduledFuture1,mScheduledFuture2,mScheduledFuture3,mScheduledFuture4,mScheduledFuture5,mScheduledFuture6,mScheduledFuture7,mScheduledFuture8;

    /**
     * Static, filled in by the background fetch started in the no-argument constructor. It stays
     * null if that fetch has not finished or failed.
     */
    private static AdvertisingIdClient.Info adIdInfo;
    /**
     * Built lazily by prepareAmzApsSDK. It stays null while no Amazon app ID or initializer class
     * is configured.
     */
    private MkBaseMediationSDKInitUtil mAmzApsSDKUtil;

    /**
     * Returns null until the background fetch has stored an Info object, and also when the user
     * has turned on limit-ad-tracking. Otherwise returns the advertising ID.
     */
    public static String getAdvertisingId() {
        if (adIdInfo != null && !adIdInfo.isLimitAdTrackingEnabled()) {
            return adIdInfo.getId();
        }

        return null;
    }

    private void fetchAdvertisingIdInfo() {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread, so
        // it runs on a new thread. Any exception is swallowed and adIdInfo stays null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = CustomActivityManager.getInstance().getApplicationContext();
                    adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                }
            }
        }).start();
    }


    @Deprecated
    private AdsManager(Context context) {
        // An Activity is swapped for its application context, so the singleton keeps the
        // application-wide context rather than the Activity.
        if(context instanceof Activity){
            this.context = context.getApplicationContext();
        }else{
            this.context = context;
        }
    }

    private AdsManager(){
        // Starts the advertising ID lookup early, so that initMediationAdsSDKs may find an ID to
        // attach. The context field is left unset, and the other methods read the context from
        // CustomActivityManager instead.
        fetchAdvertisingIdInfo();
    }

    @Deprecated
    public static AdsManager getInstance(Context context) {
        // The context argument only matters on the first call, when the instance is created. Later
        // calls return the existing instance and ignore the context.
        if (instance == null) {
            instance = new AdsManager(context);
        }

        return instance;
    }

    public static AdsManager getInstance() {
        // Double-checked locking. The lock is taken only while the instance is still null, and the
        // second check stops two threads from each building one.
        if (instance == null){
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }

        return instance;
    }

    public String getAdPluginName(String plugin) {
        // Looks up the manifest metadata stored under the given key. Returns null for an empty key
        // or when no application context is available.
        if(!TextUtils.isEmpty(plugin)) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (context != null)
                return AppUtils.getMetaData(context, plugin);
            else
                return null;
        }else{
            return null;
        }
    }

    /**
     * Scans a comma-separated list for the first entry that starts with key and returns the rest
     * of that entry. For example, key "KEY" with list "AKEY1,KEYabc" skips "AKEY1" and returns
     * "abc". This is a prefix match, so a short key can match a longer one. Returns null when
     * nothing matches or either input is empty.
     */
    private String getAppIDByKey(String key,String listStr){
        if(TextUtils.isEmpty(key)||TextUtils.isEmpty(listStr)){
            return null;
        }
        String[] args = listStr.split(",");
        if(args.length > 0) {
            for (String arg : args) {
                if (arg.startsWith(key)) {
                    return arg.substring(key.length());
                }
            }
        }

        return null;
    }


    public MkBaseMediationSDKInitUtil getAmzApsSDKUtil() {

        // Tries to build the initializer on first use. If the app ID or class name is missing, it
        // returns null again and will try again on the next call.
        if(mAmzApsSDKUtil == null){
            prepareAmzApsSDK();
        }

        return mAmzApsSDKUtil;
    }

    public boolean isSupportAmazonAps(){
        return getAmzApsSDKUtil() != null;
    }

    /**
     * Runs in order: find the Amazon app ID, then a class name from the manifest key
     * "<vendor>InitializerClassName", then instantiate that class by reflection. The instance is
     * then keyed, sent the ACTION_INIT_SDK extra work and registered with AmzApsUtil. It returns
     * at once if an initializer already exists, so this happens at most once per instance.
     */
    public void prepareAmzApsSDK(){

        if(mAmzApsSDKUtil != null) return;

        String adPlatformName = AdVendor.AMAZON.getVendorName();
        String appID = parseAppIDFromConfig(adPlatformName);
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if(context == null || TextUtils.isEmpty(appID)) {
            return;
        }

        String initClsName = AppUtils.getMetaData(context, adPlatformName + "InitializerClassName");
        if(TextUtils.isEmpty(initClsName)) return;

        try {
            // newInstance needs an accessible no-argument constructor. A missing class or failed
            // construction is printed and leaves mAmzApsSDKUtil null, because the field is
            // assigned only after newInstance returns.
            Class initializerCls = Class.forName(initClsName);
            mAmzApsSDKUtil = (MkBaseMediationSDKInitUtil) initializerCls.newInstance();
            mAmzApsSDKUtil.setKey(adPlatformName);

            Bundle extra = new Bundle();
            extra.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
            extra.putString("APP_ID", parseAppIDFromConfig(adPlatformName));

            mAmzApsSDKUtil.handleExtraWork(extra);

            // Registration happens after handleExtraWork, so AmzApsUtil only ever receives an
            // initializer that has already been sent the init action.
            AmzApsUtil.setMediationSDKInitUtil(mAmzApsSDKUtil);

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks in the remote config's app ID list first. If that has no entry for this type, it falls
     * back to the manifest list under "APP_IDS". Both lists use the key-prefix format that
     * getAppIDByKey parses.
     */
    public String parseAppIDFromConfig(String type){

        AdsRemoteConfig remoteConfig = getRemoteConfig();

        if(remoteConfig != null){
            String listStr = remoteConfig.getAppIDs();
            TLog.d(TAG,"RemoteConfig APP IDs:"+listStr);
            String appID = getAppIDByKey(type,listStr);
            if(!TextUtils.isEmpty(appID)){
                return appID;
            }
        }

        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if(context != null){
            String listStr = AppUtils.getMetaData(context, "APP_IDS");
            TLog.d(TAG,"LocalConfig APP IDs:"+listStr);
            return getAppIDByKey(type,listStr);
        }

        return null;
    }

    public AdsRemoteConfig getRemoteConfig() {
        return mAdsRemoteConfig;
    }

    public void setRemoteConfig(AdsRemoteConfig mAdsRemoteConfig) {
        this.mAdsRemoteConfig = mAdsRemoteConfig;
    }

    private boolean checkValueAvliable(String val){
        // A value counts as available only when it is non-empty and does not start with the
        // placeholder prefix "Replace to".
        if (!TextUtils.isEmpty(val)&&!val.startsWith("Replace to")) {
            return true;
        }
        return false;
    }

    /**
     * Reserialises the JSON and parses it as an AdmobCLDResponse. Returns null when that parse
     * yields null. Otherwise returns the response's initializer settings, which may themselves be
     * null.
     */
    private static AdmobInitializationSettings getInitializerSettingsFromCLDJson(JSONObject json) {
        AdmobInitializationSettings initializationSettings = null;
        AdmobCLDResponse cldResponse = AppUtils.fromJson(json.toString(),AdmobCLDResponse.class);
        if(cldResponse != null){
            initializationSettings = cldResponse.getInitializerSettings();
        }

        return initializationSettings;
    }

    /**
     * Maps a Google mediation adapter class name to the vendor name in AdVendor. Names not listed
     * give null, and initMediationAdsSDKs drops those.
     */
    private String getAdSdkAliasByMediationAdapterClassName(String className) {
        String adSdkName = null;

        if ("com.google.ads.mediation.applovin.AppLovinMediationAdapter".equals(className)) {
            adSdkName = AdVendor.APPLOVIN.getVendorName();
        } else if ("com.google.ads.mediation.facebook.FacebookMediationAdapter".equals(className)) {
            adSdkName = AdVendor.FAN.getVendorName();
        } else if ("com.google.ads.mediation.ironsource.IronSourceMediationAdapter".equals(className)) {
            adSdkName = AdVendor.IRON_SOURCE.getVendorName();
        } else if ("com.google.ads.mediation.unity.UnityMediationAdapter".equals(className)) {
            adSdkName = AdVendor.UNITY.getVendorName();
        } else if ("com.google.ads.mediation.mopub.MoPubMediationAdapter".equals(className)) {
            adSdkName = AdVendor.MOPUB.getVendorName();
        } else if ("com.google.ads.mediation.adcolony.AdColonyMediationAdapter".equals(className)) {
            adSdkName = AdVendor.ADCOLONY.getVendorName();
        }

        return adSdkName;
    }

    /**
     * Asks the AdMob config endpoint which mediation adapters are set up for this app, and passes
     * the matching vendor names to MkMediationSDKsMonitor. It does nothing without a context, or
     * when the manifest AdMob ID is missing or does not match the expected pattern.
     */
    public void initMediationAdsSDKs(){
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if(context == null) return;

        String admobAppID = AppUtils.getMetaData(context, "ADMOB_APP_ID");

        if(TextUtils.isEmpty(admobAppID)) return;

        // The pattern fixes the length: "ca-app-pub-" (11 characters) plus 16 digits makes 27
        // characters, then '~' at index 27, then 10 digits. So substring(0, 27) is the publisher
        // part and substring(28) is the 10-digit app part.
        if (admobAppID.matches("^ca-app-pub-[0-9]{16}~[0-9]{10}$")){

            String cldURL = String.format(Locale.getDefault(), "https://googleads.g.doubleclick.net/getconfig/pubsetting?client=%1$s&admob_appcc=%2$s&cld_mode=%3$d", admobAppID.substring(0, 27), admobAppID.substring(28), 1);
            String advertisingId = getAdvertisingId();
            // The device ID is added only when getAdvertisingId returns non-null, so both a fetch
            // that has not finished and limited tracking leave it out.
            if (advertisingId != null) {
                cldURL += String.format("&rdid=%1$s&idtype=adid", advertisingId);
            }
            // No error listener is given, so a failed request or bad response leaves the monitor
            // untouched. Vendor names are upper-cased before being handed to the monitor.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, cldURL, null, json -> {
                AdmobInitializationSettings initializationSettings = getInitializerSettingsFromCLDJson(json);
                if (initializationSettings != null) {
                    List<String> adSdkNames = new ArrayList<>();
                    for (String adapter : initializationSettings.getConfig().keySet()) {
                        TLog.d(TAG, "initializationSettings: adapter class name = " + adapter);
                        String adSdkName = getAdSdkAliasByMediationAdapterClassName(adapter);
                        if (!TextUtils.isEmpty(adSdkName)) {
                            adSdkNames.add(adSdkName.toUpperCase());
                        }
                    }
                    MkMediationSDKsMonitor.getInstance().setup(adSdkNames);
                }
            }, null);


            // A new Volley request queue is created for this single request on every call.
            Volley.newRequestQueue(context).add(request);

        }
    }

    public void initGoogleAdsSDKs(){
        // Does nothing until setup has set bInited, and after the first successful call.
        if (bInitedMediationAdsSDK || !bInited) {
            return;
        }

        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context == null) return;

        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();

        String admobAppID = AppUtils.getMetaData(context, "ADMOB_APP_ID");

        if(remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getAdmobAppID())){
            admobAppID = remoteConfig.getAdmobAppID();
        }

        // Runs before MobileAds.initialize, so the child-directed and content-rating settings are
        // in place for the SDK's first requests.
        tagForChildAdsConfiguration();

        // Initialization runs on the shared thread pool. The completion callback only logs how
        // many milliseconds initialization took.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final long time = System.currentTimeMillis();
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(final InitializationStatus status) {
                        final long costTime = (System.currentTimeMillis() - time);
                        TLog.e(TAG, "onInitializationComplete:" + costTime + " ms");
                    }
                });
            }
        });

        // Set straight after scheduling, before initialization completes, so a second call while
        // the first is still pending also returns early.
        bInitedMediationAdsSDK = true;
    }

    /**
     * adType is a bit mask of the AD_* flags. For each flag set, the matching manager gets debug
     * mode and an inited flag, and on the Java path it also gets this object as its listener. The
     * rect listener is attached only under Unity. The house interstitial JNI manager only receives
     * debug mode. bInited becomes true whatever the mask, including zero.
     */
    public void setup(int adType, boolean bDebug) {
        if (AppPlateform.isAndroid() || AppPlateform.isUnity3D()) {
            if ((adType & AD_BANNER) == AD_BANNER) {
                BannerAds.getInstance().setDebugMode(bDebug);
                BannerAds.getInstance().setInited(true);
                BannerAds.getInstance().setAdsListener(this);
            }
            if ((adType & AD_RECT) == AD_RECT) {
                RectAds.getInstance().setDebugMode(bDebug);
                RectAds.getInstance().setInited(true);

                if(AppPlateform.isUnity3D()){
                    RectAds.getInstance().setAdsListener(this);
                }
            }
            if ((adType & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
                InterstitialAds.getInstance().setDebugMode(bDebug);
                InterstitialAds.getInstance().setInited(true);
                InterstitialAds.getInstance().setAdsListener(this);
            }
            if ((adType & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
                HouseInterstitialAds.getInstance().setDebugMode(bDebug);
                HouseInterstitialAds.getInstance().setInited(true);
                HouseInterstitialAds.getInstance().setAdsListener(this);
            }
            if ((adType & AD_REWARDED) == AD_REWARDED) {
                RewardedAds.getInstance().setDebugMode(bDebug);
                RewardedAds.getInstance().setInited(true);
                RewardedAds.getInstance().setAdsListener(this);
            }
        } else {
            if ((adType & AD_BANNER) == AD_BANNER) {
                BannerAdsJni.getInstance().setDebugMode(bDebug);
                BannerAdsJni.getInstance().setInited(true);
            }
            if ((adType & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
                InterstitialAdsJni.getInstance().setDebugMode(bDebug);
                InterstitialAdsJni.getInstance().setInited(true);
            }
            if ((adType & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
                HouseInterstitialAdsJni.getInstance().setDebugMode(bDebug);
            }
            if ((adType & AD_REWARDED) == AD_REWARDED) {
                RewardedAdsJni.getInstance().setDebugMode(bDebug);
                RewardedAdsJni.getInstance().setInited(true);
            }
        }
        bInited = true;

        // The handler is created here, and initHandler keeps an existing one.
        initHandler();
    }

    public UnityMessageListener getUnityMsgLister(){
        return unityMessageListener;
    }
    public void setUnityMsgLister(UnityMessageListener callBack){
        unityMessageListener = callBack;
    }

    public void preloadAll(){
        // Preloads only the formats whose managers were marked inited. The house interstitial
        // manager is checked for non-null instead of for its inited flag.
        if(!bInited) return;
        if(BannerAds.getInstance().isInited()) {
            BannerAds.getInstance().preload();
        }
        if(RectAds.getInstance().isInited()) {
            RectAds.getInstance().preload();
        }
        if(InterstitialAds.getInstance().isInited()) {
            InterstitialAds.getInstance().preload();
        }
        if(HouseInterstitialAds.getInstance() != null) {
            HouseInterstitialAds.getInstance().preload();
        }
        if(RewardedAds.getInstance().isInited()) {
            RewardedAds.getInstance().preload();
        }

    }

    @Deprecated
    protected void preloadAd(int adType) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().preload();
                }
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null) {
                    RectAds.getInstance().preload();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    InterstitialAds.getInstance().preload();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance() != null) {
                    HouseInterstitialAds.getInstance().preload();
                }
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null){
                    RewardedAds.getInstance().preload();
                }
                break;
        }
    }

    public boolean showAd(int adType) {
        // Refuses before setup and while ads are interrupted. The banner branch returns true
        // whenever a banner manager exists, because its show() returns nothing. The other formats
        // return their manager's own result. Rect, native and unknown types return false.
        if(!bInited) return false;

        if(mAdsInterrupted) {
            TLog.w(TAG,"ads is interrupted, show failed");
            return false;
        }
        boolean bRet = false;
        AdType type = getAdType(adType);
        switch (type){
            case AdTypeBannerAds:
                if(BannerAds.getInstance() != null) {
                    BannerAds.getInstance().show();
                    bRet = true;
                }
                break;
            case AdTypeInterstitialAds:
                if(InterstitialAds.getInstance() != null) {
                    bRet = InterstitialAds.getInstance().show();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if(HouseInterstitialAds.getInstance() != null) {
                    bRet = HouseInterstitialAds.getInstance().show();
                }
                break;
            case AdTypeRewardedAds:
                if(RewardedAds.getInstance() != null) {
                    bRet = RewardedAds.getInstance().show();
                }
                break;
        }

        return bRet;
    }

    /**
     * use destroy() instead
     */
    @Deprecated
    public void destory(){
        // Destroys every format manager and the AdMob native bridge. Unlike destroy(), it keeps
        // the timers, the handler and the singleton.
        BannerAds.onDestroy();
        RectAds.onDestroy();
        InterstitialAds.onDestroy();
        HouseInterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        AdmobNativeBridge.destroy();
    }



    public void removeAd(int adType) {
        // Only banners can be removed. Every other type is ignored.
        if(!bInited) return;
        AdType type = getAdType(adType);
        switch (type){
            case AdTypeBannerAds:
                if(BannerAds.getInstance() != null){
                    BannerAds.getInstance().remove();
                }
                break;
        }
    }

    @Deprecated
    protected void setHidden(int adType, boolean bHide) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setVisible(!bHide);
                }
                break;
        }
    }

    /**
     * pos is passed unchanged to the banner manager's setLayout. Types other than banner are
     * ignored.
     */
    public void setBannerPosition(int adType, int pos) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setLayout(pos);
                }
                break;
        }
    }

    public void setBannerPositionXY(int x,int y){
        if(BannerAds.getInstance() != null){
            BannerAds.getInstance().setPosition(x,y);
        }
    }

    public void setBannerPositionY(int y){
        if(BannerAds.getInstance() != null){
            BannerAds.getInstance().setPositionVertical(y);
        }
    }

    /**
     * Returns the banner view's width whatever adType is passed, and 0 when there is no banner
     * manager.
     */
    public int getAdBannerWidth(int adType) {
        if(BannerAds.getInstance() != null){
            return BannerAds.getInstance().getAdViewWidth();
        }
        return 0;
    }

    /**
     * Returns the banner view's height, and like the width getter it reads the banner manager
     * whatever adType is passed.
     */
    public int getAdBannerHeight(int adType) {
        if(BannerAds.getInstance() != null){
            return BannerAds.getInstance().getAdViewHeight();
        }
        return 0;
    }

    /**
     * Reads the ad ID from the banner or interstitial object held by the matching manager. Returns
     * "" for every other type and when the ID is null.
     */
    public String getAdid(int adType) {
        String adId = "";
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    adId = BannerAds.getInstance().mBanner.getAdUnitId();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    adId = InterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if (HouseInterstitialAds.getInstance() != null) {
                    adId = HouseInterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;
            case AdTypeRewardedAds:
                RewardedAds.getInstance();
                break;
        }

        return adId != null ? adId : "";
    }

    /**
     * Compares the int with each AdType's value in turn, first match wins. Values that match
     * nothing map to AdTypeNone.
     */
    private AdType getAdType(int adType){
        AdType type = AdType.AdTypeNone;

        if(adType == AdType.AdTypeBannerAds.getValue()){
            type = AdType.AdTypeBannerAds;
        }else if(adType == AdType.AdTypeInterstitialAds.getValue()){
            type = AdType.AdTypeInterstitialAds;
        }else if(adType == AdType.AdTypeHouseInterstitialAds.getValue()){
            type = AdType.AdTypeHouseInterstitialAds;
        }else if(adType == AdType.AdTypeRewardedAds.getValue()){
            type = AdType.AdTypeRewardedAds;
        }else if(adType == AdType.AdTypeNativeAds.getValue()){
            type = AdType.AdTypeNativeAds;
        }else if(adType == AdType.AdTypeNone.getValue()){
            type = AdType.AdTypeNone;
        }else if (adType == AdType.AdTypeRectAds.getValue()){
            type = AdType.AdTypeRectAds;
        }

        return type;
    }

    /**
     * Only banner managers take a refresh interval in seconds. Other types are ignored.
     */
    public void setRefreshInterval(int adType, int seconds) {

        AdType type = getAdType(adType);
        if(type == AdType.AdTypeBannerAds) {
            if (BannerAds.getInstance() != null) {
                BannerAds.getInstance().setRefreshInterval(seconds);
            }
        }
    }

    public String getGameObjName() {
        return gameObjName;
    }

    /**
     * Must be set before callbacks fire, or Unity messages are sent with a null object name.
     */
    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    public static void registerContextForBanner(Context context){
        AppUtils.registerContextForBanner(context);
    }
    public static void unRegisterContextForBanner(Context context){
        AppUtils.unRegisterContextForBanner(context);
    }

    @Override
    public void onAdsClicked(AdType type) {
        TLog.d(TAG, "call back onAdsClicked----" + type);
        if(unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(type.getValue()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonString = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", jsonString);
        }
    }

    @Override
    public void onAdsClickedWithInfo(AdType adType, Object extraInfo) {

    }

    @Override
    public void onAdsLoadedWithInfo(AdType adType, Object extraInfo) {

    }

    @Override
    public void onAdsFailedWithInfo(AdType adType, AdsErrorCode eEventCode, Object extraInfo) {

    }

    @Override
    public void onAdsCollapsedWithInfo(AdType adType, Object extraInfo) {

    }

    @Override
    public void onAdsCollapsed(AdType type) {
        TLog.d(TAG, " call back onAdsCollapsed----" + type);
        if(unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(type.getValue()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonString = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", jsonString);
        }
    }

    @Override
    public void onAdsExpanded(AdType type) {
        TLog.d(TAG, "call back onAdsExpanded----" + type);
        if(unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(type.getValue()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonString = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", jsonString);
        }
    }

    @Override
    public void onAdsExpandedWithInfo(AdType adType, Object extraInfo) {
        if(unityMessageListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", String.valueOf(adType.getValue()));

                String id = getAdIdFromAdObj(extraInfo);
                if(!TextUtils.isEmpty(id)) {
                    jsonObject.put("ad_id", id);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonString = jsonObject.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", jsonString);
        }
    }

    @Override
    public void onAdsLoaded(AdType type) {
        TLog.d(TAG, "call back onAdsLoaded----" + type);
    }

    @Override
    public void onAdsFailed(AdType type, AdsErrorCode code) {
        TLog.d(TAG, "call back onAdsFailed----" + type);
    }

    @Override
    public void onRewarded(String item, int amount, boolean skip) {
        TLog.d(TAG, "call back onRewarded----");
        if(unityMessageListener != null){
            try{
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("item_name", item);
                jsonObject.put("amount", String.valueOf(amount));
                jsonObject.put("isskipped", skip ? "1" : "0");

                String jsonString = jsonObject.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", jsonString);
            }catch(JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the ad unit ID for banner and interstitial objects, and null for anything else or
     * for null.
     */
    private String getAdIdFromAdObj(Object adObj){
        String id = null;
        if(adObj != null) {
            if (adObj instanceof MkBanner) {
                id = ((MkBanner) adObj).getAdUnitId();
            } else if (adObj instanceof MkInterstitial) {
                id = ((MkInterstitial) adObj).getAdUnitId();
            }
        }
        return id;
    }
    //-------------for timer------------------------

    public static void destroy() {
        BannerAds.onDestroy();
        InterstitialAds.onDestroy();
        HouseInterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        RectAds.onDestroy();
        AdmobNativeBridge.destroy();

        if (instance != null) instance.releaseTimerAndHandler();
        instance = null;
    }

    /**
     * returns true when there is no remote config
     * or the remote config has no ad ids for this ad's type
     */
    private boolean isRemoteIdNullOrEmpty(Object obj){
        // Objects that are neither a banner nor an interstitial are looked up under AdTypeNone. An
        // interstitial uses its own type, so house and rewarded ads check their own ID lists.
        AdsRemoteConfig remoteConfig = getInstance().getRemoteConfig();

        if(remoteConfig == null) {
            return true;
        }

        Context context = CustomActivityManager.getInstance().getApplicationContext();

        AdType adType = AdType.AdTypeNone;

        if(obj instanceof MkBanner){
            adType = AdType.AdTypeBannerAds;
        }else if(obj instanceof MkInterstitial){
            adType = ((MkInterstitial) obj).getAdType();
        }

        return TextUtils.isEmpty(remoteConfig.getAdsIds(context,adType));
    }
    /**
     * check whether this ad request can be put into queue 1
     * @param queueSize management queue size
     * @param pos   ad config pos (for local ad id occasion)
     */
    private boolean canCacheInQueue1(int queueSize,int pos,Object obj){

        // The type label is used only in the log lines below.
        String typeLabel = "Banner";

        if(obj instanceof MkInterstitial){
            AdType adType = ((MkInterstitial) obj).getAdType();
            if (adType == AdType.AdTypeHouseInterstitialAds){
                typeLabel = "House";
            } else if(adType == AdType.AdTypeRewardedAds){
                typeLabel = "Reward";
            } else{
                typeLabel = "Interstitial";
            }
        } else if(obj instanceof MkRectAd){
            typeLabel = "Rect";
        } else if(obj instanceof MkReward){
            typeLabel = "Reward";
        }
        //check Remote Queue is available or not
        if(isRemoteIdNullOrEmpty(obj)){
            // Position rule, used when remote IDs are absent. Zero-based pos goes to queue 1 while
            // pos < queueSize / 2 + 1. For example, queueSize 5 gives a limit of 3, so Ad_1 to
            // Ad_3 go to queue 1 and Ad_4 and Ad_5 to queue 2. queueSize 4 also gives 3, so only
            // Ad_4 goes to queue 2.
            int localPos = pos + 1;
            boolean inQ1 = pos < ((queueSize / 2) + 1);
            TLog.d(TAG,"Local Queue Rule -> "+typeLabel+" Local ID"+localPos+(inQ1 ? " in Queue1 " : " in Queue2"));
            return inQ1;
        }

        // Remote rule: the 1-based index is looked up in the remote queue-1 index list for the
        // ad's type. For example, a list [1, 3] puts pos 0 and 2 in queue 1 and the rest in queue
        // 2. Objects that are neither banner nor interstitial stay true.
        boolean bInQueue = true;
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        if(obj instanceof MkBanner){
            List<Integer> queueIndexs = remoteConfig.getInQ1BannerIndexs();

            int localPos = pos + 1;
            bInQueue = queueIndexs.contains(localPos);
            TLog.d(TAG,"Remote Queue Rule ->"+typeLabel+" Remote ID:"+((MkBanner) obj).getAdUnitId()+",index = "+localPos+(bInQueue ? " in Queue1 " : " in Queue2"));
        }else if(obj instanceof MkInterstitial){

            List<Integer> queueIndexs;

            AdType adType = ((MkInterstitial) obj).getAdType();

            if (adType == AdType.AdTypeHouseInterstitialAds){
                queueIndexs = remoteConfig.getHouseInterstitialInQ1Indexs();
            } else if(adType == AdType.AdTypeRewardedAds){
                queueIndexs = remoteConfig.getRewardInQ1Indexs();
            } else{
                queueIndexs = remoteConfig.getNormalInterstitialInQ1Indexs();
            }
            int localPos = pos + 1;
            bInQueue =  queueIndexs.contains(localPos);
            TLog.d(TAG,"Remote Queue Rule ->"+typeLabel+" Remote ID:"+((MkInterstitial) obj).getAdUnitId()+",index = "+localPos+(bInQueue ? " in Queue1 " : " in Queue2"));

        }

        return bInQueue;
    }

    /**
     * Synchronized with removeFromQueue so that adds and removals on the lists do not interleave.
     * Banners and the three interstitial kinds each go to their own pair of lists. Any other
     * object, and null, is ignored. The contains check prevents duplicates within one list.
     */
    public synchronized void cacheToQueue(int queueSize,Object obj){
        if(obj == null) return;

        if(obj instanceof MkBanner){
            MkBanner banner = (MkBanner)obj;
            int pos = banner.getIndex();

            TLog.i(TAG, "Cache banner to request-queue:"+banner.getAdUnitId());

            if(canCacheInQueue1(queueSize,pos,obj)){

                if(!cacheBannersQueue.contains(banner)) {
                    cacheBannersQueue.add(banner);
                }
            }else {
                if(!cacheBannersQueue2.contains(banner))
                    cacheBannersQueue2.add(banner);
            }

        }else if(obj instanceof MkInterstitial){
            MkInterstitial obInterstitial = (MkInterstitial)obj;
            int pos = obInterstitial.getIndex();
            TLog.i(TAG, "Cache fullscreen ad to request-queue:"+obInterstitial.getAdUnitId());

            if(obInterstitial.getAdType() == AdType.AdTypeHouseInterstitialAds){
                if(canCacheInQueue1(queueSize,pos,obj)){
                    if(!cacheHouseInterstitialsQueue.contains(obInterstitial))
                        cacheHouseInterstitialsQueue.add(obInterstitial);
                }else {
                    if(!cacheHouseInterstitialsQueue2.contains(obInterstitial))
                        cacheHouseInterstitialsQueue2.add(obInterstitial);
                }
            }else if(obInterstitial.getAdType() == AdType.AdTypeRewardedAds){
                if(canCacheInQueue1(queueSize,pos,obj)){

                    if(!cacheRewardsQueue.contains(obInterstitial)) {
                        cacheRewardsQueue.add(obInterstitial);
                    }
                } else {

                    if(!cacheRewardsQueue2.contains(obInterstitial)) {
                        cacheRewardsQueue2.add(obInterstitial);
                    }
                }

            }else {

                if(canCacheInQueue1(queueSize,pos,obj)){
                    if(!cacheInterstitialsQueue.contains(obInterstitial))
                        cacheInterstitialsQueue.add(obInterstitial);
                }else{
                    if(!cacheInterstitialsQueue2.contains(obInterstitial))
                        cacheInterstitialsQueue2.add(obInterstitial);
                }
            }

        }
    }

    /**
     * queue 1 checks the first list, and any other value checks the second. Objects that are
     * neither banner nor interstitial return false.
     */
    public boolean checkContainedInQueue(Object obj, int queue) {
        if (obj == null) return false;

        boolean bContains = false;
        if (obj instanceof MkBanner) {
            if (queue == 1) {
                bContains = cacheBannersQueue.contains(obj);
            } else {
                bContains = cacheBannersQueue2.contains(obj);
            }
        }else if(obj instanceof MkInterstitial){
            AdType adType = ((MkInterstitial) obj).getAdType();
            if(adType == AdType.AdTypeHouseInterstitialAds){
                if (queue == 1) {
                    bContains = cacheHouseInterstitialsQueue.contains(obj);
                } else {
                    bContains = cacheHouseInterstitialsQueue2.contains(obj);
                }
            } else if(adType == AdType.AdTypeRewardedAds){
                if (queue == 1) {
                    bContains = cacheRewardsQueue.contains(obj);
                } else {
                    bContains = cacheRewardsQueue2.contains(obj);
                }
            }else {
                if (queue == 1) {
                    bContains = cacheInterstitialsQueue.contains(obj);
                } else {
                    bContains = cacheInterstitialsQueue2.contains(obj);
                }
            }
        }
        return bContains;
    }

    /**
     * Removes the ad from both queues of its format, so the caller does not need to know which
     * queue held it. Lists use equals() for contains and remove.
     */
    public synchronized void removeFromQueue(Object requestObj) {

        if (requestObj == null) return;

        if (requestObj instanceof MkBanner) {
            if (cacheBannersQueue.contains(requestObj)) {
                cacheBannersQueue.remove(requestObj);
            }

            if (cacheBannersQueue2.contains(requestObj)) {
                cacheBannersQueue2.remove(requestObj);
            }

        }

        if (requestObj instanceof MkInterstitial) {


            AdType adType = ((MkInterstitial) requestObj).getAdType();
            if(adType == AdType.AdTypeHouseInterstitialAds){
                if (cacheHouseInterstitialsQueue.contains(requestObj)) {
                    cacheHouseInterstitialsQueue.remove(requestObj);
                }

                if(cacheHouseInterstitialsQueue2.contains(requestObj)){
                    cacheHouseInterstitialsQueue2.remove(requestObj);
                }
            } else if(adType == AdType.AdTypeRewardedAds){
                if (cacheRewardsQueue.contains(requestObj)){
                    cacheRewardsQueue.remove(requestObj);
                }

                if(cacheRewardsQueue2.contains(requestObj)){
                    cacheRewardsQueue2.remove(requestObj);
                }
            }else{
                if (cacheInterstitialsQueue.contains(requestObj)) {
                    cacheInterstitialsQueue.remove(requestObj);
                }

                if(cacheInterstitialsQueue2.contains(requestObj)){
                    cacheInterstitialsQueue2.remove(requestObj);
                }
            }

        }
    }

    /**
     * Allows a request when no time has been recorded (-1) or when at least mQ1Q2Interval seconds
     * have passed. For example, with interval 3, last request at 10000 ms and now 12500 ms, the
     * gap is 2500 < 3000, so it returns false.
     */
    private boolean canDoAdsReq(long nLastReqTime) {
        if (nLastReqTime != -1 && System.currentTimeMillis() - nLastReqTime < mQ1Q2Interval * 1000)
            return false;
        return true;
    }

    private void doBannerReq(MkBanner banner, int queue) {
        // While the app is in the background nothing is done, and the banner stays at the head so
        // the next timer tick retries it. Inactive banners are also left in place.
        if (!CustomActivityManager.getInstance().isAppBackground()) {

            if(banner.isActive()){
                // pickFromQueue decides whether the request goes ahead. Only on true is the banner
                // removed from both queues, so a cancelled request stays queued.
                if(banner.pickFromQueue(queue)) {
                    TLog.d("BannerLog","Ad_"+(banner.getIndex() + 1)+" is removed from queue_"+queue);
                    removeFromQueue(banner);
                }else {
                    TLog.d("BannerLog", "Ad_"+(banner.getIndex() + 1)+" can not be removed from queue_"+queue+",since request was canceled!");
                }
            }

        } else {
            TLog.d("BannerLog","App in background? Queue_"+queue+"'s timer keeps running to wait for Banner Ads resume!");
        }
    }

    private void doInterstitialReq(MkInterstitial mkInterstitial, int queue) {
        // Same flow as doBannerReq for interstitial, house interstitial and rewarded ads. It logs
        // under the tag MkInterstitial chooses for this ad.
        String LOG_TAG = MkInterstitial.getLogTag(mkInterstitial);
        if (!CustomActivityManager.getInstance().isAppBackground()) {
            if(mkInterstitial.isActive()) {
                if(mkInterstitial.pickFromQueue(queue)) {
                    removeFromQueue(mkInterstitial);
                    TLog.d(LOG_TAG, "Ad_"+(mkInterstitial.getIndex() + 1)+" is removed from queue_"+queue);
                }else{
                    TLog.d(LOG_TAG, "Ad_"+(mkInterstitial.getIndex()+1)+" can not be removed from queue_"+queue+",since request was canceled!");
                }
            }
        } else {
            TLog.d(LOG_TAG,"App in background? Queue_" +queue+"'s timer keeps running to wait for Interstitial Ads resume!");
        }
    }

    /**
     * Each tick handles only the head of queue 1, so at most one request per queue per interval
     * moves forward.
     */
    private void handleBannerRequestInQueue(int type){

         switch (type){
             //Banner
             case AD_BANNER:
                 if(!cacheBannersQueue.isEmpty()){
                    doBannerReq(cacheBannersQueue.get(0),1);
                 }
                 break;

             //Rect
             case AD_RECT:
                 if(!cacheRectsQueue.isEmpty()){
                     doRectReq(cacheRectsQueue.get(0));
                 }
                break;

             default:
                 break;
         }
    }

    /**
     * Same as the queue-1 handler but reads the second lists and passes queue number 2 on.
     */
    private void handleBannerRequestInQueue2(int type){

        switch (type){
            //Banner
            case AD_BANNER:

                if(!cacheBannersQueue2.isEmpty()){
                    doBannerReq(cacheBannersQueue2.get(0),2);
                }

                break;

            //Rect
            case AD_RECT:
                if(!cacheRectsQueue2.isEmpty()){
                    doRectReq(cacheRectsQueue2.get(0));
                }

                break;

            default:
                break;
        }
    }

    private void doRectReq(MkRectAd mkRectAd) {

    }
    private void doRewardReq(MkReward mkReward){

    }

    private long getFirstTime(int triggerTime) {
        // Converts seconds to milliseconds for the initial delay, e.g. 10 becomes 10000.
        return triggerTime * 1000;
    }

    /**
     * Timers are purged and cancelled. Futures are cancelled with false, so a tick already running
     * finishes but no new one starts. Pending handler messages are removed and the handler is
     * nulled, which lets initHandler build a fresh one later.
     */
    private void releaseTimerAndHandler(){

        if(mBannerQueue1Timer != null){
            mBannerQueue1Timer.purge();
            mBannerQueue1Timer.cancel();
            mBannerQueue1Timer = null;
        }

        if(mBannerQueue2Timer != null){
            mBannerQueue2Timer.purge();
            mBannerQueue2Timer.cancel();
            mBannerQueue2Timer = null;
        }

        if(mInterstitialQueue1Timer != null){
            mInterstitialQueue1Timer.purge();
            mInterstitialQueue1Timer.cancel();
            mInterstitialQueue1Timer = null;
        }

        if(mInterstitialQueue2Timer != null){
            mInterstitialQueue2Timer.purge();
            mInterstitialQueue2Timer.cancel();
            mInterstitialQueue2Timer = null;
        }

        if ( mScheduledFuture1 != null) {
            mScheduledFuture1.cancel(false);
            mScheduledFuture1 = null;
        }

        if ( mScheduledFuture2 != null) {
            mScheduledFuture2.cancel(false);
            mScheduledFuture2 = null;
        }

        if ( mScheduledFuture3 != null) {
            mScheduledFuture3.cancel(false);
            mScheduledFuture3 = null;
        }

        if ( mScheduledFuture4 != null) {
            mScheduledFuture4.cancel(false);
            mScheduledFuture4 = null;
        }

        if ( mScheduledFuture5 != null) {
            mScheduledFuture5.cancel(false);
            mScheduledFuture5 = null;
        }

        if ( mScheduledFuture6 != null) {
            mScheduledFuture6.cancel(false);
            mScheduledFuture6 = null;
        }

        if ( mScheduledFuture7 != null) {
            mScheduledFuture7.cancel(false);
            mScheduledFuture7 = null;
        }

        if ( mScheduledFuture8 != null) {
            mScheduledFuture8.cancel(false);
            mScheduledFuture8 = null;
        }

        if(mHandler != null){
            mHandler.removeMessages(70002);
            mHandler.removeMessages(70003);
            mHandler.removeMessages(70004);
            mHandler.removeMessages(70005);
            mHandler.removeMessages(70008);
            mHandler.removeMessages(70009);
            mHandler = null;
        }
    }

    /**
     * Each call schedules a fresh pair of queue tasks for one format and stores them in that
     * format's futures. Other type values do nothing.
     */
    public void startQueueTimer(int type){

        switch (type){
            case AD_BANNER:
                initBannerQueueTimer();
            break;            
            
            case AD_INTERSTITIAL:
                initInterstitialQueueTimer();
                break;

            case AD_HOUSE_INTERSITIAL:
                initHouseInterstitialQueueTimer();
                break;
            
            case AD_REWARDED:
                initRewardedQueueTimer();
                break;
        }
    }
    
    /**
     * Reads values only when remote config is set, otherwise the current values stay (10 s per
     * queue, 3 s request gap). House and rewarded queues reuse the interstitial intervals.
     */
    private void initAllIntervalValues(){
        if (mAdsRemoteConfig != null) {
            mQ1Q2Interval = mAdsRemoteConfig.getRequestTimeInterval();
            mBannerQ1Interval = mAdsRemoteConfig.getBannerQueueTimer1();
            mBannerQ2Interval = mAdsRemoteConfig.getBannerQueueTimer2();

            mInterstitialQ1Interval = mAdsRemoteConfig.getInterstitalQueueTimer1();
            mInterstitialQ2Interval = mAdsRemoteConfig.getInterstitalQueueTimer2();
        }
    }
    
    /**
     * The first tick comes one period after scheduling, e.g. with 10 s ticks at 10, 20, 30 s. A
     * period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException. A tick that
     * throws stops all later runs of that task.
     */
    private void initBannerQueueTimer(){
        initAllIntervalValues();

        mScheduledFuture1 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleBannerRequestInQueue(AD_BANNER);
            }
        },getFirstTime(mBannerQ1Interval),mBannerQ1Interval * 1000, TimeUnit.MILLISECONDS);

        mScheduledFuture2 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleBannerRequestInQueue2(AD_BANNER);
            }
        }, getFirstTime(mBannerQ2Interval),mBannerQ2Interval * 1000,TimeUnit.MILLISECONDS);


    }
    
    /**
     * Same scheduling as the banner timers, for the normal interstitial queues with the
     * interstitial intervals.
     */
    private void initInterstitialQueueTimer(){
        initAllIntervalValues();


        mScheduledFuture3 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_INTERSTITIAL);
            }
        }, getFirstTime(mInterstitialQ1Interval),mInterstitialQ1Interval * 1000,TimeUnit.MILLISECONDS);


        mScheduledFuture4 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
            }
        }, getFirstTime(mInterstitialQ2Interval),mInterstitialQ2Interval * 1000,TimeUnit.MILLISECONDS);
    }
    
    /**
     * House interstitial queues, using the interstitial intervals and futures 5 and 6.
     */
    private void initHouseInterstitialQueueTimer(){
        initAllIntervalValues();


        mScheduledFuture5 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
            }
        }, getFirstTime(mInterstitialQ1Interval),mInterstitialQ1Interval * 1000,TimeUnit.MILLISECONDS);


        mScheduledFuture6 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
            }
        }, getFirstTime(mInterstitialQ2Interval),mInterstitialQ2Interval * 1000,TimeUnit.MILLISECONDS);
    }
    
    /**
     * Rewarded queues, using the interstitial intervals and futures 7 and 8.
     */
    private void initRewardedQueueTimer(){
        initAllIntervalValues();

        mScheduledFuture7 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue(AD_REWARDED);
            }
        }, getFirstTime(mInterstitialQ1Interval),mInterstitialQ1Interval * 1000,TimeUnit.MILLISECONDS);


        mScheduledFuture8 = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handleInterstitialRequestInQueue2(AD_REWARDED);
            }
        }, getFirstTime(mInterstitialQ2Interval),mInterstitialQ2Interval * 1000,TimeUnit.MILLISECONDS);
    }


    /**
     * Schedules the queue tasks of all four formats. recoveryAds uses it to restart everything
     * after an interruption.
     */
    private void initTimers() {
        initBannerQueueTimer();
        initInterstitialQueueTimer();
        initHouseInterstitialQueueTimer();
        initRewardedQueueTimer();
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so handled messages run on the UI thread. Code 70002 maps
            // to banner queue 1 and 70003 to banner queue 2. Codes 70004 to 70009 map to
            // interstitial, house interstitial and rewarded queues 1 and 2 in that order.
            mHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        //handle Banner queue1
                        case 70002:
                            handleBannerRequestInQueue(AD_BANNER);
                        break;
                        
                        //handle Banner queue2
                        case 70003:
                            handleBannerRequestInQueue2(AD_BANNER);
                            break;

                        //handle interstitial queue1
                        case 70004:
                            handleInterstitialRequestInQueue(AD_INTERSTITIAL);
                            break;

                        //handle interstitial queue2
                        case 70005:
                            handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
                            break;
                        case 70006:
                            handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
                            break;
                        case 70007:
                            handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
                            break;
                        case 70008:
                            handleInterstitialRequestInQueue(AD_REWARDED);
                            break;
                        case 70009:
                            handleInterstitialRequestInQueue2(AD_REWARDED);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Takes the head of queue 1 for the given format and hands it to doInterstitialReq. Empty
     * queues and other types do nothing.
     */
    private void handleInterstitialRequestInQueue(int type) {
        switch (type) {
            //  handle interstitial request queue
            case AD_INTERSTITIAL:
                if (!cacheInterstitialsQueue.isEmpty()) {
                    doInterstitialReq(cacheInterstitialsQueue.get(0), 1);
                }
                break;


            case AD_HOUSE_INTERSITIAL:
                if (!cacheHouseInterstitialsQueue.isEmpty()) {
                    doInterstitialReq(cacheHouseInterstitialsQueue.get(0), 1);
                }
                break;
            case AD_REWARDED:
                if (!cacheRewardsQueue.isEmpty()) {
                    doInterstitialReq(cacheRewardsQueue.get(0), 1);
                }
                break;
        }
    }

    /**
     * Same as the queue-1 handler but on the second lists, passing queue number 2.
     */
    private void handleInterstitialRequestInQueue2(int type) {
        switch (type) {
            // handle interstitial request queue
            case AD_INTERSTITIAL:
                if (!cacheInterstitialsQueue2.isEmpty()) {
                    doInterstitialReq(cacheInterstitialsQueue2.get(0), 2);
                }
                break;

            case AD_HOUSE_INTERSITIAL:
                if (!cacheHouseInterstitialsQueue2.isEmpty()) {
                    doInterstitialReq(cacheHouseInterstitialsQueue2.get(0), 2);
                }
                break;
            case AD_REWARDED:
                if (!cacheRewardsQueue2.isEmpty()) {
                    doInterstitialReq(cacheRewardsQueue2.get(0), 2);
                }
                break;
        }
    }

    public void recoveryAds(){
        // Acts only after setup and while interrupted, so repeated calls are harmless. It clears
        // the flag, rebuilds the handler and every queue timer, then tells each manager to resume
        // its requests.
        if(!bInited) return;
        
        if(mAdsInterrupted) {
            mAdsInterrupted = false;
            initHandler();
            initTimers();

            BannerAds.getInstance().recoveryRequests();
            InterstitialAds.getInstance().recoveryRequests();
            HouseInterstitialAds.getInstance().recoveryRequests();
            RectAds.getInstance().recoveryRequests();
            RewardedAds.getInstance().recoveryRequests();
        }
    }

    public void interruptAds(){
        // Acts only after setup and when not already interrupted. The flag is set first so showAd
        // refuses at once, then timers and handler are released and each manager stops its
        // requests.
        if(!bInited) return;
        if(!mAdsInterrupted) {
            mAdsInterrupted = true;
            releaseTimerAndHandler();

            BannerAds.getInstance().interruptRequests();
            InterstitialAds.getInstance().interruptRequests();
            HouseInterstitialAds.getInstance().interruptRequests();
            RectAds.getInstance().interruptRequests();
            RewardedAds.getInstance().interruptRequests();
        }
    }

    public boolean isAdsInterrupted(){
        return mAdsInterrupted;
    }

    /**
     * A stored JSON value under "tag_for_child" takes priority over manifest values. Otherwise
     * "DFF_MaxAdContentRating" sets the rating, and "DFF_TagForChildren" maps "true" (any case) to
     * the TRUE tag and any other non-empty value to FALSE.
     */
    private void tagForChildAdsConfiguration() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        String tag_json = BaseInternalManager.getLocalValueFromSP("tag_for_child");
        if(!TextUtils.isEmpty(tag_json)){
            AdDFF adDFF = AppUtils.fromJson(tag_json, AdDFF.class);
            if(adDFF != null) {
                AdDFF.getInstance().setTagForChildDirectedTreatment(adDFF.getTagForChildDirectedTreatment());
                AdDFF.getInstance().setMaxAdContentRating(adDFF.getMaxAdContentRating());
            }
        } else if(context != null ) {
            String xmlVal = AppUtils.getMetaData(context, "DFF_MaxAdContentRating");
            if(!TextUtils.isEmpty(xmlVal)) {
                AdDFF.getInstance().setMaxAdContentRating(xmlVal);
            }

            xmlVal = AppUtils.getMetaData(context, "DFF_TagForChildren");
            if(!TextUtils.isEmpty(xmlVal)) {
                if("true".equalsIgnoreCase(xmlVal))
                    AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                else
                    AdDFF.getInstance().setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            }
        }

        RequestConfiguration.Builder requestConfBuilder = new RequestConfiguration.Builder();
        // When AppUtils.isDebug() is true, the builder is left empty, so a RequestConfiguration
        // with no child tag or rating is applied.
        if(!AppUtils.isDebug()) {
            TLog.i(TAG,"tagForChildAdsConfiguration:TAG_FOR_CHILD_DIRECTED_TREATMENT = "+AdDFF.getInstance().getTagForChildDirectedTreatment() + " MAX_AD_CONTENT_RATING = "+ AdDFF.getInstance().getMaxAdContentRating());
            requestConfBuilder.setTagForChildDirectedTreatment(AdDFF.getInstance().getTagForChildDirectedTreatment())
                    .setMaxAdContentRating(AdDFF.getInstance().getMaxAdContentRating());
        }

        MobileAds.setRequestConfiguration(requestConfBuilder.build());
    }

}
