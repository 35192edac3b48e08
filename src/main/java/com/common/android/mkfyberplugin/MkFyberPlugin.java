/*
 * Connects the Fyber (Inneractive) ad SDK to the base ad-plugin flow for one banner spot and one
 * fullscreen spot. Each request first initializes the SDK through MkFyberSdkInitializer, passing a
 * listener built by the base class. A load then creates its spot once on the UI thread and
 * requests an ad with the current ad unit id. One request listener reports load results for both
 * spots and, when the banner spot is ready, binds it into a reused LinearLayout. Showing a
 * fullscreen ad attaches events that map impression, click and dismissal to base callbacks, with
 * bSkippedRewardedVideo telling a skipped reward apart from a completed one.
 */
package com.common.android.mkfyberplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class MkFyberPlugin extends MkAdBasePlugin {

    private static final String TAG = "MkFyberPlugin";
    private InneractiveAdSpot bannerAdSpot;
    private InneractiveAdSpot fullScreenAdSpot;
    private LinearLayout bannerContainer;

    /**
     * Without an application context nothing happens and the listener is never called. Only the
     * app id is checked: a null or empty id throws a RuntimeException on the caller's thread.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException(
                    "Fyber SDK needs app id and app key to initialize");
            } else {
                MkFyberSdkInitializer.getInstance()
                    .init(context, appId, sdkInitializeListener);
            }
        }
    }

    /**
     * Null until the first successful load while the banner spot is ready; after that the same
     * container is returned.
     */
    @Override
    public View getAdView() {
        return bannerContainer;
    }

    @Override
    public void requestBannerAd() {
        // Nothing loads here; the base-class listener is handed to SDK init instead.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {
            // The spot and its one unit controller are kept; every load sets the listener again.
            if (bannerAdSpot == null) {
                bannerAdSpot = InneractiveAdSpotManager.get().createSpot();
                InneractiveAdViewUnitController adViewController = new InneractiveAdViewUnitController();
                bannerAdSpot.addUnitController(adViewController);
            }
            bannerAdSpot.setRequestListener(mAdRequestListener);
            // A new request is built on every load from getAdUnitId(), so a changed unit id takes
            // effect on the next load.
            InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());
            processAdPluginCallbackBeforeAdLoad();
            bannerAdSpot.requestAd(request);
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            // Built once: the fullscreen unit controller carries a video content controller whose
            // progress, completion and player-error events are ignored, and later loads reuse
            // both.
            if (fullScreenAdSpot == null) {
                fullScreenAdSpot = InneractiveAdSpotManager.get().createSpot();
                InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                videoContentController.setEventsListener(new VideoContentListener() {
                    @Override
                    public void onProgress(int quartile, int millisLeftToVideoEnd) {}

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onPlayerError() {}
                });
                controller.addContentController(videoContentController);
                fullScreenAdSpot.addUnitController(controller);
            }

            fullScreenAdSpot.setRequestListener(mAdRequestListener);
            InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());
            // As for banners, the base load callback runs before requestAd is issued.
            processAdPluginCallbackBeforeAdLoad();
            fullScreenAdSpot.requestAd(request);
        });

    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns false with no main activity, or when the spot is missing or not ready. True only
        // means the show was posted to the UI thread, not that the ad was displayed.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) return false;
        if (fullScreenAdSpot != null && fullScreenAdSpot.isReady()) {
            BaseApplication.runOnUiThread(() -> {
                InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) fullScreenAdSpot
                    .getSelectedUnitController();
                // The events listener is set again on each show, on the controller the spot
                // selected for the loaded ad.
                fullscreenUnitController
                    .setEventsListener(mInneractiveFullscreenAdEventsListener);
                if (isRewardAd()) {
                    // Granting the reward clears the flag that the impression set, so the later
                    // dismissal reports COMPLETED.
                    fullscreenUnitController.setRewardedListener(adSpot -> {
                        bSkippedRewardedVideo = false;
                        TLog.d(TAG, "Got Reward");
                    });
                }
                fullscreenUnitController.show(activity);
            });

            return true;
        }
        return false;
    }

    // addBannerViewMethods
    private final InneractiveAdSpot.RequestListener mAdRequestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot mAdSpot) {
            // Both spots report here, so the loaded callback fires for either kind. The banner
            // branch checks bannerAdSpot itself rather than mAdSpot, and it needs a main activity
            // to build the container.
            processAdPluginCallbackAdLoaded();
            Activity activity = CustomActivityManager.getInstance()
                .getMainActivity();
            if (activity != null) {
                BaseApplication.runOnUiThread(() -> {
                    if (bannerAdSpot != null && bannerAdSpot.isReady()) {
                        // The container is created once with full width and content height, then
                        // reused for later banners, so getAdView keeps returning the same view.
                        if (null == bannerContainer) {
                            bannerContainer = new LinearLayout(activity);
                            bannerContainer.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        InneractiveAdViewUnitController fyberUnitController = (InneractiveAdViewUnitController) bannerAdSpot
                            .getSelectedUnitController();
                        fyberUnitController.bindView(bannerContainer);
                        fyberUnitController
                            .setEventsListener(mInneractiveAdViewEventsListener);
                    }
                });
            }
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot mAdSpot,
            InneractiveErrorCode errorCode) {
            // The error code's metricable value, as a string, is the failure reason passed to the
            // base class.
            processAdPluginCallbackAdLoadedFailed(
                errorCode.getMetricable().toString());
        }
    };
    /**
     * Banner impressions and clicks become the opened and clicked callbacks; expand, resize,
     * collapse, browser, external-app and error events are ignored.
     */
    private final InneractiveAdViewEventsListener mInneractiveAdViewEventsListener = new InneractiveAdViewEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            processAdPluginCallbackAdOpened();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot,
            InneractiveUnitController.AdDisplayError adDisplayError) {
        }

        @Override
        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {

        }
    };

    @Override
    public String getSDKName() {
        return "Fyber";
    }

    /// addFullscreenAdMethods

    private final InneractiveFullscreenAdEventsListener mInneractiveFullscreenAdEventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            processAdPluginCallbackAdClicked();
            TLog.d(TAG, "Fyber onAdClicked");
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            // Worked case for a reward ad: the impression sets bSkippedRewardedVideo true, the
            // reward callback sets it false, and dismissal then reports COMPLETED. If the ad is
            // dismissed before any reward, it reports SKIPPED. Interstitials always report
            // COMPLETED.
            if (isRewardAd()) {
                processAdPluginCallbackAdClosed(
                    bSkippedRewardedVideo ? AdCloseType.SKIPPED
                        : AdCloseType.COMPLETED);
            } else {
                processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            }

            TLog.d(TAG, "Fyber onAdDismissed");
        }

        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            processAdPluginCallbackAdOpened();
            // A skip is assumed from the impression onward until the reward listener clears it.
            if (isRewardAd()) {
                bSkippedRewardedVideo = true;
            }
            TLog.d(TAG, "Fyber onAdImpression");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot,
            InneractiveUnitController.AdDisplayError adDisplayError) {

        }
    };

    @Override
    public void onDestroy() {
        // Destroys both spots and clears the fields, so the next load creates fresh spots and the
        // next successful banner load builds a new container.
        if (bannerAdSpot != null) bannerAdSpot.destroy();
        if (fullScreenAdSpot != null) fullScreenAdSpot.destroy();
        bannerAdSpot = null;
        fullScreenAdSpot = null;
        bannerContainer = null;
    }

    /**
     * Compares by identity with the activity the manager reports as main.
     */
    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance()
            .getMainActivity();
    }
}
