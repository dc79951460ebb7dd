// Stand-in for the MoPub SDK's MoPubErrorCode (the SDK itself is not rebuilt).
package com.mopub.mobileads;

/**
 * Only three of the SDK's error codes are here.
 */
public enum MoPubErrorCode {
    NO_FILL, ADAPTER_CONFIGURATION_ERROR, VIDEO_CACHE_ERROR
}
