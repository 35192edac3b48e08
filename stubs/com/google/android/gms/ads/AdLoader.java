// Stand-in for the Google Mobile Ads SDK class of this name: delivers a NativeAd or a registered custom-format creative.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final String customFormatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.customFormatId = builder.customFormatId;
        this.customFormatAdLoadedListener = builder.customFormatAdLoadedListener;
        this.adListener = builder.adListener;
    }

    /**
     * Answers at once from local state with no network request, unlike the Google Mobile Ads SDK:
     * a registered custom format wins, else a native ad, else no fill.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            fail(new LoadAdError(1, "Invalid ad unit id.", DOMAIN));
            return;
        }
        final NativeCustomFormatAd customAd = customFormatId == null
                ? null : NativeCustomFormatAd.createRegistered(customFormatId);
        if (customAd != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (customFormatAdLoadedListener != null) {
                        customFormatAdLoadedListener.onCustomFormatAdLoaded(customAd);
                    }
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            });
        } else if (nativeAdLoadedListener != null) {
            final NativeAd nativeAd = new NativeAd(adUnitId);
            post(new Runnable() {
                @Override
                public void run() {
                    nativeAdLoadedListener.onNativeAdLoaded(nativeAd);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            });
        } else {
            fail(new LoadAdError(3, "No fill.", DOMAIN));
        }
    }

    private void fail(final LoadAdError error) {
        if (adListener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatAdLoadedListener;
        private NativeCustomFormatAd.OnCustomClickListener customClickListener;
        private NativeAdOptions nativeAdOptions;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String formatId,
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = formatId;
            this.customFormatAdLoadedListener = loadedListener;
            this.customClickListener = clickListener;
            return this;
        }

        /**
         * Kept but never read, as is the custom click listener, unlike the Google Mobile Ads SDK,
         * which uses both.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
