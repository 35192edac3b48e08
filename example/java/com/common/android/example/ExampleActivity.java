/*
 * Builds a screen of buttons in code, sets up the four ad types and billing, and appends every
 * callback it hears to a text view and to standard output. It extends plain Activity, so it owns a
 * LifecycleRegistry and forwards each lifecycle callback to it. Through that registry, the billing
 * object (added as an observer) and the two LiveData observers follow this screen's lifecycle. Ad
 * buttons call AdsManager.showAd with their flag, and the purchase button calls launchBillingFlow.
 * Results come back through the AdsManager message listener and the billing LiveData fields.
 */
package com.common.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.billingclient.api.BillingFlowParams;
import com.common.android.ads.AdsManager;
import com.common.android.iap.billing.BillingClientLifecycle;

/**
 * The example app's one screen: it sets up every kind of ad and in-app billing as an app does,
 * shows an ad or starts a purchase when a button is tapped, and writes what it hears.
 */
public class ExampleActivity extends Activity implements LifecycleOwner {
    /**
     * Product list handed to configProductIds once billing setup ends: "coins" carries the consume
     * flag and "no_ads" an empty one. ExampleRun supplies product details with these same two ids.
     */
    private static final String SKUS = "{\"skus\":[{\"id\":\"coins\",\"type\":\"inapp\",\"flag\":\"consume\"},"
            + "{\"id\":\"no_ads\",\"type\":\"inapp\",\"flag\":\"\"}]}";

    /**
     * Created with this activity as owner; it stays in INITIALIZED until the callbacks below
     * forward an event.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private BillingClientLifecycle mBilling;
    private TextView mLog;

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Rewarded", AdsManager.AD_REWARDED);
        addButton(layout, "Interstitial", AdsManager.AD_INTERSTITIAL);
        addButton(layout, "House ad", AdsManager.AD_HOUSE_INTERSITIAL);
        addButton(layout, "Banner", AdsManager.AD_BANNER);
        Button buy = new Button(this);
        buy.setText("Buy coins");
        // mBilling is read when the button is tapped, not when the listener is built, so it is set
        // by then.
        buy.setOnClickListener(v -> log("purchase flow launched: code " + mBilling.launchBillingFlow(this, BillingFlowParams.newBuilder().build())));
        layout.addView(buy);
        mLog = new TextView(this);
        layout.addView(mLog);
        setContentView(layout);

        AdsManager ads = AdsManager.getInstance();
        ads.setUnityMsgLister((gameObjName, method, json) -> log(method + " " + json));
        ads.setGameObjName("Example");
        // The OR of four flags asks for these four types; the rect and native flags are left out.
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL | AdsManager.AD_HOUSE_INTERSITIAL | AdsManager.AD_REWARDED, true);
        ads.initGoogleAdsSDKs();
        ads.preloadAll();

        mBilling = BillingClientLifecycle.getInstance(getApplication());
        mBilling.setOnIabSetupFinishedListener(result -> {
            log("billing: " + result.getMessage());
            mBilling.configProductIds(SKUS);
        });
        // LiveData delivers only while the lifecycle is at least STARTED, so values set during
        // create reach the log after onStart.
        mBilling.inappProductWithDetails.observe(this, details -> log("product details: " + details.keySet()));
        mBilling.purchases.observe(this, data -> log("purchase flow answered: code " + data.getResponseCode()));
        mLifecycle.addObserver(mBilling);
        // Sent last, after the billing observer is added, so that observer receives ON_CREATE too.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    private void addButton(LinearLayout layout, String label, int adType) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            boolean shown = AdsManager.getInstance().showAd(adType);
            log(label + (shown ? " shown" : " not ready"));
            if (adType == AdsManager.AD_BANNER) {
                log("banner " + AdsManager.getInstance().getAdid(adType));
            }
        });
        layout.addView(button);
    }

    /**
     * The "[example]" prefix lets these lines be told apart from the host's "[host]" lines in the
     * same output.
     */
    void log(String line) {
        System.out.println("[example] " + line);
        mLog.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        // Downward events are sent before super, upward ones after it.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        AdsManager.destroy();
        super.onDestroy();
    }
}
