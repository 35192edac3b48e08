/*
 * Holds the promos of one ad unit sorted by ascending rank and tells its listeners which promo
 * should show now: changed when the choice differs from the last notified one, updated otherwise,
 * and asset-downloaded when PromoAdCreativeManager finishes its downloads.
 */
package com.common.android.ads.platform.multiple.promoad;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The promos of one ad unit, by rank, and the objects that listen for the one to show.
 */
public class PromoAdCreative {
    private final List<DfpCustomPromo> mPromos;
    /**
     * Copy-on-write, so listeners added while a notification runs do not disturb the loop.
     */
    private final List<PromoAdStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The promo named by the last notifyUpdate; null at first, so a first call finding a promo
     * counts as changed and one finding none counts as updated.
     */
    private DfpCustomPromo mCurrentPromo;

    PromoAdCreative(List<DfpCustomPromo> promos) {
        mPromos = new ArrayList<>(promos);
        // Lower rank comes first; the sort is stable, so equal ranks keep their JSON order.
        Collections.sort(mPromos, Comparator.comparingInt(DfpCustomPromo::getRank));
    }

    public void addPromoAdStateListener(PromoAdStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    List<PromoAdStateListener> getListeners() {
        return mListeners;
    }

    List<DfpCustomPromo> getPromos() {
        return mPromos;
    }

    /**
     * The first promo by rank that may show; null when none may.
     */
    public synchronized DfpCustomPromo getCurrentPromo() {
        for (DfpCustomPromo promo : mPromos) {
            if (promo.isAvailableForShow()) return promo;
        }
        return null;
    }

    /**
     * Tells the listeners the promo to show: changed when it is another one, else updated.
     */
    synchronized void notifyUpdate() {
        DfpCustomPromo current = getCurrentPromo();
        boolean changed = current != mCurrentPromo;
        mCurrentPromo = current;
        for (PromoAdStateListener listener : mListeners) {
            if (changed) {
                listener.onPromoAdChanged(current);
            } else {
                listener.onPromoAdUpdated(current);
            }
        }
    }

    void notifyAssetDownloaded(DfpCustomPromo promo) {
        for (PromoAdStateListener listener : mListeners) {
            listener.onPromoAdAssetDownloaded(promo);
        }
    }
}
