// Stand-in for the Five SDK's FiveAd (the SDK itself is not rebuilt): initialization, once per process.
package com.five_corp.ad;

import android.content.Context;

public final class FiveAd {

    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Both arguments are ignored, and only the flag is set.
     */
    public static void initialize(Context context, FiveAdConfig config) {
        sInitialized = true;
    }
}
