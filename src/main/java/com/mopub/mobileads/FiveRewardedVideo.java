/*
 * A MoPub rewarded-video custom event that serves ads through the Five SDK. checkAndInitializeSdk
 * reads app_id and slot_id from the server extras, initializes Five for the rewarded-video format
 * only, and reports whether the SDK is ready. loadWithSdkInitialized then creates a
 * FiveAdVideoReward for the stored slot and maps each Five listener callback onto a
 * MoPubRewardedVideoManager event keyed by this class and slotId. It starts an asynchronous load.
 * showVideo plays only while the ad's state is LOADED, and slotId from initialization identifies
 * the ad in every report.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.EnumSet;
import java.util.Map;

public class FiveRewardedVideo extends CustomEventRewardedVideo {
    private static final String APP_ID = "app_id";
    private static final String SLOT_ID = "slot_id";
    private FiveAdVideoReward mFiveAdVideoReward;
    private String slotId;
    private String appId;

    /**
     * With invalid extras, nothing is initialized here, but the method still returns true if Five
     * was initialized earlier; appId and slotId then keep whatever this instance already held.
     */
    @Override
    protected boolean checkAndInitializeSdk(final Activity launcherActivity,
                                            final Map<String, Object> localExtras,
                                            final Map<String, String> serverExtras) throws Exception {
        if (extrasAreValid(serverExtras)) {
            appId = serverExtras.get(APP_ID);
            slotId = serverExtras.get(SLOT_ID);


            FiveAdConfig config = new FiveAdConfig(appId);
            // Limits the SDK to the rewarded-video format.
            config.formats=  EnumSet.of(FiveAdFormat.VIDEO_REWARD);
            FiveAd.initialize(launcherActivity,config);
        }

        return FiveAd.isInitialized();
    }


    /**
     * Uses the slotId stored during initialization rather than reading serverExtras again.
     */
    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          final Map<String, Object> localExtras,
                                          final Map<String, String> serverExtras)
            throws Exception {

        if (FiveAd.isInitialized()) {
            mFiveAdVideoReward = new FiveAdVideoReward(activity, slotId);

            mFiveAdVideoReward.setListener(new FiveAdListener() {
                @Override
                public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(FiveRewardedVideo.class,
                            slotId);
                }

                @Override
                public void onFiveAdError(FiveAdInterface fiveAdInterface, FiveAdListener.ErrorCode errorCode) {
                    // Every Five error code, whenever it arrives, is reported to MoPub as a load
                    // failure with NO_FILL.
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FiveRewardedVideo.class,
                            slotId,
                            MoPubErrorCode.NO_FILL);
                }

                @Override
                public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                    MoPubRewardedVideoManager.onRewardedVideoClicked(FiveRewardedVideo.class,
                            slotId);
                }

                @Override
                public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
                    MoPubRewardedVideoManager.onRewardedVideoClosed(FiveRewardedVideo.class,
                            slotId);

                }

                @Override
                public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
                    MoPubRewardedVideoManager.onRewardedVideoStarted(FiveRewardedVideo.class, slotId);
                }

                // Pause, resume and replay have no MoPub event here and are ignored.
                @Override
                public void onFiveAdPause(FiveAdInterface fiveAdInterface) {

                }

                @Override
                public void onFiveAdResume(FiveAdInterface fiveAdInterface) {

                }

                @Override
                public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
                    // The completion reward carries an empty label and an amount of 0.
                    final MoPubReward reward = MoPubReward.success("", 0);
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(FiveRewardedVideo.class,
                            slotId,
                            reward);
                }

                @Override
                public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {

                }
            });

            mFiveAdVideoReward.loadAdAsync();
        } else {
            // Reached when Five is not initialized; reported as a configuration error rather than
            // no fill.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FiveRewardedVideo.class,
                    slotId,
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }

    /**
     * Returning null means no activity lifecycle events are forwarded to this adapter.
     */
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected String getAdNetworkId() {
        return slotId;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // True only while an ad object exists and Five reports it as LOADED.
        return mFiveAdVideoReward != null && mFiveAdVideoReward.getState() == FiveAdState.LOADED;
    }

    @Override
    protected void showVideo() {
        if (mFiveAdVideoReward != null && mFiveAdVideoReward.getState() == FiveAdState.LOADED) {
            mFiveAdVideoReward.show();
        } else {
            // Showing before a load completes, or after the state has left LOADED, is reported as
            // a playback error with VIDEO_CACHE_ERROR.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(FiveRewardedVideo.class,
                    slotId,
                    MoPubErrorCode.VIDEO_CACHE_ERROR);
        }
    }

    /**
     * Checks only that both keys are present; a present key with a null or empty value still
     * passes.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null &&
                serverExtras.containsKey(APP_ID) &&
                serverExtras.containsKey(SLOT_ID);
    }
}
