/*
 * Stores one PromoAdCreative per ad unit key in a process-wide map. handlePromoAdCreativeJson
 * parses a JSON array into promos, restores their show counts, replaces the unit's creative while
 * carrying its listeners over, and starts downloading every asset; when the last download
 * finishes, successfully or not, the listeners hear of the current promo. updateCachedData writes
 * show counts back, notifyUpdatePromoAdCreativeByKey re-tells listeners the current promo, and the
 * lock set lets callers agree that only one of them loads a key at a time.
 */
package com.common.android.ads.platform.multiple.promoad;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DFP custom promos of each ad unit: parsed from the creative's JSON, their assets
 * downloaded into the files folder, their show counts kept while the app runs.
 */
public class PromoAdCreativeManager {
    private static final String TAG = "PromoAdCreativeManager";
    private static final PromoAdCreativeManager instance = new PromoAdCreativeManager();

    private final Map<String, PromoAdCreative> mCreatives = new ConcurrentHashMap<>();
    /**
     * Show counts keyed by a unit's cache key joined to the promo's own cache key; held in memory
     * only, so they last while the process runs.
     */
    private final Map<String, Integer> mShowCounts = new ConcurrentHashMap<>();
    /**
     * A plain HashSet, guarded by the synchronized lock methods.
     */
    private final Set<String> mLockedKeys = new HashSet<>();
    private String mAdRequestReason = "";

    public static PromoAdCreativeManager getInstance() {
        return instance;
    }

    public String getAdRequestReason() {
        return mAdRequestReason;
    }

    public void setAdRequestReason(String adRequestReason) {
        mAdRequestReason = adRequestReason;
    }

    public static void releasePromoAdCreative(String adUnitId) {
        // Drops the creative and its listeners; the show counts in mShowCounts stay.
        if (adUnitId != null) instance.mCreatives.remove(adUnitId);
    }

    public synchronized boolean isLocked(String key) {
        return mLockedKeys.contains(key);
    }

    /**
     * While a key is locked, one object loads its promos and the others only listen.
     */
    public synchronized void lock(String key) {
        mLockedKeys.add(key);
    }

    public synchronized void unLock(String key) {
        mLockedKeys.remove(key);
    }

    public PromoAdCreative getPromoAdCreativeByKey(String key) {
        return key != null ? mCreatives.get(key) : null;
    }

    public DfpCustomPromo getCurrentDfpCustomPromoByKey(String key) {
        PromoAdCreative creative = getPromoAdCreativeByKey(key);
        return creative != null ? creative.getCurrentPromo() : null;
    }

    /**
     * Parses the promo JSON of an ad unit (stored under key; show counts kept under cacheKey),
     * keeps the listeners of the unit's earlier promos, and downloads the promos' assets. Once
     * they are all done, the listeners hear of the promo to show.
     */
    public void handlePromoAdCreativeJson(String key, String cacheKey, String json, PromoAdStateListener listener) {
        DfpCustomPromo[] parsed;
        try {
            parsed = new Gson().fromJson(json, DfpCustomPromo[].class);
        } catch (JsonParseException e) {
            TLog.e(TAG, "Bad promo json of " + key + ": " + e.getMessage());
            return;
        }
        // Gson returns null for an empty document, and then nothing changes.
        if (parsed == null) return;
        List<DfpCustomPromo> promos = Arrays.asList(parsed);
        for (DfpCustomPromo promo : promos) {
            // The key is a plain concatenation, so cacheKey "unitA" with promo key "p1" looks up
            // "unitAp1".
            Integer count = mShowCounts.get(cacheKey + promo.getCacheKey());
            if (count != null) promo.setShowedCount(count);
        }
        PromoAdCreative creative = new PromoAdCreative(promos);
        // Listeners of the replaced creative move to the new one so a reload keeps them
        // subscribed; the contains check in addPromoAdStateListener stops the new listener being
        // added twice.
        PromoAdCreative old = mCreatives.put(key, creative);
        if (old != null) {
            for (PromoAdStateListener oldListener : old.getListeners()) {
                creative.addPromoAdStateListener(oldListener);
            }
        }
        creative.addPromoAdStateListener(listener);
        downloadAssets(creative);
    }

    private void downloadAssets(final PromoAdCreative creative) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) return;
        // A one-element array lets the lambda below count down; the total is the number of asset
        // urls over all promos, so two promos with 2 and 3 urls give 5.
        final int[] pending = {0};
        for (DfpCustomPromo promo : creative.getPromos()) {
            pending[0] += promo.getAssetUrls().size();
        }
        final Runnable onAssetDone = () -> {
            // Failures count too, so the notification fires once every asset has either finished
            // or failed, and names the current promo only if one may show.
            if (--pending[0] == 0) {
                DfpCustomPromo current = creative.getCurrentPromo();
                if (current != null) creative.notifyAssetDownloaded(current);
            }
        };
        for (final DfpCustomPromo promo : creative.getPromos()) {
            for (String url : promo.getAssetUrls()) {
                File file = Utils.getAdCacheFile(context, url);
                OnDownloadListener listener = new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        promo.setAssetDownloaded();
                        onAssetDone.run();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        TLog.w(TAG, "Promo asset download failed: " + error.getServerErrorMessage());
                        onAssetDone.run();
                    }
                };
                // A cached file with content skips the download, but the same completion path
                // still runs, posted to the UI thread, so the count still drops.
                if (file.length() > 0) {
                    BaseApplication.runOnUiThread(listener::onDownloadComplete);
                } else {
                    // Writes into the folder and name that Utils.getAdCacheFile gives for the url,
                    // which is where the check above looks next time.
                    PRDownloader.download(url, file.getParent(), file.getName()).build().start(listener);
                }
            }
        }
    }

    public void notifyUpdatePromoAdCreativeByKey(String key) {
        PromoAdCreative creative = getPromoAdCreativeByKey(key);
        if (creative != null) creative.notifyUpdate();
    }

    /**
     * Keeps the promo's show count for the next copy of its unit's JSON.
     */
    public void updateCachedData(String key, DfpCustomPromo promo) {
        // Pass the same key given as cacheKey to handlePromoAdCreativeJson, or the count is not
        // found when the JSON is handled again.
        mShowCounts.put(key + promo.getCacheKey(), promo.getShowedCount());
    }
}
