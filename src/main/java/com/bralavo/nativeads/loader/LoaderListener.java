package com.bralavo.nativeads.loader;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;

import java.util.List;

/**
 * What a loader reports; refresh is true for a fill and false for a load.
 */
public interface LoaderListener {

    /**
     * ads holds what one request returned; FaceBookAdListener always sends exactly one.
     */
    void onAdsLoaded(List<Ad> ads, boolean refresh);

    void onAdError(AdError adError, boolean refresh);

    void onAdImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);
}
