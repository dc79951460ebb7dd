/*
 * A LinearLayout that inflates a player layout by resource name, puts a SurfaceView into its
 * container and hands that surface and the layout's progress, countdown, close and sound views to
 * a VideoPlayer. initVFPData looks up the ad's cached play URL on a background thread. It then
 * initializes the player, optionally sizes the surface from a "WxH" string, and posts a ready or
 * error report to the listener on the main thread. playVideo works only after that initialization
 * has set vfpInitialized. The surface callbacks and onPause/onResume share the pendingStart,
 * surfaceDestroyed and userPaused flags to decide whether a returning surface resumes a paused
 * player or restarts playback from zero.
 */
package com.bralavo.video.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralavo.video.cache.AdCacheManager;
import com.bralavo.video.cache.entity.CachedAdInfo;
import com.bralavo.video.player.core.VideoPlayer;
import com.bralavo.video.player.core.PlayerListener;
import com.mpcore.common.entity.AdInfo;
import com.mpcore.common.handler.MainThreadHandler;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.ResourceUtil;
import com.mpcore.common.utils.thread.ThreadPoolManager;

import java.io.File;

public class PlayerView extends LinearLayout {

    public static final String TAG = "PlayerView";
    /**
     * Set on the background thread right after player.init; until then playVideo returns without
     * playing or reporting.
     */
    private boolean       vfpInitialized = false;
    /**
     * Starts true and is cleared in surfaceCreated, so onResume does not start playback before a
     * surface has existed.
     */
    private boolean       pendingStart   = true;
    /**
     * Created at the end of initViews; stays null only if inflation threw first, which every
     * null-checking method below treats as "nothing to do".
     */
    private      VideoPlayer    player;
    private      LinearLayout   surfaceContainer;
    private      ProgressBar    progressBar;
    private      TextView       countdownView;
    private      ImageView      closeButton;
    private      ImageView      soundCloseButton;

    /**
     * Replaced by the holder passed to surfaceCreated; setVideoLayout resizes whatever holder is
     * stored here.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Assigned only after the URL passes the empty and local-file checks in initVFPData.
     */
    private String        playUrl;
    /**
     * Set by initVFPData before its background task starts, so postPlayResult and onPlayFailed can
     * call it without a null check.
     */
    PlayerListener    listener;
    /**
     * True between surfaceDestroyed and the next surfaceChanged; while true, onResume leaves
     * restarting to surfaceChanged.
     */
    private boolean surfaceDestroyed = false;
    /**
     * When true, both surfaceChanged and onResume skip restarting playback.
     */
    private boolean userPaused       = false;

    public PlayerView(Context context) {
        super(context);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * The layout is inflated with a null root and added with MATCH_PARENT in both directions. The
     * surface is added before the layout is attached because addSurfaceView needs
     * surfaceContainer. Any exception stops the method before the player is created.
     */
    private void initViews() {
        try {
            int viewId   = ResourceUtil.getResId(getContext(), "bralavo_video_common_player_view", "layout");
            View childView = LayoutInflater.from(getContext()).inflate(viewId,
                    null);
            if (childView != null) {

                surfaceContainer = childView.findViewById(ResourceUtil
                        .getResId(getContext(),
                                "bralavo_video_playercommon_ll_sur_container", "id"));
                progressBar = childView.findViewById(ResourceUtil.getResId(
                        getContext(),
                        "bralavo_video_progressBar", "id"));
                countdownView = childView.findViewById(ResourceUtil.getResId
                        (getContext(),
                                "bralavo_video_adcountDwon", "id"));
                closeButton = childView.findViewById(ResourceUtil.getResId(getContext
                                (),
                        "bralavo_video_adclose", "id"));
                soundCloseButton = childView.findViewById(ResourceUtil.getResId
                        (getContext(),
                                "bralavo_video_adsoundclose", "id"));
                addSurfaceView();
                addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            player = new VideoPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new instance has not received init, so it holds no views or listener until initVFPData
     * runs again.
     */
    private void resetPlayer() {
        player = new VideoPlayer();
    }

    /**
     * Each call adds another SurfaceView whose callback drives the player's surface. Any failure,
     * such as a missing container, is swallowed and no surface is added.
     */
    public void addSurfaceView() {
        try {
            LogUtil.debug("PlayerView", "addSurfaceView");
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            surfaceHolder.setKeepScreenOn(true);
            surfaceHolder.addCallback(new SurfaceCallback());
            surfaceContainer.addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
    }


    /**
     * Repeats the lookups in initViews without a try block and without creating a player. The new
     * layout is added next to any existing children, which are not removed.
     */
    private void reinflateViews() {
        int viewId = ResourceUtil.getResId(getContext(), "bralavo_video_common_player_view", "layout");
        View childView = LayoutInflater.from(getContext()).inflate(viewId, null);
        if (childView != null) {
            surfaceContainer = childView.findViewById(ResourceUtil.getResId(getContext(), "bralavo_video_playercommon_ll_sur_container", "id"));
            progressBar = childView.findViewById(ResourceUtil.getResId(getContext(), "bralavo_video_progressBar", "id"));
            countdownView = childView.findViewById(ResourceUtil.getResId(getContext(), "bralavo_video_adcountDwon", "id"));
            closeButton = childView.findViewById(ResourceUtil.getResId(getContext(), "bralavo_video_adclose", "id"));
            soundCloseButton = childView.findViewById(ResourceUtil.getResId(getContext(), "bralavo_video_adsoundclose", "id"));
            addSurfaceView();
            addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

    }


    public void setGoneCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            try {
                LogUtil.debug(TAG, "surfaceCreated" );
                // Stores the live holder so a later setVideoLayout resizes the surface the player
                // actually draws on.
                if (player != null && holder != null) {
                    surfaceHolder = holder;
                    player.setSurfaceHolder(surfaceHolder);
                }
                // Cleared even when the player or holder is null, which lets onResume start
                // playback from then on.
                pendingStart = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            try {
                LogUtil.debug(TAG, "surfaceDestroyed ");
                // Recorded before notifying the player so the next surfaceChanged knows the
                // surface came back rather than being new.
                surfaceDestroyed = true;
                player.onSurfaceDestroyed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format,
                                         int width, int height) {
            try {
                LogUtil.debug(TAG, "surfaceChanged" );
                // Runs only after a destroy that the user did not cause by pausing. A paused
                // player is resumed; otherwise playback restarts at 0 through playVideo, which
                // still requires vfpInitialized. The first surfaceChanged after creation finds the
                // flag false and does nothing.
                if (surfaceDestroyed && !userPaused) {
                    if (player.isPaused()) {
                        LogUtil.debug(TAG, "surfaceChanged  start====" );
                        resumePlayer();
                    } else {
                        LogUtil.debug(TAG, "surfaceChanged  PLAY====" );
                        playVideo(0);
                    }
                }
                surfaceDestroyed = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the main thread because initVFPData reports from a background thread.
     */
    private void postPlayResult(final boolean success) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onPalyReady(success);
            }
        });
    }

    /**
     * Reports onPlayError, which is used for a missing cache entry or a missing local file. A null
     * info or an empty URL reports onPalyReady(false) instead.
     */
    private void onPlayFailed() {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayError();
            }
        });
    }


    /**
     * Returns at once; the outcome arrives only through the listener callbacks.
     */
    public void initVFPData(final AdInfo info, final String
            orientation, final boolean mute, final boolean autoclose, final PlayerListener listener) {
        this.listener = listener;

        ThreadPoolManager.getInstance().runInBackground(
                new Runnable() {

                    @Override
                    public void run() {
                        if (info == null) {
                            postPlayResult(false);
                            return;
                        }
                        CachedAdInfo cachedAd = AdCacheManager.getInstance(
                                getContext()).getCachedAd(info.getPackageName());
                        if (cachedAd == null) {
                            onPlayFailed();
                            return;
                        }
                        String url = cachedAd.getPlayUrl();
                        if(TextUtils.isEmpty(cachedAd.getPlayUrl())){
                            LogUtil.debug(TAG,"playUrl==null");
                            postPlayResult(false);
                            return;
                        }
                        if (url.toLowerCase().indexOf("http") < 0) {
                            File file = new File(url);
                            if (!file.exists()) {
                                onPlayFailed();
                                return;
                            }
                        }
                        // playUrl, player.init and vfpInitialized are all written from this
                        // background thread before the ready report is posted.
                        playUrl = url;
                        player.init(getContext(), progressBar,
                                countdownView, closeButton, soundCloseButton, mute,
                                autoclose, listener);
                        vfpInitialized = true;
                        if (orientation != null) {
                            try {
                                // "1280x720" or "1280X720" splits into width 1280 and height 720.
                                // A string without exactly two parts skips sizing, and a
                                // non-numeric part throws into the empty catch. In both cases the
                                // ready report still follows.
                                String[] orientationArray = orientation
                                        .toLowerCase().split("x");
                                if (orientationArray.length == 2) {
                                    final int width = Integer
                                                    .parseInt(orientationArray[0]);
                                    final int height = Integer
                                                    .parseInt(orientationArray[1]);
                                    // The surface is sized on the main thread, before the
                                    // ready report is posted.
                                    MainThreadHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setVideoLayout(width, height);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Sent whether or not an orientation was given or parsed.
                        postPlayResult(true);
                    }

                });
    }

    /**
     * setFixedSize sets the surface buffer size to the given pixels; nothing happens before a
     * holder exists.
     */
    public void setVideoLayout(int width, int height) {
        LogUtil.info(TAG, "----" + width + "x" + height);
        if(surfaceHolder != null){
            surfaceHolder.setFixedSize(width, height);
        }
    }

    /**
     * ms is the start offset passed to the player; calls before initialization finish are dropped
     * without any callback.
     */
    public void playVideo(int ms) {
        try {
            if (player == null) {
                LogUtil.debug(TAG, "player init error 播放失败");
                return;
            }
            if (!vfpInitialized) {
                LogUtil.debug(TAG, "vfp init failed 播放失败");
                return;
            }
            // Any Throwable from the player, including errors, is logged rather than propagated.
            player.play(playUrl, ms);
        } catch (Throwable e) {
            LogUtil.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Plays from offset 0.
     */
    public void playVideo() {
        playVideo(0);

    }

    /**
     * The two steps sit in separate try blocks so a failing pause still marks the player inactive
     * and reports the current position to the listener.
     */
    public void onPause() {
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (player != null) {
                player.setActive(false);
                if (listener != null) {
                    listener.onPalyPause(player.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pauses only; unlike onPause it neither deactivates the player nor notifies the listener.
     */
    private void pausePlayer() {
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlayer() {
        try {
            // API 24+ prepares and starts the player again instead of resuming it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Only this branch shows the progress bar again.
                try {

                    if (player != null) {
                        player.prepare();
                        player.start();
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (player != null) {
                        player.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares and starts the player and shows the progress bar, the same steps as the API 24+
     * branch of resumePlayer.
     */
    private void startPlayback() {
        try {
            if (player != null) {
                player.prepare();
                player.start();
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopPlayer() {
        try {
            if (player != null) {
                player.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the millisecond offset through unchanged.
     */
    private void stopAt(int ms) {
        try {
            if (player != null) {
                player.stopAt(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void restartPlayer() {
        try {
            if (player != null) {
                player.restart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mute state changes do nothing when there is no player.
     */
    public void openSound() {
        if (player != null) {
            player.unmute();
        }
    }

    public void closeSound() {
        if (player != null) {
            player.mute();
        }
    }

    /**
     * The player is marked active and the listener gets the current position before any decision
     * to restart is made.
     */
    public void onResume() {
        try {

            player.setActive(true);

            if (listener != null) {
                listener.onPalyResume(player.getCurrentPosition());
            }
            if (player != null) {
                // Playback waits when no surface has been created yet, when the surface is gone
                // because surfaceChanged will restart it, or when the user paused.
                if (pendingStart || surfaceDestroyed || userPaused) {
                    // 直接返回。
                } else {
                    LogUtil.debug(TAG, "onresume========" );
                    // A paused player resumes; otherwise playback restarts from 0, which playVideo
                    // still gates on vfpInitialized.
                    if (player.isPaused()) {
                        resumePlayer();// 恢复暂停的
                    } else {
                        playVideo(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any Throwable is swallowed and the player reference is kept.
     */
    public void release() {
        try {
            if (player != null) {
                player.release();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getCurPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    private void playAt(int curPosition) {
        if (player != null) {
            player.playAt(curPosition);
        }
    }

    /**
     * Returns false when there is no player or when the query throws.
     */
    public boolean isPlayIng() {
        try {
            if (player != null) return player.isPlaying();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isComplete() {
        return player != null ? player.isComplete() : false;
    }

}
