package com.mpcore.common.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralavo.core.api.AdListener;
import com.mpcore.common.entity.Campaign;
import com.mpcore.common.handler.MainThreadHandler;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.thread.ThreadPoolManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens a clicked campaign: follows its click URL's redirects in the background and opens the
 * final address (often a store link) with an ACTION_VIEW intent. Call it on the main thread.
 */
public class AdClickHandler {

    private static final String TAG = AdClickHandler.class.getSimpleName();

    /**
     * Caps the hops, so a redirect loop ends at the last address reached.
     */
    private static final int MAX_REDIRECTS = 10;

    /**
     * In ms, for connect and for read separately: one hop may take up to 30 s.
     */
    private static final int TIMEOUT = 15000;

    private final Context context;

    private final String placementId;

    /** Final addresses resolved ahead, by campaign id. */
    private final Map<Long, String> resolved = new ConcurrentHashMap<Long, String>();

    private volatile AdListener listener;

    /** Moved on by cancel and release, so clicks started before are not finished. */
    private volatile int generation;

    public AdClickHandler(Context context, String placementId) {
        // The application context keeps no activity alive, which is why open adds
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Tells onAdClickStart, opens the campaign's final address, then tells onAdClickEnd. */
    public void handleClick(final Campaign campaign) {
        // Taken first, so a cancel or release during resolution stops the open.
        final int started = generation;
        AdListener adListener = listener;
        if (adListener != null) {
            adListener.onAdClickStart(campaign);
        }
        // A resolution still running ahead is not waited for; the click then resolves again.
        String target = resolved.get(campaign.getId());
        if (target != null) {
            open(campaign, target, started);
            return;
        }
        ThreadPoolManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final String target = resolve(campaign.getClickUrl());
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        open(campaign, target, started);
                    }
                });
            }
        });
    }

    /** With ahead true, resolves the click URL now and keeps the final address for the click. */
    public void handleReport(final Campaign campaign, boolean ahead) {
        if (ahead) {
            ThreadPoolManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    resolved.put(campaign.getId(), resolve(campaign.getClickUrl()));
                }
            });
        }
    }

    /** Clicks in progress are not opened. */
    public void cancel() {
        generation++;
    }

    /** Cancels, drops the listener and the resolved addresses. */
    public void release() {
        generation++;
        listener = null;
        resolved.clear();
    }

    private void open(Campaign campaign, String target, int started) {
        // A click started before a cancel or release ends here, and onAdClickEnd is not told.
        if (started != generation) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // With no app for the address, or a malformed one, the failure is logged and
            // onAdClickEnd still follows.
            LogUtil.error(TAG, "cannot open " + target + " for " + placementId, e);
        }
        // Read once into a local, so a release between check and call cannot null it.
        AdListener adListener = listener;
        if (adListener != null) {
            adListener.onAdClickEnd(campaign);
        }
    }

    /** Follows HTTP redirects until an answer that is not one, or an address that is not HTTP. */
    private static String resolve(String url) {
        String current = url;
        for (int i = 0; i < MAX_REDIRECTS && current.startsWith("http"); i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                // Hops are taken one at a time, so a redirect to a non-HTTP address is returned,
                // not fetched.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // A 3xx without Location, or any other code, makes the current address final.
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                // A relative Location such as "/next" resolves against the current address.
                current = URI.create(current).resolve(location).toString();
            } catch (IOException | IllegalArgumentException e) {
                // A failed hop returns the last address reached, not an error.
                LogUtil.error(TAG, "redirect failed: " + current, e);
                break;
            }
        }
        return current;
    }
}
