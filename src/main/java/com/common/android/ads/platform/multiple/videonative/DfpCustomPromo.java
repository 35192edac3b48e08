/*
 * A Gson bean for one promo. The SerializedName and plain fields come from the promo JSON, while
 * uuid, showedCount and bAssetDownloaded are transient runtime state that Gson skips. Each parse
 * therefore starts with zero shows, no download and a fresh uuid. That is why getCacheKey, not
 * uuid, matches the same promo across copies of the JSON.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One promo of a DFP custom promo creative (an item of its target_txt JSON list). It may show
 * while its asset is downloaded and its shows are under its frequency.
 */
public class DfpCustomPromo {
    private String format;
    private int rank;
    private int frequency;
    private String type;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("video_download_url")
    private String videoDownloadUrl;
    @SerializedName("image_download_url")
    private String imageDownloadUrl;
    @SerializedName("video_click_url")
    private String videoClickUrl;
    @SerializedName("image_click_url")
    private String imageClickUrl;

    /**
     * A new random id for every instance, including each Gson parse, because the implicit no-arg
     * constructor runs the field initializers.
     */
    private transient String uuid = UUID.randomUUID().toString();
    private transient int showedCount = 0;
    private transient boolean bAssetDownloaded = false;

    public boolean isAvailableForShow() {
        // With frequency 3, a downloaded promo may show while showedCount is 0, 1 or 2, and not
        // after the third updateShowedCounter. A frequency of 0, or one missing from the JSON,
        // means it never shows.
        return bAssetDownloaded && showedCount < frequency;
    }

    public void updateShowedCounter() {
        showedCount++;
    }

    public String getUuid() {
        return uuid;
    }

    public int getRank() {
        return rank;
    }

    public int getShowedCount() {
        return showedCount;
    }

    /**
     * showedCount restarts at 0 on each parse, so this setter is the only way to carry a count
     * over to a new instance.
     */
    public void setShowedCount(int showedCount) {
        this.showedCount = showedCount;
    }

    public void setAssetDownloaded() {
        bAssetDownloaded = true;
    }

    /**
     * The same promo in a later copy of the JSON.
     */
    public String getCacheKey() {
        // Built from rank, store id and the two download urls, with missing fields printed as
        // "null": rank 2 with store id "abc" and no urls gives "2:abc:null:null". Frequency,
        // format, type and the click urls are not part of the key.
        return rank + ":" + storeId + ":" + videoDownloadUrl + ":" + imageDownloadUrl;
    }

    public String getVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    /**
     * The video and image urls that are set.
     */
    public List<String> getAssetUrls() {
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(videoDownloadUrl)) urls.add(videoDownloadUrl);
        if (!TextUtils.isEmpty(imageDownloadUrl)) urls.add(imageDownloadUrl);
        // The video url comes first, then the image url. The list is empty when neither is set.
        return urls;
    }

    /**
     * What a click opens: the store page of store_id, else the video or image click url.
     */
    public String getClickTarget() {
        if (!TextUtils.isEmpty(storeId)) return storeId;
        // When store_id and the video click url are both empty, the image click url is returned as
        // it is, even when it is null.
        return !TextUtils.isEmpty(videoClickUrl) ? videoClickUrl : imageClickUrl;
    }

    @Override
    public String toString() {
        return "DfpCustomPromo{uuid=" + uuid + ", rank=" + rank + ", frequency=" + frequency + ", showed=" + showedCount
                + ", type=" + type + ", format=" + format + ", store_id=" + storeId + ", video=" + videoDownloadUrl + ", image=" + imageDownloadUrl + "}";
    }
}
