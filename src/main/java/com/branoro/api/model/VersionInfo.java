package com.branoro.api.model;

import java.io.Serializable;

/**
 * A published version of the app, as listed by the version service.
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Integer version code, as text. */
    private String versionCode;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "VersionInfo{versionCode='" + versionCode + "'}";
    }
}
