/*
 * An immutable pair of a Play Billing response code and a message. isSuccess is true only for
 * BillingResponseCode.OK, so every other code, user cancel included, counts as a failure.
 */
package com.common.android.iap;

import com.android.billingclient.api.BillingClient;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }
}
