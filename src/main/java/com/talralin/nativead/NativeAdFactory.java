/*
 * Caches at most one loaded native ad per ad unit, together with per-unit view binders and request
 * flags, in static fields that every caller shares. preloadAd sends a request for a unit unless an
 * ad is cached or a request is already out; loadAd does the same but marks the unit so the result
 * is broadcast to every registered NativeAdListener. getNativeAdView renders the cached ad, takes
 * it out of the cache and starts the next preload. The adapter methods wrap list adapters with the
 * same three renderers. clear destroys cached ads and nulls each field; init rebuilds any null
 * field.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.talralin.base.TtlHashMap;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.ADXMediaViewAdRenderer;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NativeAdFactory {

    public interface NativeAdListener {

        public void onSuccess(String adUnit, NativeAd nativeAd);

        public void onFailure(String adUnit);
    }

    private static Context mContext;
    /**
     * Used only to post listener removals; a Handler built with no looper argument posts to the
     * looper of the thread that creates it, here the one that loads the class or calls init after
     * clear.
     */
    private static Handler mHandler = new Handler();

    /**
     * Holds one ad per unit: the preload callback puts it and getNativeAdView removes it. The map
     * is built with a 60-minute setting.
     */
    private static TtlHashMap<String, NativeAd> mNativeAdMap = new TtlHashMap<String, NativeAd>(TimeUnit.MINUTES, 60L);
    private static HashMap<String, ADXViewBinder> mAdxViewBinderMap = new HashMap<String, ADXViewBinder>();
    private static HashMap<String, ViewBinder> mViewBinderMap = new HashMap<String, ViewBinder>();

    /**
     * Marks units that loadAd is waiting on; a request callback fires listeners only when the mark
     * is set, then clears it.
     */
    private static HashMap<String, Boolean> mLoadingMap =new HashMap<String, Boolean>();
    /**
     * Marks units with a request in flight, so further preloads for them return at once; only the
     * request callbacks clear it.
     */
    private static HashMap<String, Boolean> mPreloadingMap =new HashMap<String, Boolean>();
    private static boolean mInitialized = false;

    /**
     * A HashSet, so adding the same listener twice keeps one entry and each listener is called
     * once per result.
     */
    private static Set<NativeAdListener> mSetListener = new HashSet<NativeAdListener>();

    /**
     * ADXNativeAd 의 최초 설정.
     *
     * @param context
     */
    public static void init(Context context) {
        // A repeated call only logs and keeps the first context. Each collection is made only when
        // clear has set it to null, so a first init keeps the ones the field initializers built.
        if (isInitialized()) {
            MoPubLog.e("ADX NativeAdFactory: Already initialized");
            return;
        }

        mContext = context;

        mInitialized = true;

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mNativeAdMap == null) {
            mNativeAdMap = new TtlHashMap<String, NativeAd>(TimeUnit.MINUTES, 60L);
        }

        if (mViewBinderMap == null) {
            mViewBinderMap = new HashMap<String, ViewBinder>();
        }

        if (mAdxViewBinderMap == null) {
            mAdxViewBinderMap = new HashMap<String, ADXViewBinder>();
        }

        if (mLoadingMap == null) {
            mLoadingMap = new HashMap<String, Boolean>();
        }

        if (mPreloadingMap == null) {
            mPreloadingMap = new HashMap<String, Boolean>();
        }

        if (mSetListener == null) {
            mSetListener = new HashSet<NativeAdListener>();
        }
    }

    public static void clear() {
        // Dropping the flag first makes callbacks of requests still in flight return early instead
        // of reaching the null maps below. Each cached ad is destroyed before its map is cleared.
        mInitialized = false;

        if (mHandler != null) {
            mHandler = null;
        }

        if (mContext != null) {
            mContext = null;
        }

        if (mNativeAdMap != null) {
            for (NativeAd nativeAd : mNativeAdMap.values()) {
                nativeAd.destroy();
            }

            mNativeAdMap.clear();
            mNativeAdMap = null;
        }

        if (mViewBinderMap != null) {
            mViewBinderMap.clear();
            mViewBinderMap = null;
        }

        if (mAdxViewBinderMap != null) {
            mAdxViewBinderMap.clear();
            mAdxViewBinderMap = null;
        }

        if (mLoadingMap != null) {
            mLoadingMap.clear();
            mLoadingMap =null;
        }

        if (mPreloadingMap != null) {
            mPreloadingMap.clear();
            mPreloadingMap = null;
        }

        if (mSetListener != null) {
            mSetListener.clear();
            mSetListener = null;
        }
    }

    /**
     * ADXNativeAd 의 초기화 상태.
     *
     * @return boolean
     */
    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * ADXNativeAd 의 Observer 등록.
     */
    public static void addListener(NativeAdListener listener) {
        // Listeners must be added before loadAd, which reports a cached ad during the call itself.
        mSetListener.add(listener);
    }

    /**
     * ADXNativeAd 의 Observer 해제.
     */
    public static void removeListener(final NativeAdListener listener) {
        // Removal is posted rather than done at once, so a listener may remove itself from inside
        // its own callback without changing the set while fireOnSuccess or fireOnFailure loops
        // over it. The set is taken now, so a clear that runs first leaves nothing to remove.
        final Set<NativeAdListener> listeners = mSetListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });

    }

    /**
     * @param activity
     * @param adapter
     * @param adUnitId
     * @param moPubClientPositioning 규칙에 따른 광고 위치 셋팅 값
     * @return MoPubRecyclerAdapter RecyclerView 의 contents adapter 에 랜더 가능 해야 합니다.
     * <p/>
     * <b>기본적으로 제공되는 광고 랜더링 옵션 입니다.</b>
     * MoPubStaticNativeAdRenderer
     * GooglePlayServicesAdRenderer
     * ADXMediaViewAdRenderer
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter, String adUnitId, MoPubNativeAdPositioning.MoPubClientPositioning moPubClientPositioning) {
        // The binders are read now, so setViewBinder and setAdxViewBinder should run for this unit
        // first or null binders are passed on. The static renderer takes the ViewBinder; the ADX
        // media view and Google Play Services renderers share the ADXViewBinder.
        MoPubRecyclerAdapter moPubAdAdapter = new MoPubRecyclerAdapter(activity, adapter, moPubClientPositioning);

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

        ADXMediaViewAdRenderer adxMediaViewAdRenderer = new ADXMediaViewAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(adxMediaViewAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        return moPubAdAdapter;
    }

    /**
     * 랜더링 규칙을 설정하지 않을 경우 광고 위치는 서버 설정(MoPubServerPositioning)을 따릅니다.
     *
     * @param activity
     * @param adapter
     * @param adUnitId
     * @return
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter, String adUnitId) {
        // Same renderers as the variant above; only the positioning source differs.
        MoPubRecyclerAdapter moPubAdAdapter = new MoPubRecyclerAdapter(activity, adapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

        ADXMediaViewAdRenderer adxMediaViewAdRenderer = new ADXMediaViewAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(adxMediaViewAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        return moPubAdAdapter;
    }

    /**
     * @param activity
     * @param adapter
     * @param adUnitId
     * @param moPubClientPositioning 규칙에 따른 광고 위치 셋팅 값
     * @return MoPubAdAdapter 원본 Adapter 에 광고를 끼워 넣은 adapter 입니다.
     * <p/>
     * <b>기본적으로 제공되는 광고 랜더링 옵션 입니다.</b>
     * MoPubStaticNativeAdRenderer
     * GooglePlayServicesAdRenderer
     * ADXMediaViewAdRenderer
     */
    public static MoPubAdAdapter getMoPubAdAdapter(Activity activity, Adapter adapter, String adUnitId, MoPubNativeAdPositioning.MoPubClientPositioning moPubClientPositioning) {
        // Same renderer registration as the RecyclerView variants, applied to a plain Adapter.
        MoPubAdAdapter moPubAdAdapter = new MoPubAdAdapter(activity, adapter, moPubClientPositioning);

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

        ADXMediaViewAdRenderer adxMediaViewAdRenderer = new ADXMediaViewAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(adxMediaViewAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        return moPubAdAdapter;
    }

    /**
     * 랜더링 규칙을 설정하지 않을 경우 광고 위치는 서버 설정(MoPubServerPositioning)을 따릅니다.
     *
     * @param activity
     * @param adapter
     * @param adUnitId
     * @return
     */
    public static MoPubAdAdapter getMoPubAdAdapter(Activity activity, Adapter adapter, String adUnitId) {
        MoPubAdAdapter moPubAdAdapter = new MoPubAdAdapter(activity, adapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

        ADXMediaViewAdRenderer adxMediaViewAdRenderer = new ADXMediaViewAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(adxMediaViewAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getAdxViewBinder(adUnitId));
        moPubAdAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

        return moPubAdAdapter;
    }

    /**
     * preloading nativeAd data.
     *
     * @param adUnitId NativeAd.AdUnitId
     */
    public static void preloadAd(final String adUnitId) {
        // Duplicate requests are dropped here: a cached ad leaves nothing to fetch, and a set
        // preloading flag means a request is already out. Example: two quick preloadAd("A") calls
        // send one request, since the second sees the flag set by the first.
        if (mNativeAdMap.get(adUnitId) != null) {
            return;
        }

        if (isPreloading(adUnitId)){
            return;
        }else{
            setIsPreloading(adUnitId, true);
        }

        // The request uses the context stored by init.
        MoPubNative moPubNative = new MoPubNative(mContext, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // While uninitialized, as after clear, the result is dropped here without being
                // cached.
                if (!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);

                // The ad is cached before listeners run, so a listener that calls getNativeAdView
                // from onSuccess finds it.
                mNativeAdMap.put(adUnitId, nativeAd);

                // Listeners hear only of loads that loadAd asked for; a plain preload fills the
                // cache silently.
                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnSuccess(adUnitId, nativeAd);
                }
            }

            @Override
            public void onNativeFail(final NativeErrorCode errorCode) {
                if (!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);

                // Nothing is cached on failure, and with both flags cleared the next preloadAd or
                // loadAd sends a new request.
                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnFailure(adUnitId);
                }
            }
        });

        // Renderers are registered per request with the unit's current binders, the same set the
        // adapters use.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        ADXMediaViewAdRenderer adxMediaViewAdRenderer = new ADXMediaViewAdRenderer(getAdxViewBinder(adUnitId));
        moPubNative.registerAdRenderer(adxMediaViewAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getAdxViewBinder(adUnitId));
        moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);

        RequestParameters requestParameters = new RequestParameters.Builder().build();
        moPubNative.makeRequest(requestParameters);
    }

    /**
     * NativeAd 를 로드하고, 결과를 등록된 리스너에 알린다.
     *
     * @param adUnitId the ad unit id
     */
    public static void loadAd(String adUnitId) {
        // Example: with an ad cached for unit A, listeners get it at once and it stays cached.
        // With none cached, A is marked loading and preloadAd runs; if a preload is already out,
        // that request's callback sees the mark and fires the listeners. A further loadAd while A
        // is marked does nothing, so listeners hear once per request.
        if (mNativeAdMap.get(adUnitId) != null) {
            fireOnSuccess(adUnitId, mNativeAdMap.get(adUnitId));
        } else {
            if (isLoading(adUnitId) == false) {
                setIsLoading(adUnitId, true);
                preloadAd(adUnitId);
            }
        }
    }

    /**
     * Reads the cache without removing the entry, unlike getNativeAdView.
     */
    public static NativeAd getNativeAd(String adUnitId) {
        return mNativeAdMap.get(adUnitId);
    }

    /**
     * Returns the binder this replaced for the unit, or null if none was set.
     */
    public static ADXViewBinder setAdxViewBinder(String adUnitId, ADXViewBinder adxViewBinder) {
        return mAdxViewBinderMap.put(adUnitId, adxViewBinder);
    }

    public static ADXViewBinder getAdxViewBinder(String adUnitId) {
        return mAdxViewBinderMap.get(adUnitId);
    }

    public static ViewBinder setViewBinder(String adUnitId, ViewBinder viewBinder) {
        return mViewBinderMap.put(adUnitId, viewBinder);
    }

    public static ViewBinder getViewBinder(String adUnitId) {
        return mViewBinderMap.get(adUnitId);
    }

    public static View getNativeAdView(final Context context, final String adUnitId, final View nativeAdView, final ViewGroup parent, final NativeAd.MoPubNativeEventListener listener) {
        View resultView = null;

        // With no cached ad or either binder missing, null is returned and no preload starts.
        if (getNativeAd(adUnitId) != null && getViewBinder(adUnitId) != null && getAdxViewBinder(adUnitId) != null) {
            final NativeAd nativeAd = getNativeAd(adUnitId);

            try {
                // If building the view throws, null is returned and the ad stays cached without
                // the listener set below.
                resultView = new AdapterHelper(context, 0, 2).getAdView(nativeAdView, parent, nativeAd, null);
            } catch (Exception e) {
                return resultView;
            }
            // Sets the ad's event listener to forward impressions and clicks to the caller's
            // listener when one is given.
            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    if (listener != null) {
                        listener.onImpression(view);
                    }
                }

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });

            // The ad now belongs to the returned view, so it leaves the cache and a preload starts
            // for the next call; a call before that preload finishes returns null.
            mNativeAdMap.remove(adUnitId);

            preloadAd(adUnitId);
        }

        return resultView;
    }

    public static View getNativeAdView(final Context context, final String adUnitId, final ViewGroup parent, final NativeAd.MoPubNativeEventListener listener) {
        // Same as above with no existing view to reuse.
        return getNativeAdView(context, adUnitId, null, parent, listener);
    }

    private static void fireOnSuccess(final String adUnit, final NativeAd nativeAd) {
        // One try covers the whole loop, so an exception from one listener is printed and the
        // listeners after it are not called for this result.
        try {
            for (NativeAdListener listener : mSetListener) {
                listener.onSuccess(adUnit, nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fireOnFailure(final String adUnit) {
        // Failure results carry only the unit, with the same single try around the loop as
        // fireOnSuccess.
        try {
            for (NativeAdListener listener : mSetListener) {
                listener.onFailure(adUnit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isLoading(final String adUnitId) {
        Boolean isLoading = mLoadingMap.get(adUnitId);

        // A unit never marked reads as false.
        return isLoading != null ? isLoading.booleanValue() : false;
    }

    private static void setIsLoading(final String adUnit, final boolean isLoading) {
        mLoadingMap.put(adUnit, isLoading);
    }

    private static boolean isPreloading(final String adUnitId) {
        Boolean isPreloading = mPreloadingMap.get(adUnitId);

        // Same null-as-false rule as isLoading.
        return isPreloading != null ? isPreloading.booleanValue() : false;
    }

    private static void setIsPreloading(final String adUnit, final boolean isPreloading) {
        mPreloadingMap.put(adUnit, isPreloading);
    }
}
