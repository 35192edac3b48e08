/*
 * Drives the example app under Robolectric from start to end. An HTTP server on the loopback
 * address serves a small PNG and a 4096-byte clip. The run registers creatives and product details
 * for the ad and billing classes to return, then starts ExampleActivity. It waits for the
 * full-screen units to preload, then taps each button and prints what it sees. Every step prints a
 * "[host]" line, so the output reads as a transcript beside the app's "[example]" lines.
 */
package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.common.android.TestSupport;
import com.common.android.ads.BannerAds;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.RewardedAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The host's part of the example: Android (Robolectric) runs the app, a file server on this
 * machine serves the cross and promo ads' files, the stand-ins get their creatives and products,
 * and a user taps the app's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new BufferedImage is all black; encoding it as PNG gives the image URL real bytes to
        // fetch.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, byte[]> files = Map.of("/card.png", png.toByteArray(), "/clip.mp4", new byte[4096]);
        HttpServer server = TestSupport.startFileServer(files, new ArrayList<>());
        // The port is whichever one the server bound; every URL below is built from it.
        String files_url = "http://127.0.0.1:" + server.getAddress().getPort();
        NativeAd.registerCreative("ca-app-pub-3940256099942544/2247696110", Map.of("headline", "Puzzle Party", "body", "Match three and win.", "call_to_action", "Install"));
        NativeCustomFormatAd.registerCreative("10063170", Map.of("video_url", files_url + "/clip.mp4", "image_url", files_url + "/card.png"));
        // One target entry, whose video URL points at the local clip.
        NativeCustomFormatAd.registerCreative("10104090", Map.of("target_txt", "[{\"rank\":1,\"frequency\":2,\"type\":\"vitial\","
                + "\"store_id\":\"com.example.game\",\"video_download_url\":\"" + files_url + "/clip.mp4\"}]"));
        BillingClient.setStandInProductDetails(Arrays.asList(new ProductDetails("{\"productId\":\"coins\",\"type\":\"inapp\"}"),
                new ProductDetails("{\"productId\":\"no_ads\",\"type\":\"inapp\"}")));

        System.out.println("[host] starting the app");
        // setup() drives create, start and resume and makes the window visible, so the buttons
        // exist before the first tap.
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        TestSupport.idle(5000);
        // All three full-screen managers must report preloaded before any tap; otherwise the app
        // would log "not ready".
        TestSupport.waitUntil(() -> RewardedAds.getInstance().mInterstitial.isPreloaded() && InterstitialAds.getInstance().mInterstitial.isPreloaded()
                && HouseInterstitialAds.getInstance().mInterstitial.isPreloaded());
        System.out.println("[host] units loaded: rewarded, interstitial and house interstitial ads are ready");

        tap(app.get(), "Rewarded");
        tap(app.get(), "Interstitial");
        tap(app.get(), "House ad");
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here and its activity is built by hand below.
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        System.out.println("[host] the house ad opened " + started.getComponent().getShortClassName());
        @SuppressWarnings("unchecked")
        ActivityController<Activity> houseAd = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
        ArrayList<View> headline = new ArrayList<>();
        houseAd.get().getWindow().getDecorView().findViewsWithText(headline, "Puzzle Party", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("[host] its headline \"Puzzle Party\" is on screen: " + (!headline.isEmpty() && headline.get(0).isShown()));
        tap(houseAd.get(), "Close");
        // The ad screen is finished before the app's next button is tapped.
        houseAd.pause().stop().destroy();
        TestSupport.idle(300);
        tap(app.get(), "Banner");
        View banner = BannerAds.getInstance().mBanner.getAdView();
        System.out.println("[host] a " + banner.getWidth() + "x" + banner.getHeight() + " banner is on screen: " + banner.isShown());
        tap(app.get(), "Buy coins");

        // Runs ExampleActivity.onDestroy, which calls AdsManager.destroy; the server then stops
        // with no delay.
        app.pause().stop().destroy();
        server.stop(0);
        System.out.println("[host] done");
    }

    /**
     * The user taps the button with this label; the app's work on the main looper follows.
     */
    private static void tap(Activity activity, String label) {
        System.out.println("[host] tap " + label);
        findButton(activity.getWindow().getDecorView(), label).performClick();
        TestSupport.idle(300);
    }

    /**
     * Depth-first search of the view tree that returns the first Button, in child order, whose
     * text equals label exactly; null when none matches.
     */
    private static Button findButton(View view, String label) {
        // contentEquals compares against the CharSequence that getText returns, so styled text
        // still matches by its characters.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), label);
                if (button != null) return button;
            }
        }
        return null;
    }
}
