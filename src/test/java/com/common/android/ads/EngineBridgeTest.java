/*
 * With the engine's activity class present, AppPlateform reports neither plain Android nor Unity,
 * and a rewarded and interstitial setup must still initialize both kinds and let each one show.
 */
package com.common.android.ads;

import static com.common.android.TestSupport.putMetaData;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.android.AdsTestBase;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs with an engine's activity class on the class path (pom.xml, execution engine-bridge), so
 * AdsManager takes the path of the JNI managers.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest extends AdsTestBase {

    @Test
    public void engineSetupPassesTheFlagsOnSoAdsLoadAndShow() {
        // Confirms that the engine class is really present; otherwise the test would pass on the
        // other path.
        assertFalse(AppPlateform.isAndroid() || AppPlateform.isUnity3D());
        putMetaData("Phone Rewarded", "ca-app-pub-3940256099942544/5224354917");
        putMetaData("Phone Interstitial", "ca-app-pub-3940256099942544/1033173712");

        // The two kinds are OR-ed into one int, one bit per kind.
        AdsManager adsManager = setupAds(AdsManager.AD_REWARDED | AdsManager.AD_INTERSTITIAL);

        assertTrue(RewardedAds.getInstance().isInited() && InterstitialAds.getInstance().isInited());
        assertTrue(adsManager.showAd(AdsManager.AD_REWARDED));
        assertTrue(adsManager.showAd(AdsManager.AD_INTERSTITIAL));
    }
}
