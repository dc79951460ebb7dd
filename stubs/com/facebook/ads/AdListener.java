// Stand-in for the Facebook Audience Network SDK's ad listener (the SDK itself is not rebuilt):
// what a NativeAd reports.
package com.facebook.ads;

/**
 * The SDK's listener methods also take the Ad; these do not.
 */
public interface AdListener {

    void onAdLoaded();

    void onError(String message);

    void onAdClicked();

    void onLoggingImpression();
}
