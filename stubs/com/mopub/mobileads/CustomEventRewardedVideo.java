// Stand-in for the MoPub SDK's CustomEventRewardedVideo (the SDK itself is not rebuilt): what a
// rewarded-video adapter implements; MoPubRewardedVideoManager calls it.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    /** Starts the network's SDK from the extras; true when it is ready to load. */
    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity,
                                                     Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
