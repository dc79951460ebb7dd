// Stand-in for the Facebook Audience Network SDK's NativeAd (the SDK itself is not rebuilt): a load
// answers on the main thread (an error for an empty placement id), and registered views report
// clicks and one impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final List<View> mClickViews = new ArrayList<View>();
    private AdListener mListener;
    private boolean mImpressionLogged;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Unlike the SDK, which requests an ad over the network and passes the ad and an AdError
        // to its listener, this stub makes no request and answers on a later main-thread pass,
        // failing only an empty placement id.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError("empty placement id");
                } else {
                    mListener.onAdLoaded();
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
        unregisterView();
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }
            });
            mClickViews.add(clickView);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mImpressionLogged && mListener != null) {
                    mImpressionLogged = true;
                    mListener.onLoggingImpression();
                }
            }
        });
    }

    public void unregisterView() {
        for (View clickView : mClickViews) {
            clickView.setOnClickListener(null);
        }
        mClickViews.clear();
    }
}
