// Stand-in for the Fyber Marketplace SDK class of this name: requests an ad (filled locally once the SDK is initialised) and holds its unit controllers.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private RequestListener requestListener;
    private InneractiveUnitController selectedUnitController;
    private volatile boolean ready;

    InneractiveAdSpot() {
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void addUnitController(InneractiveUnitController controller) {
        if (controller == null) {
            return;
        }
        controller.adSpot = this;
        selectedUnitController = controller;
    }

    /**
     * Succeeds at once, without a network request, whenever the SDK was initialised and the spot
     * id is non-empty, so NO_FILL is never reported here, unlike the Fyber SDK, which asks its ad
     * server.
     */
    public void requestAd(InneractiveAdRequest request) {
        final InneractiveErrorCode error;
        if (!InneractiveAdManager.wasInitialized()) {
            error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
        } else if (request == null || request.getSpotId() == null || request.getSpotId().isEmpty()) {
            error = InneractiveErrorCode.INVALID_INPUT;
        } else {
            error = null;
        }
        ready = error == null;
        final RequestListener listener = requestListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                } else {
                    listener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selectedUnitController;
    }

    public void destroy() {
        ready = false;
        requestListener = null;
        selectedUnitController = null;
    }

    void markShown() {
        ready = false;
    }
}
