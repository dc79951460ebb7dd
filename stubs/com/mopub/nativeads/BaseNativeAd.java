// Stand-in for the MoPub SDK's BaseNativeAd (the SDK itself is not rebuilt): the members this
// project calls.
package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class BaseNativeAd {

    public abstract void prepare(@NonNull View view);

    public abstract void clear(@NonNull View view);

    public abstract void destroy();
}
