/*
 * Runs both Five rewarded-video adapters end to end: FiveRewardedVideo through MoPub's rewarded
 * manager, and FiveRewardedVideoAdapter through AdMob's mediation interface. Both listeners append
 * every callback as a string to one shared list, so each test compares a whole sequence. The
 * user's tap is simulated by reading the adapter's mFiveAdVideoReward field through reflection and
 * calling click on it. The two success tests start with "job" so that they sort after errorPaths
 * under the fixed ascending name order.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdVideoReward;
import com.google.ads.mediation.five.FiveRewardedVideoAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mopub.common.MoPubReward;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Both Five adapters. The Five SDK's initialization is process-wide, so errorPaths runs first
 * (names in ascending order): it needs the SDK not yet started.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FiveRewardedVideoAdaptersTest {

    /**
     * JUnit builds a new instance for each test method, so this list and the activity start fresh
     * in every test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * setup drives the activity through create, start and resume, so the adapters get a running
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final MoPubRewardedVideoManager.Listener moPubListener = new MoPubRewardedVideoManager.Listener() {
        // A load success records the ad unit id, and completion records the reward amount, so
        // tests can check both values.
        @Override public void onRewardedVideoLoadSuccess(String id) { events.add("loaded " + id); }
        @Override public void onRewardedVideoLoadFailure(String id, MoPubErrorCode code) { events.add("failed " + code); }
        @Override public void onRewardedVideoStarted(String id) { events.add("started"); }
        @Override public void onRewardedVideoClicked(String id) { events.add("clicked"); }
        @Override public void onRewardedVideoClosed(String id) { events.add("closed"); }
        @Override public void onRewardedVideoCompleted(String id, MoPubReward r) { events.add("completed " + r.getAmount()); }
        @Override public void onRewardedVideoPlaybackError(String id, MoPubErrorCode code) { events.add("playback " + code); }
    };

    private final MediationRewardedVideoAdListener adMobListener = new MediationRewardedVideoAdListener() {
        @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter a) { events.add("initialized"); }
        @Override public void onInitializationFailed(MediationRewardedVideoAdAdapter a, int code) { events.add("init failed " + code); }
        @Override public void onAdLoaded(MediationRewardedVideoAdAdapter a) { events.add("loaded"); }
        @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter a, int code) { events.add("failed " + code); }
        @Override public void onAdOpened(MediationRewardedVideoAdAdapter a) { events.add("opened"); }
        @Override public void onVideoStarted(MediationRewardedVideoAdAdapter a) { events.add("started"); }
        @Override public void onAdClicked(MediationRewardedVideoAdAdapter a) { events.add("clicked"); }
        @Override public void onAdClosed(MediationRewardedVideoAdAdapter a) { events.add("closed"); }
        @Override public void onVideoCompleted(MediationRewardedVideoAdAdapter a) { events.add("completed"); }
        @Override public void onRewarded(MediationRewardedVideoAdAdapter a, RewardItem r) {
            // The type and amount are recorded so the AdMob test can check the reward that was
            // granted.
            events.add("rewarded " + r.getType() + " " + r.getAmount());
        }
    };

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving its clock; SDK
        // callbacks are delivered here.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the ad the adapter holds. */
    private static void click(Object adapter) throws Exception {
        // getDeclaredField looks only at fields the runtime class declares itself, not inherited
        // ones. Both adapter classes must therefore declare mFiveAdVideoReward, or this throws
        // NoSuchFieldException.
        Field field = adapter.getClass().getDeclaredField("mFiveAdVideoReward");
        field.setAccessible(true);
        ((FiveAdVideoReward) field.get(adapter)).click();
    }

    private static Bundle adMobParameters(String json) {
        Bundle bundle = new Bundle();
        // The AdMob adapter reads its app_id and slot_id from a JSON string stored under the
        // "parameter" key.
        bundle.putString("parameter", json);
        return bundle;
    }

    private FiveRewardedVideoAdapter initAdMob(Context context, String json) {
        FiveRewardedVideoAdapter adapter = new FiveRewardedVideoAdapter();
        // Only the context, listener and server parameters are given; the result reaches
        // adMobListener as initialized or init failed.
        adapter.initialize(context, null, null, adMobListener, adMobParameters(json), null);
        return adapter;
    }

    @Test
    public void errorPaths() throws Exception {
        // MoPub, no slot_id: the SDK does not start, the load fails; showing reports a playback error.
        MoPubRewardedVideoManager.setListener(moPubListener);
        Map<String, String> extras = new HashMap<>();
        extras.put("app_id", "app");
        // The extras lack slot_id, so the load fails with ADAPTER_CONFIGURATION_ERROR. A show on
        // the same video then reports VIDEO_CACHE_ERROR, and the SDK stays uninitialized.
        CustomEventRewardedVideo video = MoPubRewardedVideoManager.loadVideo(activity, FiveRewardedVideo.class, extras);
        MoPubRewardedVideoManager.showVideo(video);
        idle();
        assertFalse(FiveAd.isInitialized());
        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR", "playback VIDEO_CACHE_ERROR"), events);

        // AdMob: a parameter without slot_id, and a context that is no Activity, are invalid requests.
        events.clear();
        initAdMob(activity, "{\"app_id\":\"app\"}");
        // Both requests report failure code 1. The first lacks slot_id, and the second passes the
        // application context instead of an Activity.
        initAdMob(activity.getApplicationContext(), "{\"app_id\":\"app\",\"slot_id\":\"slot\"}");
        assertFalse(FiveAd.isInitialized());
        assertEquals(Arrays.asList("init failed 1", "init failed 1"), events);

        // AdMob: showing before the ad has loaded does nothing.
        events.clear();
        FiveRewardedVideoAdapter adapter = initAdMob(activity, "{\"app_id\":\"app\",\"slot_id\":\"slot\"}");
        adapter.loadAd(null, null, null);
        adapter.showVideo();
        idle();
        // The load completes only while the looper runs after showVideo has returned, so no opened
        // or started event appears.
        assertEquals(Arrays.asList("initialized", "loaded"), events);
    }

    @Test
    public void jobAdMobInitializeToReward() throws Exception {
        // A later adapter in the process (the SDK may already be started) initializes and loads too.
        FiveRewardedVideoAdapter adapter = initAdMob(activity, "{\"app_id\":\"app\",\"slot_id\":\"slot\"}");
        // isInitialized is already true on return from initialize, whether or not this initialize
        // started the SDK.
        assertTrue(adapter.isInitialized());
        adapter.loadAd(null, null, null);
        idle();
        adapter.showVideo();
        click(adapter);
        idle();
        // A single click plays the whole flow, ending with a reward of type "reward" and amount 1
        // before the ad closes.
        assertEquals(Arrays.asList("initialized", "loaded", "opened", "started", "clicked",
                "completed", "rewarded reward 1", "closed"), events);
    }

    @Test
    public void jobMoPubInitializeToReward() throws Exception {
        MoPubRewardedVideoManager.setListener(moPubListener);
        Map<String, String> extras = new HashMap<>();
        extras.put("app_id", "app");
        extras.put("slot_id", "slot");
        CustomEventRewardedVideo video = MoPubRewardedVideoManager.loadVideo(activity, FiveRewardedVideo.class, extras);
        // The load result arrives only through the main looper, so hasVideo turns true only after
        // idle.
        assertFalse(MoPubRewardedVideoManager.hasVideo(video));
        idle();
        assertTrue(MoPubRewardedVideoManager.hasVideo(video));
        MoPubRewardedVideoManager.showVideo(video);
        click(video);
        idle();
        assertFalse(MoPubRewardedVideoManager.hasVideo(video));
        // The MoPub path reports slot_id as the loaded id and a reward amount of 0, and the video
        // is used up once shown.
        assertEquals(Arrays.asList("loaded slot", "started", "clicked", "completed 0", "closed"), events);
    }
}
