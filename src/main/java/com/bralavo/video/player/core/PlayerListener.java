package com.bralavo.video.player.core;

/**
 * What a video ad's player tells its host. Positions are in milliseconds.
 */
public interface PlayerListener {

    /** The ad can be played (true), or has nothing to play (false). */
    void onPalyReady(boolean ready);

    /** The video is missing or failed to play. */
    void onPlayError();

    /**
     * Given the position, in milliseconds, where playback paused.
     */
    void onPalyPause(int position);

    /**
     * Given the position that playback continues from.
     */
    void onPalyResume(int position);

    /** The video played to its end. */
    void onPlayComplete();

    /** The ad was closed, by the close button or, with autoclose, at the video's end. */
    void onPlayClosed();
}
