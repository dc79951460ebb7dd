package com.bralavo.nativeads.loader.tracker;

/**
 * Called once, when a tracked view is first shown on screen.
 */
public interface ViewTrackCallback {

    /**
     * Runs on the main thread, after the view has left tracking.
     */
    void onTracked();
}
