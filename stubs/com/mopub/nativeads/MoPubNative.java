// Stand-in for the MoPub SDK's MoPubNative and its ad server (neither is rebuilt): a table filled by
// the caller with setAdUnit says which custom event serves an ad unit and with what server extras.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    /** Stand for the ad server: per ad unit, a custom event class name and its server extras. */
    private static final Map<String, String> sCustomEvents = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> sServerExtras =
            new HashMap<String, Map<String, String>>();

    private final Context mContext;
    private final String mAdUnitId;
    private final MoPubNativeNetworkListener mListener;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<MoPubAdRenderer>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Serves the ad unit with the named CustomEventNative class and these server extras.
     */
    public static void setAdUnit(String adUnitId, String customEventClassName, Map<String, String> serverExtras) {
        sCustomEvents.put(adUnitId, customEventClassName);
        sServerExtras.put(adUnitId, serverExtras);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * The answer comes later on the main thread, as from a server: the unit's custom event is
     * created and asked for an ad; the listener hears of the ad or of the failure there too.
     */
    public void makeRequest(RequestParameters requestParameters) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadCustomEvent();
            }
        });
    }

    private void loadCustomEvent() {
        String className = sCustomEvents.get(mAdUnitId);
        if (className == null) {
            mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        final CustomEventNative customEventNative;
        try {
            customEventNative = Class.forName(className).asSubclass(CustomEventNative.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            mListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        customEventNative.loadNativeAd(mContext, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MoPubAdRenderer renderer : mRenderers) {
                            if (renderer.supports(nativeAd)) {
                                mListener.onNativeLoad(new NativeAd(renderer, nativeAd));
                                return;
                            }
                        }
                        mListener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                    }
                });
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onNativeFail(errorCode);
                    }
                });
            }
        }, new HashMap<String, Object>(), sServerExtras.get(mAdUnitId));
    }
}
