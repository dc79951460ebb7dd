/*
 * Connects the Google Mobile Ads rewarded-video mediation interface to the Five ad SDK. initialize
 * reads the app and slot ids from a JSON string under the "parameter" server key, requires an
 * Activity context, and sets up the Five SDK once per process for the rewarded-video format.
 * loadAd then builds a Five rewarded-video object for the stored slot and passes its events on to
 * the mediation listener. showVideo plays the ad only once it has reached the loaded state. The
 * calls depend on that order, since loadAd uses the activity, slot id and listener that initialize
 * stores.
 */
package com.google.ads.mediation.five;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.EnumSet;

import org.json.JSONObject;

public class FiveRewardedVideoAdapter implements MediationRewardedVideoAdAdapter, OnContextChangedListener {
    private static final String APP_ID = "app_id";
    private static final String SLOT_ID = "slot_id";

    private static final String TAG = "FiveRewardedVideoAdapter";

    /**
     * Set only when initialize gets an Activity; otherwise it stays null and loadAd still passes
     * it to the Five ad.
     */
    private Activity mActivity;
    private MediationRewardedVideoAdListener mAdmobListener;
    /**
     * Replaced on every loadAd call; showVideo checks its state before playing.
     */
    private FiveAdVideoReward mFiveAdVideoReward;

    private String appId;
    private String slotId;

    @Override
    public void initialize(final Context context, MediationAdRequest mediationAdRequest, String userId,
                           final MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras) {
        mAdmobListener = listener;
        // The whole value must be one JSON object holding both "app_id" and "slot_id"; missing
        // text, bad JSON or a missing key all end in the catch below.
        String serviceString = serverParameters.getString("parameter");
        try {
            JSONObject jsonObject = new JSONObject(serviceString);
            appId = jsonObject.getString(APP_ID);
            slotId = jsonObject.getString(SLOT_ID);
        } catch (Exception e) {
            Log.w(TAG, "Parameters are invalid.");
            mAdmobListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            // The SDK is global, so only the first app id seen configures it; later adapters share
            // that setup and differ only by slot id.
            if (!FiveAd.isInitialized()) {
                FiveAdConfig conf = new FiveAdConfig(appId);
                conf.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD);
                FiveAd.initialize(context, conf);
            }
            listener.onInitializationSucceeded(this);
        } else {
            Log.w(TAG, "Context isn't Activity.");
            mAdmobListener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void onContextChanged(Context context) {
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        // Each load makes a new Five ad object, so a later showVideo acts on the most recent load
        // only.
        mFiveAdVideoReward = new FiveAdVideoReward(mActivity, slotId);
        mFiveAdVideoReward.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAd) {
                mAdmobListener.onAdLoaded(FiveRewardedVideoAdapter.this);
            }

            @Override
            public void onFiveAdError(FiveAdInterface fiveAd, FiveAdListener.ErrorCode errorCode) {
                // Every Five error code is reported to mediation as no fill, so the specific cause
                // is lost.
                mAdmobListener.onAdFailedToLoad(FiveRewardedVideoAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
            }

            @Override
            public void onFiveAdClick(FiveAdInterface fiveAd) {
                mAdmobListener.onAdClicked(FiveRewardedVideoAdapter.this);
            }

            @Override
            public void onFiveAdClose(FiveAdInterface fiveAd) {
                mAdmobListener.onAdClosed(FiveRewardedVideoAdapter.this);
            }

            @Override
            public void onFiveAdStart(FiveAdInterface fiveAd) {
                // The start of playback counts as both the ad opening and the video starting,
                // reported in that order.
                mAdmobListener.onAdOpened(FiveRewardedVideoAdapter.this);
                mAdmobListener.onVideoStarted(FiveRewardedVideoAdapter.this);
            }

            @Override
            public void onFiveAdPause(FiveAdInterface fiveAd) {

            }

            @Override
            public void onFiveAdResume(FiveAdInterface fiveAd) {

            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAd) {
                // The reward is granted only on a full view-through, with fixed type "reward" and
                // amount 1, after completion is reported.
                mAdmobListener.onVideoCompleted(FiveRewardedVideoAdapter.this);
                mAdmobListener.onRewarded(FiveRewardedVideoAdapter.this, new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAd) {

            }
        });
        mFiveAdVideoReward.loadAdAsync();
    }

    @Override
    public void showVideo() {
        // A call made before loading finishes, or after it fails, does nothing and triggers no
        // callback.
        if (mFiveAdVideoReward != null && mFiveAdVideoReward.getState() == FiveAdState.LOADED) {
            mFiveAdVideoReward.show();
        }
    }

    @Override
    public boolean isInitialized() {
        // Reports the process-wide SDK state, so it can be true even if this instance's initialize
        // failed.
        return FiveAd.isInitialized();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
