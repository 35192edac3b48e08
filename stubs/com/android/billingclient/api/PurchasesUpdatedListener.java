// Stand-in for the Play Billing interface of this name: told how a billing flow ended (always unpaid here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
