/*
 * Receives a Play Billing response code and the purchases that an inventory query returned.
 */
package com.common.android.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(int responseCode, List<Purchase> purchases);
}
