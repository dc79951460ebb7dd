package com.mpcore.common.http;

import com.mpcore.common.entity.Campaign;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.thread.ThreadPoolManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of a tracking or report URL, sent in the background; its answer is not read.
 */
public class TrackingRequest {

    private static final String TAG = TrackingRequest.class.getSimpleName();

    /**
     * 15 s, applied to the connect and again to the read.
     */
    private static final int TIMEOUT = 15000;

    private final String url;

    private final int type;

    private final Campaign campaign;

    /**
     * @param type     the kind of hit, for the log (1: shown)
     * @param campaign the campaign it is for, or null
     */
    public TrackingRequest(String url, int type, Campaign campaign) {
        this.url = url;
        this.type = type;
        this.campaign = campaign;
    }

    /** @param done run after the request, whatever its answer; may be null */
    public void send(final Runnable done) {
        ThreadPoolManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // getResponseCode sends the request; the body is never read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    LogUtil.debug(TAG, "type " + type + (campaign == null ? "" : " campaign " + campaign.getId())
                            + ": " + url + " -> " + code);
                } catch (Exception e) {
                    LogUtil.error(TAG, "failed: " + url, e);
                }
                // Runs after success or failure alike, on the background thread, not the main
                // thread.
                if (done != null) {
                    done.run();
                }
            }
        });
    }
}
