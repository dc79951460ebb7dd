/*
 * Drives BralaVoNative the way MoPub calls it, against a local HTTP CampaignServer that serves
 * campaigns from a JSON file. Constants.SERVER_URL is pointed at the server's port, so campaign
 * requests, image downloads and impression tracking all reach it, and server.hits() lists the
 * paths that were requested. Recorder implements three listener interfaces, so one object collects
 * load results, factory success, impressions and clicks. Because network work runs off the main
 * thread, await polls in real time while also advancing the main looper.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralavo.server.CampaignServer;
import com.mpcore.common.base.Constants;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.library.nativead.R;
import com.talralin.nativead.NativeAdFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** BralaVoNative as MoPub runs it, against the campaign server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BralaVoNativeTest {

    /**
     * events mixes types: the loaded ad object, a NativeErrorCode, or a string. onSuccess stores
     * the NativeAd instead of recording an event.
     */
    static class Recorder implements CustomEventNative.CustomEventNativeListener, NativeAdFactory.NativeAdListener,
            NativeAd.MoPubNativeEventListener {
        final List<Object> events = new ArrayList<>();
        NativeAd nativeAd;

        @Override public void onNativeAdLoaded(BaseNativeAd ad) { events.add(ad); }
        @Override public void onNativeAdFailed(NativeErrorCode code) { events.add(code); }
        @Override public void onSuccess(String adUnit, NativeAd ad) { nativeAd = ad; }
        @Override public void onFailure(String adUnit) { events.add("failure"); }
        @Override public void onImpression(View view) { events.add("impression"); }
        @Override public void onClick(View view) { events.add("click"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private CampaignServer server;

    private void startServer(File data) throws Exception {
        server = new CampaignServer(data);
        // start(0) returns the port the server listens on, and SERVER_URL is built from it.
        Constants.SERVER_URL = "http://localhost:" + server.start(0);
    }

    @After
    public void tearDown() {
        // tearDown stops the server unconditionally, so every test must call startServer first.
        server.stop();
    }

    private static Map<String, String> extras(String placementId) {
        Map<String, String> extras = new HashMap<>();
        extras.put("app_id", "app1");
        extras.put("app_key", "key1");
        // The placement id selects the campaign list keyed by that id in the JSON, such as "7" in
        // failuresReportTheirCodes.
        extras.put("adunit_id", placementId);
        return extras;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Allows 10 s of real time; each pass advances the main looper clock by 50 ms and sleeps
        // 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private Object load(Map<String, String> extras) throws Exception {
        recorder.events.clear();
        // A new BralaVoNative with empty local extras is used for each load, so no state carries
        // over between calls.
        new BralaVoNative().loadNativeAd(context, recorder, new HashMap<String, Object>(), extras);
        await(() -> !recorder.events.isEmpty());
        // Returns the first report, either the ad object or an error code, which is why callers
        // cast or compare it with a code.
        return recorder.events.get(0);
    }

    @Test
    public void loadsOneCampaignIntoAStaticNativeAd() throws Exception {
        startServer(new File("stubs/campaigns.json"));
        StaticNativeAd ad = (StaticNativeAd) load(extras("1001"));
        assertEquals("Puzzle Land", ad.getTitle());
        assertEquals("Slide the tiles, clear the board.", ad.getText());
        assertEquals("Install", ad.getCallToAction());
        // The stub's image paths are relative, so they come back prefixed with SERVER_URL.
        assertEquals(Constants.SERVER_URL + "/img/101/icon.png", ad.getIconImageUrl());
        assertEquals(Constants.SERVER_URL + "/img/101/image.png", ad.getMainImageUrl());
        // Both images have been requested from the server by the time the load is reported.
        assertTrue(server.hits().containsAll(Arrays.asList("/img/101/image.png", "/img/101/icon.png")));
    }

    @Test
    public void factoryShowsABralaVoCampaignAndItsImpressionReachesTheServer() throws Exception {
        startServer(new File("stubs/campaigns.json"));
        MoPubNative.setAdUnit("bralavo", BralaVoNative.class.getName(), extras("1001"));
        NativeAdFactory.clear();
        NativeAdFactory.init(context);
        NativeAdFactory.setViewBinder("bralavo", new ViewBinder.Builder(R.layout.adx_close_native_ad_layout)
                .titleId(R.id.title_textview).mainImageId(R.id.big_imageview).build());
        NativeAdFactory.setAdxViewBinder("bralavo", new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex).build());
        NativeAdFactory.addListener(recorder);
        NativeAdFactory.preloadAd("bralavo");
        NativeAdFactory.loadAd("bralavo");
        await(() -> recorder.nativeAd != null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = NativeAdFactory.getNativeAdView(activity, "bralavo", new FrameLayout(activity), recorder);
        assertEquals("Puzzle Land", ((TextView) view.findViewById(R.id.title_textview)).getText().toString());
        activity.setContentView(view);
        // Attaching the view is what triggers the impression, which must reach both the server's
        // /track/101 path and the recorder.
        await(() -> server.hits().contains("/track/101") && recorder.events.contains("impression"));
        View image = view.findViewById(R.id.big_imageview);
        image.performClick();
        assertTrue(recorder.events.contains("click"));

        // After destroy, the ad's image no longer has a click listener.
        recorder.nativeAd.destroy(); // clear, then destroy
        assertFalse(image.hasOnClickListeners());
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        File data = File.createTempFile("campaigns", ".json");
        // The only campaign has a relative icon but a file URL to an image that does not exist, so
        // the image download fails.
        Files.write(data.toPath(), ("{\"7\": {\"campaigns\": [{\"id\": 1, \"package_name\": \"p\", \"title\": \"t\","
                + " \"icon_url\": \"/img/1/icon.png\", \"image_url\": \"file:///missing/image.png\", \"campaign_type\": 1}]}}").getBytes());
        startServer(data);
        Map<String, String> missing = extras("7");
        missing.remove("app_key");
        // Without app_key the adapter fails with a configuration error.
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, load(missing));
        // No campaigns are stored under placement "404", so the result is no fill.
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, load(extras("404")));
        assertEquals(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE, load(extras("7")));

        context.getSharedPreferences(ADXGDPR.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(ADXGDPR.KEY_CONSENT_STATE, ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()).commit();
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, load(extras("7")));
    }
}
