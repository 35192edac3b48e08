/*
 * Error codes passed to AdsListener.onAdsFailed; no-fill is the only one.
 */
package com.common.android.ads;

public enum AdsErrorCode {
    NETWORK_NO_FILL
}
