// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK itself is not rebuilt): the error codes
// an adapter reports.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;
}
