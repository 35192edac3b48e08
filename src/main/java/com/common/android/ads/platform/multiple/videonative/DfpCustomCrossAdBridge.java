/*
 * One process-wide map from id to DfpCustomCrossBean. The ad side adds a bean under its getId, and
 * the interstitial activity looks it up by its UNIT_ID extra. ConcurrentHashMap lets these calls
 * come from different threads.
 */
package com.common.android.ads.platform.multiple.videonative;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the DFP cross ads, by id, to the activities that show them.
 */
public class DfpCustomCrossAdBridge {
    private static final DfpCustomCrossAdBridge instance = new DfpCustomCrossAdBridge();
    private final Map<String, DfpCustomCrossBean> mBeans = new ConcurrentHashMap<>();

    public static DfpCustomCrossAdBridge getInstance() {
        return instance;
    }

    public void addNativeBean(DfpCustomCrossBean bean) {
        mBeans.put(bean.getId(), bean);
    }

    public DfpCustomCrossBean getNativeBean(String id) {
        // ConcurrentHashMap does not take null keys, so a null id is answered with null here
        // instead of reaching get.
        return id != null ? mBeans.get(id) : null;
    }

    public void removeNativeBean(String id) {
        if (id != null) mBeans.remove(id);
    }
}
