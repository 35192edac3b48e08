/*
 * Holds one bean per unit id in a process-wide concurrent map; a later bean for the same id
 * replaces the earlier one, and lookups or removals with a null id do nothing.
 */
package com.common.android.ads.platform.multiple.admobnative;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the loaded native ads, by unit id, to AdmobNativeInterstitialActivity.
 */
public class AdmobNativeBridge {
    private static final AdmobNativeBridge instance = new AdmobNativeBridge();
    private final Map<String, AdmobNativeBean> mBeans = new ConcurrentHashMap<>();

    public static AdmobNativeBridge getInstance() {
        return instance;
    }

    public void addNativeBean(AdmobNativeBean bean) {
        mBeans.put(bean.getAdUnitId(), bean);
    }

    public AdmobNativeBean getNativeBean(String adUnitId) {
        // A null id returns null without touching the map, since ConcurrentHashMap rejects null
        // keys.
        return adUnitId != null ? mBeans.get(adUnitId) : null;
    }

    public void removeNativeBean(String adUnitId) {
        if (adUnitId != null) mBeans.remove(adUnitId);
    }

    /**
     * Destroys every native ad held and forgets them.
     */
    public static void destroy() {
        for (AdmobNativeBean bean : instance.mBeans.values()) {
            bean.getNativeAd().destroy();
        }
        instance.mBeans.clear();
    }
}
