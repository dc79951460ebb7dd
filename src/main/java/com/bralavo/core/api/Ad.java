package com.bralavo.core.api;

/**
 * A native ad: a campaign (nativeType 0) or a Facebook ad (nativeType 1).
 */
public interface Ad {

    /**
     * 0 for a campaign, 1 for a Facebook ad.
     */
    int getNativeType();

    /** Compared with equals; a campaign's id is its number. */
    Object getId();

    String getPackageName();

    /** The network's own ad object (the Facebook NativeAd), or null for a campaign. */
    Object getNativeAd();

    String getTitle();

    String getBody();

    String getCta();

    String getIconUrl();

    String getImageUrl();
}
