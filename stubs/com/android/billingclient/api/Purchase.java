// Stand-in for the Play Billing class of this name: a purchase read from its JSON; the stand-in never creates one itself.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    // Field names are relied on: the project rebuilds a Purchase with Gson.
    private String originalJson;
    private String signature;
    private List<String> productIds;
    private String purchaseToken;
    private int purchaseState;
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.productIds = new ArrayList<String>();
        // Only the productIds array is read; Play Billing's getProducts also falls back to a
        // single productId field, which this stub ignores.
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                productIds.add(ids.getString(i));
            }
        }
        this.purchaseToken = json.optString("purchaseToken", null);
        this.purchaseState = json.optInt("purchaseState", PurchaseState.PURCHASED);
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        return productIds;
    }

    @PurchaseState
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
