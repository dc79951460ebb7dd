// Stand-in for the Google Mobile Ads SDK's RewardItem (the SDK itself is not rebuilt): a reward earned.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
