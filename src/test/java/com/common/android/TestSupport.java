package com.common.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the tests: the app's meta-data, the main looper, and the library's singletons.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets a meta-data value of the running app's manifest, as an app would write it.
     */
    public static void putMetaData(String key, String value) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(key, value);
    }

    /**
     * Runs the main looper's tasks that are due within the next millis.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for background work that posts to it.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A private field's value, such as the unit list of an ad manager.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Object owner, String fieldName) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Clears a static field, so that a singleton is built anew for the next test.
     */
    public static void clearStatic(Class<?> cls, String fieldName) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
