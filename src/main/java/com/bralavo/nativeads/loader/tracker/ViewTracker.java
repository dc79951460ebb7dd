/*
 * Keeps views with one callback each in a weak map and polls them on the main looper. Each pass
 * removes the views that are shown with a visible area on screen, then runs their callbacks, and
 * reposts itself every 200 ms while any views remain. track restarts polling at once; release
 * stops it and drops all views.
 */
package com.bralavo.nativeads.loader.tracker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Checks tracked views on the main thread every CHECK_INTERVAL ms and calls back once for each,
 * when it is first shown (attached, visible, with a visible area on screen).
 */
public class ViewTracker {

    private static final long CHECK_INTERVAL = 200;

    private final Handler handler;

    /**
     * Weak keys let a view that its owners drop leave the map without release; tracking the same
     * view again replaces its callback.
     */
    private final Map<View, ViewTrackCallback> views = new WeakHashMap<View, ViewTrackCallback>();

    private final Rect rect = new Rect();

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            List<ViewTrackCallback> shown = new ArrayList<ViewTrackCallback>();
            Iterator<Map.Entry<View, ViewTrackCallback>> it = views.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<View, ViewTrackCallback> entry = it.next();
                View view = entry.getKey();
                if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)) {
                    it.remove();
                    shown.add(entry.getValue());
                }
            }
            // Callbacks run only after the loop, so one that calls track does not change the map
            // while it is being iterated.
            for (ViewTrackCallback callback : shown) {
                callback.onTracked();
            }
            if (!views.isEmpty()) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public ViewTracker(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Call on the main thread. */
    public void track(View view, ViewTrackCallback callback) {
        views.put(view, callback);
        // Removing first keeps at most one check queued, however often track is called.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void release() {
        handler.removeCallbacks(check);
        views.clear();
    }
}
