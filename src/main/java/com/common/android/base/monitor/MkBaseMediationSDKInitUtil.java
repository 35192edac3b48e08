/*
 * MkMediationSDKsMonitor creates it by reflection, sets the key to the network name, and then
 * calls handleExtraWork once. getKey gives that name back to the subclass.
 */
package com.common.android.base.monitor;

import android.os.Bundle;

/**
 * Starts the SDK of one mediated ad network. The app supplies a subclass (with a public no-arg
 * constructor) and names it in its meta-data under "<network name>InitializerClassName".
 */
public abstract class MkBaseMediationSDKInitUtil {
    private String mKey;

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * extra holds "ACTION" (an int, such as AmzApsUtil.ACTION_INIT_SDK) and "APP_ID".
     */
    public abstract void handleExtraWork(Bundle extra);
}
