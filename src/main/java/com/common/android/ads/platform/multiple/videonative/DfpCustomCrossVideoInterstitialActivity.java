/*
 * Builds its whole layout in code. onCreate looks up the bean in DfpCustomCrossAdBridge by the
 * UNIT_ID extra, resolves the cached asset files, and then picks video, image or finish. After
 * that, the bean's listener is called on the first onResume for the impression, on each tap of the
 * content for a click, and in onDestroy for the close. mBean and mUnitId are set once in onCreate
 * and shared by all these steps.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.common.android.utils.AppUtils;
import com.common.android.utils.Utils;

import java.io.File;

/**
 * Shows the DFP cross ad, or promo, whose id is the "UNIT_ID" extra full screen: its cached
 * video, else its cached image, with a close button. Reports the impression when shown, a click
 * on the ad (a promo also opens its store page) and the close.
 */
public class DfpCustomCrossVideoInterstitialActivity extends Activity {
    private String mUnitId;
    private DfpCustomCrossBean mBean;
    /**
     * Keeps later resumes, for example coming back from the store page, from reporting the
     * impression a second time.
     */
    private boolean bImpressionReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitId = getIntent().getStringExtra("UNIT_ID");
        mBean = DfpCustomCrossAdBridge.getInstance().getNativeBean(mUnitId);
        // Both files are resolved before the choice is made. With no bean both are null, so the
        // activity finishes.
        File video = getCachedAsset("video_url");
        File image = getCachedAsset("image_url");
        View content;
        // A set url only names a cache file. The file must also exist on disk for the video branch
        // to run; otherwise the image is tried.
        if (showsVideo() && video != null && video.exists()) {
            VideoView videoView = new VideoView(this);
            videoView.setVideoPath(video.getPath());
            videoView.start();
            content = videoView;
        } else if (image != null && image.exists()) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            content = imageView;
        } else {
            // Nothing cached, so the activity closes at once. onResume never runs, so no
            // impression is reported, but onDestroy still reports a close when a bean was found.
            finish();
            return;
        }
        content.setOnClickListener(v -> {
            // Every tap reports a click. A promo also passes its getClickTarget to
            // AppUtils.openAppStore.
            mBean.getListener().onCustomCrossAdsClick(mUnitId);
            if (mBean.getDfpCustomPromo() != null) AppUtils.openAppStore(this, mBean.getDfpCustomPromo().getClickTarget());
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    /**
     * The image activity shows the image even when a video is cached.
     */
    protected boolean showsVideo() {
        return true;
    }

    /**
     * The downloaded file of the "video_url" or "image_url" asset; null when the ad has none.
     */
    private File getCachedAsset(String asset) {
        if (mBean == null) return null;
        DfpCustomPromo promo = mBean.getDfpCustomPromo();
        // A promo takes its urls from its own fields. A custom-format ad reads the same asset name
        // ("video_url" or "image_url") as a text asset of the native ad.
        CharSequence url = promo != null ? ("video_url".equals(asset) ? promo.getVideoDownloadUrl() : promo.getImageDownloadUrl())
                : mBean.getNativeCustomTemplateAd().getText(asset);
        // A null or empty url gives null, which onCreate treats the same as a missing file.
        return TextUtils.isEmpty(url) ? null : Utils.getAdCacheFile(this, url.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBean != null && !bImpressionReported) {
            bImpressionReported = true;
            mBean.getListener().onCustomCrossAdsImpression(mUnitId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reported on every destroy that has a bean, including the early finish in onCreate.
        if (mBean != null) mBean.getListener().onCustomCrossAdsClose(mUnitId);
    }
}
