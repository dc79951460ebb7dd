// Stand-in for the MoPub SDK's CustomEventNative (the SDK itself is not rebuilt): a network adapter
// that MoPubNative creates by class name and asks for one ad.
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(@NonNull Context context,
                                         @NonNull CustomEventNativeListener customEventNativeListener,
                                         @NonNull Map<String, Object> localExtras,
                                         @NonNull Map<String, String> serverExtras);
}
