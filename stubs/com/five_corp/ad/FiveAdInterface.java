// Stand-in for the Five SDK's FiveAdInterface (the SDK itself is not rebuilt): an ad, as its listener
// sees it.
package com.five_corp.ad;

public interface FiveAdInterface {

    FiveAdState getState();
}
