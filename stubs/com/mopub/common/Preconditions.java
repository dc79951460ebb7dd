// Stand-in for the MoPub SDK's Preconditions (the SDK itself is not rebuilt).
package com.mopub.common;

import android.util.Log;

public final class Preconditions {

    public static void checkNotNull(final Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static final class NoThrow {

        public static boolean checkNotNull(final Object reference, final String errorMessage) {
            if (reference == null) {
                Log.e("MoPub", errorMessage);
                return false;
            }
            return true;
        }
    }
}
