/*
 * COMPLETED or SKIPPED: how a full-screen ad ended, as passed to onAdPluginClosed.
 */
package com.common.android.base.adunit;

public enum AdCloseType {
    COMPLETED,
    SKIPPED
}
