/*
 * Holds the remote ad settings as plain fields with getters; nothing here parses or checks them.
 * Gson fills the fields by name. Since the class has a no-argument constructor, any field absent
 * from the JSON keeps its initializer: null unit lists, empty queue lists, and the 3 and 10 second
 * timers. getAdsIds picks the tablet or phone list by AppUtils.isTablet, and BannerAds splits that
 * list on commas.
 */
package com.common.android.ads;

import android.content.Context;

import com.common.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad configuration that the app fetches (as JSON, read with Gson) and hands to
 * AdsManager.setRemoteConfig. It replaces the unit lists of the manifest; the InQ1 lists give the
 * one-based positions of the units that go to request queue 1; the timers are in seconds.
 */
public class AdsRemoteConfig {
    private String appIDs;
    private String admobAppID;

    /**
     * Each is a comma-separated list of unit entries; when the JSON leaves one out it stays null
     * and getAdsIds returns null.
     */
    private String phoneBannerIds;
    private String padBannerIds;
    private String phoneRectIds;
    private String padRectIds;
    private String phoneInterstitialIds;
    private String padInterstitialIds;
    private String phoneHouseInterstitialIds;
    private String padHouseInterstitialIds;
    private String phoneRewardedIds;
    private String padRewardedIds;

    /**
     * For example, [1, 3] puts the first and third units of the matching list into queue 1.
     */
    private List<Integer> inQ1BannerIndexs = new ArrayList<>();
    private List<Integer> normalInterstitialInQ1Indexs = new ArrayList<>();
    private List<Integer> houseInterstitialInQ1Indexs = new ArrayList<>();
    private List<Integer> rewardInQ1Indexs = new ArrayList<>();

    /**
     * Defaults kept when the JSON omits these keys.
     */
    private int requestTimeInterval = 3;
    private int bannerQueueTimer1 = 10;
    private int bannerQueueTimer2 = 10;
    private int interstitalQueueTimer1 = 10;
    private int interstitalQueueTimer2 = 10;

    public String getAppIDs() {
        return appIDs;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    /**
     * The pad or phone unit list of this type; null for other types.
     */
    public String getAdsIds(Context context, AdType adType) {
        boolean pad = AppUtils.isTablet(context);
        // AdTypeNone and AdTypeNativeAds reach default and get null, as does any type whose list
        // the JSON omits.
        switch (adType) {
            case AdTypeBannerAds:
                return pad ? padBannerIds : phoneBannerIds;
            case AdTypeRectAds:
                return pad ? padRectIds : phoneRectIds;
            case AdTypeInterstitialAds:
                return pad ? padInterstitialIds : phoneInterstitialIds;
            case AdTypeHouseInterstitialAds:
                return pad ? padHouseInterstitialIds : phoneHouseInterstitialIds;
            case AdTypeRewardedAds:
                return pad ? padRewardedIds : phoneRewardedIds;
            default:
                return null;
        }
    }

    public String getPhoneHouseInterstitialIds() {
        return phoneHouseInterstitialIds;
    }

    public String getPadHouseInterstitialIds() {
        return padHouseInterstitialIds;
    }

    public List<Integer> getInQ1BannerIndexs() {
        return inQ1BannerIndexs;
    }

    public List<Integer> getNormalInterstitialInQ1Indexs() {
        return normalInterstitialInQ1Indexs;
    }

    public List<Integer> getHouseInterstitialInQ1Indexs() {
        return houseInterstitialInQ1Indexs;
    }

    public List<Integer> getRewardInQ1Indexs() {
        return rewardInQ1Indexs;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public int getBannerQueueTimer1() {
        return bannerQueueTimer1;
    }

    public int getBannerQueueTimer2() {
        return bannerQueueTimer2;
    }

    public int getInterstitalQueueTimer1() {
        return interstitalQueueTimer1;
    }

    public int getInterstitalQueueTimer2() {
        return interstitalQueueTimer2;
    }
}
