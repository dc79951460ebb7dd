// Stand-in for the MoPub SDK's ImpressionTracker (the SDK itself is not rebuilt): records an ad's
// impression once, when its view is first shown.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.bralavo.nativeads.loader.tracker.ViewTrackCallback;
import com.bralavo.nativeads.loader.tracker.ViewTracker;

public class ImpressionTracker {
    private final ViewTracker mViewTracker;

    public ImpressionTracker(final Context context) {
        mViewTracker = new ViewTracker(context);
    }

    public void addView(final View view, final StaticNativeAd nativeAd) {
        mViewTracker.track(view, new ViewTrackCallback() {
            @Override
            public void onTracked() {
                nativeAd.recordImpression(view);
            }
        });
    }

    /**
     * Each ad here has a tracker of its own, so removing its view stops all tracking.
     */
    public void removeView(final View view) {
        mViewTracker.release();
    }

    public void destroy() {
        mViewTracker.release();
    }
}
