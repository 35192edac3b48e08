/*
 * Splits one ad unit list entry on colons into a prefix, a unit id and an optional extra, and
 * picks its AdVendor by matching the prefix against the vendor names.
 */
package com.common.android.ads.platform.multiple;

/**
 * One entry of an ad unit list: "Prefix:AdUnitId" or "Prefix:AdUnitId:Extra", or a bare AdMob
 * "AdUnitId". The prefix is the vendor name (case ignored); Extra is the DFP custom format id or
 * the ad slot.
 */
public class AdUnitEntry {
    private String prefix;
    private String adUnitId;
    private String extra;
    private AdVendor vendor = AdVendor.ADMOB;

    public static AdUnitEntry createAdUnitEntry(String raw) {
        AdUnitEntry entry = new AdUnitEntry();
        // The limit of -1 keeps empty trailing fields, so "DFP:id:" gives three parts with an
        // empty extra rather than a null one.
        String[] parts = raw.split(":", -1);
        if (parts.length == 1) {
            entry.adUnitId = raw;
            return entry;
        }
        entry.prefix = parts[0];
        entry.adUnitId = parts[1];
        entry.extra = parts.length > 2 ? parts[2] : null;
        // An unknown prefix leaves the vendor null, while a bare id with no colon keeps ADMOB and
        // a null prefix.
        entry.vendor = null;
        for (AdVendor vendor : AdVendor.values()) {
            if (vendor.getVendorName().equalsIgnoreCase(entry.prefix)) entry.vendor = vendor;
        }
        return entry;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getExtra() {
        return extra;
    }

    public AdVendor getVendor() {
        return vendor;
    }
}
