package com.mpcore.common.base;

/**
 * The SDK's fixed names and its one server setting.
 */
public final class Constants {

    /**
     * Name of the preferences file that UploadDataLevelManager keeps its level in.
     */
    public static final String PREFERENCES_NAME = "bralavo_sdk";

    /**
     * The campaign server's address (scheme, host and port, no trailing slash). Campaigns, tracking
     * and reports go there; set it before loading ads.
     */
    public static String SERVER_URL = "http://localhost:8080";
}
