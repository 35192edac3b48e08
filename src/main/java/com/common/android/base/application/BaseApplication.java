/*
 * onCreate first gives MkSDK the application and then registers CustomActivityManager for activity
 * lifecycle callbacks, so activities started after that are tracked. Its static members are shared
 * by the whole process: the full-screen flag, a main-thread runner and the network extras map.
 */
package com.common.android.base.application;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The application class of apps that use this library: it hands itself to MkSDK and lets
 * CustomActivityManager follow the activities.
 */
public class BaseApplication extends Application {

    /**
     * True while a full-screen ad of any kind is on screen.
     */
    public static boolean isFullScreenAdShowing = false;

    /**
     * A plain HashMap with no locking. The map itself is returned, so callers add and read entries
     * on it directly.
     */
    private static final Map<Class, Bundle> sAdNetworkExtraBundles = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MkSDK.getInstance().setApplication(this);
        registerActivityLifecycleCallbacks(CustomActivityManager.getInstance());
    }

    /**
     * Runs now when called on the main thread, else posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers detects the main thread. Otherwise a new Handler bound to the main
        // looper queues the runnable, and it runs later in that thread's order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Network extras bundles, keyed by mediation adapter class, that go with every Google ad
     * request; the app fills it.
     */
    public static Map<Class, Bundle> getAdNetworkExtraBundles() {
        return sAdNetworkExtraBundles;
    }
}
