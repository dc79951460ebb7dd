// Stand-in for the MoPub SDK's MoPubAdRenderer (the SDK itself is not rebuilt).
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer<T extends BaseNativeAd> {

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(@NonNull View view, @NonNull T ad);

    boolean supports(BaseNativeAd nativeAd);
}
