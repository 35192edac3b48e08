/*
 * The load and display events that MkAdBasePlugin's process* methods forward, with the failure
 * reason or the close type where there is one.
 */
package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

public interface MkAdPluginListener {
    void onAdPluginBeforeToLoad();

    void onAdPluginLoaded();

    void onAdPluginFailedToLoad(String reason);

    void onAdPluginClicked();

    void onAdPluginOpened();

    void onAdPluginClosed(AdCloseType adCloseType);
}
