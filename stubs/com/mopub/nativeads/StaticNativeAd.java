// Stand-in for the MoPub SDK's StaticNativeAd (the SDK itself is not rebuilt): an ad made of texts
// and image URLs, drawn by MoPubStaticNativeAdRenderer.
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class StaticNativeAd extends BaseNativeAd {
    private String mTitle;
    private String mText;
    private String mCallToAction;
    private String mMainImageUrl;
    private String mIconImageUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    @Override
    public void prepare(@NonNull View view) {
    }

    @Override
    public void clear(@NonNull View view) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Called once the ad's view has been seen; a network adapter reports it with notifyAdImpressed.
     */
    public void recordImpression(@NonNull View view) {
    }
}
