/*
 * Static helpers the ad code calls on demand: getMetaData reads the app's own manifest meta-data
 * and also feeds isTestAds, fromJson builds config objects with Gson, isDebug reads the
 * Application that MkSDK holds, and openAppStore hands a url to whatever app claims it. The only
 * shared state is the banner context, one static weak slot. register fills it, unRegister empties
 * it only for the same context, and get reads it, so these calls need no fixed order.
 */
package com.common.android.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Weak so that a registered activity can still be garbage-collected; once it is,
     * getContextForBanner returns null as if nothing were registered.
     */
    private static WeakReference<Context> sBannerContext;

    /**
     * A meta-data value of the app's manifest, whatever its type, as a String; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // Without GET_META_DATA the returned info carries no meta-data bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            // toString lets a value that Android stored as a Boolean or a number come back as
            // text; for example, android:value="true" gives "true".
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Null when the JSON does not parse into the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            // Only parse failures are caught; any other exception from Gson reaches the caller.
            TLog.e(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * Banners are placed on this context (an activity) instead of the main activity.
     */
    public static void registerContextForBanner(Context context) {
        sBannerContext = new WeakReference<>(context);
    }

    public static void unRegisterContextForBanner(Context context) {
        // Compares identity, so an activity that leaves late keeps a newer registration: A
        // registers, B registers, A unregisters, and B stays.
        if (getContextForBanner() == context) sBannerContext = null;
    }

    public static Context getContextForBanner() {
        return sBannerContext != null ? sBannerContext.get() : null;
    }

    /**
     * True when the running app is debuggable.
     */
    public static boolean isDebug() {
        Application application = MkSDK.getInstance().getApplication();
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestAds(Context context) {
        // Case-insensitive, so "TRUE", "true" and a Boolean meta-data value all count; an absent
        // key gives null and thus false.
        return "true".equalsIgnoreCase(getMetaData(context, "TEST_ADS"));
    }

    /**
     * Tablets are screens of 600dp and more at their smallest width.
     */
    public static boolean isTablet(Context context) {
        // A smallest width of exactly 600 counts as a tablet; 599 does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Opens a market or web url as it is, and a package name as its store page.
     */
    public static void openAppStore(Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) return;
        // A value holding "://" is used as is; a package name such as com.example.game becomes a
        // market details url with id=com.example.game.
        String url = data.contains("://") ? data : "market://details?id=" + data;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may be an application context, which can start an activity
        // only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TLog.w(TAG, "No app opens " + url);
        }
    }
}
