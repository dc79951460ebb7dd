/*
 * Loads one native ad from an external ad network SDK and adapts it to a MoPub StaticNativeAd.
 * loadNativeAd validates the server extras and refuses to load when the consent helper reports a
 * denied state. It then initializes the SDK and creates the inner ad, whose constructor starts the
 * request. The inner ad's listener copies the first returned ad into the StaticNativeAd fields,
 * pre-caches its images and only then reports success. prepare, clear, recordImpression and the
 * click callback connect the shown view to the impression tracker, the loader and MoPub's notify
 * methods.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.talralin.gdpr.ADXGDPR;
import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.bralavo.core.api.SDK;
import com.bralavo.nativeads.loader.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MoPub custom event that loads one native ad from BralaVo. It needs app_id, app_key and
 * adunit_id in the server extras.
 */
public class BralaVoNative extends CustomEventNative {
    /**
     * containsKey checks only that a key is present, so a key mapped to null or an empty string
     * still passes validation.
     */
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final String ADUNIT_ID = "adunit_id";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {

        if (extrasAreValid(serverExtras)) {
            String appId = serverExtras.get(APP_ID);
            String appKey = serverExtras.get(APP_KEY);
            String adUnitId = serverExtras.get(ADUNIT_ID);

            // The stored result is compared with the ordinal of the denied constant; any other
            // value, including an unset state, lets loading continue.
            int result = ADXGDPR.getResultGDPR(context);

            if (result == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            // These are global static SDK settings and are reapplied on every load, before init.
            SDK.setUploadDataLevel(context.getApplicationContext(), 1);
            SDK.SPEED_INIT = true;
            SDK.init(context, appId, appKey);
            // The new object is not kept here; it reaches MoPub only through onNativeAdLoaded once
            // its images are cached.
            new BralaVoStaticNativeAd(context, adUnitId,
                    new ImpressionTracker(context), customEventNativeListener);
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }

    }


    /**
     * A null map counts as invalid and leads to the configuration error in the else branch.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return (serverExtras != null
                && serverExtras.containsKey(APP_ID)
                && serverExtras.containsKey(APP_KEY)
                && serverExtras.containsKey(ADUNIT_ID));
    }


    class BralaVoStaticNativeAd extends StaticNativeAd {
        private NativeAdLoader mNativeAdLoader;
        private final ImpressionTracker mImpressionTracker;
        /**
         * Set in onAdLoaded and cleared in destroy; prepare hands it to the loader.
         */
        private Ad mAd;

        public BralaVoStaticNativeAd(Context context, String placementId, final ImpressionTracker impressionTracker, final CustomEventNativeListener customEventNativeListener) {
            mImpressionTracker = impressionTracker;
            // placementId is the adunit_id value from the server extras.
            mNativeAdLoader = new NativeAdLoader(context, placementId, 1);
            mNativeAdLoader.setAdListener(new AdListener() {
                @Override
                public void onLoadError(AdError error) {
                    // Every load error is reported as NETWORK_NO_FILL, whatever the AdError says.
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public void onAdfilled() {

                }

                @Override
                public void onAdLoaded(List<Ad> ads) {
                    final List<String> imageUrlList = new ArrayList<String>();
                    // A null or empty list fails with EMPTY_AD_RESPONSE. With several ads, only
                    // the first is used.
                    if (ads != null && ads.size() > 0) {
                        mAd = ads.get(0);
                        setIconImageUrl(mAd.getIconUrl());
                        setMainImageUrl(mAd.getImageUrl());
                        setTitle(mAd.getTitle());
                        setCallToAction(mAd.getCta());
                        setText(mAd.getBody());
                        imageUrlList.add(mAd.getImageUrl());
                        imageUrlList.add(mAd.getIconUrl());
                        // Success is reported only after both URLs (main image, then icon) are
                        // cached; a caching failure passes its own error code through instead.
                        NativeImageHelper.preCacheImages(context, imageUrlList, new NativeImageHelper.ImageListener() {
                            @Override
                            public void onImagesCached() {
                                customEventNativeListener.onNativeAdLoaded(BralaVoStaticNativeAd.this);
                            }

                            @Override
                            public void onImagesFailedToCache(NativeErrorCode errorCode) {
                                customEventNativeListener.onNativeAdFailed(errorCode);
                            }
                        });
                    } else {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
                    }
                }

                @Override
                public void onAdClickStart(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Only clicks are forwarded to MoPub; the other click and install callbacks do
                    // nothing.
                    notifyAdClicked();
                }

                @Override
                public void onAdClickEnd(Ad ad) {

                }

                @Override
                public void installedCallback() {

                }
            });
            // The request starts only after the listener is attached, so every callback has a
            // listener to reach.
            mNativeAdLoader.loadAds();
        }

        @Override
        public void prepare(final View view) {
            // The tracker calls recordImpression once it judges the view shown; the loader gets
            // the ad stored in onAdLoaded for that view.
            mImpressionTracker.addView(view, this);
            mNativeAdLoader.registerView(mAd, view);
        }

        @Override
        public void clear(@NonNull final View view) {
            mImpressionTracker.removeView(view);
            mNativeAdLoader.unregisterView();
        }

        @Override
        public void recordImpression(final View view) {
            // Forwards the impression to MoPub; no check against repeats is made here.
            notifyAdImpressed();
        }

        @Override
        public void destroy() {
            // The null check makes repeated destroy calls harmless. Later prepare or clear calls
            // would hit the null mNativeAdLoader.
            if (mNativeAdLoader != null) {
                mNativeAdLoader.destroy();
                mNativeAdLoader = null;
            }
            // Unlike the loader, the tracker is destroyed on every call, outside the null check.
            mImpressionTracker.destroy();

            mAd = null;

        }

    }

}
