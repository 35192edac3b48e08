/*
 * Gson fills the fields, and the initializers are the defaults for keys the JSON leaves out. A
 * product with no type is treated as inapp, and one with no flag gets an empty flag, not
 * FLAG_CONSUME.
 */
package com.common.android.iap.billing.beans;

import com.android.billingclient.api.BillingClient;

/**
 * One product of the product-id JSON: {"id": .., "type": "inapp" | "subs", "flag": ..}.
 */
public class Sku {
    public static final String TYPE_SUBS = BillingClient.ProductType.SUBS;
    public static final String FLAG_CONSUME = "consume";

    private String id;
    private String type = BillingClient.ProductType.INAPP;
    private String flag = "";

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFlag() {
        return flag;
    }
}
