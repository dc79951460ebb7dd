/*
 * Holds a campaign id, the package found installed and a time, all fixed at construction, for
 * SdkManager.checkInstalledApps to report.
 */
package com.mpcore.common.entity;

/**
 * A loaded campaign whose app was found installed.
 */
public class InstallRecord {

    private final Object id;

    private final String packageName;

    private final long time;

    public InstallRecord(Object id, String packageName, long time) {
        this.id = id;
        this.packageName = packageName;
        this.time = time;
    }

    public Object getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTime() {
        return time;
    }
}
