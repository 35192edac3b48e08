// Stand-in for the Fyber Marketplace SDK class of this name: binds a plain blue 320x50 dp placeholder banner view into a container.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private static final int BANNER_COLOR = 0xFF1565C0;
    private static final int BANNER_WIDTH_DP = 320;
    private static final int BANNER_HEIGHT_DP = 50;

    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewUnitController() {
    }

    /**
     * Adds a blank coloured view, not a rendered ad; the events listener is never called, unlike
     * the Fyber SDK.
     */
    public void bindView(ViewGroup container) {
        if (container == null) {
            return;
        }
        float density = container.getResources().getDisplayMetrics().density;
        View banner = new View(container.getContext());
        banner.setBackgroundColor(BANNER_COLOR);
        container.removeAllViews();
        container.addView(banner, new ViewGroup.LayoutParams(
                Math.round(BANNER_WIDTH_DP * density), Math.round(BANNER_HEIGHT_DP * density)));
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }
}
