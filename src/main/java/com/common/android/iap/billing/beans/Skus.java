/*
 * An absent skus key leaves an empty list, so callers can iterate it without a null check.
 */
package com.common.android.iap.billing.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The product-id JSON: {"skus": [ .. ]}.
 */
public class Skus {
    private List<Sku> skus = new ArrayList<>();

    public List<Sku> getSkus() {
        return skus;
    }
}
