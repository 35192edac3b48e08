/*
 * Static helpers only. putMetaData writes into the package info that Robolectric's package manager
 * returns to AppUtils.getMetaData, idle and waitUntil drive the main looper that the library posts
 * to, getField and clearStatic reach private state by reflection, and startFileServer serves
 * downloads and config from this machine.
 */
package com.common.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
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
     * Sets a meta-data value of the running app's manifest, as an app would write it: a String,
     * or a Boolean as Android reads android:value="true".
     */
    public static void putMetaData(String key, Object value) {
        // This mutable package info is what getApplicationInfo returns afterwards, so the next
        // getMetaData call sees the new value.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // An app with no meta-data has a null bundle.
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        if (value instanceof Boolean) {
            info.applicationInfo.metaData.putBoolean(key, (Boolean) value);
        } else {
            // Any value that is neither a Boolean nor a String fails this cast.
            info.applicationInfo.metaData.putString(key, (String) value);
        }
    }

    /**
     * Runs the main looper's tasks that are due within the next millis.
     */
    public static void idle(long millis) {
        // idle runs what is due now; idleFor then advances the simulated clock and runs each
        // delayed task as its time comes, so idle(0) runs only the current tasks.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for background work that posts to it.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Uses real time rather than the simulated clock, because background threads need wall
        // time; the check fails after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    /**
     * A private field's value, such as the unit list of an ad manager.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Object owner, String fieldName) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * A file server on 127.0.0.1 that serves these paths and notes each request; 404 for others.
     */
    public static HttpServer startFileServer(Map<String, byte[]> files, List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(); a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full URI is noted, query included, because AdsStartupTest compares it.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Clears a static field, so that a singleton is built anew for the next test.
     */
    public static void clearStatic(Class<?> cls, String fieldName) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // A final field makes this set throw IllegalAccessException.
        field.set(null, null);
    }
}
