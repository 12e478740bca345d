package com.branoro.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The app service's web paths for the app itself (POST JSON with "appId", answered in CloudServer's
 * web envelope):
 * <ul>
 * <li>/overseaVersion/getLastedVersion: the latest version published, [{"versionCode"}], or [] while
 * none is.</li>
 * <li>/rebate/oversea/app/rebate/check {userEmail}: errCode "0" when the account's stored region is
 * US and it has a rebate entry; otherwise {@link #NOT_ELIGIBLE} with the reason.</li>
 * </ul>
 */
public final class CloudAppService {

    static final String PATH_VERSION = "overseaVersion/getLastedVersion";
    static final String PATH_REBATE = "rebate/oversea/app/rebate/check";
    static final int NOT_ELIGIBLE = 4001;

    private final CloudServer server;
    private String latestVersion;
    /** Lower-case e-mails of the accounts entered in the rebate program. */
    private final Set<String> rebateEntries = new HashSet<String>();

    CloudAppService(CloudServer server) {
        this.server = server;
    }

    /** Publishes a version of the app by its code (an integer as text). */
    public void publishVersion(String versionCode) {
        synchronized (server.store) {
            latestVersion = versionCode;
        }
    }

    /** Enters the account in the rebate program, as a purchase registered for it does. */
    public void enterRebate(String email) {
        synchronized (server.store) {
            rebateEntries.add(email.trim().toLowerCase());
        }
    }

    boolean serves(String path) {
        return path.equals(PATH_VERSION) || path.equals(PATH_REBATE);
    }

    /** Answers a path it serves; the caller holds the store's lock and has checked appId. */
    Object web(String path, JSONObject body) {
        if (path.equals(PATH_REBATE)) {
            return rebateCheck(body.getString("userEmail"));
        }
        JSONArray list = new JSONArray();
        if (latestVersion != null) {
            JSONObject v = new JSONObject();
            v.put("versionCode", latestVersion);
            list.add(v);
        }
        return list;
    }

    private Object rebateCheck(String email) {
        if (email == null || server.store.accountByEmail(email) == null) {
            throw new CloudError(CloudError.NO_ACCOUNT, "Account does not exist");
        }
        if (!"US".equals(server.regionOf(email))) {
            throw new CloudError(NOT_ELIGIBLE, "The rebate program is offered in the United States only");
        }
        if (!rebateEntries.contains(email.trim().toLowerCase())) {
            throw new CloudError(NOT_ELIGIBLE, "No qualifying purchase is registered for this account");
        }
        return null;
    }
}
