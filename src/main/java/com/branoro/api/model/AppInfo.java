package com.branoro.api.model;

import java.io.Serializable;

/**
 * Where the latest app build can be downloaded.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;
    private String versionName;
    private String downloadURL;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    @Override
    public String toString() {
        return "AppInfo{appName='" + appName + "', versionName='" + versionName + "', downloadURL='" + downloadURL + "'}";
    }
}
