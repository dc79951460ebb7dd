// Stand-in for the Five SDK's FiveAdState (the SDK itself is not rebuilt): where an ad is in its life.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED, LOADING, LOADED, ERROR, SHOWING, CLOSED
}
