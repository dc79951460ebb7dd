package com.bralavo.core.api;

import java.util.List;

/**
 * Told of loads, fills and clicks of native ads.
 */
public interface AdListener {

    void onLoadError(AdError error);

    void onAdfilled();

    /**
     * ExampleActivity reads ads.get(0), so it expects a non-empty list.
     */
    void onAdLoaded(List<Ad> ads);

    void onAdClickStart(Ad ad);

    void onAdClicked(Ad ad);

    void onAdClickEnd(Ad ad);

    void installedCallback();
}
