// Stand-in for the Fyber Marketplace SDK enum of this name: result of initialising the SDK.
package com.fyber.inneractive.sdk.external;

public enum FyberInitStatus {
    SUCCESSFULLY,
    INVALID_APP_ID
}
