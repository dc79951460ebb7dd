// Stand-in for the MoPub SDK's MoPubReward (the SDK itself is not rebuilt): a reward earned.
package com.mopub.common;

/**
 * The SDK's failure() and isSuccessful() are not here.
 */
public final class MoPubReward {

    private final String mLabel;
    private final int mAmount;

    private MoPubReward(final String label, final int amount) {
        mLabel = label;
        mAmount = amount;
    }

    public static MoPubReward success(final String label, final int amount) {
        return new MoPubReward(label, amount);
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
