// Stand-in for the MoPub SDK's Google Play Services renderer (neither SDK is rebuilt): no Google
// ad is served here, so it supports no ad and never renders one.
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    private final ADXViewBinder mViewBinder;

    public GooglePlayServicesAdRenderer(final ADXViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final BaseNativeAd nativeAd) {
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        return false;
    }
}
