/*
 * Its own fields are final, but the purchases list is kept as given, not copied: it may be null,
 * and later changes the caller makes to it show through.
 */
package com.common.android.iap.billing.beans;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A billing response code with the purchases it came with, as posted to the LiveData of
 * BillingClientLifecycle.
 */
public class ObserveData {
    private final int responseCode;
    private final List<Purchase> purchases;

    public ObserveData(int responseCode, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
