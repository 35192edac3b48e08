/*
 * Callbacks about promo ads, each handed the DfpCustomPromo concerned: when the promo to show
 * changes, when a promo is updated, and when a promo's asset has downloaded.
 */
package com.common.android.ads.platform.multiple.promoad;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;

public interface PromoAdStateListener {
    /**
     * The promo to show is another one now, or null when none may show.
     */
    void onPromoAdChanged(DfpCustomPromo dfpCustomPromo);

    void onPromoAdUpdated(DfpCustomPromo dfpCustomPromo);

    void onPromoAdAssetDownloaded(DfpCustomPromo dfpCustomPromo);
}
