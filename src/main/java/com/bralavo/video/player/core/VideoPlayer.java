/*
 * Wraps one MediaPlayer, created on the first prepare and dropped by release. play stores the url
 * and offset, prepares asynchronously and asks for a start, which onPrepared carries out once the
 * player is ready. Flags carry state between calls: prepared gates seeking and the position and
 * playing queries, and startWanted keeps a start asked for too early. paused and position let
 * resume and getCurrentPosition work across pauses, and complete makes pause do nothing after the
 * end. The countdown runnable, completion and error update the views and report to the
 * PlayerListener.
 */
package com.bralavo.video.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mpcore.common.handler.MainThreadHandler;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.ResourceUtil;

import java.io.IOException;

/**
 * Plays a video ad over android.media.MediaPlayer onto a surface, with a progress bar while
 * preparing, a countdown of the seconds left, a close button and a sound button. Use it on the
 * main thread; init may run on any thread.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "VideoPlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer   mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private Context        context;
    private ProgressBar    progressBar;
    private TextView       countdownView;
    private ImageView      soundButton;
    private boolean        muted;
    private boolean        autoclose;
    private PlayerListener listener;

    private String  url;
    /** Where playback goes on from: the start offset, or where it was paused. */
    private int     position;
    private boolean prepared;
    /** Start as soon as the player is prepared and active. */
    private boolean startWanted;
    private boolean paused;
    private boolean complete;
    private boolean active = true;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int left = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
                // Seconds left, rounded up: with a 30000 ms duration at 28500 the 1500 ms left
                // show as 2, and at 29001 as 1; the runnable stops reposting once playback stops,
                // and start posts it again.
                countdownView.setText(String.valueOf((left + 999) / 1000));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Keeps the views and settings; the views are wired on the main thread. */
    public void init(Context context, ProgressBar progressBar, TextView countdownView,
                     final ImageView closeButton, ImageView soundButton, boolean mute,
                     boolean autoclose, PlayerListener listener) {
        this.context = context;
        this.progressBar = progressBar;
        this.countdownView = countdownView;
        this.soundButton = soundButton;
        this.muted = mute;
        this.autoclose = autoclose;
        this.listener = listener;
        // The click handlers are set in a posted task, so clicks before it runs do nothing; the
        // close handler reads the listener field at click time.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayer.this.listener.onPlayClosed();
                    }
                });
                VideoPlayer.this.soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (muted) {
                            unmute();
                        } else {
                            mute();
                        }
                    }
                });
                showSound();
            }
        });
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A holder set before any player exists is applied later by prepare.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /** The surface is gone: pauses a playing video and stops drawing to it. */
    public void onSurfaceDestroyed() {
        if (isPlaying()) {
            // Pausing first records the current position, so a later resume goes on from there.
            pause();
        }
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /** Plays url from ms milliseconds on. */
    public void play(String url, int ms) throws IOException {
        this.url = url;
        position = ms;
        prepare();
        // Right after prepare, prepared is false, so start only records the wish and onPrepared
        // starts playback.
        start();
    }

    /** Sets the source and the surface again and prepares asynchronously, showing the progress bar. */
    public void prepare() throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // reset returns a used player to its idle state, the only state in which setDataSource
            // may be called again.
            mediaPlayer.reset();
        }
        prepared = false;
        complete = false;
        handler.removeCallbacks(countdown);
        mediaPlayer.setDataSource(url);
        mediaPlayer.setDisplay(surfaceHolder);
        // Applies the current mute setting to the freshly set-up player.
        setVolume();
        mediaPlayer.prepareAsync();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        progressBar.setVisibility(View.GONE);
        // Position 0 skips the seek; a video paused at 5000 ms and prepared again goes on from
        // 5000 ms.
        if (position > 0) {
            mp.seekTo(position);
        }
        if (startWanted) {
            start();
        }
    }

    /** Starts now if prepared and active, else once prepared; an inactive player stays paused. */
    public void start() {
        startWanted = true;
        if (!prepared) {
            return;
        }
        // An inactive player keeps startWanted set and is marked paused, so a later resume calls
        // start again; setActive(true) by itself starts nothing.
        if (!active) {
            paused = true;
            return;
        }
        startWanted = false;
        mediaPlayer.start();
        paused = false;
        complete = false;
        handler.removeCallbacks(countdown);
        handler.post(countdown);
    }

    public void pause() {
        // After completion pause is ignored, so paused stays false and resume will not replay the
        // ended video.
        if (mediaPlayer == null || complete) {
            return;
        }
        // Clearing the wish keeps onPrepared from starting a video that was paused before it was
        // ready.
        startWanted = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
        }
        paused = true;
        handler.removeCallbacks(countdown);
    }

    /** Goes on with a paused video. */
    public void resume() {
        if (paused) {
            start();
        }
    }

    public void restart() {
        playAt(0);
    }

    /** Pauses at ms. */
    public void stopAt(int ms) {
        // pause records the current position, which is then replaced by ms; without a prepared
        // player the seek waits for onPrepared, which seeks to position.
        pause();
        position = ms;
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    /** Plays from ms. */
    public void playAt(int ms) {
        // Same seek rule as stopAt, followed by start; after completion, start clears complete so
        // the video plays again.
        position = ms;
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
        start();
    }

    public void mute() {
        muted = true;
        setVolume();
        showSound();
    }

    public void unmute() {
        muted = false;
        setVolume();
        showSound();
    }

    private void setVolume() {
        if (mediaPlayer != null) {
            // Zero on both channels mutes; one gives full volume.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void showSound() {
        if (soundButton != null) {
            // The icon is looked up by drawable name each time this runs.
            soundButton.setImageResource(ResourceUtil.getResId(context,
                    muted ? "bralavo_video_sound_off" : "bralavo_video_sound_on", "drawable"));
        }
    }

    /** An inactive player (its host paused) does not start playing. */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        complete = true;
        // paused is cleared so resume does not restart the ended video; onPlayComplete comes
        // first, and onPlayClosed follows only with autoclose.
        paused = false;
        handler.removeCallbacks(countdown);
        countdownView.setText("0");
        listener.onPlayComplete();
        if (autoclose) {
            listener.onPlayClosed();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.debug(TAG, "error " + what + "/" + extra);
        // prepared is cleared so isPlaying and getCurrentPosition stop querying the failed player;
        // returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        prepared = false;
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacks(countdown);
        listener.onPlayError();
        return true;
    }

    public int getCurrentPosition() {
        // Until preparation ends this is the stored offset or pause point.
        return prepared ? mediaPlayer.getCurrentPosition() : position;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isComplete() {
        return complete;
    }

    public void release() {
        handler.removeCallbacks(countdown);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes the next prepare create a new MediaPlayer; url, position,
            // views and listener are kept.
            mediaPlayer = null;
        }
        prepared = false;
        startWanted = false;
        paused = false;
    }
}
