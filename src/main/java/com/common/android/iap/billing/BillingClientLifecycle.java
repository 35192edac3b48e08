/*
 * Wraps one Play Billing client for the whole app: product ids are registered first, either
 * directly or from a JSON list, and their details are fetched and published in live data maps.
 * Purchase results are then signature-checked, consumed or acknowledged, cached in memory and
 * recorded in a local purchase database. The instance comes from getInstance and is attached as a
 * lifecycle observer, so create builds and connects a fresh client and destroy ends the
 * connection; every query, consume or launch method needs create to have run first. Results reach
 * callers through single-fire live events for purchase flows and purchase queries, and through
 * setup and restore listeners for one-shot callbacks. The id lists, the purchase cache and the
 * details maps are shared state read by the billing callbacks, so ids should be configured before
 * purchases arrive, or consumables will be acknowledged instead of consumed.
 */
package com.common.android.iap.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.android.base.application.BaseApplication;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.QueryInventoryFinishedListener;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap.billing.beans.Sku;
import com.common.android.iap.billing.beans.Skus;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * This class provides observables for Activities to listen to events from Google Play Billing.
 * A single BillingClient connection is shared through this lifecycle-aware singleton.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {
    /**
     * Volatile so that the unlocked first check in getInstance, from any thread, sees a fully
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    private static final String TAG = "SSCIAPHelper-Billing";
    /**
     * Platform code written with every database update; this class only ever writes this value.
     */
    private static final int PLATFORM_GOOGLE_PLAY = 1;
    /**
     * Rebuilt on every ON_CREATE and null until the first one, so all methods that use it depend
     * on create having run.
     */
    private BillingClient billingClient;
    /**
     * Ids are appended and never cleared, so registering the same ids twice stores duplicates,
     * which are then sent again in every details query built from these lists.
     */
    private List<String> inappProductIds = new ArrayList<>();
    private List<String> subsProductIds = new ArrayList<>();
    /**
     * Subset of in-app ids that processPurchases consumes instead of acknowledging; it is matched
     * only against a purchase's first product id.
     */
    private List<String> consumeProductIds = new ArrayList<>();

    /**
     * Optional; called from onBillingSetupFinished on every setup result, success or failure.
     */
    private OnCustomIabSetupFinishedListener mOnCustomIabSetupFinishedListener;
    /**
     * Key handed to Security.verifyPurchase; it stays null until setPublicKey runs.
     */
    private String publicKey = null;
    private Application app;

    /**
     * In-memory cache of signature-checked purchases, at most one per first product id.
     * processPurchases fills it and getOldPurchase reads it, and it lasts as long as the
     * singleton.
     */
    private List<Purchase> mPurchaseList = new ArrayList<>();
    private PurchaseDatabase mPurchaseDatabase;

    /**
     * Purchases events.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    /**
     * Receives the result of every purchase flow whatever its response code, including cancels and
     * errors; its purchase list may be null.
     */
    public SingleLiveEvent<ObserveData> purchases = new SingleLiveEvent<>();
    /**
     * Filled by queryPurchasesAsync: this one for in-app queries, the next for subscription
     * queries.
     */
    public SingleLiveEvent<ObserveData> queriedPurchases = new SingleLiveEvent<>();
    public SingleLiveEvent<ObserveData> queriedSubscriptions = new SingleLiveEvent<>();


    /**
     * Maps product id to details and is replaced as a whole by each successful details response of
     * the matching type; the value is null until the first such response.
     */
    public MutableLiveData<Map<String, ProductDetails>> inappProductWithDetails = new MutableLiveData<>();
    public MutableLiveData<Map<String, ProductDetails>> subsProductWithDetails = new MutableLiveData<>();


    /**
     * Private so the only instance comes from getInstance; the purchase database is opened once
     * here with the application context.
     */
    private BillingClientLifecycle(Application application) {
        this.app = application;
        mPurchaseDatabase = PurchaseDatabase.getInstance(application.getApplicationContext());
    }


    /**
     * Double-checked locking: only the first call's application is kept, and later calls return
     * the existing instance and ignore their argument.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }


    public void setOnIabSetupFinishedListener(OnCustomIabSetupFinishedListener listener) {
        this.mOnCustomIabSetupFinishedListener = listener;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Appends to the list named by the type; a null or empty list, or any type other than INAPP or
     * SUBS, changes nothing. It does not query details by itself.
     */
    public void initProductIds(String productIdType, List<String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return;
        }

        if (BillingClient.ProductType.INAPP.equals(productIdType)) {
            inappProductIds.addAll(productIds);
        }
        if (BillingClient.ProductType.SUBS.equals(productIdType)) {
            subsProductIds.addAll(productIds);
        }
    }


    /**
     * processPurchases reads this list when each purchase arrives, so ids added later have no
     * effect on purchases already handled.
     */
    public void initConsumeProductIds(List<String> consumeProductIdList) {
        if (consumeProductIdList == null || consumeProductIdList.isEmpty()) {
            return;
        }

        consumeProductIds.addAll(consumeProductIdList);
    }

    /**
     * Parses a Skus JSON and splits it: subscription entries go to the subs list, all others to
     * the in-app list, and in-app entries flagged as consumable also go to the consume list. For
     * example, entries a (subs), b (inapp, consume) and c (inapp) give subs [a], inapp [b, c] and
     * consume [b]. It then queries details for the full accumulated lists, so the client must
     * already be built.
     */
    public void configProductIds(String skusJson) {
        if (TextUtils.isEmpty(skusJson)) {
            return;
        }

        TLog.d(TAG, "product ids json: " + skusJson);
        Gson gson = new Gson();
        Skus skus = gson.fromJson(skusJson, Skus.class);
        if (skus == null || skus.getSkus().isEmpty()) {
            return;
        }

        List<String> inappIds = new ArrayList<String>();
        List<String> subsIds = new ArrayList<String>();
        List<String> consumeIds = new ArrayList<String>();
        for (Sku sku : skus.getSkus()) {
            // Every entry needs a type, and every non-subscription entry a flag, because both are
            // compared by calling equals on the stored value.
            if (sku.getType().equals(Sku.TYPE_SUBS)) {
                subsIds.add(sku.getId());
            } else {
                inappIds.add(sku.getId());
                if (sku.getFlag().equals(Sku.FLAG_CONSUME)) {
                    consumeIds.add(sku.getId());
                }
            }
        }

        initProductIds(BillingClient.ProductType.SUBS, subsIds);
        initProductIds(BillingClient.ProductType.INAPP, inappIds);
        initConsumeProductIds(consumeIds);

        // Both lists are queried only after all three are filled; each type answers separately
        // through onProductDetailsResponse.
        queryProductDetailsAsync(BillingClient.ProductType.INAPP, getInappProductIds());
        queryProductDetailsAsync(BillingClient.ProductType.SUBS, getSubsProductIds());
    }


    /**
     * Loads product ids from iap.txt in the app's external files directory.
     */
    @Deprecated
    public void loadSkusFromLocalFile() {
        if (app == null) {
            return;
        }
        try {
            // Any failure here, such as missing external storage or unreadable or malformed JSON,
            // is caught below and only printed, and nothing is registered.
            File extFile = app.getApplicationContext().getExternalFilesDir(null);
            String absoluteExternalPath = extFile.getAbsolutePath();
            File iapTxt = new File(absoluteExternalPath + File.separator + "iap.txt");
            if (iapTxt.exists()) {
                TLog.d(TAG, "IAP txt path:" + iapTxt.getAbsolutePath());
                String skusJson = Utils.readJsonFile(iapTxt.getAbsolutePath());
                configProductIds(skusJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller who changes it changes what later
     * queries use.
     */
    public List<String> getInappProductIds() {
        return inappProductIds;
    }

    public List<String> getSubsProductIds() {
        return subsProductIds;
    }

    /**
     * Setting this object as the listener routes every purchase flow result to onPurchasesUpdated.
     * The connection result arrives later in onBillingSetupFinished, so calls made before then may
     * find the client not ready.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy()
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // you cannot call startConnection(BillingClientStateListener) again
        // unless there is a call to endConnection() between the calls.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int billingResponseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + billingResponseCode + " " + billingResult.getDebugMessage());
        // The response code is passed through unchanged; only the message differs between success
        // and failure.
        IabResult result = new IabResult(billingResponseCode, "Setup successfully.");
        if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
            result = new IabResult(billingResponseCode, "Setup failed.");
        }

        if (mOnCustomIabSetupFinishedListener != null) {
            mOnCustomIabSetupFinishedListener.onIabSetupFinished(result);
        }
    }

    /**
     * Called when the connection to the Google Play Store is lost.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; no reconnection is attempted here, so the client stays disconnected until
        // create builds a new one.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * 选择价格最低的订阅
     */
    public String leastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offerDetailsList) {
        // Scans every pricing phase of every offer and keeps the token of the offer holding the
        // single lowest phase price. For example, offer A with phases of 0 and 4990000 micros and
        // offer B with one phase of 1990000 gives A, because its zero-priced phase is lowest. The
        // strict comparison keeps the earlier offer on a tie, and a null or empty list returns the
        // initial result.
        long minPriceMicros = Long.MAX_VALUE;
        String result = "";
        if (offerDetailsList == null || offerDetailsList.isEmpty()) {
            return result;
        }

        TLog.d(TAG, "leastPricedOfferToken:offerDetails size = " + offerDetailsList.size());
        for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
            List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.getPricingPhases().getPricingPhaseList();
            TLog.d(TAG, "leastPricedOfferToken:pricingPhaseList size = " + pricingPhaseList.size());

            for (ProductDetails.PricingPhase subPriceItem : pricingPhaseList) {
                if (subPriceItem.getPriceAmountMicros() < minPriceMicros) {
                    minPriceMicros = subPriceItem.getPriceAmountMicros();
                    result = offerDetails.getOfferToken();
                }
            }
        }
        return result;
    }

    /**
     * In-app details take precedence: the subscription map is consulted only when the in-app map
     * lacks the id. The result is null when neither map has it or no response has arrived yet.
     */
    public ProductDetails getProductDetails(String productId) {
        ProductDetails productDetails = null;
        if (null != inappProductWithDetails.getValue()) {
            productDetails = inappProductWithDetails.getValue().get(productId);
        }
        if (productDetails == null && null != subsProductWithDetails.getValue()) {
            productDetails = subsProductWithDetails.getValue().get(productId);
        }
        return productDetails;
    }

    public void queryPurchasedItemFromLocalDB(PurchaseDatabase.SQLiteQueryListener sqLiteQueryListener) {
        mPurchaseDatabase.queryAllPurchasedItems(sqLiteQueryListener);
    }

    /**
     * Walks every stored row and returns the first whose json column parses to a purchase listing
     * productId among its products. It returns null on no match or when the database gives no
     * cursor, and the cursor is closed after both a match and a full scan.
     */
    public Purchase getPurchasedItemFromLocalDB(String productId) {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return null;
        }
        Purchase toReturn = null;

        while (cursor.moveToNext()) {
            String originalJson = cursor.getString(cursor.getColumnIndex("json"));
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(originalJson)) {
                Purchase purchaseInfo = gson.fromJson(originalJson, Purchase.class);
                if (purchaseInfo != null && purchaseInfo.getProducts().contains(productId)) {
                    toReturn = purchaseInfo;
                    break;
                }
            }
        }

        cursor.close();
        return toReturn;
    }

    /**
     * Receives the result of a purchase flow and posts it to {@link #purchases}.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null result is only logged, so nothing is posted to purchases in that case.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int billingResponseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + billingResponseCode + "," + billingResult.getDebugMessage());

        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onPurchasesUpdated: purchase OK");
                // Only the OK case processes the list; the other codes are just logged before the
                // common post below.
                processPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }

        // Posted for every non-null result, so observers also see cancels, errors and
        // already-owned codes, together with whatever list the client passed.
        ObserveData observeData = new ObserveData(billingResponseCode, purchases);
        this.purchases.postValue(observeData);
    }


    /**
     * Compares only the first product id of each purchase, so two purchases sharing that id count
     * as one entry.
     */
    private boolean isCachedInPurchaseList(Purchase purchase) {
        for (int i = 0; i < mPurchaseList.size(); i++) {
            Purchase purchaseItem = mPurchaseList.get(i);
            if (purchaseItem != null && purchaseItem.getProducts().get(0).equals(purchase.getProducts().get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first purchase seen for a product id; a later purchase of the same id does not
     * replace it.
     */
    private void cacheToPurchaseList(Purchase purchase) {
        if (!isCachedInPurchaseList(purchase)) {
            mPurchaseList.add(purchase);
        }
    }

    /**
     * Only purchased entries that pass the signature check are sorted: those whose first product
     * id is in the consume list are consumed, the rest acknowledged, and both are cached. Pending
     * ones are logged and left for a later query, and other states are dropped. A null list
     * returns early, while an empty one ends in two calls that do nothing.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (null != purchasesList) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
            return;
        }

        List<Purchase> consumablePurchases = new ArrayList<>();
        List<Purchase> nonConsumablePurchases = new ArrayList<>();

        for (Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    if (consumeProductIds.contains(purchase.getProducts().get(0))) {
                        // Consume consumable products & acknowledge non-consumable products
                        consumablePurchases.add(purchase);
                    } else {
                        nonConsumablePurchases.add(purchase);
                    }
                    // Cached before the consume or acknowledge request completes, so
                    // getOldPurchase returns it even if that request later fails.
                    cacheToPurchaseList(purchase);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Handle pending purchases
                TLog.d(TAG, "Received a pending purchase of SKU:" + purchase.getProducts().get(0));
            }
        }
        handleConsumablePurchasesAsync(consumablePurchases);
        acknowledgeNonConsumablePurchasesAsync(nonConsumablePurchases);
    }


    /**
     * Linear scan of the cache by first product id; returns null for ids that processPurchases has
     * not handled since the instance was created.
     */
    public Purchase getOldPurchase(String productId) {
        for (int i = 0; i < mPurchaseList.size(); i++) {
            Purchase purchaseItem = mPurchaseList.get(i);
            if (purchaseItem != null && purchaseItem.getProducts().get(0).equals(productId)) {
                return purchaseItem;
            }
        }
        return null;
    }

    /**
     * Consumes each of the given purchases.
     */
    private void handleConsumablePurchasesAsync(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        // Each purchase gets its own consume request, and its listener captures that purchase so
        // the database row written on success matches it.
        for (final Purchase purchase : purchases) {
            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    TLog.d(TAG, "handleConsumablePurchasesAsync:" + billingResult.getDebugMessage());
                    // Only a successful consume is written to the database; a failure is logged
                    // and the purchase remains in the in-memory cache.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        updateCachedPurchaseDB(purchase);
                    } else {
                        TLog.d(TAG, "handleConsumablePurchasesAsync2:" + billingResult.getDebugMessage());
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Stores the first product id with the purchase's original JSON and, when details were already
     * fetched, their string form; otherwise null goes into the details column.
     */
    private void updateCachedPurchaseDB(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        ProductDetails productDetails = getProductDetails(productId);
        mPurchaseDatabase.updatePurchasedItem(PLATFORM_GOOGLE_PLAY, productId, purchase.getOriginalJson(),
                productDetails != null ? productDetails.toString() : null);
    }


    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        if (nonConsumables == null || nonConsumables.isEmpty()) {
            return;
        }
        // As with consumption, each purchase is acknowledged separately and its database row is
        // written only after a successful response.
        for (final Purchase purchase : nonConsumables) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        updateCachedPurchaseDB(purchase);
                    } else {
                        TLog.d(TAG, "acknowledgeNonConsumablePurchasesAsync:" + billingResult.getDebugMessage());
                    }
                }
            };

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (AppUtils.isDebug()) {
            return true;//DEBUG ONLY
        }
        // Checks the purchase's original JSON against its signature using the configured public
        // key.
        return Security.verifyPurchase(getPublicKey(), purchase.getOriginalJson(), purchase.getSignature());
    }


    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return this.purchases.getValue() == purchasesList;
    }

    /**
     * In order to make purchases, you need the {@link ProductDetails} for the item or subscription.
     * This is an asynchronous call that will receive a result in {@link #onProductDetailsResponse}.
     */
    public void queryProductDetailsAsync(@BillingClient.ProductType final String productType, final List<String> productIds) {
        // Other product types are ignored, and an empty id list sends no request; the response
        // goes to onProductDetailsResponse on this instance.
        if (!BillingClient.ProductType.INAPP.equals(productType) && !BillingClient.ProductType.SUBS.equals(productType)) {
            return;
        }

        // Query product Details
        // inapp: consumable and non-consumable
        // subs: subscription
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id in one request carries the same type, so a response never mixes in-app and
        // subscription products; onProductDetailsResponse relies on this to pick the target map.
        for (String productId : productIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();
            products.add(product);
        }

        if (!products.isEmpty()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            billingClient.queryProductDetailsAsync(params, this);
        }
    }



    /**
     * Returns the response code for starting the flow; the outcome of the purchase itself arrives
     * later in onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String billingResultDebugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResultDebugMessage);
        return responseCode;
    }


    /**
     * Acknowledges by token alone; unlike the automatic path in processPurchases, the result is
     * only logged and no database row is written.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
            }
        });
    }


    /**
     * Receives the product details requested by {@link #queryProductDetailsAsync(String, List)}.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Collects the returned details into a fresh map and takes the product type from the last
        // entry to decide which map to replace, which works because each request holds a single
        // type.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onProductDetailsResponse1: OK ");
                String productType = BillingClient.ProductType.INAPP;
                Map<String, ProductDetails> productDetailsListMap = new HashMap<>();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsListMap.put(productDetails.getProductId(), productDetails);
                    productType = productDetails.getProductType();
                    TLog.d(TAG, "product id =" + productDetails.getProductId() + ", type=" + productType);
                    TLog.d(TAG, "ProductDetails =" + productDetails.toString());
                }
                if (productType.equals(BillingClient.ProductType.INAPP)) {
                    // postValue lets this callback thread publish; observers receive the map on
                    // the main thread, and a quick second post can replace a first one not yet
                    // delivered.
                    inappProductWithDetails.postValue(productDetailsListMap);
                } else {
                    subsProductWithDetails.postValue(productDetailsListMap);
                }
                Log.i(TAG, "onProductDetailsResponse2: products count " + productDetailsListMap.size());
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                // Failure codes are only logged, so the previously published details map stays as
                // it was.
                Log.e(TAG, "onProductDetailsResponse3: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onProductDetailsResponse4: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onProductDetailsResponse5: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * For test, 消耗所有已购买的IAP
     */
    public void queryPurchasesAsyncForConsume() {
        // Queries in-app purchases and consumes every purchased one that passes the signature
        // check, regardless of the consume list. The toast is queued right after the consume
        // requests are sent, before their results arrive, and it appears even when nothing
        // qualified.
        TLog.i(TAG, "queryPurchasesAsyncForConsume called");
        PurchasesResponseListener purchasesResponseListener = (billingResult, purchasesList) -> {
            Log.d(TAG, "For test, 消耗所有购买：processPurchases: " + purchasesList.size() + " purchase(s)");
            List<Purchase> consumablePurchases = new ArrayList<>();
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (isSignatureValid(purchase)) {
                        consumablePurchases.add(purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // Handle pending purchases
                    TLog.d(TAG, "Received a pending purchase of SKU:" + purchase.getProducts().get(0));
                }
            }
            handleConsumablePurchasesAsync(consumablePurchases);
            BaseApplication.runOnUiThread(() -> {
                Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
                ToastCompat.makeText(applicationContext, "【测试】：已成功强制消耗IAP", Toast.LENGTH_SHORT).show();
            });
        };
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                purchasesResponseListener);
    }


    /**
     * Only INAPP and SUBS start a query, and the subscription query is also skipped when the
     * feature check fails. Each result is run through processPurchases before it is posted, so
     * observers of the queried events see purchases already sent for consumption or
     * acknowledgement.
     */
    public void queryPurchasesAsync(final @BillingClient.ProductType String productType) {
        // Perform a full query for the user's current purchases.
        TLog.i(TAG, "queryPurchasesAsync called");

        if (BillingClient.ProductType.INAPP.equals(productType)) {
            PurchasesResponseListener purchasesResponseListener = (billingResult, purchasesList) -> {
                processPurchases(purchasesList);

                ObserveData purchasesObserveData = new ObserveData(BillingClient.BillingResponseCode.OK, purchasesList);
                queriedPurchases.postValue(purchasesObserveData);
            };
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
        }

        if (BillingClient.ProductType.SUBS.equals(productType)) {
            if (isSubscriptionSupported()) {
                PurchasesResponseListener purchasesSubsResponseListener = (billingResult, purchasesList) -> {
                    processPurchases(purchasesList);
                    ObserveData subsObserveData = new ObserveData(BillingClient.BillingResponseCode.OK, purchasesList);
                    queriedSubscriptions.postValue(subsObserveData);
                };
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesSubsResponseListener);
            }
        }
    }

    /**
     * Synchronous feature check: only OK counts as supported; a disconnected service or any other
     * code counts as unsupported, and the other codes are also logged.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        boolean supported;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                supported = true;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                supported = false;
                break;
            default:
                supported = false;
                TLog.w(TAG, "isSubscriptionSupported() error:" + billingResult.getDebugMessage());
                break;
        }
        return supported;
    }

    /**
     * Collects all purchased in-app items and, if supported, subscriptions, and reports them to the listener.
     */
    public void queryPurchasesAsyncForRestore(final QueryInventoryFinishedListener queryInventoryFinishedListener) {
        // Chains two queries: the in-app result is filtered first, then the subscription query
        // starts from inside this callback and appends to the same list, so the listener is called
        // once with both. Unlike processPurchases, nothing here is consumed, acknowledged or
        // cached.
        PurchasesResponseListener restorePurchasesResponseListener = (billingResult, purchasesList) -> {
            List<Purchase> restores = new ArrayList<>();
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                    restores.add(purchase);
                }
            }
            if (isSubscriptionSupported()) {
                // Reuses the restores list from the outer callback; the list is already complete
                // when this query starts, so only this callback adds to it afterwards.
                PurchasesResponseListener restoreSubsPurchasesResponseListener = (subBillingResult, subPurchasesList) -> {
                    for (Purchase purchase : subPurchasesList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                            restores.add(purchase);
                        }
                    }
                    if (queryInventoryFinishedListener != null) {
                        // The reported code is the subscription query's, so an in-app failure is
                        // not visible here when subscriptions are supported.
                        queryInventoryFinishedListener.onQueryInventoryFinished(subBillingResult.getResponseCode(), restores);
                    }
                };
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, restoreSubsPurchasesResponseListener);
            } else {
                if (queryInventoryFinishedListener != null) {
                    // Without subscription support, the in-app query's own code and results are
                    // reported.
                    queryInventoryFinishedListener.onQueryInventoryFinished(billingResult.getResponseCode(), restores);
                }
            }
        };
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Only this in-app query is started directly; everything else runs from its callback.
        billingClient.queryPurchasesAsync(queryPurchasesParams, restorePurchasesResponseListener);
    }


}
