// Stand-in for the MoPub SDK's BaseNativeAd (the SDK itself is not rebuilt): the members this
// project calls.
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class BaseNativeAd {

    /**
     * Set by the NativeAd that wraps this ad, so the ad's impression and click reach it.
     */
    interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener mNativeEventListener;

    public abstract void prepare(@NonNull View view);

    public abstract void clear(@NonNull View view);

    public abstract void destroy();

    void setNativeEventListener(NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }
}
