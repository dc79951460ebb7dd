// Stand-in for the MoPub SDK's NativeAd (the SDK itself is not rebuilt): a loaded ad bound to the
// renderer that draws it; passes the ad's impression and click on to the app's listener.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer mRenderer;
    private final BaseNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mMoPubNativeEventListener;
    private View mPreparedView;
    private boolean mIsDestroyed;

    NativeAd(MoPubAdRenderer renderer, BaseNativeAd baseNativeAd) {
        mRenderer = renderer;
        mBaseNativeAd = baseNativeAd;
        mBaseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                // The SDK reports an impression only once and none after destroy; this forwards
                // every one, also after destroy.
                if (mMoPubNativeEventListener != null) {
                    mMoPubNativeEventListener.onImpression(mPreparedView);
                }
            }

            @Override
            public void onAdClicked() {
                if (mMoPubNativeEventListener != null) {
                    mMoPubNativeEventListener.onClick(mPreparedView);
                }
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mMoPubNativeEventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mRenderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        mRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void prepare(View view) {
        mPreparedView = view;
        mBaseNativeAd.prepare(view);
    }

    /**
     * Takes the ad off its view and lets the ad go; later calls do nothing.
     */
    public void destroy() {
        if (mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;
        if (mPreparedView != null) {
            mBaseNativeAd.clear(mPreparedView);
            mPreparedView = null;
        }
        mBaseNativeAd.destroy();
    }
}
