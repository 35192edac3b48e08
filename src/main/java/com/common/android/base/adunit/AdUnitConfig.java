/*
 * Built only through the nested Builder, which fills a single instance field by field. Fields that
 * are never set keep the Java defaults: null for strings and false for flags. Only adUnit,
 * isRewardAd and appId can be read back through getters.
 */
package com.common.android.base.adunit;

/**
 * What an ad plug-in is told about the ad unit it serves.
 */
public class AdUnitConfig {
    private String adUnit;
    private String adVendorName;
    private boolean isFullScreenAd;
    private String adSlot;
    private boolean isRewardAd;
    private boolean supportAmazonAps;
    private String appId;

    public String getAdUnit() {
        return adUnit;
    }

    public boolean isRewardAd() {
        return isRewardAd;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Each setter returns the builder, so calls can be chained. Setters may come in any order, and
     * a later call for the same field replaces the earlier value.
     */
    public static class Builder {
        private final AdUnitConfig config = new AdUnitConfig();

        public Builder setAdUnit(String adUnit) {
            config.adUnit = adUnit;
            return this;
        }

        public Builder setAdVendorName(String adVendorName) {
            config.adVendorName = adVendorName;
            return this;
        }

        public Builder setIsFullScreenAd(boolean isFullScreenAd) {
            config.isFullScreenAd = isFullScreenAd;
            return this;
        }

        public Builder setAdSlot(String adSlot) {
            config.adSlot = adSlot;
            return this;
        }

        public Builder setIsRewardAd(boolean isRewardAd) {
            config.isRewardAd = isRewardAd;
            return this;
        }

        public Builder setSupportAmazonAps(boolean supportAmazonAps) {
            config.supportAmazonAps = supportAmazonAps;
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public AdUnitConfig build() {
            // Returns the builder's own instance, not a copy. Setter calls made on this builder
            // afterwards change it too, and a second build returns the same object.
            return config;
        }
    }
}
