/*
 * init answers at once through onInitSuccess when InneractiveAdManager reports an earlier
 * initialization. Otherwise it starts initialization and maps the status from the callback to the
 * listener: SUCCESSFULLY goes to onInitSuccess, and any other status goes to onInitFailed with the
 * status text. The listener may therefore be called on the spot or later, from Fyber's callback.
 */
package com.common.android.mkfyberplugin;

import android.content.Context;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;
import com.fyber.inneractive.sdk.external.FyberInitStatus;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

/**
 * Starts the Fyber SDK once, with the app id of the config, before the plug-in's first request.
 */
public class MkFyberSdkInitializer {
    private static final String TAG = "MkFyberSdkInitializer";
    private static final MkFyberSdkInitializer instance = new MkFyberSdkInitializer();

    public static MkFyberSdkInitializer getInstance() {
        return instance;
    }

    public void init(Context context, String appId, final SDKInitializeListener listener) {
        if (InneractiveAdManager.wasInitialized()) {
            listener.onInitSuccess();
            return;
        }
        InneractiveAdManager.initialize(context, appId, status -> {
            TLog.d(TAG, "Fyber SDK initialized: " + status);
            if (status == FyberInitStatus.SUCCESSFULLY) {
                listener.onInitSuccess();
            } else {
                listener.onInitFailed(status.toString());
            }
        });
    }
}
