/*
 * One shared instance holds the two values. Both start as the RequestConfiguration UNSPECIFIED
 * constants and stay that way until a setter runs. The public TRUE and FALSE constants copy
 * RequestConfiguration, so callers need not import it.
 */
package com.common.android.base;

import com.google.android.gms.ads.RequestConfiguration;

/**
 * Designed-for-families settings of ad requests: the child-directed tag and the highest ad
 * content rating. Also the bean of their JSON, saved as "tag_for_child".
 */
public class AdDFF {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;

    private static final AdDFF instance = new AdDFF();

    /**
     * Holds RequestConfiguration int codes. The setter stores any int without checking that it is
     * one of them.
     */
    private int tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
    private String maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_UNSPECIFIED;

    public static AdDFF getInstance() {
        return instance;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public void setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    /**
     * Stored as given, with no check against the RequestConfiguration rating constants.
     */
    public void setMaxAdContentRating(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }
}
