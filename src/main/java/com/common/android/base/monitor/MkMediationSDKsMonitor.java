/*
 * setup works through the network names in order on the calling thread: it reads meta-data,
 * creates the class by reflection, and hands it a Bundle. No instance is kept, so each call to
 * setup creates and starts new initializers. A failure for one name is logged, and the loop goes
 * on with the next.
 */
package com.common.android.base.monitor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.ads.AdsManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;

import java.util.List;

/**
 * Starts the SDKs of the mediated networks that the AdMob mediation config names.
 */
public class MkMediationSDKsMonitor {
    private static final String TAG = "MkMediationSDKsMonitor";
    private static final MkMediationSDKsMonitor instance = new MkMediationSDKsMonitor();

    public static MkMediationSDKsMonitor getInstance() {
        return instance;
    }

    /**
     * For each network name, the MkBaseMediationSDKInitUtil class named in meta-data
     * "<name>InitializerClassName" is created and told to start with the network's app id. Names
     * with no such class are logged and skipped.
     */
    public void setup(List<String> adSdkNames) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Without the application context no meta-data can be read, so every name is dropped
        // without a log.
        if (context == null) return;
        for (String name : adSdkNames) {
            // For example, the name "Foo" reads meta-data "FooInitializerClassName" and gets its
            // APP_ID from parseAppIDFromConfig("Foo").
            String initClsName = AppUtils.getMetaData(context, name + "InitializerClassName");
            if (TextUtils.isEmpty(initClsName)) {
                TLog.d(TAG, "No initializer for " + name + ", skipped");
                continue;
            }
            try {
                // newInstance needs a public no-arg constructor; without one, an
                // IllegalAccessException or InstantiationException is logged below.
                MkBaseMediationSDKInitUtil initUtil = (MkBaseMediationSDKInitUtil) Class.forName(initClsName).newInstance();
                initUtil.setKey(name);
                Bundle extra = new Bundle();
                extra.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
                extra.putString("APP_ID", AdsManager.getInstance().parseAppIDFromConfig(name));
                initUtil.handleExtraWork(extra);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                TLog.e(TAG, "Cannot start " + name + ": " + e);
            }
        }
    }
}
