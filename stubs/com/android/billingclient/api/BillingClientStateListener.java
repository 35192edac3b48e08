// Stand-in for the Play Billing interface of this name: told when the stand-in client connects or disconnects.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
