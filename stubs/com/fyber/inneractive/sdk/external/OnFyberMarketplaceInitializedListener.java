// Stand-in for the Fyber Marketplace SDK interface of this name: told the result of initialisation.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
