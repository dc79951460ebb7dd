// Stand-in for the MoPub SDK's MoPubNativeAdPositioning (the SDK itself is not rebuilt): where ads
// go in a list, set by the app or by the server. No ads are placed here, so neither holds rules.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static class MoPubClientPositioning extends MoPubNativeAdPositioning {
    }

    public static class MoPubServerPositioning extends MoPubNativeAdPositioning {
    }
}
