/*
 * Builds a query from the params set on a request, fetches the placement's campaigns over HTTP on
 * the SDK's background pool, and hands the result to the callback. prepare and the setters fill
 * the params map. load adds refresh, registers the request with SdkManager under
 * placementId_adType, and queues fetch. fetch also stores the answer's etag and applies its
 * setting block before it returns the campaigns. setCallback must be called before load, because
 * the answer calls the callback without a null check. If SdkManager.cancelRequest sets the cancel
 * flag before the answer runs, no callback is made.
 */
package com.mpcore.common.base;

import android.content.Context;

import com.mpcore.common.db.DatabaseHelper;
import com.mpcore.common.db.EtagDao;
import com.mpcore.common.entity.Campaign;
import com.mpcore.common.entity.CampaignResponse;
import com.mpcore.common.handler.MainThreadHandler;
import com.mpcore.common.setting.PlacementSettingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One GET of a placement's campaigns from the campaign server (Constants.SERVER_URL + "/campaigns").
 * The answer's etag is kept for the placement and its placement settings, if any, apply; the
 * callback is called once, unless the request was cancelled.
 */
public final class CampaignRequest {

    public interface Callback {

        void onLoadSuccess(CampaignResponse response);

        void onLoadFailed(String errorMessage);
    }

    private static final int TIMEOUT = 15000;

    private final Context context;

    private final String placementId;

    private final boolean sync;

    /**
     * Insertion-ordered, so the query lists params in the order they were first set; setting a key
     * again replaces its value but keeps its place. Null values are left out of the query.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private Callback callback;

    /**
     * Kept apart from params because it also forms the in-flight key and, parsed as an int, picks
     * the placement setting to update.
     */
    private String adType = "";

    /**
     * Volatile because cancel runs on whatever thread calls SdkManager.cancelRequest, while the
     * answer reads the flag on the pool or main thread.
     */
    private volatile boolean cancelled;

    /**
     * @param sync true to call back on the loading thread, false to call back on the main thread
     */
    public CampaignRequest(Context context, String placementId, boolean sync) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.sync = sync;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Adds the app and placement ids. */
    public void prepare() {
        params.put("app_id", SdkManager.getInstance().getAppId());
        params.put("placement_id", placementId);
    }

    public void setAdType(String adType) {
        this.adType = adType;
        params.put("ad_type", adType);
    }

    public void setOffset(int offset) {
        params.put("offset", String.valueOf(offset));
    }

    public void setRequestLimit(int limit) {
        params.put("limit", String.valueOf(limit));
    }

    public void setAdNum(int adNum) {
        params.put("ad_num", String.valueOf(adNum));
    }

    public void setMode(int mode) {
        params.put("mode", String.valueOf(mode));
    }

    /** @param excludeIds campaign ids as a JSON array */
    public void setExcludeIds(String excludeIds) {
        params.put("exclude_ids", excludeIds);
    }

    public void setEtag(String etag) {
        params.put("etag", etag);
    }

    public void setLoadType(String loadType) {
        params.put("load_type", loadType);
    }

    void cancel() {
        cancelled = true;
    }

    /** Sends the request in the background. */
    public void load(boolean refresh) {
        params.put("refresh", refresh ? "1" : "0");
        // Same form that SdkManager.cancelRequest builds: placement "p1" with ad type "2" gives
        // "p1_2". A later load with the same key replaces this request in the map.
        final String key = placementId + "_" + adType;
        SdkManager.getInstance().addRequest(key, this);
        SdkManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CampaignResponse response = null;
                String error = null;
                // Any failure, such as a non-200 status, bad JSON or a campaign without an id,
                // becomes the error text, e.g. "java.io.IOException: HTTP 404".
                try {
                    response = fetch();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final CampaignResponse result = response;
                final String errorMessage = error;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        // Checked here, after fetch, so a cancelled request still stores the etag
                        // and setting it fetched but never calls back.
                        if (cancelled) {
                            return;
                        }
                        // Removes the entry only if this request is still the one under the key,
                        // so a newer request for the same placement and ad type stays registered.
                        SdkManager.getInstance().removeRequest(key, CampaignRequest.this);
                        if (result != null) {
                            callback.onLoadSuccess(result);
                        } else {
                            callback.onLoadFailed(errorMessage);
                        }
                    }
                };
                if (sync) {
                    answer.run();
                } else {
                    MainThreadHandler.getInstance().post(answer);
                }
            }
        });
    }

    private CampaignResponse fetch() throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                // Values are URL-encoded as UTF-8 and keys are used as they are; app_id "a b" then
                // refresh "1" gives "app_id=a+b&refresh=1".
                query.append(query.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                Constants.SERVER_URL + "/campaigns?" + query).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            List<Campaign> campaigns = new ArrayList<Campaign>();
            JSONArray array = answer.optJSONArray("campaigns");
            for (int i = 0; array != null && i < array.length(); i++) {
                campaigns.add(Campaign.parse(array.getJSONObject(i)));
            }
            // A null default, so an answer without an etag leaves the stored one unchanged.
            String etag = answer.optString("etag", null);
            if (etag != null) {
                EtagDao.getInstance(DatabaseHelper.getInstance(context)).putEtag(placementId, etag);
            }
            JSONObject setting = answer.optJSONObject("setting");
            if (setting != null) {
                // adType must hold a number when the answer has a setting block, or parseInt
                // throws and the load reports failure.
                PlacementSettingManager.getInstance(context)
                        .getSetting(placementId, Integer.parseInt(adType)).update(setting);
            }
            return new CampaignResponse(campaigns);
        } finally {
            // Runs after a normal return and after every thrown error alike.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
