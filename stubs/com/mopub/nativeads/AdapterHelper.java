// Stand-in for the MoPub SDK's AdapterHelper (the SDK itself is not rebuilt): builds the view of one
// NativeAd for a list row.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context mContext;

    /** The start and interval (ad places in a list) are not used here. */
    public AdapterHelper(Context context, int start, int interval) {
        mContext = context;
    }

    /**
     * Reuses the convert view when given (it must come from the same renderer), otherwise creates
     * one; then renders and prepares it. The ViewBinder is not used: the ad's renderer has one.
     */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        View view = convertView != null ? convertView : nativeAd.createAdView(mContext, parent);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        return view;
    }
}
