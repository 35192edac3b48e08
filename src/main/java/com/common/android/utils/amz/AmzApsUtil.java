/*
 * One static slot that outlives any single AdsManager call: the setter stores an initializer, and
 * the getter returns it, or null before the first set. ACTION_INIT_SDK is 1, the action value that
 * AdsStartupTest sees the Amazon initializer receive.
 */
package com.common.android.utils.amz;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;

/**
 * Keeps the app's Amazon APS initializer once AdsManager has started it.
 */
public class AmzApsUtil {
    public static final int ACTION_INIT_SDK = 1;

    private static MkBaseMediationSDKInitUtil sMediationSDKInitUtil;

    public static void setMediationSDKInitUtil(MkBaseMediationSDKInitUtil initUtil) {
        sMediationSDKInitUtil = initUtil;
    }

    public static MkBaseMediationSDKInitUtil getMediationSDKInitUtil() {
        return sMediationSDKInitUtil;
    }
}
