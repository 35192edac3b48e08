/*
 * Builds all of its state from the Application's activity lifecycle callbacks. onCreate and
 * onDestroy keep the creation list, onResume and onDestroy keep the resume list, and onStart and
 * onStop keep a started counter; the getters only read these three. Every method that reads or
 * writes them is synchronized on the one shared instance, so a getter never sees a callback half
 * done. Only activities whose callbacks reach this object after it has been registered with the
 * Application are tracked.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: the main activity is the first one created and not destroyed,
 * the top activity the last one resumed and not destroyed, and the app is in the background
 * while no activity is started.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final CustomActivityManager instance = new CustomActivityManager();

    /**
     * Creation order; when the main activity is destroyed, the next oldest one becomes main.
     */
    private final List<Activity> mCreatedActivities = new ArrayList<>();
    /**
     * Resume order with no duplicates; pausing leaves an entry in place, so a paused activity
     * stays top until another one resumes or it is destroyed.
     */
    private final List<Activity> mResumedActivities = new ArrayList<>();
    private int mStartedCount = 0;
    /**
     * Set on every start; resumeFromInAppActivity reports its negation for whichever activity
     * started last.
     */
    private boolean bStartedFromBackground = true;

    public static CustomActivityManager getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        Application application = MkSDK.getInstance().getApplication();
        return application != null ? application.getApplicationContext() : null;
    }

    public synchronized Activity getMainActivity() {
        return mCreatedActivities.isEmpty() ? null : mCreatedActivities.get(0);
    }

    public synchronized Activity getTopActivity() {
        return mResumedActivities.isEmpty() ? null : mResumedActivities.get(mResumedActivities.size() - 1);
    }

    public synchronized boolean isAppBackground() {
        return mStartedCount == 0;
    }

    /**
     * True when the app was not in the background just before this activity was resumed, that
     * is, when the user moved between the app's own activities.
     */
    public synchronized boolean resumeFromInAppActivity(Activity activity) {
        return !bStartedFromBackground;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCreatedActivities.add(activity);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Read before the increment: the first activity to start sees 0 and marks a return from
        // the background, while a second one started over it sees 1 and does not.
        bStartedFromBackground = mStartedCount == 0;
        mStartedCount++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Remove then add moves an activity that resumes again to the end, so it becomes top
        // without a second entry.
        mResumedActivities.remove(activity);
        mResumedActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Kept at zero or more when a stop arrives without a counted start.
        if (mStartedCount > 0) mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Dropped from both lists, so a destroyed activity is never returned as main or top.
        mCreatedActivities.remove(activity);
        mResumedActivities.remove(activity);
    }
}
