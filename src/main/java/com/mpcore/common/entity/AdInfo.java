package com.mpcore.common.entity;

/**
 * An ad of the SDK, known by the package of the app it promotes.
 */
public class AdInfo {

    /**
     * Protected so that subclasses such as Campaign can fill it while parsing.
     */
    protected String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
