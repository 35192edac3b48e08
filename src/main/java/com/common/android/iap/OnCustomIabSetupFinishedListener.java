/*
 * Receives the outcome of billing setup as an IabResult; its isSuccess tells whether setup worked.
 */
package com.common.android.iap;

public interface OnCustomIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
