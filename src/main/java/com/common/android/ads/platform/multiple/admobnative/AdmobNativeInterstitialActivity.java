/*
 * Builds its layout in code: a NativeAdView holding a vertical column of headline, body and
 * call-to-action views, registered as the ad's asset views, under a close button in the top end
 * corner. The ad comes from AdmobNativeBridge by the intent's unit id; without one the activity
 * finishes at once.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows the AdMob native ad of the unit in the "UNIT_ID" extra full screen (its headline, body and
 * call to action), with a close button; reports the impression when it is shown and the close when
 * it is closed.
 */
public class AdmobNativeInterstitialActivity extends Activity {
    private String mUnitId;
    private AdmobNativeBean mBean;
    /**
     * Limits the impression to one report per activity instance, since onResume runs again after
     * every return to the screen.
     */
    private boolean bImpressionReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("UNIT_ID");
        mBean = AdmobNativeBridge.getInstance().getNativeBean(mUnitId);
        // With no bean, mBean stays null, so onResume and onDestroy report nothing.
        if (mBean == null) {
            finish();
            return;
        }
        NativeAd nativeAd = mBean.getNativeAd();
        NativeAdView adView = new NativeAdView(this);
        TextView headline = new TextView(this);
        headline.setText(nativeAd.getHeadline());
        headline.setTextColor(Color.WHITE);
        // Text size 24 is in sp, the TextView default unit.
        headline.setTextSize(24);
        TextView body = new TextView(this);
        body.setText(nativeAd.getBody());
        body.setTextColor(Color.WHITE);
        Button callToAction = new Button(this);
        callToAction.setText(nativeAd.getCallToAction());
        LinearLayout assets = new LinearLayout(this);
        assets.setOrientation(LinearLayout.VERTICAL);
        assets.setGravity(Gravity.CENTER);
        assets.addView(headline);
        assets.addView(body);
        assets.addView(callToAction);
        adView.addView(assets, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering the asset views before setNativeAd lets the SDK bind them as the ad's
        // headline, body and call to action.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
        Button close = new Button(this);
        close.setText("Close");
        // Closing only finishes the activity; the close report itself comes from onDestroy.
        close.setOnClickListener(v -> finish());
        FrameLayout root = new FrameLayout(this);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBean != null && !bImpressionReported) {
            bImpressionReported = true;
            mBean.getListener().onAdmobNativeAdsImpression(mUnitId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so a destroy for any reason other than the close button also
        // reports a close.
        if (mBean != null) mBean.getListener().onAdmobNatvieAdsClose(mUnitId);
    }
}
