// Stand-in for the Google Mobile Ads SDK interface of this name: the amount and type of a granted reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
