package com.bralavo.nativeads.loader;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;

import java.util.List;

/**
 * The loaders' listener as NativeAdLoader sees it: loads and errors reach onLoadSucceeded and
 * onLoadFailed with the same flag (true for a fill, false for a load).
 */
public abstract class LoadCallback implements LoaderListener {

    public abstract void onLoadSucceeded(List<Ad> ads, boolean isCache);

    public abstract void onLoadFailed(AdError adError, boolean isCache);

    public abstract void onAdClickStart(Ad ad);

    public abstract void onAdClickEnd(Ad ad);

    @Override
    public void onAdsLoaded(List<Ad> ads, boolean refresh) {
        // refresh is passed on as isCache, so true still means a fill.
        onLoadSucceeded(ads, refresh);
    }

    @Override
    public void onAdError(AdError adError, boolean refresh) {
        onLoadFailed(adError, refresh);
    }

    /**
     * Impressions and single loaded ads are ignored here; onAdClicked is left to subclasses.
     */
    @Override
    public void onAdImpression(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }
}
