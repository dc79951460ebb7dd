// Stand-in for the MoPub SDK's NativeErrorCode (the SDK itself is not rebuilt).
package com.mopub.nativeads;

/**
 * The SDK has more codes than these five.
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL,
    EMPTY_AD_RESPONSE,
    IMAGE_DOWNLOAD_FAILURE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
