// Stand-in for the Five SDK's FiveAdConfig (the SDK itself is not rebuilt): the app id and the ad
// formats to set up.
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {

    public final String appId;
    public EnumSet<FiveAdFormat> formats;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
