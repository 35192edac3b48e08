// Stand-in for the Fyber Marketplace SDK class of this name: initialises the SDK when given a non-empty app id.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {

    private static volatile boolean initialized;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId, final OnFyberMarketplaceInitializedListener listener) {
        final FyberInitStatus status;
        // Any non-empty app id succeeds here, with no server contact, unlike the Fyber SDK.
        if (appId == null || appId.isEmpty()) {
            status = FyberInitStatus.INVALID_APP_ID;
        } else {
            initialized = true;
            status = FyberInitStatus.SUCCESSFULLY;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFyberMarketplaceInitialized(status);
                }
            });
        }
    }

    public static boolean wasInitialized() {
        return initialized;
    }
}
