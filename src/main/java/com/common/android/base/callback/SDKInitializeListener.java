/*
 * MkFyberSdkInitializer calls one of these per init, and MkAdBasePlugin supplies an
 * implementation.
 */
package com.common.android.base.callback;

/**
 * Told when an ad network's SDK is ready, or why it cannot start.
 */
public interface SDKInitializeListener {
    void onInitSuccess();

    void onInitFailed(String reason);
}
