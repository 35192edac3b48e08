// Stand-in helper (not in the real SDK): shared load delivery and one-time show logic for the full-screen ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    // Posts onAdLoaded(ad) for a non-empty ad unit id, else onAdFailedToLoad(code 1).
    protected static <A> void deliverLoad(String adUnitId, final A ad, final AdLoadCallback<A> callback) {
        if (callback == null) {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            final LoadAdError error = new LoadAdError(1, "Invalid ad unit id.", "com.google.android.gms.ads");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdFailedToLoad(error);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdLoaded(ad);
                }
            });
        }
    }

    // Shows once: showed, impression, reward (when rewardListener is non-null), dismissed.
    protected final synchronized void showContent(final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                final AdError error = new AdError(0, "The ad has already been shown.", "com.google.android.gms.ads");
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdFailedToShowFullScreenContent(error);
                    }
                });
            }
            return;
        }
        shown = true;
        // All events are posted at once and nothing is displayed, whereas with the Google Mobile
        // Ads SDK dismissal waits for the user to close the ad.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdShowedFullScreenContent();
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdImpression();
                }
            });
        }
        if (rewardListener != null) {
            // Always one unit of type reward here; the Google Mobile Ads SDK takes the reward from
            // the ad unit's settings.
            final RewardItem item = new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            };
            post(new Runnable() {
                @Override
                public void run() {
                    rewardListener.onUserEarnedReward(item);
                }
            });
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
