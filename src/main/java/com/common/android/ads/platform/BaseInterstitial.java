/*
 * Declares the shared state and life cycle of a manager of full-screen ad units: a subclass builds
 * its units in initInterstitial, starts their requests in preload, answers readiness through
 * isLoad and isPreloaded, shows one with show, and frees everything in onDestroy, while
 * interruptRequests and recoveryRequests pause and resume the requesting.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsListener;

/**
 * Base of the full-screen ad managers that drive a list of ad units.
 */
public abstract class BaseInterstitial {
    protected Context mContext;
    protected AdsListener adsListener;
    /**
     * Left null here; a subclass creates it.
     */
    protected Handler mReloadHandler;
    protected boolean isAutoShow = false;
    protected String mAdId;

    protected BaseInterstitial() {
    }

    protected BaseInterstitial(Context context) {
        mContext = context;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * The unit id this manager names as its own; null for the managers of several units.
     */
    public String getAdId() {
        return mAdId;
    }

    public abstract void initInterstitial();

    public abstract void preload();

    public abstract boolean isPreloaded();

    public abstract boolean isLoad();

    public abstract boolean show();

    public abstract void setAutoShow(boolean autoShow);

    public abstract boolean isAutoShow();

    public abstract void onDestroy();

    public abstract void recoveryRequests();

    public abstract void interruptRequests();
}
