// Stand-in for the Google Mobile Ads SDK's OnContextChangedListener (the SDK itself is not rebuilt).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface OnContextChangedListener {

    void onContextChanged(Context context);
}
