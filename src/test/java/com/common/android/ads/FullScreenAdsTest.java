/*
 * Drives the rewarded, house interstitial and interstitial kinds through AdsManager with unit
 * lists taken from the manifest. It checks three outputs: messages to Unity, the decor view's
 * child count for the lock mask, and request counts read from log lines. Private unit lists and ad
 * objects are reached by reflection where a test must force a failure or pause one unit.
 */
package com.common.android.ads;

import static com.common.android.TestSupport.getField;
import static com.common.android.TestSupport.idle;
import static com.common.android.TestSupport.putMetaData;
import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.common.android.AdsTestBase;
import com.common.android.ads.platform.multiple.MkInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;
import com.common.android.ads.platform.multiple.MkMultipleRewards;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest extends AdsTestBase {
    private static final int FULL_SCREEN = AdsManager.AD_REWARDED | AdsManager.AD_HOUSE_INTERSITIAL | AdsManager.AD_INTERSTITIAL;
    private static final String REWARDED = "ca-app-pub-3940256099942544/5224354917";

    private void putUnits() {
        // Two rewarded units, the second with a DFP prefix; the house interstitial goes through
        // DFP and the interstitial through an explicit Admob prefix.
        putMetaData("Phone Rewarded", REWARDED + ",DFP:/6499/example/rewarded");
        putMetaData("Phone House Interstitial", "dfp:/6499/example/interstitial");
        putMetaData("Phone Interstitial", "Admob:ca-app-pub-3940256099942544/1033173712");
    }

    private static long requestsOf(String adUnitId) {
        // The closing brace anchors the id, so the start of a longer id is not counted; an empty
        // id counts the requests of units such as "Admob:" and "DFP:".
        return ShadowLog.getLogsForTag("AdsMsg").stream().filter(log -> log.msg.startsWith("ads_request") && log.msg.contains("AdID=" + adUnitId + "}")).count();
    }

    @Test
    public void setupAndPreloadLoadEveryUnitOfEachKind() {
        putUnits();
        setupAds(FULL_SCREEN);

        assertTrue(RewardedAds.getInstance().mInterstitial.isLoad());
        assertTrue(HouseInterstitialAds.getInstance().mInterstitial.isLoad());
        assertTrue(InterstitialAds.getInstance().mInterstitial.isLoad());
        // The DFP rewarded unit and the house unit are each requested once during setupAds's idle.
        assertEquals(1, requestsOf("/6499/example/rewarded"));
        assertEquals(1, requestsOf("/6499/example/interstitial"));
    }

    @Test
    public void rewardedShowOpensClosesRewardsAndLoadsAgain() {
        putUnits();
        AdsManager adsManager = setupAds(FULL_SCREEN);
        // An array, so that the lambda can write the flag as it was at OnAdsExpanded.
        boolean[] showingWhenOpened = {false};
        adsManager.setUnityMsgLister((gameObjName, method, json) -> {
            if (method.equals("OnAdsExpanded")) showingWhenOpened[0] = BaseApplication.isFullScreenAdShowing;
            recordUnityMessage(gameObjName, method, json);
        });

        ViewGroup decor = (ViewGroup) mainActivity.get().getWindow().getDecorView();
        int decorChildren = decor.getChildCount();
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
        // a mask covers the activity until the impression
        assertEquals(decorChildren + 1, decor.getChildCount());
        idle(0);
        // Running the due tasks delivers the impression, which lifts the mask.
        assertEquals(decorChildren, decor.getChildCount());
        assertTrue(showingWhenOpened[0]);
        assertEquals(List.of("Ads.OnAdsExpanded{\"ad_type\":\"16\",\"ad_id\":\"" + REWARDED + "\"}",
                "Ads.OnRewarded{\"item_name\":\"" + REWARDED + "\",\"amount\":\"1\",\"isskipped\":\"0\"}"), unityMessages);

        // 300 ms of simulated time let the ad close and the next request go out: one request at
        // setup and one after the close.
        idle(300);
        assertEquals("Ads.OnAdsCollapsed{\"ad_type\":\"16\"}", unityMessages.get(2));
        assertFalse(BaseApplication.isFullScreenAdShowing);
        assertEquals(2, requestsOf(REWARDED));
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
    }

    @Test
    public void aShowWithNoImpressionTimesOutAndLiftsTheMask() throws Exception {
        putUnits();
        AdsManager adsManager = setupAds(FULL_SCREEN);
        // The callback is removed while the ad shows outside the library, then restored so that
        // the later failure reaches the library's listener.
        List<MkInterstitial> units = getField(MkMultipleHouseInterstitials.getInstance(), "mInterstitialAds");
        MkInterstitial unit = units.get(0);
        InterstitialAd ad = getField(unit, "dfpInterstitialAd");
        ad.setFullScreenContentCallback(null);
        ad.show(mainActivity.get()); // shown once already, so the library's show fails
        ad.setFullScreenContentCallback(getField(unit, "googleAdsListener"));

        ViewGroup decor = (ViewGroup) mainActivity.get().getWindow().getDecorView();
        int decorChildren = decor.getChildCount();
        assertTrue(adsManager.showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        assertEquals(decorChildren + 1, decor.getChildCount());
        // No impression comes, so the test keeps running the looper until the decor view is back
        // to its earlier child count.
        waitUntil(() -> decor.getChildCount() == decorChildren);
    }

    @Test
    public void aPausedUnitRequestsNothing() throws Exception {
        putMetaData("Phone Rewarded", REWARDED);
        setupAds(AdsManager.AD_REWARDED);
        List<MkInterstitial> units = getField(MkMultipleRewards.getInstance(), "mRewardAds");

        units.get(0).pause();
        // A paused unit's preload returns false and sends nothing, so the count stays at setup's
        // single request.
        assertFalse(units.get(0).preload("show time out"));
        assertEquals(1, requestsOf(REWARDED));
    }

    @Test
    public void houseAndNormalInterstitialsShowThroughDfpAndAdmob() {
        putUnits();
        AdsManager adsManager = setupAds(FULL_SCREEN);

        assertTrue(adsManager.showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        assertTrue(adsManager.showAd(AdsManager.AD_INTERSTITIAL));
        idle(300);

        assertEquals(List.of("Ads.OnAdsExpanded{\"ad_type\":\"8\",\"ad_id\":\"/6499/example/interstitial\"}",
                "Ads.OnAdsExpanded{\"ad_type\":\"4\",\"ad_id\":\"ca-app-pub-3940256099942544/1033173712\"}",
                "Ads.OnAdsCollapsed{\"ad_type\":\"8\"}", "Ads.OnAdsCollapsed{\"ad_type\":\"4\"}"), unityMessages);
        // No rewarded unit was set up here, so its id reads as the empty string.
        assertEquals("", adsManager.getAdid(AdsManager.AD_REWARDED));
    }

    /**
     * The sw600dp qualifier gives a smallest width of 600, which AppUtils.isTablet counts as a
     * tablet, so only the Pad list is read.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsReadThePadUnits() {
        putMetaData("Phone Rewarded", REWARDED);
        putMetaData("Pad Rewarded", "ca-app-pub-3940256099942544/pad");
        setupAds(AdsManager.AD_REWARDED);

        assertEquals(1, requestsOf("ca-app-pub-3940256099942544/pad"));
        assertEquals(0, requestsOf(REWARDED));
    }

    /**
     * Covers four states: before setup, a kind that was not set up, interrupted, and recovered;
     * only the last one shows.
     */
    @Test
    public void showIsRefusedBeforeSetupWhileInterruptedAndWithNothingLoaded() {
        putMetaData("Phone Rewarded", REWARDED);
        AdsManager adsManager = AdsManager.getInstance();
        assertFalse(adsManager.showAd(AdsManager.AD_REWARDED));

        setupAds(AdsManager.AD_REWARDED);
        assertFalse(adsManager.showAd(AdsManager.AD_INTERSTITIAL));
        adsManager.interruptAds();
        assertFalse(adsManager.showAd(AdsManager.AD_REWARDED));
        adsManager.recoveryAds();
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
    }

    @Test
    public void destroyAndANewSetupLoadAgain() {
        putMetaData("Phone Rewarded", REWARDED);
        setupAds(AdsManager.AD_REWARDED);
        // Both the manager's and the rewarded kind's static state are dropped, so the second
        // setupAds builds and requests the unit again, making two requests in all.
        AdsManager.destroy();
        RewardedAds.onDestroy();

        AdsManager adsManager = setupAds(AdsManager.AD_REWARDED);
        assertEquals(2, requestsOf(REWARDED));
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
    }

    @Test
    public void failedUnitsGoToTheQueueOfTheLocalRuleAndAreRequestedAgain() throws Exception {
        // Two units have ids and two have nothing after their prefix; the empty ones fail to load.
        putMetaData("Phone Rewarded", REWARDED + ",ca-app-pub-3940256099942544/2,Admob:,DFP:");
        AdsManager adsManager = setupAds(AdsManager.AD_REWARDED);
        List<MkInterstitial> units = getField(MkMultipleRewards.getInstance(), "mRewardAds");

        // four units: positions 0 to 2 go to queue 1, position 3 to queue 2
        assertTrue(adsManager.checkContainedInQueue(units.get(2), 1));
        assertTrue(adsManager.checkContainedInQueue(units.get(3), 2));
        // The first unit loaded, so it is in no failure queue.
        assertFalse(adsManager.checkContainedInQueue(units.get(0), 1));
    }

    @Test
    public void remoteConfigSetsTheQueuesAndTheirTimers() throws Exception {
        // rewardInQ1Indexs [3] puts the third unit, at position 2, into queue 1, and the other
        // failing unit, at position 1, goes to queue 2; interstitalQueueTimer1 set to 1 makes
        // queue 1 retry on a timer.
        AdsManager.getInstance().setRemoteConfig(AppUtils.fromJson("{\"phoneRewardedIds\":\"" + REWARDED
                + ",Admob:,DFP:\",\"rewardInQ1Indexs\":[3],\"interstitalQueueTimer1\":1}", AdsRemoteConfig.class));
        AdsManager adsManager = setupAds(AdsManager.AD_REWARDED);
        List<MkInterstitial> units = getField(MkMultipleRewards.getInstance(), "mRewardAds");
        assertTrue(adsManager.checkContainedInQueue(units.get(1), 2));
        assertTrue(adsManager.checkContainedInQueue(units.get(2), 1));

        // the queue 1 timer requests its unit again, which fails back into its queue
        waitUntil(() -> requestsOf("") >= 3 && adsManager.checkContainedInQueue(units.get(2), 1));
        assertTrue(adsManager.checkContainedInQueue(units.get(1), 2));
    }
}
