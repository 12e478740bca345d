package com.branoro.api.model;

import java.io.Serializable;

/**
 * A published version of the app, as listed by the version service.
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Integer version code, as text. */
    private String versionCode;
    private String versionName;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "VersionInfo{versionCode='" + versionCode + "', versionName='" + versionName + "'}";
    }
}
