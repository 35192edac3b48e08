// Stand-in for the Fyber Marketplace SDK class of this name: holds the video listener of a full-screen ad (no video is played here).
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {

    private VideoContentListener eventsListener;

    public InneractiveFullscreenVideoContentController() {
    }

    /**
     * Only stored; no playback event ever reaches it, unlike the Fyber SDK.
     */
    public void setEventsListener(VideoContentListener listener) {
        this.eventsListener = listener;
    }
}
