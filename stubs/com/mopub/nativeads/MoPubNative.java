// Stand-in for the MoPub SDK's MoPubNative and its ad server (neither is rebuilt): a table filled by
// the caller with setAdUnit says which custom event serves an ad unit and with what server extras.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    /** One row of the ad server's table. */
    private static final class AdUnit {
        final String mCustomEventClassName;
        final Map<String, String> mServerExtras;

        AdUnit(final String customEventClassName, final Map<String, String> serverExtras) {
            mCustomEventClassName = customEventClassName;
            mServerExtras = serverExtras;
        }
    }

    /** Stands for the ad server. */
    private static final Map<String, AdUnit> sAdUnits = new HashMap<String, AdUnit>();

    private final Context mContext;
    private final String mAdUnitId;
    private final MoPubNativeNetworkListener mListener;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<MoPubAdRenderer>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Serves the ad unit with the named CustomEventNative class and these server extras.
     */
    public static void setAdUnit(final String adUnitId, final String customEventClassName,
                                 final Map<String, String> serverExtras) {
        synchronized (sAdUnits) {
            sAdUnits.put(adUnitId, new AdUnit(customEventClassName, serverExtras));
        }
    }

    public MoPubNative(final Context context, final String adUnitId,
                       final MoPubNativeNetworkListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(final MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * The answer comes later on the main thread, as from a server: the unit's custom event is
     * created and asked for an ad; the listener hears of the ad or of the failure there too.
     */
    public void makeRequest(final RequestParameters requestParameters) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadCustomEvent();
            }
        });
    }

    private void loadCustomEvent() {
        final AdUnit adUnit;
        synchronized (sAdUnits) {
            adUnit = sAdUnits.get(mAdUnitId);
        }
        if (adUnit == null) {
            mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        final CustomEventNative customEventNative;
        try {
            Constructor<? extends CustomEventNative> constructor =
                    Class.forName(adUnit.mCustomEventClassName).asSubclass(CustomEventNative.class)
                            .getDeclaredConstructor();
            constructor.setAccessible(true);
            customEventNative = constructor.newInstance();
        } catch (Exception e) {
            mListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        customEventNative.loadNativeAd(mContext, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(final BaseNativeAd nativeAd) {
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
            public void onNativeAdFailed(final NativeErrorCode errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onNativeFail(errorCode);
                    }
                });
            }
        }, new HashMap<String, Object>(), new HashMap<String, String>(adUnit.mServerExtras));
    }
}
