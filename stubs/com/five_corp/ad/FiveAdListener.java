// Stand-in for the Five SDK's FiveAdListener (the SDK itself is not rebuilt): what an ad reports.
package com.five_corp.ad;

public interface FiveAdListener {

    /** Why a load failed. */
    enum ErrorCode {
        NOT_INITIALIZED, BAD_SLOT_ID
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);
}
