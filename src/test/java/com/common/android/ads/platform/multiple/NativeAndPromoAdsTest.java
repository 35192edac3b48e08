/*
 * Tests the house interstitial units: native ads, custom-format cross ads with video or image, and
 * promo lists. Their image and video files come from a local HTTP server started before each test.
 * Creatives are registered on the native ad classes, keyed by unit id or format name, before the
 * units are set up. setupHouseAds waits until the house interstitial reports loaded. showAd
 * asserts which activity the show started and builds it from the launch intent. Each test then
 * inspects the activity's root layout, closes it through its second child, compares the messages
 * in unityMessages, and clears the creatives it registered.
 */
package com.common.android.ads.platform.multiple;

import static com.common.android.TestSupport.app;
import static com.common.android.TestSupport.idle;
import static com.common.android.TestSupport.putMetaData;
import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.common.android.AdsTestBase;
import com.common.android.TestSupport;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The native, cross and promo units of house interstitials, their files served from this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAndPromoAdsTest extends AdsTestBase {
    /**
     * The server stays up for one test; baseUrl is the matching prefix for creative urls, with the
     * port read back from the server.
     */
    private HttpServer server;
    private String baseUrl;

    @Before
    public void startFileServer() throws Exception {
        // One 8 by 6 RGB PNG backs the card, the jpeg-named file and the path with no extension,
        // so decoding depends on the bytes and not on the file name. The mp4 is 2048 bytes, and
        // broken.png holds text that no image decoder accepts.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, byte[]> files = Map.of("/card.png", png.toByteArray(), "/sunset.jpeg", png.toByteArray(), "/clip.mp4", new byte[2048], "/broken.png", "no image".getBytes(),
                "/picture", png.toByteArray());
        server = TestSupport.startFileServer(files, new ArrayList<>());
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopFileServer() {
        // A delay of 0 stops the server without waiting for open exchanges, freeing the port for
        // the next test.
        server.stop(0);
    }

    /**
     * Polls until the house interstitial reports loaded, so the show that follows has an ad ready.
     */
    private AdsManager setupHouseAds(String units) throws Exception {
        putMetaData("Phone House Interstitial", units);
        AdsManager adsManager = setupAds(AdsManager.AD_HOUSE_INTERSITIAL);
        waitUntil(() -> HouseInterstitialAds.getInstance().mInterstitial.isLoad());
        return adsManager;
    }

    /**
     * Shows the house ad and builds the activity that the show started, as Android would.
     */
    private <T extends Activity> ActivityController<T> showAd(AdsManager adsManager, Class<T> activityClass) {
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent. Checking its class first makes a wrong activity fail here rather than
        // in a later cast or view lookup.
        assertTrue(adsManager.showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        Intent intent = shadowOf(mainActivity.get()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /**
     * The first child of the content frame is the ad's own layout; the tests take its child 0 as
     * the media view and child 1 as the close button.
     */
    private static ViewGroup root(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Clicking the close button must finish the activity. The controller is then taken through
     * pause, stop and destroy as the system would, and 300 ms of looper time lets the collapse
     * message and the reload run.
     */
    private static void close(ActivityController<? extends Activity> controller) {
        root(controller.get()).getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle(300);
    }

    @Test
    public void admobNativeShowsInItsActivityAndCloses() throws Exception {
        String unitId = "ca-app-pub-3940256099942544/2247696110";
        // Registers a creative with this headline for the unit id, so the load yields an ad whose
        // text the activity can show.
        NativeAd.registerCreative(unitId, Map.of("headline", "Fresh bread"));
        AdsManager adsManager = setupHouseAds("AdmobNative:" + unitId);
        // The bean loaded before the show, compared below with the one held after closing.
        AdmobNativeBean shown = AdmobNativeBridge.getInstance().getNativeBean(unitId);

        ActivityController<AdmobNativeInterstitialActivity> ad = showAd(adsManager, AdmobNativeInterstitialActivity.class);
        ArrayList<View> headlines = new ArrayList<>();
        // The search covers the whole decor view; isShown also needs every ancestor to be visible.
        ad.get().getWindow().getDecorView().findViewsWithText(headlines, "Fresh bread", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(headlines.get(0).isShown());
        close(ad);
        NativeAd.registerCreative(unitId, null);

        assertEquals(List.of("Ads.OnAdsExpanded{\"ad_type\":\"8\",\"ad_id\":\"" + unitId + "\"}", "Ads.OnAdsCollapsed{\"ad_type\":\"8\"}"), unityMessages);
        // the closed unit loaded again, in place of the ad it showed
        assertNotSame(shown, AdmobNativeBridge.getInstance().getNativeBean(unitId));
        // destroy must drop the cached bean for the unit.
        AdmobNativeBridge.destroy();
        assertNull(AdmobNativeBridge.getInstance().getNativeBean(unitId));
    }

    @Test
    public void dfpVideoCrossAdShowsItsCachedVideoAndReportsTheClick() throws Exception {
        // The unit string holds the vendor prefix, the unit id and the format name, in that order;
        // the bean is looked up by the unit id alone.
        NativeCustomFormatAd.registerCreative("video-format", Map.of("video_url", baseUrl + "/clip.mp4", "image_url", baseUrl + "/card.png"));
        AdsManager adsManager = setupHouseAds("DfpVideoNative:/6499/example/video:video-format");
        DfpCustomCrossBean shown = DfpCustomCrossAdBridge.getInstance().getNativeBean("/6499/example/video");

        ActivityController<DfpCustomCrossVideoInterstitialActivity> ad = showAd(adsManager, DfpCustomCrossVideoInterstitialActivity.class);
        assertTrue(root(ad.get()).getChildAt(0) instanceof VideoView);
        // Clicking the video view must report a click, expected between the expanded and collapsed
        // messages.
        root(ad.get()).getChildAt(0).performClick();
        close(ad);

        assertEquals(List.of("Ads.OnAdsExpanded{\"ad_type\":\"8\",\"ad_id\":\"/6499/example/video\"}", "Ads.OnAdsClicked{\"ad_type\":\"8\"}",
                "Ads.OnAdsCollapsed{\"ad_type\":\"8\"}"), unityMessages);
        assertNotSame(shown, DfpCustomCrossAdBridge.getInstance().getNativeBean("/6499/example/video"));
        NativeCustomFormatAd.registerCreative("video-format", null);
    }

    @Test
    public void dfpImageCrossAdShowsAValidImageOnly() throws Exception {
        NativeCustomFormatAd.registerCreative("image-format", Map.of("image_url", baseUrl + "/sunset.jpeg"));
        NativeCustomFormatAd.registerCreative("broken-format", Map.of("image_url", baseUrl + "/broken.png"));
        // The broken unit is listed first, but its image is text, so it must not show. The show
        // picks the second unit, as the ad id in the expanded message confirms.
        AdsManager adsManager = setupHouseAds("DfpImageNative:/6499/example/broken:broken-format,DfpImageNative:/6499/example/image:image-format");

        ActivityController<DfpCustomCrossImageInterstitialActivity> ad = showAd(adsManager, DfpCustomCrossImageInterstitialActivity.class);
        assertTrue(root(ad.get()).getChildAt(0) instanceof ImageView);
        close(ad);

        assertEquals("Ads.OnAdsExpanded{\"ad_type\":\"8\",\"ad_id\":\"/6499/example/image\"}", unityMessages.get(0));
        // The broken unit, at index 0 of the house list, must end in queue 1.
        assertTrue(AdsManager.getInstance().checkContainedInQueue(getUnit(0), 1));
        NativeCustomFormatAd.registerCreative("image-format", null);
        NativeCustomFormatAd.registerCreative("broken-format", null);
    }

    @Test
    public void crossAndPromoAdsWithoutTheirAssetsFailIntoTheQueue() throws Exception {
        NativeCustomFormatAd.registerCreative("empty-format", Map.of());
        NativeCustomFormatAd.registerCreative("plain-format", Map.of("image_url", baseUrl + "/picture"));
        // Three units use a format with no assets, so each must fail into queue 1. The fourth
        // loads its image from the path with no extension.
        putMetaData("Phone House Interstitial", "DfpVideoNative:/6499/example/video:empty-format,DfpImageNative:/6499/example/image:empty-format,"
                + "DfpCustomPromo:/6499/example/promo:empty-format,DfpImageNative:/6499/example/plain:plain-format");
        AdsManager adsManager = setupAds(AdsManager.AD_HOUSE_INTERSITIAL);

        // Reads the private unit list by reflection; the tests take its order to follow the
        // metadata string.
        List<MkInterstitial> units = TestSupport.getField(MkMultipleHouseInterstitials.getInstance(), "mInterstitialAds");

        waitUntil(() -> adsManager.checkContainedInQueue(units.get(0), 1) && adsManager.checkContainedInQueue(units.get(1), 1)
                && adsManager.checkContainedInQueue(units.get(2), 1));
        // a url whose file name has no extension loads too
        waitUntil(() -> units.get(3).isLoaded());
        NativeCustomFormatAd.registerCreative("empty-format", null);
        NativeCustomFormatAd.registerCreative("plain-format", null);
    }

    private static MkInterstitial getUnit(int index) throws Exception {
        List<MkInterstitial> units = TestSupport.getField(MkMultipleHouseInterstitials.getInstance(), "mInterstitialAds");
        return units.get(index);
    }

    @Test
    public void promosShowByRankUnderTheirFrequencyAndOpenTheStore() throws Exception {
        // rank 2 has an image and a click url but no store id; rank 1 has a video and a store id.
        // Both have frequency 1.
        String promos = "[{\"rank\":2,\"frequency\":1,\"type\":\"vitial\",\"store_id\":\"\",\"image_download_url\":\"" + baseUrl + "/card.png\","
                + "\"image_click_url\":\"https://example.com/two\"},"
                + "{\"rank\":1,\"frequency\":1,\"type\":\"vitial\",\"store_id\":\"com.example.one\",\"video_download_url\":\"" + baseUrl + "/clip.mp4\"}]";
        NativeCustomFormatAd.registerCreative("promo-format", Map.of("target_txt", promos));
        AdsManager adsManager = setupHouseAds("DfpCustomPromo:/6499/example/promo:promo-format");
        // the load ends once both promos' assets are in; from then on rank alone picks the promo
        MkInterstitial unit = getUnit(0);
        // mLoadingCount is private, so it is read by reflection inside the poll. The checked
        // IllegalAccessException is rethrown unchecked because the lambda cannot throw it.
        Field loadingCount = MkInterstitial.class.getDeclaredField("mLoadingCount");
        loadingCount.setAccessible(true);
        waitUntil(() -> {
            try {
                return loadingCount.getInt(unit) == 0;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        // Rank 1 shows first, so the media view is a VideoView, and its click opens the market
        // details url built from its store id.
        ActivityController<DfpCustomCrossVideoInterstitialActivity> first = showAd(adsManager, DfpCustomCrossVideoInterstitialActivity.class);
        assertTrue(root(first.get()).getChildAt(0) instanceof VideoView);
        root(first.get()).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.one", shadowOf(app()).getNextStartedActivity().getDataString());
        close(first);

        // Rank 2 uses the same activity class but with an ImageView; having no store id, its click
        // opens image_click_url.
        ActivityController<DfpCustomCrossVideoInterstitialActivity> second = showAd(adsManager, DfpCustomCrossVideoInterstitialActivity.class);
        assertTrue(root(second.get()).getChildAt(0) instanceof ImageView);
        root(second.get()).getChildAt(0).performClick();
        assertEquals("https://example.com/two", shadowOf(app()).getNextStartedActivity().getDataString());
        close(second);

        // With frequency 1, each promo has shown once, so a third show fails and sends no message;
        // the last one stays the second promo's collapse.
        assertFalse(adsManager.showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        assertEquals("Ads.OnAdsCollapsed{\"ad_type\":\"8\"}", unityMessages.get(unityMessages.size() - 1));
        NativeCustomFormatAd.registerCreative("promo-format", null);
    }

    @Test
    public void dfpClickEventOpensTheStore() {
        // Built directly, without setupAds, to drive onAppEvent alone.
        MkInterstitial interstitial = new MkInterstitial.Builder(app()).setAdVendor(AdVendor.DFP).setAdID("/6499/example/interstitial")
                .setAdType(AdType.AdTypeHouseInterstitialAds).build();

        // A click whose value is a package opens its market details url, while a url value is
        // opened as it stands. getNextStartedActivity consumes the recorded intent, so each check
        // sees only the latest event, and a different event name starts nothing.
        interstitial.onAppEvent("click", "com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(app()).getNextStartedActivity().getDataString());
        interstitial.onAppEvent("click", "https://example.com/game");
        assertEquals("https://example.com/game", shadowOf(app()).getNextStartedActivity().getDataString());
        interstitial.onAppEvent("other", "com.example.game");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
