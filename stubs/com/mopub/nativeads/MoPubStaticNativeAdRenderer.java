// Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (the SDK itself is not rebuilt): draws a
// StaticNativeAd's texts and cached images into the ViewBinder's layout.
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Unlike the SDK's renderer, this stub fills only the title, text, call to action, main image and
 * icon, never the privacy information icon or extras.
 */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
    private final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd staticNativeAd) {
        NativeRendererHelper.addTextView((TextView) view.findViewById(mViewBinder.titleId),
                staticNativeAd.getTitle());
        NativeRendererHelper.addTextView((TextView) view.findViewById(mViewBinder.textId),
                staticNativeAd.getText());
        NativeRendererHelper.addTextView((TextView) view.findViewById(mViewBinder.callToActionId),
                staticNativeAd.getCallToAction());
        NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(),
                (ImageView) view.findViewById(mViewBinder.mainImageId));
        NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(),
                (ImageView) view.findViewById(mViewBinder.iconImageId));
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }
}
