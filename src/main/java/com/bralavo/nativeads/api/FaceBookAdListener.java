package com.bralavo.nativeads.api;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.nativeads.loader.FacebookLoader;
import com.facebook.ads.NativeAd;

import java.util.Collections;

/**
 * Turns a Facebook ad's events into the loader's: loaded, error (code 3), impression and click.
 */
public class FaceBookAdListener implements com.facebook.ads.AdListener {

    private final Ad ad;

    private final boolean refresh;

    private final FacebookLoader loader;

    public FaceBookAdListener(NativeAd nativeAd, boolean refresh, FacebookLoader loader) {
        // Wrapped once, so every event reports the same Ad object the load delivered.
        this.ad = new FacebookAd(nativeAd);
        // Passed through unchanged: true for a fill, false for a load.
        this.refresh = refresh;
        this.loader = loader;
    }

    @Override
    public void onAdLoaded() {
        // A Facebook load always yields exactly one ad, in an immutable list.
        loader.notifyLoaded(Collections.singletonList(ad), refresh);
    }

    @Override
    public void onError(String message) {
        AdError adError = new AdError();
        // Every Facebook error becomes code 3, with the SDK's message kept.
        adError.setCode(3);
        adError.setMessage(message);
        loader.notifyError(adError, refresh);
    }

    @Override
    public void onAdClicked() {
        loader.notifyClicked(ad);
    }

    @Override
    public void onLoggingImpression() {
        loader.notifyImpression(ad);
    }

    /**
     * An Ad of nativeType 1 over a Facebook NativeAd; the NativeAd is also its id, so wrappers of
     * the same ad are equal by id. The texts and images are drawn by the Facebook SDK itself.
     */
    private static final class FacebookAd implements Ad {

        private final NativeAd nativeAd;

        FacebookAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override public int getNativeType() { return 1; }
        /**
         * Ids are compared with equals, so two wrappers of one NativeAd have equal ids.
         */
        @Override public Object getId() { return nativeAd; }
        @Override public String getPackageName() { return null; }
        @Override public Object getNativeAd() { return nativeAd; }
        @Override public String getTitle() { return null; }
        @Override public String getBody() { return null; }
        @Override public String getCta() { return null; }
        @Override public String getIconUrl() { return null; }
        @Override public String getImageUrl() { return null; }
    }
}
