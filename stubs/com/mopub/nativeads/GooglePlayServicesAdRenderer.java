// Stand-in for the MoPub SDK's Google Play Services renderer (neither SDK is rebuilt): no Google
// ad is served here, so it supports no ad and never renders one.
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    public GooglePlayServicesAdRenderer(ADXViewBinder viewBinder) {
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull BaseNativeAd nativeAd) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
