/*
 * Tests NativeAdFactory, a static per-ad-unit cache of native ads, and CloseAdFactory's exit
 * dialog. TestEvent is registered by class name through MoPubNative.setAdUnit as the network
 * behind each unit. It counts requests in a static field, fails when its server extras contain
 * "fail", and otherwise keeps the ad it returned in sLastAd. setUp clears and re-initializes the
 * factory and resets the count, because all of this state is static and would otherwise carry
 * between tests. Results are delivered through the main looper, so most checks come after idle.
 */
package com.talralin.nativead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.talralin.library.nativead.R;
import com.mopub.nativeads.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFactoryTest {

    /** Stands for an ad network. */
    public static class TestEvent extends CustomEventNative {
        /**
         * Static so tests can read them after the factory has created the event by class name;
         * setUp resets the counter.
         */
        static int sRequests;
        static TestAd sLastAd;

        @Override
        protected void loadNativeAd(Context context, CustomEventNativeListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
            sRequests++;
            // Any "fail" key, whatever its value, makes the request fail with no fill.
            if (serverExtras.containsKey("fail")) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            } else {
                sLastAd = new TestAd();
                sLastAd.setTitle(serverExtras.get("title"));
                listener.onNativeAdLoaded(sLastAd);
            }
        }
    }

    static class TestAd extends StaticNativeAd {
        boolean destroyed;

        /**
         * These expose the protected notify methods so tests can fire an impression or a click by
         * hand.
         */
        void impress() { notifyAdImpressed(); }
        void click() { notifyAdClicked(); }
        @Override public void destroy() { destroyed = true; }
    }

    static class Recorder implements NativeAdFactory.NativeAdListener, NativeAd.MoPubNativeEventListener {
        final List<Object> events = new ArrayList<>();

        @Override public void onSuccess(String adUnit, NativeAd nativeAd) { events.add("ok " + adUnit); }
        @Override public void onFailure(String adUnit) { events.add("fail " + adUnit); }
        /**
         * The impression records the view itself, so a test can check it is the view the factory
         * returned.
         */
        @Override public void onImpression(View view) { events.add(view); }
        @Override public void onClick(View view) { events.add("click"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Before
    public void setUp() {
        // Clearing first drops anything an earlier test cached or left pending.
        NativeAdFactory.clear();
        NativeAdFactory.init(context);
        TestEvent.sRequests = 0;
        MoPubNative.setAdUnit("unit", TestEvent.class.getName(), Collections.singletonMap("title", "Hello"));
        MoPubNative.setAdUnit("bad", TestEvent.class.getName(), Collections.singletonMap("fail", ""));
        NativeAdFactory.setViewBinder("unit", new ViewBinder.Builder(R.layout.adx_close_native_ad_layout)
                .titleId(R.id.title_textview).build());
        NativeAdFactory.setAdxViewBinder("unit", new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex).build());
    }

    @Test
    public void initClearAndExpiry() {
        assertTrue(NativeAdFactory.isInitialized());
        NativeAdFactory.preloadAd("unit");
        idle();
        // a cached ad lives 60 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        // The cached ad is still there at 59 minutes and gone at 61.
        assertNotNull(NativeAdFactory.getNativeAd("unit"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(NativeAdFactory.getNativeAd("unit"));

        NativeAdFactory.preloadAd("unit");
        idle();
        NativeAdFactory.clear();
        assertFalse(NativeAdFactory.isInitialized());
        // clear destroys the cached ad and leaves the factory uninitialized.
        assertTrue(TestEvent.sLastAd.destroyed);

        // a result arriving after clear is dropped
        NativeAdFactory.init(context);
        NativeAdFactory.preloadAd("unit");
        NativeAdFactory.clear();
        idle();
        NativeAdFactory.init(context);
        assertNull(NativeAdFactory.getNativeAd("unit"));
        // Three requests were made in all: two preloads that finished, and a third whose result
        // came after clear and was not kept.
        assertEquals(3, TestEvent.sRequests);
    }

    @Test
    public void preloadThenLoadTellsEveryListener() {
        Recorder a = new Recorder(), b = new Recorder();
        NativeAdFactory.addListener(a);
        NativeAdFactory.addListener(b);
        NativeAdFactory.preloadAd("unit");
        NativeAdFactory.preloadAd("unit");
        idle();
        // A second preload while the first is pending issues no new request, and preloading tells
        // no listener.
        assertEquals(1, TestEvent.sRequests);
        assertTrue(a.events.isEmpty());

        NativeAdFactory.loadAd("unit");
        // With an ad cached, loadAd tells every listener at once, without idling.
        assertEquals(Arrays.asList("ok unit"), a.events);
        assertEquals(Arrays.asList("ok unit"), b.events);

        // without a cached ad, listeners hear when the request ends
        MoPubNative.setAdUnit("other", TestEvent.class.getName(), new HashMap<>());
        NativeAdFactory.removeListener(b);
        NativeAdFactory.loadAd("other");
        idle();
        assertEquals(Arrays.asList("ok unit", "ok other"), a.events);
        // b was removed before the uncached load finished, so it keeps its one earlier event.
        assertEquals(1, b.events.size());

        NativeAdFactory.removeListener(a); // still posted when clear runs
        NativeAdFactory.clear();
        idle();
    }

    @Test
    public void failingUnitTellsListenersAndCanRetry() {
        Recorder recorder = new Recorder();
        NativeAdFactory.addListener(recorder);
        NativeAdFactory.loadAd("bad");
        NativeAdFactory.loadAd("missing");
        idle();
        // The order of the two failures is not fixed, so the events are compared as sets.
        // "missing" has no registered ad unit and still reports failure.
        assertEquals(new HashSet<>(Arrays.asList("fail bad", "fail missing")), new HashSet<>(recorder.events));
        NativeAdFactory.loadAd("bad");
        idle();
        // Retrying "bad" makes a new request, giving two in total; "missing" never reaches
        // TestEvent.
        assertEquals(2, TestEvent.sRequests);
    }

    @Test
    public void getNativeAdViewRendersForwardsAndPreloadsNext() {
        // With nothing cached, no view is returned.
        assertNull(NativeAdFactory.getNativeAdView(context, "unit", null, null));
        NativeAdFactory.preloadAd("unit");
        idle();
        TestAd shown = TestEvent.sLastAd;
        Recorder recorder = new Recorder();

        View view = NativeAdFactory.getNativeAdView(context, "unit", new FrameLayout(context), recorder);
        assertEquals("Hello", text(view.findViewById(R.id.title_textview)));
        shown.impress();
        shown.click();
        // The impression and the click of the shown ad go to the listener passed to
        // getNativeAdView.
        assertEquals(Arrays.asList(view, "click"), recorder.events);

        // Taking the ad removes it from the cache, and the next preload starts only when the
        // looper runs.
        assertNull(NativeAdFactory.getNativeAd("unit"));
        idle();
        assertEquals(2, TestEvent.sRequests);
        assertNotNull(NativeAdFactory.getNativeAd("unit"));
    }

    private static void assertThreeRenderers(List<MoPubAdRenderer> renderers) {
        assertEquals(3, renderers.size());
        // Order matters here: static renderer first, then the ADX renderer, then the Google Play
        // services renderer.
        assertTrue(renderers.get(0) instanceof MoPubStaticNativeAdRenderer && renderers.get(1) instanceof ADXMediaViewAdRenderer
                && renderers.get(2) instanceof GooglePlayServicesAdRenderer);
    }

    @Test
    public void adaptersWrapTheAppAdapterWithThreeRenderers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> list = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> recycler = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 3; }
        };
        MoPubNativeAdPositioning.MoPubClientPositioning rule = new MoPubNativeAdPositioning.MoPubClientPositioning();

        // Both overloads, with and without a positioning rule, pass items and counts through from
        // the app's adapter.
        for (MoPubAdAdapter adapter : Arrays.asList(NativeAdFactory.getMoPubAdAdapter(activity, list, "unit"),
                NativeAdFactory.getMoPubAdAdapter(activity, list, "unit", rule))) {
            assertEquals("b", adapter.getItem(1));
            assertThreeRenderers(adapter.getAdRenderers());
        }
        for (MoPubRecyclerAdapter adapter : Arrays.asList(NativeAdFactory.getMoPubRecyclerAdapter(activity, recycler, "unit"),
                NativeAdFactory.getMoPubRecyclerAdapter(activity, recycler, "unit", rule))) {
            assertEquals(3, adapter.getItemCount());
            assertThreeRenderers(adapter.getAdRenderers());
        }
    }

    @Test
    public void closeAdFactoryShowsTheAdAndReportsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        MoPubNative.setAdUnit("close", TestEvent.class.getName(), Collections.singletonMap("title", "Bye"));
        // The message shown in the dialog is set once here, for the "close" unit.
        CloseAdFactory.init(activity, "close", "Leave?");
        CloseAdFactory.preloadAd();
        idle();

        CloseAdFactory.showCloseAd(activity, (dialog, which) -> calls.add("exit"), dialog -> calls.add("stay"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave?", text(dialog.findViewById(R.id.exit_message_textview)));
        assertEquals("Bye", text(dialog.findViewById(R.id.title_textview)));
        // The dialog window is made full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.positive_button).performClick();
        // The positive button calls the exit listener and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Showing used up the cached ad; this idle lets the next one load.
        idle();
        CloseAdFactory.showCloseAd(activity, null, d -> calls.add("stay"));
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        // the next ad is still loading: the dialog shows none
        CloseAdFactory.showCloseAd(activity, null, d -> calls.add("stay"));
        // Showing the ad started another load, so this dialog has no ad title view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.title_textview));
        // A back press counts as staying, which gives the second "stay".
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("exit", "stay", "stay"), calls);
        // Because an exit listener was given, pressing the positive button earlier did not finish
        // the activity.
        assertFalse(activity.isFinishing());

        // without a positive listener the activity is finished
        CloseAdFactory.showCloseAd(activity, null, null);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_button).performClick();
        // With no exit listener, the positive button finishes the activity.
        assertTrue(activity.isFinishing());

        CloseAdFactory.showCloseAd(activity, null, null);
        // destroy dismisses a dialog that is still showing.
        CloseAdFactory.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
