/*
 * A single instance created eagerly owns two pools: a cached pool for one-off background work and
 * a two-thread scheduled pool for delayed or repeating tasks. Nothing here shuts either pool down,
 * so they last as long as the process. Preferences are read through the application context that
 * CustomActivityManager provides.
 */
package com.common.android.base;

import android.content.Context;

import com.common.android.utils.CustomActivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The library's shared thread pools and its shared preferences.
 */
public class BaseInternalManager {
    /**
     * Name of the library's shared preferences file.
     */
    public static final String SP_NAME = "common_android";

    private static final BaseInternalManager instance = new BaseInternalManager();
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    /**
     * Two core threads: when more than two scheduled tasks fall due together, the rest wait for a
     * free thread.
     */
    private final ScheduledExecutorService mScheduledThreadPool = Executors.newScheduledThreadPool(2);

    public static BaseInternalManager getInstance() {
        return instance;
    }

    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    public ScheduledExecutorService getScheduledThreadPool() {
        return mScheduledThreadPool;
    }

    /**
     * A String saved in the library's shared preferences; null when absent or before the
     * application is known.
     */
    public static String getLocalValueFromSP(String key) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) return null;
        // Only String values are read. A key stored as another type makes getString throw
        // ClassCastException.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
