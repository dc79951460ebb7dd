/*
 * Exercises PlayerView under Robolectric with a shadow MediaPlayer. Each test gets a view whose
 * surface callback has already been handed a fake holder sized 1280x720. A 5000 ms video that
 * takes 100 ms to prepare is cached for a package, so initVFPData can report through a listener
 * that records each callback as a string. idle(ms) advances the main looper clock, which also
 * drives the shadow player's preparation and playback, so every asserted position follows from the
 * idle time minus the 100 ms prepare. The create listener in setUp keeps the shadow of the last
 * player the view built, and tests read its volume and state.
 */
package com.bralavo.video.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.video.cache.AdCacheManager;
import com.bralavo.video.player.core.PlayerListener;
import com.mpcore.common.entity.AdInfo;
import com.talralin.library.nativead.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /** A surface holder that keeps the size it is given, and whether that came on the main thread. */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Stay 0 until the view calls setFixedSize; the same holder object is reused across every
         * surface create and destroy cycle in a test.
         */
        int width, height;
        boolean onMainThread;

        @Override public void setFixedSize(int w, int h) {
            width = w;
            height = h;
            // myLooper returns null on a thread that has no looper, so a call from a worker thread
            // records false here.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each callback adds one string that carries its argument, such as "pause 1000", so tests can
     * compare the exact order of reports.
     */
    private final List<String> events = new ArrayList<>();
    private final PlayerListener listener = new PlayerListener() {
        @Override public void onPalyReady(boolean ready) { events.add("ready " + ready); }
        @Override public void onPlayError() { events.add("error"); }
        @Override public void onPalyPause(int position) { events.add("pause " + position); }
        @Override public void onPalyResume(int position) { events.add("resume " + position); }
        @Override public void onPlayComplete() { events.add("complete"); }
        @Override public void onPlayClosed() { events.add("closed"); }
    };
    private final Holder holder = new Holder();
    private PlayerView view;
    private SurfaceHolder.Callback surface;
    private ShadowMediaPlayer media;

    @Before
    public void setUp() {
        // Runs whenever a MediaPlayer is constructed, so media stays null until the view builds
        // its first player; playVideoPlaysFromOffsetOnceReadyToTheEnd relies on that.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        view = new PlayerView(context);
        surface = surfaceOf(view);
        // The surface is created and then sized, so the view has a surface before any test plays;
        // playbackWaitsForTheSurface builds a second view to cover the case with no surface.
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 1280, 720);
    }

    private static SurfaceHolder.Callback surfaceOf(PlayerView view) {
        ViewGroup container = view.findViewById(R.id.bralavo_video_playercommon_ll_sur_container);
        // Takes the container's first child as the SurfaceView and that view's first registered
        // callback, which is the one the view installed.
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        return shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    private static void idle(long ms) {
        // Moves the paused main looper clock forward by ms and runs everything due in that window,
        // including the shadow player's prepare completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Caches a 5 s video (100 ms to prepare) for the package as a local file. */
    private AdInfo cached(String packageName) throws Exception {
        File file = new File(context.getCacheDir(), packageName + ".mp4");
        // The file must not exist yet, so caching the same package twice in one test fails here.
        assertTrue(file.createNewFile());
        // The shadow player only serves paths it has media info for; this registers a 5000 ms
        // duration with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        // initVFPData finds the video by the ad's package name through this mapping from package
        // name to file path.
        AdCacheManager.getInstance(context).saveCachedAd(packageName, file.getPath());
        AdInfo ad = new AdInfo();
        ad.setPackageName(packageName);
        return ad;
    }

    /** Runs initVFPData as an app does and returns its one report. */
    private String init(PlayerView view, AdInfo ad, String size) throws Exception {
        events.clear();
        view.initVFPData(ad, size, false, true, listener);
        // initVFPData may report from another thread, so this polls in real time for up to 10 s,
        // running main looper tasks on each pass. It returns the first report, or "none" on
        // timeout, and leaves any later reports in events.
        long deadline = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return events.isEmpty() ? "none" : events.remove(0);
    }

    /** Readies the ad and plays it to the given position. */
    private void playTo(int ms) throws Exception {
        assertEquals("ready true", init(view, cached("com.example.game"), null));
        view.playVideo(0);
        // Preparation takes 100 ms, so idling 100 + ms leaves the position at ms; playTo(1000)
        // idles 1100 ms and the position is 1000.
        idle(100 + ms);
    }

    @Test
    public void initVFPDataReportsReadyAndSizesSurface() throws Exception {
        assertEquals("ready true", init(view, cached("com.example.game"), "1280X720"));
        assertEquals(1280, holder.width);
        assertEquals(720, holder.height);
        // The size must be applied on the main thread, not just reach the holder.
        assertTrue(holder.onMainThread); // a real holder lays out from the thread that sizes it
    }

    @Test
    public void initVFPDataReportsNotReadyOrPlayError() throws Exception {
        // A null ad and a package cached with an empty path both report not ready.
        assertEquals("ready false", init(view, null, null));
        AdCacheManager.getInstance(context).saveCachedAd("com.example.empty", "");
        AdInfo ad = new AdInfo();
        ad.setPackageName("com.example.empty");
        assertEquals("ready false", init(view, ad, null));

        ad.setPackageName("com.example.uncached");
        // A package with no cache entry, and a cached path to a file that does not exist, both
        // report a play error instead.
        assertEquals("error", init(view, ad, null));
        AdCacheManager.getInstance(context).saveCachedAd("com.example.gone", "/no/such/video.mp4");
        ad.setPackageName("com.example.gone");
        assertEquals("error", init(view, ad, null));
    }

    @Test
    public void playVideoPlaysFromOffsetOnceReadyToTheEnd() throws Exception {
        view.playVideo(1000);
        idle(200);
        // Without a prior successful init, playVideo builds no player at all.
        assertNull(media);

        assertEquals("ready true", init(view, cached("com.example.game"), null));
        view.playVideo(1000);
        View progress = view.findViewById(R.id.bralavo_video_progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle(100);
        // The progress bar shows only while the player prepares, which takes the 100 ms set in
        // cached.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(view.isPlayIng());
        idle(1500);
        assertEquals(2600, view.getCurPosition(), 100);
        TextView countdown = view.findViewById(R.id.bralavo_video_adcountDwon);
        // With 2300 to 2500 ms of the 5000 ms video left, the countdown reads 3.
        assertEquals("3", countdown.getText().toString());
        view.findViewById(R.id.bralavo_video_adclose).performClick();
        // The close button reports closed while playback keeps running to the end.
        assertEquals("[closed]", events.toString());

        idle(3000);
        assertFalse(view.isPlayIng());
        assertTrue(view.isComplete());
        // At the end the listener hears complete followed by a second closed.
        assertEquals("[closed, complete, closed]", events.toString());
    }

    @Test
    public void onPauseAndOnResumeTellThePosition() throws Exception {
        playTo(1000);
        view.onPause();
        idle(1000);
        assertFalse(view.isPlayIng());
        // The second of idling after the pause does not move the position, so the pause reports
        // 1000.
        assertEquals("[pause 1000]", events.toString());
        view.onResume();
        idle(100);
        assertTrue(view.isPlayIng());
        assertEquals(1000, view.getCurPosition());
        assertEquals("[pause 1000, resume 1000]", events.toString());
    }

    @Test
    public void recreatedSurfaceResumesOrRestarts() throws Exception {
        playTo(1000);
        surface.surfaceDestroyed(holder);
        // Destroying the surface stops playback at once.
        assertFalse(view.isPlayIng());
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 1280, 720);
        idle(100);
        assertTrue(view.isPlayIng());
        // A new surface resumes from the position saved when the old one was destroyed.
        assertEquals(1000, view.getCurPosition());

        idle(4000);
        assertTrue(view.isComplete());
        surface.surfaceDestroyed(holder);
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 1280, 720);
        idle(100);
        assertTrue(view.isPlayIng());
        // After completion, a new surface restarts the video from 0 instead.
        assertEquals(0, view.getCurPosition());
    }

    @Test
    public void soundButtonsShowAndSetTheSound() throws Exception {
        playTo(0);
        ImageView sound = view.findViewById(R.id.bralavo_video_adsoundclose);
        view.closeSound();
        // Only the left volume is checked; closeSound sets it to 0 and swaps the button icon to
        // the sound-off drawable.
        assertEquals(0f, media.getLeftVolume(), 0);
        assertEquals(R.drawable.bralavo_video_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        view.openSound();
        assertEquals(1f, media.getLeftVolume(), 0);
        assertEquals(R.drawable.bralavo_video_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // With the sound on, a click on the button turns it off again.
        sound.performClick();
        assertEquals(0f, media.getLeftVolume(), 0);
    }

    @Test
    public void setGoneCloseButtonHidesIt() {
        view.setGoneCloseButton();
        assertEquals(View.GONE, view.findViewById(R.id.bralavo_video_adclose).getVisibility());
    }

    @Test
    public void releaseStopsThePlayer() throws Exception {
        playTo(500);
        view.release();
        assertFalse(view.isPlayIng());
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }

    @Test
    public void playbackWaitsForTheSurfaceAndStaysPausedWhileTheHostIs() throws Exception {
        // This view skips setUp's surface calls, so it starts with no surface.
        PlayerView fresh = new PlayerView(context);
        assertEquals("ready true", init(fresh, cached("com.example.game"), null));
        fresh.onResume();
        idle(200);
        assertFalse(fresh.isPlayIng()); // no surface yet
        SurfaceHolder.Callback freshSurface = surfaceOf(fresh);
        freshSurface.surfaceCreated(holder);
        freshSurface.surfaceChanged(holder, 0, 1280, 720);
        idle(200);
        assertFalse(fresh.isPlayIng()); // a change without a destroy starts nothing
        fresh.onResume();
        // The 1100 ms here, minus the 100 ms prepare, leaves the position at 1000 when the host
        // pauses below, and playback resumes from that position.
        idle(1100);
        assertTrue(fresh.isPlayIng());

        fresh.onPause();
        freshSurface.surfaceDestroyed(holder);
        freshSurface.surfaceCreated(holder);
        freshSurface.surfaceChanged(holder, 0, 1280, 720);
        idle(200);
        assertFalse(fresh.isPlayIng()); // the host is still paused
        fresh.onResume();
        idle(100);
        assertTrue(fresh.isPlayIng());
        assertEquals(1000, fresh.getCurPosition());

        // After the surface is destroyed, onResume alone does not restart playback.
        freshSurface.surfaceDestroyed(holder);
        fresh.onResume();
        idle(200);
        assertFalse(fresh.isPlayIng()); // waits for the new surface
    }
}
