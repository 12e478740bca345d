package com.branoro.api.model;

import java.io.Serializable;

/**
 * Where the latest app build can be downloaded.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String downloadURL;

    public String getDownloadURL() {
        return downloadURL;
    }

    @Override
    public String toString() {
        return "AppInfo{downloadURL='" + downloadURL + "'}";
    }
}
