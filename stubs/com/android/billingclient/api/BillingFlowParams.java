// Stand-in for the Play Billing class of this name: an empty set of billing flow parameters.
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Unlike Play Billing, this stub's builder cannot name the product to buy, and build()
         * never checks that one was given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
