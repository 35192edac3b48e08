/*
 * Keeps one list of banner units (or, through RectAds, rect units), built from the remote config's
 * ids or the manifest's. It preloads them and places one loaded unit's view into an activity's
 * content frame. show only sets a request flag; the view is added by placeBanner, run at once on
 * the UI thread or when a unit reports a load. The view stays until remove, a newer load, or
 * destroy. Layout params and visibility are stored even when nothing is placed, so changes made
 * beforehand apply at placement.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.MkBanner;
import com.common.android.ads.platform.multiple.MkRectAd;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner units ("Phone Banner"/"Pad Banner"), and the one banner placed on screen: on the
 * activity given to AdsManager.registerContextForBanner, else on the main activity.
 */
public class BannerAds implements AdsListener {
    private static final String TAG = "BannerLog";

    /**
     * Position codes of setLayout (AdsManager.setBannerPosition).
     */
    public static final int POSITION_BOTTOM = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;
    public static final int POSITION_TOP_LEFT = 4;
    public static final int POSITION_TOP_RIGHT = 5;
    /**
     * Indexed by the position codes above, so their order must stay in step with them; a code
     * outside 0..5 throws from setLayout.
     */
    private static final int[] GRAVITIES = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT};

    private static BannerAds instance;

    /**
     * The banner on screen, else the first unit.
     */
    public MkBanner mBanner;
    private final AdType mAdType;
    /**
     * Units in id order; the list index is also the index given to each unit, and placeBanner
     * prefers earlier entries.
     */
    private final List<MkBanner> mBanners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdsListener mAdsListener;
    private boolean bDebug = false;
    private boolean bInited = false;
    private boolean bIdsRead = false;
    /**
     * Counts first requests that have run; the queue timer starts when it equals the unit count.
     */
    private int mInitPreloadCounter = 0;
    /**
     * Set by show and cleared by remove; placeBanner does nothing while it is false, so a load
     * after remove is not placed.
     */
    private boolean bShowRequested = false;
    private boolean bVisible = true;
    private FrameLayout.LayoutParams mLayoutParams = layoutParams(GRAVITIES[POSITION_BOTTOM], 0, 0);
    private int mRefreshSeconds = 0;
    /**
     * Reposts itself after each refresh, so it runs until removeCallbacks or
     * removeCallbacksAndMessages drops it.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBanner != null) mBanner.refresh();
            mHandler.postDelayed(this, mRefreshSeconds * 1000L);
        }
    };

    protected BannerAds(AdType adType) {
        mAdType = adType;
    }

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds(AdType.AdTypeBannerAds);
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        if (instance != null) {
            // Dropping the instance makes the next getInstance build a fresh one, which reads its
            // ids again since bIdsRead starts false.
            instance.destroyBanners();
            instance = null;
        }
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
        mAdsListener = adsListener;
    }

    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // With test ads on, no units are built, the list stays empty and preload posts nothing.
        if (AppUtils.isTestAds(context)) return;
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        String kind = mAdType == AdType.AdTypeRectAds ? " Rect" : " Banner";
        // The remote config wins over the manifest; the meta-data key is, for example, "Pad
        // Banner" or "Phone Rect".
        String ids = remoteConfig != null ? remoteConfig.getAdsIds(context, mAdType)
                : AppUtils.getMetaData(context, (AppUtils.isTablet(context) ? "Pad" : "Phone") + kind);
        if (ids == null) return;
        List<String> entries = new ArrayList<>();
        // Trims and drops blanks and repeats: "a, b ,a,," gives [a, b].
        for (String val : ids.split(",")) {
            if (!TextUtils.isEmpty(val.trim()) && !entries.contains(val.trim())) entries.add(val.trim());
        }
        for (String raw : entries) {
            AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(raw);
            int index = mBanners.size();
            // Each unit gets its index and the total count; rect units are built as MkRectAd.
            mBanners.add(mAdType == AdType.AdTypeRectAds ? new MkRectAd(entry, index, entries.size(), this)
                    : new MkBanner(entry, index, entries.size(), this));
        }
        if (!mBanners.isEmpty()) mBanner = mBanners.get(0);
    }

    /**
     * Requests the units one second apart; once every first request is out, the banner queue
     * timer of AdsManager starts.
     */
    public void preload() {
        // Ids are read once per instance; later calls request the same units again.
        if (!bIdsRead) {
            initIds();
            bIdsRead = true;
        }
        for (int i = 0; i < mBanners.size(); i++) {
            final MkBanner banner = mBanners.get(i);
            // Unit i is requested i seconds on. With three units, requests run at 0, 1000 and 2000
            // ms, and the third run brings the counter to 3 and starts the banner timer. Rect
            // units never start it.
            mHandler.postDelayed(() -> {
                banner.preload("initiate");
                if (++mInitPreloadCounter == mBanners.size() && mAdType == AdType.AdTypeBannerAds) {
                    AdsManager.getInstance().startQueueTimer(AdsManager.AD_BANNER);
                }
            }, 1000L * i);
        }
    }

    /**
     * Places the first loaded banner now, or the first one to load later.
     */
    public void show() {
        bShowRequested = true;
        BaseApplication.runOnUiThread(this::placeBanner);
    }

    public void remove() {
        bShowRequested = false;
        BaseApplication.runOnUiThread(this::detachBanner);
    }

    private void placeBanner() {
        if (!bShowRequested) return;
        MkBanner loaded = null;
        // The first loaded unit in list order wins, even if a later unit is on screen now.
        for (MkBanner banner : mBanners) {
            if (banner.isLoaded()) {
                loaded = banner;
                break;
            }
        }
        Context registered = AppUtils.getContextForBanner();
        // A registered context that is not an Activity falls back to the main activity.
        Activity activity = registered instanceof Activity ? (Activity) registered : CustomActivityManager.getInstance().getMainActivity();
        View view = loaded != null ? loaded.getAdView() : null;
        // With nothing loaded or no activity, the current banner is left as it is until the next
        // load.
        if (view == null || activity == null) return;
        // A view can have only one parent, so the placed view (possibly this same one) is removed
        // before adding.
        detachBanner();
        mBanner = loaded;
        // Applies the stored visibility, so a setVisible(false) made before placement is kept.
        view.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, mLayoutParams);
        TLog.d(TAG, "Banner placed: " + mBanner.getAdUnitId());
    }

    private void detachBanner() {
        View view = getPlacedView();
        if (view != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    private View getPlacedView() {
        View view = mBanner != null ? mBanner.getAdView() : null;
        // A banner counts as placed only while its view has a parent.
        return view != null && view.getParent() != null ? view : null;
    }

    public void setVisible(boolean visible) {
        bVisible = visible;
        View view = getPlacedView();
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLayout(int position) {
        setLayoutParams(layoutParams(GRAVITIES[position], 0, 0));
    }

    public void setPosition(int x, int y) {
        // x and y become left and top margins in pixels from the top-left corner.
        setLayoutParams(layoutParams(Gravity.TOP | Gravity.LEFT, x, y));
    }

    public void setPositionVertical(int y) {
        setLayoutParams(layoutParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y));
    }

    private static FrameLayout.LayoutParams layoutParams(int gravity, int x, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }

    private void setLayoutParams(FrameLayout.LayoutParams params) {
        mLayoutParams = params;
        View view = getPlacedView();
        // Stored for the next placement, and applied now if a banner is placed.
        if (view != null) view.setLayoutParams(params);
    }

    public int getAdViewWidth() {
        View view = getPlacedView();
        // 0 when no banner is placed, and also before the view's first layout pass.
        return view != null ? view.getWidth() : 0;
    }

    public int getAdViewHeight() {
        View view = getPlacedView();
        return view != null ? view.getHeight() : 0;
    }

    /**
     * The banner on screen loads a new ad every so many seconds; 0 stops it.
     */
    public void setRefreshInterval(int seconds) {
        mRefreshSeconds = seconds;
        // Removing first keeps one pending refresh: setting 30 twice still refreshes every 30000
        // ms, not twice as often.
        mHandler.removeCallbacks(mRefreshRunnable);
        if (seconds > 0) mHandler.postDelayed(mRefreshRunnable, seconds * 1000L);
    }

    public void interruptRequests() {
        // Drops every pending post on this handler: queued first requests, the refresh, and queued
        // placements.
        mHandler.removeCallbacksAndMessages(null);
        for (MkBanner banner : mBanners) {
            banner.setActive(false);
        }
    }

    public void recoveryRequests() {
        for (MkBanner banner : mBanners) {
            banner.setActive(true);
            banner.preload("recovery");
        }
        // Restarts the refresh that interruptRequests dropped, with the last interval; 0 leaves it
        // off.
        setRefreshInterval(mRefreshSeconds);
    }

    protected void destroyBanners() {
        mHandler.removeCallbacksAndMessages(null);
        detachBanner();
        for (MkBanner banner : mBanners) {
            banner.destroy();
        }
        // No unit is left after this, and this object's preload would build none because bIdsRead
        // stays true.
        mBanners.clear();
        mBanner = null;
    }

    /**
     * A plug-in binds its view after it reports the load, so the banner is placed just after.
     */
    @Override
    public void onAdsLoaded(AdType adType) {
        // placeBanner does nothing unless show was requested, so loads before then are only
        // reported.
        mHandler.post(this::placeBanner);
        if (mAdsListener != null) mAdsListener.onAdsLoaded(adType);
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
        if (mAdsListener != null) mAdsListener.onAdsFailed(adType, errorCode);
    }

    @Override
    public void onAdsClicked(AdType adType) {
        if (mAdsListener != null) mAdsListener.onAdsClicked(adType);
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        if (mAdsListener != null) mAdsListener.onAdsExpanded(adType);
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        if (mAdsListener != null) mAdsListener.onAdsCollapsed(adType);
    }
}
