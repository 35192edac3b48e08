/*
 * Exercises the ad manager with a plugin network registered through manifest metadata, covering
 * rewarded, interstitial, banner and rect units built by setupAds from the shared base class. Each
 * test puts unit ids under a placement key and sets the manager up. It then advances the main
 * looper with idle or polls with waitUntil. The assertions read the messages collected in
 * unityMessages, the placed banner view and its layout params, or request lines logged under the
 * BannerLog tag. The plugin class and the app id list are put in before every test, so they are in
 * place before any setupAds call reads them.
 */
package com.common.android.ads;

import static com.common.android.TestSupport.idle;
import static com.common.android.TestSupport.putMetaData;
import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.AdsTestBase;
import com.common.android.ads.listener.AdsListener;
import com.common.android.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginBannerRectTest extends AdsTestBase {

    /**
     * Registers the plugin class under a key; the unit strings in the tests name that key before
     * the colon.
     */
    @Before
    public void putPlugin() {
        putMetaData("Fyber", "com.common.android.mkfyberplugin.MkFyberPlugin");
        putMetaData("APP_IDS", "Amazonamz-1,Fyber123456");
    }

    /**
     * Counts BannerLog lines whose message holds "reason: " followed by the given reason, which
     * lets a test tell refresh requests from queue retries. Every line logged so far in the test
     * is counted, so counts only grow and are never reset between steps.
     */
    private static long bannerRequests(String reason) {
        return ShadowLog.getLogsForTag("BannerLog").stream().filter(log -> log.msg.contains("reason: " + reason)).count();
    }

    /**
     * The banner unit's ad view, whose parent and layout params the tests check.
     */
    private View placedBanner() {
        return BannerAds.getInstance().mBanner.getAdView();
    }

    /**
     * The rewarded show must send expanded, rewarded and collapsed messages in that order within
     * 300 ms of looper time. The interstitial's collapse is expected at index 4, so exactly one
     * message, at index 3, comes between the two closes. The last show checks that the rewarded
     * unit can show again after closing.
     */
    @Test
    public void pluginUnitsLoadShowAndCloseWithTheReward() {
        putMetaData("Phone Rewarded", "Fyber:rewarded-spot");
        putMetaData("Phone Interstitial", "Fyber:interstitial-spot");
        // Both flags are OR-ed so that one setup creates both units.
        AdsManager adsManager = setupAds(AdsManager.AD_REWARDED | AdsManager.AD_INTERSTITIAL);

        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
        idle(300);
        assertEquals(List.of("Ads.OnAdsExpanded{\"ad_type\":\"16\",\"ad_id\":\"rewarded-spot\"}",
                "Ads.OnRewarded{\"item_name\":\"rewarded-spot\",\"amount\":\"1\",\"isskipped\":\"0\"}",
                "Ads.OnAdsCollapsed{\"ad_type\":\"16\"}"), unityMessages);
        assertTrue(adsManager.showAd(AdsManager.AD_INTERSTITIAL));
        idle(300);
        assertEquals("Ads.OnAdsCollapsed{\"ad_type\":\"4\"}", unityMessages.get(4));
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
    }

    @Test
    public void bannerIsPlacedMovedSizedRefreshedAndRemoved() {
        putMetaData("Phone Banner", "Fyber:banner-spot");
        AdsManager adsManager = setupAds(AdsManager.AD_BANNER);
        assertTrue(adsManager.showAd(AdsManager.AD_BANNER));
        idle(100);

        View banner = placedBanner();
        // With no other activity registered, the banner is added to the main activity's content
        // view.
        assertSame(mainActivity.get().findViewById(android.R.id.content), banner.getParent());
        assertEquals("banner-spot", adsManager.getAdid(AdsManager.AD_BANNER));
        // The shown banner reports 320 by 50 and starts at bottom centre before any move.
        assertEquals(50, adsManager.getAdBannerHeight(AdsManager.AD_BANNER));
        assertEquals(320, adsManager.getAdBannerWidth(AdsManager.AD_BANNER));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        adsManager.setBannerPosition(AdsManager.AD_BANNER, BannerAds.POSITION_TOP);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // x goes into leftMargin and y into topMargin. The later setBannerPositionY changes only
        // the top margin, from 20 to 30.
        adsManager.setBannerPositionXY(10, 20);
        assertEquals(20, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        assertEquals(10, ((FrameLayout.LayoutParams) banner.getLayoutParams()).leftMargin);
        adsManager.setBannerPositionY(30);
        assertEquals(30, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);

        // With a 30 s interval, 61 s of looper time passes refreshes at 30 s and 60 s, giving two
        // refresh lines; 59 s would give only one.
        adsManager.setRefreshInterval(AdsManager.AD_BANNER, 30);
        idle(61000);
        assertEquals(2, bannerRequests("refresh"));

        // Removing the banner must detach its view from the content frame.
        adsManager.removeAd(AdsManager.AD_BANNER);
        assertNull(banner.getParent());
    }

    @Test
    public void bannerGoesOnTheRegisteredActivity() {
        putMetaData("Phone Banner", "Fyber:banner-spot");
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // A registered context takes the banner in place of the main activity.
        AdsManager.registerContextForBanner(other.get());
        AdsManager adsManager = setupAds(AdsManager.AD_BANNER);

        adsManager.showAd(AdsManager.AD_BANNER);
        idle(0);
        assertSame(other.get().findViewById(android.R.id.content), placedBanner().getParent());

        // Unregisters and destroys the extra activity so the static registration does not carry
        // into later tests.
        AdsManager.unRegisterContextForBanner(other.get());
        other.pause().stop().destroy();
    }

    @Test
    public void failedBannerGoesToTheBannerQueueAndIsRequestedAgain() throws Exception {
        // The remote config lists a banner with nothing after the colon, puts banner index 1 into
        // queue 1 and sets that queue's timer, so the failed unit sits in queue 1 right after
        // setup.
        AdsManager.getInstance().setRemoteConfig(AppUtils.fromJson(
                "{\"phoneBannerIds\":\"Fyber:\",\"inQ1BannerIndexs\":[1],\"bannerQueueTimer1\":1}", AdsRemoteConfig.class));
        AdsManager adsManager = setupAds(AdsManager.AD_BANNER);
        assertTrue(adsManager.checkContainedInQueue(BannerAds.getInstance().mBanner, 1));

        // Polls until a request logged with reason queue_1 has run and the unit, still failing, is
        // back in queue 1.
        waitUntil(() -> bannerRequests("queue_1") >= 1 && adsManager.checkContainedInQueue(BannerAds.getInstance().mBanner, 1));
        assertFalse(BannerAds.getInstance().mBanner.isLoaded());
    }

    @Test
    public void rectsReportLoadedAndFailedToTheirListener() {
        // Two rect ids are listed, the second with nothing after the colon. The listener records
        // events in arrival order, so the expected list needs the first unit's load before the
        // second's failure, both reported with the rect type.
        putMetaData("Phone Rect", "Fyber:rect-spot,Fyber:");
        List<String> events = new ArrayList<>();
        RectAds.getInstance().setAdsListener(new AdsListener() {
            @Override
            public void onAdsLoaded(AdType adType) {
                events.add("loaded " + adType);
            }

            @Override
            public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
                events.add("failed " + adType);
            }

            @Override
            public void onAdsClicked(AdType adType) {
            }

            @Override
            public void onAdsExpanded(AdType adType) {
            }

            @Override
            public void onAdsCollapsed(AdType adType) {
            }
        });
        setupAds(AdsManager.AD_RECT);

        assertEquals(List.of("loaded AdTypeRectAds", "failed AdTypeRectAds"), events);
        assertFalse(AdsManager.getInstance().checkContainedInQueue(RectAds.getInstance().mBanner, 1));
    }

    @Test
    public void interruptStopsAndRecoveryResumesBannerRequests() {
        putMetaData("Phone Banner", "Fyber:banner-spot");
        AdsManager adsManager = setupAds(AdsManager.AD_BANNER);
        // A 30 s refresh interval is set before the interrupt so a timer would fire within the 31
        // s idled.
        adsManager.setRefreshInterval(AdsManager.AD_BANNER, 30);

        // While interrupted, 31 s passes with no refresh. After recovery, another 31 s gives
        // exactly one, counted across the whole test.
        adsManager.interruptAds();
        idle(31000);
        assertEquals(0, bannerRequests("refresh"));
        adsManager.recoveryAds();
        idle(31000);
        assertEquals(1, bannerRequests("refresh"));

        adsManager.showAd(AdsManager.AD_BANNER);
        idle(0);
        View banner = placedBanner();
        // destroy must also detach a banner that is currently shown.
        AdsManager.destroy();
        assertNull(banner.getParent());
    }
}
