/*
 * Drives NativeAdLoader end to end under Robolectric against a local CampaignServer fed from
 * stubs/campaigns.json. Each test checks what reaches the Recorder listener, which paths the
 * server was hit on, and what the campaign tables hold. Each setUp starts a server on a free port,
 * points Constants.SERVER_URL at it and initializes the SDK. Background work is awaited by polling
 * while the main looper is advanced, so posted callbacks can run.
 */
package com.bralavo.nativeads.loader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.bralavo.core.api.SDK;
import com.bralavo.server.CampaignServer;
import com.mpcore.common.base.Constants;
import com.mpcore.common.base.SdkManager;
import com.mpcore.common.db.DatabaseHelper;
import com.mpcore.common.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs NativeAdLoader as an app does, against the campaign server stand-in and stubs/campaigns.json. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    /**
     * Keeps the last ad list, the last error, a count of fills and the order of click callbacks;
     * the volatile fields are read by await's polling.
     */
    static class Recorder implements AdListener {
        final List<String> clicks = new ArrayList<>();
        volatile List<Ad> ads;
        volatile AdError error;
        volatile int filled;

        @Override public void onLoadError(AdError e) { error = e; }
        @Override public void onAdfilled() { filled++; }
        @Override public void onAdLoaded(List<Ad> list) { ads = list; }
        @Override public void onAdClickStart(Ad ad) { clicks.add("start"); }
        @Override public void onAdClicked(Ad ad) { clicks.add("clicked"); }
        @Override public void onAdClickEnd(Ad ad) { clicks.add("end"); }
        @Override public void installedCallback() { }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every loader in a test shares this one Recorder, so filled counts fills across loaders.
     */
    private final Recorder listener = new Recorder();
    private CampaignServer server;

    @Before
    public void setUp() throws Exception {
        server = new CampaignServer(new File("stubs/campaigns.json"));
        // Port 0 lets the server pick a free port, and the port start gives back goes into the
        // URL.
        Constants.SERVER_URL = "http://localhost:" + server.start(0);
        // Level 1 lets loads go ahead; loadAdsReportsEachError shows that level 0 ends a load with
        // error 5.
        SDK.setUploadDataLevel(app, 1);
        SDK.init(app, "app1", "key1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NativeAdLoader loader(String placementId, int count) {
        NativeAdLoader loader = new NativeAdLoader(app, placementId, count);
        loader.setAdListener(listener);
        return loader;
    }

    /**
     * Polls for up to 10 s; each round runs 50 ms of main-looper time so posted callbacks fire,
     * then sleeps 10 ms so background threads progress.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Clears the last result first, so the wait ends only on this load's answer; Facebook ads
     * (native type 1) become "facebook" and campaigns become their id.
     */
    private List<Object> load(NativeAdLoader loader) throws Exception {
        listener.ads = null;
        loader.loadAds();
        await(() -> listener.ads != null);
        List<Object> ids = new ArrayList<>();
        for (Ad ad : listener.ads) {
            ids.add(ad.getNativeType() == 1 ? "facebook" : ad.getId());
        }
        return ids;
    }

    /**
     * Clears the last error first, so the wait ends only on the error that this load reports.
     */
    private int loadError(NativeAdLoader loader) throws Exception {
        listener.error = null;
        loader.loadAds();
        await(() -> listener.error != null);
        return listener.error.getCode();
    }

    /**
     * Counts the server hits whose path starts with the prefix, for example "/track/101".
     */
    private long hits(String prefix) {
        return server.hits().stream().filter(hit -> hit.startsWith(prefix)).count();
    }

    /**
     * Returns the newest /campaigns hit; callers use it only after a load has sent one.
     */
    private String lastRequest() {
        List<String> hits = server.hits();
        for (int i = hits.size() - 1; ; i--) {
            if (hits.get(i).startsWith("/campaigns")) return hits.get(i);
        }
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * Counts the rows in the campaign table for the placement, that is the campaigns kept for a
     * later load.
     */
    private long stored(String placementId) {
        return DatabaseUtils.queryNumEntries(db(), "campaign", "placement_id = ?", new String[]{placementId});
    }

    /**
     * Registers the package with Robolectric's package manager, so the loader sees it as
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void loadAdsHandsServerCampaignsToTheListener() throws Exception {
        NativeAdLoader loader = loader("1001", 2);
        loader.setCacheSize(2);
        assertEquals(asList(101L, 102L), load(loader));
        Ad ad = listener.ads.get(0);
        assertEquals("Puzzle Land", ad.getTitle());
        assertEquals("Install", ad.getCta());
        assertEquals(Constants.SERVER_URL + "/img/101/icon.png", ad.getIconUrl());
        String request = lastRequest();
        assertTrue(request, request.contains("placement_id=1001") && request.contains("app_id=app1")
                && request.contains("ad_num=2") && request.contains("ad_type=42") && request.contains("mode=2"));
    }

    @Test
    public void loadAdsReportsEachError() throws Exception {
        assertEquals(3, loadError(loader("9999", 1))); // the server knows no such placement
        for (String app : new String[]{"puzzle", "weather", "notes", "runner"}) {
            install("com.example." + app);
        }
        // With these four packages installed the load ends with error 4, the same code an empty
        // page gives.
        assertEquals(4, loadError(loader("1001", 4)));
        await(() -> hits("/report?code=1004614") == 4); // the installs found are reported

        // Upload level 0 makes the load fail with 5; the level is set back for the checks that
        // follow.
        SDK.setUploadDataLevel(app, 0);
        assertEquals(5, loadError(loader("1001", 1)));
        SDK.setUploadDataLevel(app, 1);

        NativeAdLoader loader = loader("1001", 1);
        // The loader is built first, then SdkManager's private initialized flag is cleared by
        // reflection; its load fails with 6 and init restores the SDK.
        Field initialized = SdkManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(SdkManager.getInstance(), false);
        assertEquals(6, loadError(loader));
        SDK.init(app, "app1", "key1");

        // With the permission granted, a null active network reads as offline and gives error 2.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(2, loadError(loader("1001", 1)));
    }

    @Test
    public void nothingLeftAndOfflineFillsAnswerAndTheLoaderStaysUsable() throws Exception {
        NativeAdLoader loader = loader("1001", 4);
        assertEquals(4, load(loader).size());
        assertEquals(4, loadError(loader)); // every campaign is excluded: an empty page
        // A repeat gives the same error, so the loader still answers after a failure.
        assertEquals(4, loadError(loader));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is kept so it can be put back later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loader = loader("1002", 2);
        listener.error = null;
        // fill reports an offline device through onLoadError with 2; once the network is back, a
        // second fill ends in one onAdfilled.
        loader.fill();
        await(() -> listener.error != null);
        assertEquals(2, listener.error.getCode());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        loader.fill();
        await(() -> listener.filled == 1);
    }

    @Test
    public void fillKeepsAdsThatALaterLoadServesWithoutARequest() throws Exception {
        NativeAdLoader loader = loader("1001", 2);
        // With a Facebook source added, fill keeps the Facebook ad and stores campaign 101.
        loader.initFacebookLoader("fb1");
        loader.fill();
        await(() -> listener.filled == 1);
        assertEquals(1, stored("1001")); // the Facebook ad is kept in memory
        long requests = hits("/campaigns");
        // The load serves both kept ads without a new /campaigns request and uses up the stored
        // row.
        assertEquals(asList("facebook", 101L), load(loader));
        assertEquals(requests, hits("/campaigns"));
        assertEquals(0, stored("1001"));
    }

    @Test
    public void aFillThatTopsUpTheCacheKeepsEachAdOnce() throws Exception {
        NativeAdLoader loader = loader("1002", 3);
        loader.initFacebookLoader("fb1");
        loader.fill(); // a Facebook ad and 202
        await(() -> listener.filled == 1);
        loader.fill(); // a second Facebook ad
        await(() -> listener.filled == 2);
        // Three ads, each served once: the second fill adds only what the cache lacked and stores
        // no second 202.
        assertEquals(asList("facebook", "facebook", 202L), load(loader));
    }

    @Test
    public void priorityOrdersSourcesAndTheSecondTopsUpTheFirst() throws Exception {
        NativeAdLoader loader = loader("1001", 2);
        loader.initFacebookLoader("fb1");
        // With the default priority Facebook goes first, and campaign 101 tops up the second slot.
        assertEquals(asList("facebook", 101L), load(loader)); // Facebook gives one ad
        // At priority 2 the campaign server goes first and fills both slots with 102 and 103, past
        // the 101 served before, so no Facebook ad is needed.
        loader.setPriority(2);
        assertEquals(asList(102L, 103L), load(loader));
    }

    @Test
    public void registerViewTracksOnceWhenShownAndSendsClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout view = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText("title");
        view.addView(title);
        NativeAdLoader loader = loader("1001", 1);
        load(loader);
        loader.registerView(listener.ads.get(0), view);
        // Before the view is attached, a second of main-looper time plus a pause sends no track
        // hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(0, hits("/track/101")); // not shown yet

        // Attaching the view counts as shown: two /track hits, one /notice hit and show_count 1 in
        // campaign_status.
        activity.setContentView(view);
        await(() -> hits("/track/101") == 2 && hits("/notice/101") == 1);
        await(() -> DatabaseUtils.longForQuery(db(), "SELECT show_count FROM campaign_status WHERE campaign_id = ?",
                new String[]{"101"}) == 1);
        // Another second passes with no more tracking, so the impression is counted only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(2, hits("/track/101"));

        // A click on a child view counts for the ad: onAdClicked and onAdClickStart run at once,
        // in that order, and onAdClickEnd follows once the click URL is resolved in the
        // background.
        title.performClick();
        assertEquals(asList("clicked", "start"), listener.clicks);
        await(() -> listener.clicks.contains("end"));
        assertEquals(1, hits("/click/101"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The started intent carries the store address that the click URL led to.
        assertEquals("market://details?id=com.example.puzzle", intent.getDataString());

        // unregisterView takes the click listeners off the child views again.
        loader.unregisterView();
        assertFalse(title.hasOnClickListeners());
    }

    @Test
    public void destroyReleasesLoadersViewsAndCache() throws Exception {
        NativeAdLoader loader = loader("1001", 2);
        loader.initFacebookLoader("fb1");
        load(loader);
        View facebookView = new View(app);
        LinearLayout campaignView = new LinearLayout(app);
        TextView title = new TextView(app);
        campaignView.addView(title);
        loader.registerView(listener.ads.get(0), facebookView);
        loader.registerView(listener.ads.get(1), campaignView);
        assertTrue(facebookView.hasOnClickListeners() && title.hasOnClickListeners());

        // destroy takes the listeners off both the Facebook view and the campaign's child view.
        loader.destroy();
        assertFalse(facebookView.hasOnClickListeners());
        assertFalse(title.hasOnClickListeners());
        long requests = hits("/campaigns");
        listener.ads = null;
        // After destroy, loadAds sends no request and calls no listener, even after background and
        // main-looper work has had time to run.
        loader.loadAds();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listener.ads);
        assertEquals(requests, hits("/campaigns"));
    }

    @Test
    public void pagingExclusionsAdLimitAndType99() throws Exception {
        // Seeds placement 1001's saved paging offset past the bound at which paging starts over.
        PreferenceUtils.putInt(app, Constants.PREFERENCES_NAME, "offset_1001", 7);
        assertEquals(asList(101L, 102L), load(loader("1001", 2)));
        assertTrue(lastRequest().contains("offset=0")); // 7 > 3 * 2: paging starts over
        assertEquals(asList(103L, 104L), load(loader("1001", 2)));
        // The second page starts at offset 2, the size of one page, and excludes the ids served
        // before.
        assertTrue(lastRequest().contains("offset=2&limit=2&ad_num=2&exclude_ids=[101,102]"));
        loader("1001", 2).loadAds(); // an empty page starts paging over
        // The reset offset is written in the background, so the saved value is polled until it
        // reads 0.
        await(() -> PreferenceUtils.getInt(app, Constants.PREFERENCES_NAME, "offset_1001", -1) == 0);

        assertEquals(asList(202L), load(loader("1002", 2))); // 201 is of type 99
        // A fresh loader for 1002 gets 203 next, past the 202 served before.
        assertEquals(asList(203L), load(loader("1002", 2)));
        assertTrue(lastRequest().contains("ad_num=1")); // the ad limit of the server's answer
    }

    @Test
    public void storedCampaignsExpireByTheFirstRowAndInstalledOnesAreSkipped() throws Exception {
        NativeAdLoader loader = loader("1001", 2);
        loader.fill();
        await(() -> listener.filled == 1);
        // Backdating row 101 by 7200000 ms (two hours) puts it past AppSetting's 3600000 ms (one
        // hour) cache timeout.
        db().execSQL("UPDATE campaign SET time = ? WHERE id = ?", new Object[]{System.currentTimeMillis() - 7200000, 101});
        assertEquals(asList(103L, 104L), load(loader)); // 102 goes with 101, the first row
        // The expired rows are deleted rather than served.
        assertEquals(0, stored("1001"));

        loader = loader("1002", 2);
        loader.fill();
        // The Recorder is shared, so this fill is the second one counted.
        await(() -> listener.filled == 2);
        // Installing com.example.chess after the fill makes the load skip the stored campaign for
        // it, so only 203 is served and no row is left.
        install("com.example.chess");
        assertEquals(asList(203L), load(loader));
        assertEquals(0, stored("1002"));
    }
}
