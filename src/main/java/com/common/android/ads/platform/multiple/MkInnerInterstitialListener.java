/*
 * Callbacks an MkInterstitial uses to tell its managing list that it loaded, failed to load,
 * opened, failed to open, closed or left the app.
 */
package com.common.android.ads.platform.multiple;

/**
 * How an MkInterstitial reports to the manager of its list.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdLoaded(MkInterstitial view);

    void onInterstitialAdOpened(MkInterstitial view);

    void onInterstitialAdOpenedFailed(MkInterstitial view);

    void onInterstitialAdClosed(MkInterstitial view);

    void onInterstitialAdLeftApplication(MkInterstitial view);

    void onInterstitialAdFailedToLoad(MkInterstitial view, String msg);
}
