// Stand-in for the Fyber Marketplace SDK enum of this name: why an ad request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    SDK_NOT_INITIALIZED,
    INVALID_INPUT,
    NO_FILL;

    public Object getMetricable() {
        return name();
    }
}
