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

    public final String getTitle() {
        return mTitle;
    }

    public final String getText() {
        return mText;
    }

    public final String getCallToAction() {
        return mCallToAction;
    }

    public final String getMainImageUrl() {
        return mMainImageUrl;
    }

    public final String getIconImageUrl() {
        return mIconImageUrl;
    }

    public final void setTitle(final String title) {
        mTitle = title;
    }

    public final void setText(final String text) {
        mText = text;
    }

    public final void setCallToAction(final String callToAction) {
        mCallToAction = callToAction;
    }

    public final void setMainImageUrl(final String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public final void setIconImageUrl(final String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    @Override
    public void prepare(@NonNull final View view) {
    }

    @Override
    public void clear(@NonNull final View view) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Called once the ad's view has been seen; a network adapter reports it with notifyAdImpressed.
     */
    public void recordImpression(@NonNull final View view) {
    }
}
