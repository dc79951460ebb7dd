// Stand-in for the Five SDK's FiveAdVideoReward (the SDK itself is not rebuilt): a rewarded video
// that loads when the SDK is initialized and the slot id is not empty, and plays through when shown.
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FiveAdVideoReward implements FiveAdInterface {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    /** Answers on the main thread: onFiveAdLoad, or onFiveAdError. */
    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        // Nothing is fetched here, while the SDK can also fail for no ad.
        mainHandler.post(() -> {
            if (FiveAd.isInitialized() && !TextUtils.isEmpty(slotId)) {
                state = FiveAdState.LOADED;
                listener.onFiveAdLoad(this);
            } else {
                state = FiveAdState.ERROR;
                listener.onFiveAdError(this, FiveAd.isInitialized()
                        ? FiveAdListener.ErrorCode.BAD_SLOT_ID : FiveAdListener.ErrorCode.NOT_INITIALIZED);
            }
        });
    }

    /** Starts the video now; it plays through (view-through, then close) on the main thread. */
    public void show() {
        state = FiveAdState.SHOWING;
        listener.onFiveAdStart(this);
        // Playback ends at once, while a real video plays for its length.
        mainHandler.post(() -> {
            state = FiveAdState.CLOSED;
            listener.onFiveAdViewThrough(this);
            listener.onFiveAdClose(this);
        });
    }

    /** Reports a click, as when the user taps the ad. */
    public void click() {
        listener.onFiveAdClick(this);
    }
}
