/*
 * Four independent checks on pieces that the ad and billing code use: ad unit entry parsing,
 * refusal of incomplete purchase signatures, activity tracking through real Robolectric
 * lifecycles, and the promo creative cache working against a file server on this machine.
 */
package com.common.android;

import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.AdVendor;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdStateListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.iap.billing.Security;
import com.common.android.utils.CustomActivityManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rules that the ad and billing jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /**
     * An entry reads prefix:id:extra and the prefix picks the vendor. A string with no prefix is
     * an AdMob id, an empty id after the colon stays empty, and an unknown prefix gives no vendor.
     */
    @Test
    public void adUnitEntriesNameTheirVendorIdAndExtra() {
        AdUnitEntry promo = AdUnitEntry.createAdUnitEntry("dfpcustompromo:/6499/example/promo:10104090");
        assertEquals(AdVendor.DFP_CUSTOM_PROMO, promo.getVendor());
        assertEquals("dfpcustompromo", promo.getPrefix());
        assertEquals("/6499/example/promo", promo.getAdUnitId());
        assertEquals("10104090", promo.getExtra());

        AdUnitEntry bare = AdUnitEntry.createAdUnitEntry("ca-app-pub-3940256099942544/1033173712");
        assertEquals(AdVendor.ADMOB, bare.getVendor());
        assertEquals("ca-app-pub-3940256099942544/1033173712", bare.getAdUnitId());
        assertNull(bare.getPrefix());
        assertEquals("", AdUnitEntry.createAdUnitEntry("Fyber:").getAdUnitId());
        assertNull(AdUnitEntry.createAdUnitEntry("Nobody:spot").getVendor());
    }

    /**
     * Each call leaves one part missing or unreadable: a null key, empty data, a null signature,
     * or a key that cannot be read. None of them throws, and all give false.
     */
    @Test
    public void purchaseSignatureCheckRefusesMissingOrUnreadableParts() {
        String json = "{\"productIds\":[\"coins\"]}";
        assertFalse(Security.verifyPurchase(null, json, "c2ln"));
        assertFalse(Security.verifyPurchase("a2V5", "", "c2ln"));
        assertFalse(Security.verifyPurchase("a2V5", json, null));
        assertFalse(Security.verifyPurchase("not a key", json, "c2ln"));
    }

    /**
     * The second activity starts while the first is still started, so it counts as reached from
     * inside the app. Once both stop, the app is in the background; starting main again ends that
     * and marks a return from outside.
     */
    @Test
    public void activitiesAreFollowedAsMainTopAndBackground() {
        CustomActivityManager activities = CustomActivityManager.getInstance();
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(main.get(), activities.getMainActivity());
        assertSame(second.get(), activities.getTopActivity());
        assertTrue(activities.resumeFromInAppActivity(second.get()));

        second.pause().stop();
        main.pause().stop();
        assertTrue(activities.isAppBackground());
        main.start().resume();
        assertFalse(activities.isAppBackground());
        assertFalse(activities.resumeFromInAppActivity(main.get()));
        // Resuming moves main back to the end of the resume list, above second, which is stopped
        // but not destroyed.
        assertSame(main.get(), activities.getTopActivity());

        second.destroy();
        main.pause().stop().destroy();
        // With both destroyed, the shared singleton is left empty for later tests.
        assertNull(activities.getMainActivity());
    }

    /**
     * One promo with frequency 1 is downloaded, its show is counted and written to the cache, and
     * then the same JSON is handed in again. The new copy keeps the count, so the promo is used up
     * and no current promo remains.
     */
    @Test
    public void promoShowCountsOutliveANewCopyOfTheJson() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = TestSupport.startFileServer(Map.of("/promo.jpg", new byte[64]), requests);
        String json = "[{\"rank\":1,\"frequency\":1,\"image_download_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/promo.jpg\"}]";
        PromoAdCreativeManager manager = PromoAdCreativeManager.getInstance();
        List<DfpCustomPromo> downloaded = new ArrayList<>();
        PromoAdStateListener listener = new PromoAdStateListener() {
            @Override
            public void onPromoAdChanged(DfpCustomPromo dfpCustomPromo) {
            }

            @Override
            public void onPromoAdUpdated(DfpCustomPromo dfpCustomPromo) {
            }

            @Override
            public void onPromoAdAssetDownloaded(DfpCustomPromo dfpCustomPromo) {
                downloaded.add(dfpCustomPromo);
            }
        };

        manager.handlePromoAdCreativeJson("unit", "unit", json, listener);
        waitUntil(() -> !downloaded.isEmpty());
        DfpCustomPromo promo = manager.getCurrentDfpCustomPromoByKey("unit");
        assertNotNull(promo);
        promo.updateShowedCounter();
        manager.updateCachedData("unit", promo);

        manager.handlePromoAdCreativeJson("unit", "unit", json, listener);
        waitUntil(() -> manager.getPromoAdCreativeByKey("unit").getCurrentPromo() == null && downloaded.size() == 1);
        server.stop(0);
        // Across both passes the asset is fetched only once.
        assertEquals(1, requests.size());
        // Releases the shared manager's entry so that other tests start without it.
        PromoAdCreativeManager.releasePromoAdCreative("unit");
    }
}
