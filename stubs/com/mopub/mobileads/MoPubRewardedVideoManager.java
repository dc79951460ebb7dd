// Stand-in for the MoPub SDK's MoPubRewardedVideoManager (the SDK itself is not rebuilt): loads and
// shows a rewarded-video adapter, and passes the adapter's callbacks on to the app's listener.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPubReward;

import java.util.HashMap;
import java.util.Map;

public final class MoPubRewardedVideoManager {

    /** What the app hears; adNetworkId is the id the adapter reports. */
    public interface Listener {
        /**
         * Unlike MoPub's rewarded-video listener, whose callbacks carry ad unit ids (a set of them
         * on completion), this stub passes on the network id that the adapter reports.
         */
        void onRewardedVideoLoadSuccess(String adNetworkId);

        void onRewardedVideoLoadFailure(String adNetworkId, MoPubErrorCode errorCode);

        void onRewardedVideoStarted(String adNetworkId);

        void onRewardedVideoClicked(String adNetworkId);

        void onRewardedVideoClosed(String adNetworkId);

        void onRewardedVideoCompleted(String adNetworkId, MoPubReward reward);

        void onRewardedVideoPlaybackError(String adNetworkId, MoPubErrorCode errorCode);
    }

    private static Listener sListener;

    public static void setListener(final Listener listener) {
        sListener = listener;
    }

    /**
     * Creates the adapter and loads it with the server extras if its SDK starts; else reports a load
     * failure. Returns the adapter, for hasVideo and showVideo.
     */
    public static CustomEventRewardedVideo loadVideo(final Activity activity,
            final Class<? extends CustomEventRewardedVideo> adapterClass,
            final Map<String, String> serverExtras) throws ReflectiveOperationException {
        // Unlike MoPub, which picks and builds the custom event from the ad unit's configuration
        // fetched from its server, this stub builds the given adapter class directly and loads it
        // at once, with no ad unit id, network request or timeout.
        final CustomEventRewardedVideo video = adapterClass.getDeclaredConstructor().newInstance();
        final Map<String, Object> localExtras = new HashMap<>();
        try {
            if (video.checkAndInitializeSdk(activity, localExtras, serverExtras)) {
                video.loadWithSdkInitialized(activity, localExtras, serverExtras);
                return video;
            }
        } catch (Exception e) {
            // reported below
        }
        onRewardedVideoLoadFailure(adapterClass, video.getAdNetworkId(),
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        return video;
    }

    public static boolean hasVideo(final CustomEventRewardedVideo video) {
        return video.hasVideoAvailable();
    }

    public static void showVideo(final CustomEventRewardedVideo video) {
        video.showVideo();
    }

    public static void onRewardedVideoLoadSuccess(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  final String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoLoadSuccess(adNetworkId);
    }

    public static void onRewardedVideoLoadFailure(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  final String adNetworkId, final MoPubErrorCode errorCode) {
        if (sListener != null) sListener.onRewardedVideoLoadFailure(adNetworkId, errorCode);
    }

    public static void onRewardedVideoStarted(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                              final String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoStarted(adNetworkId);
    }

    public static void onRewardedVideoClicked(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                              final String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoClicked(adNetworkId);
    }

    public static void onRewardedVideoClosed(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                             final String adNetworkId) {
        if (sListener != null) sListener.onRewardedVideoClosed(adNetworkId);
    }

    public static void onRewardedVideoCompleted(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                                final String adNetworkId, final MoPubReward reward) {
        if (sListener != null) sListener.onRewardedVideoCompleted(adNetworkId, reward);
    }

    public static void onRewardedVideoPlaybackError(final Class<? extends CustomEventRewardedVideo> customEventClass,
                                                    final String adNetworkId, final MoPubErrorCode errorCode) {
        if (sListener != null) sListener.onRewardedVideoPlaybackError(adNetworkId, errorCode);
    }
}
