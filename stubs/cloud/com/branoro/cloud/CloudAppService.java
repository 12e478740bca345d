package com.branoro.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The app service's web paths for the app itself (POST JSON with "appId", answered in CloudServer's
 * web envelope):
 * <ul>
 * <li>/overseaVersion/getLastedVersion: the latest version published, [{"versionCode"}], or [] while
 * none is.</li>
 * </ul>
 */
public final class CloudAppService {

    static final String PATH_VERSION = "overseaVersion/getLastedVersion";

    private final CloudServer server;
    private String latestVersion;

    CloudAppService(CloudServer server) {
        this.server = server;
    }

    /** Publishes a version of the app by its code (an integer as text). */
    public void publishVersion(String versionCode) {
        synchronized (server.store) {
            latestVersion = versionCode;
        }
    }

    boolean serves(String path) {
        return path.equals(PATH_VERSION);
    }

    /** Answers a path it serves; the caller holds the store's lock and has checked appId. */
    Object web(String path, JSONObject body) {
        JSONArray list = new JSONArray();
        if (latestVersion != null) {
            JSONObject v = new JSONObject();
            v.put("versionCode", latestVersion);
            list.add(v);
        }
        return list;
    }
}
