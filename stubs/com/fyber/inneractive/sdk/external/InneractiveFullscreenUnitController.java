// Stand-in for the Fyber Marketplace SDK class of this name: shows a ready full-screen ad once, reporting impression, reward and dismissal.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullscreenVideoContentController contentController;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveFullscreenUnitController() {
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.contentController = controller;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * The activity is ignored and nothing is displayed; impression, reward and dismissal follow at
     * once, whereas the Fyber SDK dismisses only when the user closes the ad.
     */
    public void show(Activity activity) {
        final InneractiveAdSpot spot = adSpot;
        if (spot == null || !spot.isReady()) {
            return;
        }
        spot.markShown();
        final InneractiveFullscreenAdEventsListener events = eventsListener;
        final InneractiveFullScreenAdRewardedListener rewarded = rewardedListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (events != null) {
                    events.onAdImpression(spot);
                }
                if (rewarded != null) {
                    rewarded.onAdRewarded(spot);
                }
                if (events != null) {
                    events.onAdDismissed(spot);
                }
            }
        });
    }
}
