/*
 * Reuses the video activity whole and only turns off its video branch. onCreate therefore goes
 * straight to the cached image, or finishes when there is none.
 */
package com.common.android.ads.platform.multiple.videonative;

/**
 * Shows the cached image of the DFP image cross ad whose unit id is the "UNIT_ID" extra.
 */
public class DfpCustomCrossImageInterstitialActivity extends DfpCustomCrossVideoInterstitialActivity {

    @Override
    protected boolean showsVideo() {
        return false;
    }
}
