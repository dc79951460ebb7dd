/*
 * Builds one vertical screen and, from onCreate, starts each ad path in turn. Native ads are bound
 * to two text views, a cached video ad plays in a PlayerView, a MoPub and an AdMob rewarded video
 * are each shown as soon as they load, and one native ad is drawn through the ADX renderer. Most
 * callbacks only print through say; a few drive the next step. The exit ad is requested only after
 * the first native load succeeds, and the flag its success sets decides what a back press does.
 */
package com.talralin.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.bralavo.core.api.SDK;
import com.bralavo.nativeads.loader.NativeAdLoader;
import com.bralavo.video.cache.AdCacheManager;
import com.bralavo.video.player.core.PlayerListener;
import com.bralavo.video.ui.view.PlayerView;
import com.google.ads.mediation.five.FiveRewardedVideoAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.FiveRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.nativeads.ADXMediaViewAdRenderer;
import com.mopub.nativeads.ADXMediaViewNativeAd;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.BralaVoNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mpcore.common.base.Constants;
import com.mpcore.common.entity.AdInfo;
import com.talralin.library.nativead.R;
import com.talralin.nativead.CloseAdFactory;
import com.talralin.nativead.NativeAdFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen that uses every part of the library, printing each callback that comes back. Its
 * intent carries the campaign server's address and the path of a downloaded video ad.
 */
public class ExampleActivity extends Activity {
    /**
     * Name under which the exit ad's unit is registered with MoPubNative and then handed to
     * CloseAdFactory and NativeAdFactory, so all three calls must use this same string.
     */
    private static final String EXIT_UNIT = "exit_unit";

    private TextView mTitleView;
    private TextView mBodyView;
    private NativeAdLoader mNativeAdLoader;
    private CustomEventRewardedVideo mMoPubVideo;
    private FiveRewardedVideoAdapter mAdMobAdapter;
    /**
     * Set only by the exit ad's success and never cleared; while it is false, for instance after
     * onFailure, a back press leaves at once without a dialog.
     */
    private boolean mExitAdReady;

    /**
     * Prints to standard output with the same "example: " prefix that RunExample uses for its own
     * lines, so both read as one log.
     */
    private static void say(String line) {
        System.out.println("example: " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(this);
        mBodyView = new TextView(this);
        FrameLayout adxContainer = new FrameLayout(this);
        PlayerView playerView = new PlayerView(this);
        layout.addView(mTitleView);
        layout.addView(mBodyView);
        layout.addView(adxContainer);
        // Width -1 is MATCH_PARENT, so the player spans the screen at a fixed height of 400
        // pixels.
        layout.addView(playerView, new LinearLayout.LayoutParams(-1, 400));
        setContentView(layout);

        // The server address goes into the static constant before SDK.init and before any of the
        // loads that follow in this method.
        Constants.SERVER_URL = getIntent().getStringExtra("server_url");
        // Level 1 is the lowest at which ads load, so the loads below are not refused with error
        // code 5.
        SDK.setUploadDataLevel(this, 1);
        SDK.init(this, "example_app", "example_key");
        loadNativeAds();
        playVideo(playerView, getIntent().getStringExtra("video_path"));
        showMoPubRewardedVideo();
        showAdMobRewardedVideo();
        renderAdxAd(adxContainer);
    }

    private void loadNativeAds() {
        // Kept in a field because onAdLoaded registers the shown ad's view through this same
        // loader.
        mNativeAdLoader = new NativeAdLoader(this, "1001", 2);
        mNativeAdLoader.setAdListener(new AdListener() {
            @Override
            public void onLoadError(AdError error) {
                say("native ads failed: " + error.getCode());
            }

            @Override
            public void onAdfilled() {
            }

            @Override
            public void onAdLoaded(List<Ad> ads) {
                // Reads only the first ad, so this callback assumes the list holds at least one.
                say("native ads loaded: " + ads.size() + ", first: " + ads.get(0).getTitle());
                mTitleView.setText(ads.get(0).getTitle());
                mBodyView.setText(ads.get(0).getBody());
                // The title view's parent is the root LinearLayout, so the whole screen is
                // registered as the first ad's view.
                mNativeAdLoader.registerView(ads.get(0), (View) mTitleView.getParent());
                // A new request for the placement cancels one in flight, so the exit ad waits.
                prepareExitAd();
            }

            @Override
            public void onAdClickStart(Ad ad) {
                say("native ad click start");
            }

            @Override
            public void onAdClicked(Ad ad) {
                say("native ad clicked: " + ad.getTitle());
            }

            @Override
            public void onAdClickEnd(Ad ad) {
                say("native ad click end");
            }

            @Override
            public void installedCallback() {
            }
        });
        mNativeAdLoader.loadAds();
    }

    private void prepareExitAd() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("app_id", "example_app");
        extras.put("app_key", "example_key");
        extras.put("adunit_id", "1001");
        // Registers the unit with the adapter class name and the same app id, key and ad unit as
        // the native loader above, before the factories below refer to it by name.
        MoPubNative.setAdUnit(EXIT_UNIT, BralaVoNative.class.getName(), extras);
        CloseAdFactory.init(this, EXIT_UNIT, "Leave the example?");
        // The listener is added before loadAd, so a result reported during the load has a
        // receiver.
        NativeAdFactory.addListener(new NativeAdFactory.NativeAdListener() {
            @Override
            public void onSuccess(String adUnit, NativeAd nativeAd) {
                say("exit ad ready for " + adUnit);
                mExitAdReady = true;
            }

            @Override
            public void onFailure(String adUnit) {
                say("exit ad failed for " + adUnit);
            }
        });
        // Both the close-ad preload and the factory load start here; only the factory's success
        // sets mExitAdReady.
        CloseAdFactory.preloadAd();
        NativeAdFactory.loadAd(EXIT_UNIT);
    }

    /** Leaving asks first, with the exit ad in the dialog. */
    @Override
    public void onBackPressed() {
        // Without a ready exit ad the platform's default back handling runs, which finishes the
        // activity.
        if (!mExitAdReady) {
            super.onBackPressed();
            return;
        }
        // The back press is consumed here: the activity stays until the dialog's button calls
        // finish, and cancelling the dialog only logs.
        CloseAdFactory.showCloseAd(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                say("exit confirmed");
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                say("exit cancelled");
            }
        });
        say("exit dialog shown");
    }

    private void playVideo(final PlayerView playerView, String videoPath) {
        // The cache row is keyed by package name, and the AdInfo given to the player below carries
        // that same name alongside the file path saved here.
        AdCacheManager.getInstance(this).saveCachedAd("com.example.video", videoPath);
        AdInfo adInfo = new AdInfo();
        adInfo.setPackageName("com.example.video");
        playerView.initVFPData(adInfo, "320x180", true, true, new PlayerListener() {
            @Override
            public void onPalyReady(boolean ready) {
                say("video ready: " + ready);
                // Playback is started only for a ready ad; with false there is nothing to play and
                // the view is left as it is.
                if (ready) {
                    playerView.playVideo();
                }
            }

            @Override
            public void onPlayError() {
                say("video error");
            }

            @Override
            public void onPalyPause(int position) {
                say("video paused at " + position);
            }

            @Override
            public void onPalyResume(int position) {
                say("video resumed at " + position);
            }

            @Override
            public void onPlayComplete() {
                say("video complete");
            }

            @Override
            public void onPlayClosed() {
                say("video closed");
                // The view is freed once the ad is closed, whether by its close button or by
                // autoclose at the video's end.
                playerView.release();
            }
        });
    }

    private void showMoPubRewardedVideo() {
        // The listener is set before loadVideo so the load result is heard; on success the object
        // loadVideo returned is shown.
        MoPubRewardedVideoManager.setListener(new MoPubRewardedVideoManager.Listener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adNetworkId) {
                say("MoPub rewarded video loaded: " + adNetworkId);
                MoPubRewardedVideoManager.showVideo(mMoPubVideo);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adNetworkId, MoPubErrorCode errorCode) {
                say("MoPub rewarded video failed: " + errorCode);
            }

            @Override
            public void onRewardedVideoStarted(String adNetworkId) {
                say("MoPub rewarded video started");
            }

            @Override
            public void onRewardedVideoClicked(String adNetworkId) {
                say("MoPub rewarded video clicked");
            }

            @Override
            public void onRewardedVideoClosed(String adNetworkId) {
                say("MoPub rewarded video closed");
            }

            @Override
            public void onRewardedVideoCompleted(String adNetworkId, MoPubReward reward) {
                say("MoPub rewarded video completed, reward " + reward.getAmount());
            }

            @Override
            public void onRewardedVideoPlaybackError(String adNetworkId, MoPubErrorCode errorCode) {
                say("MoPub rewarded video playback error: " + errorCode);
            }
        });
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("app_id", "five_app");
        extras.put("slot_id", "five_slot");
        try {
            // loadVideo gets the custom event's class and its network extras; if it throws a
            // reflective failure, mMoPubVideo stays null.
            mMoPubVideo = MoPubRewardedVideoManager.loadVideo(this, FiveRewardedVideo.class, extras);
        } catch (ReflectiveOperationException e) {
            say("MoPub rewarded video not created: " + e);
        }
    }

    /** Makes AdMob's calls, as its mediation host would. */
    private void showAdMobRewardedVideo() {
        mAdMobAdapter = new FiveRewardedVideoAdapter();
        // Final because the anonymous listener reuses this bundle when it loads the ad.
        final Bundle serverParameters = new Bundle();
        // The ids travel as one JSON string under "parameter", holding the same app and slot ids
        // that the MoPub path passes as separate extras.
        serverParameters.putString("parameter", "{\"app_id\": \"five_app\", \"slot_id\": \"five_slot\"}");
        // Three steps in order: initialize, then loadAd from onInitializationSucceeded with the
        // same bundle, then showVideo from onAdLoaded; each step runs only after the previous one
        // reports success.
        mAdMobAdapter.initialize(this, null, null, new MediationRewardedVideoAdListener() {
            @Override
            public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob adapter initialized");
                adapter.loadAd(null, serverParameters, null);
            }

            @Override
            public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode) {
                say("AdMob adapter failed to initialize: " + errorCode);
            }

            @Override
            public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video loaded");
                adapter.showVideo();
            }

            @Override
            public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
                say("AdMob rewarded video failed: " + errorCode);
            }

            @Override
            public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video opened");
            }

            @Override
            public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video started");
            }

            @Override
            public void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video clicked");
            }

            @Override
            public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video closed");
            }

            @Override
            public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) {
                say("AdMob rewarded video completed");
            }

            @Override
            public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) {
                say("AdMob reward: " + reward.getAmount() + " " + reward.getType());
            }
        }, serverParameters, null);
    }

    private void renderAdxAd(FrameLayout container) {
        // The binder maps the layout's view ids to each part of an ad: media, icon, title, text
        // and call to action.
        ADXMediaViewAdRenderer renderer = new ADXMediaViewAdRenderer(
                new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex)
                        .mediaViewContainerId(R.id.big_imageview)
                        .adIconViewContainerId(R.id.logo_imageview)
                        .titleId(R.id.title_textview)
                        .textId(R.id.content_textview)
                        .callToActionId(R.id.call_to_action_textview)
                        .build());
        // The container is passed as parent, while the view is added to it only after rendering.
        View adView = renderer.createAdView(this, container);
        // Fills the view from NetworkAd's fixed texts and views.
        renderer.renderAdView(adView, new NetworkAd());
        container.addView(adView);
        // Reading the title back from the view shows that renderAdView filled the bound title
        // view.
        say("ADX ad rendered: " + ((TextView) adView.findViewById(R.id.title_textview)).getText());
    }

    /** Stands for the ad a network adapter would hand over. */
    private class NetworkAd extends ADXMediaViewNativeAd {
        /**
         * Created once per ad, so each call to getMediaView or getAdIconView returns the same
         * blank view.
         */
        private final View mMediaView = new View(ExampleActivity.this);
        private final View mIconView = new View(ExampleActivity.this);

        @Override
        public String getTitle() {
            return "Network ad";
        }

        @Override
        public String getText() {
            return "Rendered by ADXMediaViewAdRenderer.";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public View getMediaView() {
            return mMediaView;
        }

        @Override
        public View getAdIconView() {
            return mIconView;
        }

        @Override
        public View getAdChoiceView() {
            // No ad choices view is supplied.
            return null;
        }

        @Override
        public String getAdvertiserName() {
            return "Example network";
        }

        @Override
        public void registerViewForInteraction(View view) {
            // Logs when registration is asked for and attaches no click handling; unregistering
            // and destroy do nothing.
            say("ADX ad registered its view");
        }

        @Override
        public void unregisterViewForInteraction(View view) {
        }

        @Override
        public void destroy() {
        }
    }
}
