// Stand-in for the Play Billing class of this name: a local billing service that never sells anything.
// It knows product details and purchases only after a test sets them with the static stand-in calls
// setStandInProductDetails(...) and setStandInPurchases(...); by default it knows none. Billing flows
// always end with USER_CANCELED. All listener callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final Object LOCK = new Object();
    private static final List<ProductDetails> STAND_IN_DETAILS = new ArrayList<ProductDetails>();
    private static final Map<String, List<Purchase>> STAND_IN_PURCHASES = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while Play Billing's builder rejects a null context when
     * build() is called.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Stand-in call for tests: the product details the client knows from now on (null clears). */
    public static void setStandInProductDetails(List<ProductDetails> details) {
        synchronized (LOCK) {
            STAND_IN_DETAILS.clear();
            if (details != null) {
                STAND_IN_DETAILS.addAll(details);
            }
        }
    }

    /** Stand-in call for tests: the purchases held for a product type from now on (null clears). */
    public static void setStandInPurchases(String productType, List<Purchase> purchases) {
        synchronized (LOCK) {
            if (purchases == null) {
                STAND_IN_PURCHASES.remove(productType);
            } else {
                STAND_IN_PURCHASES.put(productType, new ArrayList<Purchase>(purchases));
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub isReady() turns true at once, before the callback is posted, and
     * onBillingServiceDisconnected is never called; Play Billing becomes ready only when setup
     * with the Play service succeeds, and it reports a lost connection through that callback.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = acknowledgeHeld(params.getPurchaseToken());
        }
        final BillingResult result = result(code);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = removeHeld(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        final BillingResult result = result(code);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        final BillingResult result;
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED);
        } else {
            result = result(BillingResponseCode.OK);
            List<QueryProductDetailsParams.Product> products = params.getProductList();
            synchronized (LOCK) {
                for (ProductDetails details : STAND_IN_DETAILS) {
                    if (isAsked(details, products)) {
                        found.add(details);
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<Purchase>();
        final BillingResult result;
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED);
        } else {
            result = result(BillingResponseCode.OK);
            synchronized (LOCK) {
                List<Purchase> held = STAND_IN_PURCHASES.get(params.getProductType());
                if (held != null) {
                    found.addAll(held);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    /**
     * Only SUBSCRIPTIONS is reported as supported, whatever the device; Play Billing answers each
     * feature from the Play service.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return result(BillingResponseCode.OK);
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    private static boolean isAsked(ProductDetails details, List<QueryProductDetailsParams.Product> products) {
        if (products == null) {
            return false;
        }
        for (QueryProductDetailsParams.Product product : products) {
            if (equal(details.getProductId(), product.getProductId())
                    && equal(details.getProductType(), product.getProductType())) {
                return true;
            }
        }
        return false;
    }

    private static boolean removeHeld(String token) {
        synchronized (LOCK) {
            for (List<Purchase> held : STAND_IN_PURCHASES.values()) {
                Iterator<Purchase> it = held.iterator();
                while (it.hasNext()) {
                    if (equal(it.next().getPurchaseToken(), token)) {
                        it.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Acknowledging here only rewrites the held purchase's JSON with acknowledged set to true, so
     * a later queryPurchasesAsync returns it acknowledged; Play Billing records the
     * acknowledgement with Google Play instead.
     */
    private static int acknowledgeHeld(String token) {
        synchronized (LOCK) {
            for (List<Purchase> held : STAND_IN_PURCHASES.values()) {
                for (int i = 0; i < held.size(); i++) {
                    Purchase purchase = held.get(i);
                    if (equal(purchase.getPurchaseToken(), token)) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson());
                            json.put("acknowledged", true);
                            held.set(i, new Purchase(json.toString(), purchase.getSignature()));
                            return BillingResponseCode.OK;
                        } catch (JSONException | NullPointerException e) {
                            return BillingResponseCode.ERROR;
                        }
                    }
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * In this stub enablePendingPurchases does nothing and build() accepts a null listener;
         * Play Billing's build() throws IllegalArgumentException when pending purchases were not
         * enabled or no listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
