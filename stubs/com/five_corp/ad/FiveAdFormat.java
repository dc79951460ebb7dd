// Stand-in for the Five SDK's FiveAdFormat (the SDK itself is not rebuilt).
package com.five_corp.ad;

/**
 * Only VIDEO_REWARD of the SDK's formats is here.
 */
public enum FiveAdFormat {
    VIDEO_REWARD
}
