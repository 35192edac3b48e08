/*
 * A process-wide slot for the Application, read by AppUtils.isDebug and CustomActivityManager;
 * until setApplication runs, those callers get null or false.
 */
package com.common.android.utils;

import android.app.Application;

/**
 * Holds the running application, handed in by BaseApplication.
 */
public class MkSDK {
    private static final MkSDK instance = new MkSDK();
    private Application mApplication;

    public static MkSDK getInstance() {
        return instance;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }
}
