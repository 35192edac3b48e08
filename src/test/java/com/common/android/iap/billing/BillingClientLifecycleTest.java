/*
 * Tests the billing lifecycle wrapper against the BillingClient on the test classpath; static
 * setters choose the product details and purchases it returns. Setup clears the wrapper's and the
 * purchase database's singletons, builds a fresh instance, and adds it as an observer of a
 * LifecycleRegistry, so ON_CREATE starts the connection. Results are read from the wrapper's
 * LiveData fields after idling the main looper. The local purchase store opens and answers queries
 * asynchronously, so tests poll it with waitUntil.
 */
package com.common.android.iap.billing;

import static com.common.android.TestSupport.app;
import static com.common.android.TestSupport.idle;
import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.common.android.TestSupport;
import com.common.android.iap.IabResult;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    /**
     * coins is an inapp with the consume flag, no_ads an inapp with no flag, and vip a
     * subscription; configProductIds splits them by type.
     */
    private static final String SKUS = "{\"skus\":[{\"id\":\"coins\",\"type\":\"inapp\",\"flag\":\"consume\"},"
            + "{\"id\":\"no_ads\",\"type\":\"inapp\",\"flag\":\"\"},{\"id\":\"vip\",\"type\":\"subs\",\"flag\":\"\"}]}";

    private BillingClientLifecycle billing;
    private LifecycleRegistry lifecycle;
    private final List<IabResult> setupResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing both static instances first gives every test a new wrapper and database instead
        // of ones left by an earlier test.
        TestSupport.clearStatic(BillingClientLifecycle.class, "INSTANCE");
        TestSupport.clearStatic(PurchaseDatabase.class, "instance");
        billing = BillingClientLifecycle.getInstance(app());
        billing.setOnIabSetupFinishedListener(setupResults::add);
        // The lambda reads the field only when called, so the owner can exist before the registry
        // it returns. createUnsafe skips LifecycleRegistry's main-thread check.
        LifecycleOwner owner = () -> lifecycle;
        lifecycle = LifecycleRegistry.createUnsafe(owner);
        lifecycle.addObserver(billing);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Idling lets the connection finish so setupResults holds its result before any test runs.
        idle(0);
    }

    @After
    public void tearDown() {
        // Resets the static product and purchase lists so one test's data does not reach the next.
        BillingClient.setStandInProductDetails(null);
        BillingClient.setStandInPurchases(BillingClient.ProductType.INAPP, null);
        BillingClient.setStandInPurchases(BillingClient.ProductType.SUBS, null);
    }

    /**
     * The first offer has one phase at micros1. The second has a first phase of 9990000 micros,
     * then one at micros2.
     */
    private static ProductDetails subscription(String id, String offer1, long micros1, String offer2, long micros2) throws Exception {
        return new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":["
                + "{\"offerToken\":\"" + offer1 + "\",\"pricingPhases\":[{\"priceAmountMicros\":" + micros1 + "}]},"
                + "{\"offerToken\":\"" + offer2 + "\",\"pricingPhases\":[{\"priceAmountMicros\":9990000},{\"priceAmountMicros\":" + micros2 + "}]}]}");
    }

    /**
     * The signature is passed as given and may be null.
     */
    private static Purchase purchase(String productId, String token, String signature) throws Exception {
        return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", signature);
    }

    @Test
    public void connectsOnCreateAndEndsOnDestroy() {
        assertEquals(1, setupResults.size());
        assertTrue(setupResults.get(0).isSuccess());

        // After ON_DESTROY the connection is ended, so launching a flow answers
        // SERVICE_DISCONNECTED.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                billing.launchBillingFlow(activity.get(), BillingFlowParams.newBuilder().build()));
        activity.pause().stop().destroy();
    }

    @Test
    public void productIdsQueryTheirDetailsByType() throws Exception {
        BillingClient.setStandInProductDetails(Arrays.asList(
                new ProductDetails("{\"productId\":\"coins\",\"type\":\"inapp\"}"),
                subscription("vip", "monthly", 4990000, "trial", 0)));

        // Details are queried per type. no_ads stays an inapp id but has no details, because the
        // query returns none for it.
        billing.configProductIds(SKUS);
        idle(0);

        assertEquals(Arrays.asList("coins", "no_ads"), billing.getInappProductIds());
        assertEquals(Arrays.asList("vip"), billing.getSubsProductIds());
        assertEquals("coins", billing.getProductDetails("coins").getProductId());
        assertTrue(billing.subsProductWithDetails.getValue().containsKey("vip"));
        assertNull(billing.getProductDetails("no_ads"));
        // trial wins though its first phase is 9990000 micros against monthly's 4990000, so offers
        // are not ranked by first phase. The jp prices, 4800000000 and 3600000000 micros, exceed
        // Integer.MAX_VALUE, so the comparison has to hold them as longs.
        assertEquals("trial", billing.leastPricedOfferToken(billing.getProductDetails("vip").getSubscriptionOfferDetails()));
        assertEquals("jp-promo", billing.leastPricedOfferToken(new ProductDetails("{\"productId\":\"jp\",\"subscriptionOfferDetails\":["
                + "{\"offerToken\":\"jp-regular\",\"pricingPhases\":[{\"priceAmountMicros\":4800000000}]},"
                + "{\"offerToken\":\"jp-promo\",\"pricingPhases\":[{\"priceAmountMicros\":3600000000}]}]}").getSubscriptionOfferDetails()));
    }

    @Test
    public void productIdsLoadFromTheLocalFile() throws Exception {
        BillingClient.setStandInProductDetails(Arrays.asList(new ProductDetails("{\"productId\":\"no_ads\",\"type\":\"inapp\"}"),
                subscription("vip", "monthly", 4990000, "trial", 0)));
        try (FileWriter writer = new FileWriter(new File(app().getExternalFilesDir(null), "iap.txt"))) {
            writer.write(SKUS);
        }

        // Reads iap.txt from the app's external files dir. This time the query returns details for
        // no_ads, which must then be cached.
        billing.loadSkusFromLocalFile();
        idle(0);

        assertNotNull(billing.getProductDetails("no_ads"));
    }

    @Test
    public void purchaseFlowAnswersUnpaid() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // Launching answers OK, but the result posted to purchases after idling is USER_CANCELED
        // with a null list.
        assertEquals(BillingClient.BillingResponseCode.OK, billing.launchBillingFlow(activity.get(), BillingFlowParams.newBuilder().build()));
        idle(0);
        activity.pause().stop().destroy();

        ObserveData result = billing.purchases.getValue();
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, result.getResponseCode());
        assertNull(result.getPurchases());
    }

    @Test
    public void unsignedPurchasesAreNeitherConsumedAcknowledgedNorStored() throws Exception {
        // A fresh RSA key is set, so neither the null signature nor the 256-byte blank one can
        // verify against it.
        String publicKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        billing.setPublicKey(publicKey);
        billing.configProductIds(SKUS);
        BillingClient.setStandInPurchases(BillingClient.ProductType.INAPP, Arrays.asList(
                purchase("coins", "token-coins", null),
                purchase("no_ads", "token-no-ads", Base64.getEncoder().encodeToString(new byte[256]))));

        billing.queryPurchasesAsync(BillingClient.ProductType.INAPP);
        idle(0);
        // The query still reports both purchases, verified or not.
        assertEquals(2, billing.queriedPurchases.getValue().getPurchases().size());

        // A second query shows both still held and neither acknowledged, so coins was not
        // consumed. The sleep gives the store's background work time before the checks that
        // nothing was stored.
        billing.queryPurchasesAsync(BillingClient.ProductType.INAPP);
        idle(0);
        List<Purchase> held = billing.queriedPurchases.getValue().getPurchases();
        assertEquals(2, held.size());
        assertFalse(held.get(0).isAcknowledged() || held.get(1).isAcknowledged());
        Thread.sleep(200);
        assertNull(billing.getPurchasedItemFromLocalDB("coins"));
        assertNull(billing.getPurchasedItemFromLocalDB("no_ads"));
    }

    @Test
    public void restoreAndConsumeKeepToValidPurchases() throws Exception {
        // Both purchases carry the same fixed signature and no public key is set.
        BillingClient.setStandInPurchases(BillingClient.ProductType.INAPP, Arrays.asList(purchase("coins", "token-coins", "c2ln")));
        BillingClient.setStandInPurchases(BillingClient.ProductType.SUBS, Arrays.asList(purchase("vip", "token-vip", "c2ln")));
        List<Integer> codes = new ArrayList<>();
        List<Purchase> restored = new ArrayList<>();

        // Restore must answer a single OK with an empty list.
        billing.queryPurchasesAsyncForRestore((code, purchases) -> {
            codes.add(code);
            restored.addAll(purchases);
        });
        idle(0);
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.OK), codes);
        assertTrue(restored.isEmpty());

        // Consuming shows a toast, yet the coins purchase is still returned by the next query.
        billing.queryPurchasesAsyncForConsume();
        idle(0);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        billing.queryPurchasesAsync(BillingClient.ProductType.INAPP);
        idle(0);
        assertEquals(1, billing.queriedPurchases.getValue().getPurchases().size());
    }

    /**
     * The rows of the local store, counted once the calls made before have run.
     */
    private static int storedRows(PurchaseDatabase database) throws InterruptedException {
        // rows starts at -1 so the poll can tell a finished query from a pending one; a failed
        // query leaves it at -1. The cursor is closed in the callback because only its count is
        // kept.
        int[] rows = {-1};
        database.queryAllPurchasedItems(new PurchaseDatabase.SQLiteQueryListener() {
            @Override
            public void onQuerySuccess(Cursor cursor) {
                rows[0] = cursor.getCount();
                cursor.close();
            }

            @Override
            public void onQueryFailed() {
            }
        });
        waitUntil(() -> rows[0] != -1);
        return rows[0];
    }

    @Test
    public void localStoreRebuildsAVersion1TableAndKeepsConsumableCounts() throws Exception {
        // Waits until the first instance has opened, shown by queryAllPurchasedItems no longer
        // returning null, before closing and deleting its file.
        waitUntil(() -> PurchaseDatabase.getInstance(app()).queryAllPurchasedItems() != null);
        PurchaseDatabase.getInstance(app()).close();
        app().deleteDatabase("purchase.db");
        // Creates purchase.db at version 1 with a three-column purchased table, so the next
        // instance must rebuild it. A subscription row and a consumable count for coins must then
        // give 2 rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("purchase.db"), null);
        old.execSQL("CREATE TABLE purchased(_id TEXT PRIMARY KEY, platform INTEGER, json TEXT)");
        old.setVersion(1);
        old.close();
        TestSupport.clearStatic(PurchaseDatabase.class, "instance");
        PurchaseDatabase database = PurchaseDatabase.getInstance(app());

        database.updatePurchasedItem(1, "vip", "{\"productIds\":[\"vip\"]}", "{\"productId\":\"vip\"}");
        database.updatePurchasedItem("coins", 3);
        assertEquals(2, storedRows(database));
    }

    @Test
    public void localStoreKeepsWritesMadeWhileItOpens() throws Exception {
        // Waits for the store from setup to be open, with no no_ads row.
        waitUntil(() -> billing.getPurchasedItemFromLocalDB("no_ads") == null && PurchaseDatabase.getInstance(app()).queryAllPurchasedItems() != null);
        TestSupport.clearStatic(PurchaseDatabase.class, "instance");
        PurchaseDatabase database = PurchaseDatabase.getInstance(app());
        String json = "{\"productIds\":[\"no_ads\"],\"purchaseToken\":\"t1\"}";
        // Writes made while the new instance is still opening must be kept and applied in order.
        // no_ads with token t1 survives, while the repeated coins writes are removed by the delete
        // after them, leaving 1 row.
        database.updatePurchasedItem(1, "no_ads", json, null);
        do { // keeps writing until the open is done, so the delete comes as the queued writes run
            database.updatePurchasedItem(1, "coins", "{\"productIds\":[\"coins\"]}", null);
            Thread.sleep(1);
        } while (database.queryAllPurchasedItems() == null);
        database.deletedPurchasedItem("coins");

        int rows = storedRows(database);
        assertEquals("t1", billing.getPurchasedItemFromLocalDB("no_ads").getPurchaseToken());
        assertNull(billing.getPurchasedItemFromLocalDB("coins"));
        assertEquals(1, rows);
    }
}
