package com.mpcore.common.base;

import android.content.Context;

import com.mpcore.common.entity.InstallRecord;
import com.mpcore.common.utils.report.Reporter;
import com.mpcore.common.utils.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's state: the application context and ids from SDK.init, the requests in flight and the
 * installs found among loaded campaigns.
 */
public final class SdkManager {

    /** Report code for campaigns whose app turned out to be installed. */
    private static final int INSTALLED_REPORT_CODE = 1004614;

    private static final SdkManager INSTANCE = new SdkManager();

    /**
     * Static and synchronized because it is added to from any thread; iterate it only while
     * holding its lock.
     */
    private static final List<InstallRecord> installRecords =
            Collections.synchronizedList(new ArrayList<InstallRecord>());

    /**
     * Keyed by placementId + "_" + adType. A newer request for the same key replaces the older
     * one, which still calls back but can no longer be reached by cancelRequest.
     */
    private final Map<String, CampaignRequest> requests = new ConcurrentHashMap<String, CampaignRequest>();

    private volatile Context context;

    private volatile String appId;

    private volatile String appKey;

    private volatile boolean initialized;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.initialized = true;
    }

    public static boolean isInitialized() {
        return INSTANCE.initialized;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    /** Runs the work on the SDK's background pool. */
    public void execute(Runnable runnable) {
        ThreadPoolManager.getInstance().runInBackground(runnable);
    }

    /** Keeps the request as the one in flight for its placement and ad type. */
    void addRequest(String key, CampaignRequest request) {
        requests.put(key, request);
    }

    void removeRequest(String key, CampaignRequest request) {
        // Drops the entry only if it still maps to this request, so a finished older request never
        // evicts a newer one.
        requests.remove(key, request);
    }

    /** The request in flight for the placement and ad type, if any, will not call back. */
    public void cancelRequest(String placementId, int adType) {
        // The int is joined as text, so placement "p1" with type 3 gives key "p1_3", matching a
        // request whose setAdType was "3".
        CampaignRequest request = requests.remove(placementId + "_" + adType);
        if (request != null) {
            request.cancel();
        }
    }

    /** Reports the recorded installs and clears them. */
    public void checkInstalledApps() {
        // Holding the list's lock keeps addInstallRecord from changing it during the loop, which
        // would throw ConcurrentModificationException.
        synchronized (installRecords) {
            for (InstallRecord record : installRecords) {
                Reporter.report(INSTALLED_REPORT_CODE, "campaign_id=" + record.getId()
                        + "&package_name=" + record.getPackageName() + "&time=" + record.getTime());
            }
            installRecords.clear();
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // An absent package throws NameNotFoundException. Before init, context is null and the
            // NullPointerException is caught too, so the result is false.
            INSTANCE.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The live shared list, not a copy; iterate it only inside synchronized on the list.
     */
    public static List<InstallRecord> getInstallRecords() {
        return installRecords;
    }

    public static void addInstallRecord(InstallRecord record) {
        installRecords.add(record);
    }
}
