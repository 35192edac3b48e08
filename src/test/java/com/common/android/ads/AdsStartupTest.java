/*
 * Covers how AdsManager starts up: child-directed and rating flags reaching MobileAds from saved
 * preferences or the manifest, the mediation config fetched over https and the initializers it
 * starts, Amazon APS preferring the remote app id, and the advertising id. Initializers are named
 * by class in meta-data, so the library builds RecordingInitializer itself, and its calls reach
 * the test only through the static list.
 */
package com.common.android.ads;

import static com.common.android.TestSupport.app;
import static com.common.android.TestSupport.idle;
import static com.common.android.TestSupport.putMetaData;
import static com.common.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.common.android.AdsTestBase;
import com.common.android.TestSupport;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.AppUtils;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsStartupTest extends AdsTestBase {
    /**
     * What the app's initializers were told: key, action and app id.
     */
    static final List<String> initialized = new ArrayList<>();
    /**
     * Volatile because the routed handler reads it on whatever thread opens the connection; 0
     * means that the routing is not yet installed.
     */
    private static volatile int configServerPort;

    public static class RecordingInitializer extends MkBaseMediationSDKInitUtil {
        @Override
        public void handleExtraWork(Bundle extra) {
            // Notes, for example, "APPLOVIN 1 applovin-key": the key, then the ACTION int and the
            // APP_ID string of the bundle.
            initialized.add(getKey() + " " + extra.getInt("ACTION") + " " + extra.getString("APP_ID"));
        }
    }

    @Before
    public void clearInitialized() {
        initialized.clear();
    }

    /**
     * Before setup, initGoogleAdsSDKs leaves the rating unspecified even though a tag is saved;
     * after setup(0, false) the saved treatment 1 and rating T apply over the manifest's "false".
     */
    @Test
    public void savedChildTagGoesToTheRequestConfiguration() {
        app().getSharedPreferences(BaseInternalManager.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("tag_for_child", "{\"tagForChildDirectedTreatment\":1,\"maxAdContentRating\":\"T\"}").commit();
        putMetaData("DFF_TagForChildren", "false");
        AdsManager adsManager = AdsManager.getInstance();
        adsManager.initGoogleAdsSDKs();
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_UNSPECIFIED, MobileAds.getRequestConfiguration().getMaxAdContentRating());

        adsManager.setup(0, false);
        adsManager.initGoogleAdsSDKs();
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, configuration.getMaxAdContentRating());
    }

    /**
     * "no" reads as not child-directed and the rating goes through as G; the test then waits until
     * the SDK's completion is logged under the AdsManager tag.
     */
    @Test
    public void manifestChildTagGoesToTheRequestConfigurationAndTheSdkStarts() throws Exception {
        putMetaData("DFF_TagForChildren", "no");
        putMetaData("DFF_MaxAdContentRating", "G");
        setupAds(0).initGoogleAdsSDKs();

        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, configuration.getMaxAdContentRating());
        waitUntil(() -> ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(log -> log.msg.startsWith("onInitializationComplete")));
    }

    @Test
    public void booleanManifestChildTagIsRead() {
        // A Boolean value works because getMetaData turns it into "true".
        putMetaData("DFF_TagForChildren", true);
        setupAds(0).initGoogleAdsSDKs();

        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    /**
     * Routes every https request of this JVM to the config server on this machine.
     */
    private static void routeHttpsToConfigServer() {
        if (configServerPort == 0) {
            // The factory can be set only once per JVM, so the port check keeps later tests from
            // setting it again; for other protocols it returns null, which leaves their default
            // handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The port is read at every connection, so each test's new server gets the
                    // traffic, with the path and query unchanged.
                    return new URL("http://127.0.0.1:" + configServerPort + url.getFile()).openConnection();
                }
            });
        }
    }

    /**
     * Of the three adapters in the config, only AppLovin has both an initializer class and an app
     * id; Unity has only an id and the third adapter is unknown, so only AppLovin starts.
     */
    @Test
    public void mediationConfigStartsTheInitializersOfKnownNetworks() throws Exception {
        List<String> requests = new ArrayList<>();
        byte[] config = ("{\"initializer_settings\":{\"config\":{\"com.google.ads.mediation.applovin.AppLovinMediationAdapter\":{},"
                + "\"com.google.ads.mediation.unity.UnityMediationAdapter\":{},\"com.example.OtherAdapter\":{}}}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = TestSupport.startFileServer(Map.of("/getconfig/pubsetting", config), requests);
        routeHttpsToConfigServer();
        // Set after the routing call, because a non-zero port is what marks the factory as
        // installed.
        configServerPort = server.getAddress().getPort();
        putMetaData("ADMOB_APP_ID", "ca-app-pub-3940256099942544~3347511713");
        putMetaData("APPLOVINInitializerClassName", RecordingInitializer.class.getName());
        putMetaData("APP_IDS", "APPLOVINapplovin-key,UNITYunity-id");

        AdsManager.getInstance().initMediationAdsSDKs();
        waitUntil(() -> !initialized.isEmpty());
        server.stop(0);

        // ADMOB_APP_ID is split at "~" into client and admob_appcc.
        assertEquals(List.of("/getconfig/pubsetting?client=ca-app-pub-3940256099942544&admob_appcc=3347511713&cld_mode=1"), requests);
        assertEquals(List.of("APPLOVIN 1 applovin-key"), initialized);
    }

    /**
     * Setting the remote config starts the Amazon initializer at once with remote-id, and the
     * getter returns the initializer that AmzApsUtil keeps; without a remote config, the
     * manifest's local-id is read.
     */
    @Test
    public void amazonApsStartsWithTheRemoteAppIdFirst() {
        putMetaData("AmazonInitializerClassName", RecordingInitializer.class.getName());
        putMetaData("APP_IDS", "Amazonlocal-id");
        AdsManager adsManager = AdsManager.getInstance();
        adsManager.setRemoteConfig(AppUtils.fromJson("{\"appIDs\":\"Fyber1,Amazonremote-id\"}", AdsRemoteConfig.class));

        assertTrue(adsManager.isSupportAmazonAps());
        assertSame(adsManager.getAmzApsSDKUtil(), AmzApsUtil.getMediationSDKInitUtil());
        assertEquals(List.of("Amazon 1 remote-id"), initialized);

        adsManager.setRemoteConfig(null);
        assertEquals("local-id", adsManager.parseAppIDFromConfig("Amazon"));
    }

    @Test
    public void advertisingIdIsNullWithoutGooglePlayServices() throws Exception {
        // The sleep and idle give any background work that getInstance starts time to finish and
        // post its result before the id is read.
        AdsManager.getInstance();
        Thread.sleep(300);
        idle(0);
        assertNull(AdsManager.getAdvertisingId());
    }
}
