// Stand-in for the Fyber Marketplace SDK interface of this name: told when a rewarded full-screen ad grants its reward.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
