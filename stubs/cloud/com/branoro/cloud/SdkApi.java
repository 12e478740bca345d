/*
 * Serves the SDK's form requests by path: the constructor fills a path-to-handler table, which
 * SdkAccountApi extends with its own entries, and handle first matches appId and the sign, then
 * runs the handler while holding the store's monitor, so handlers read and change CloudStore one
 * at a time. handle expects a path for which serves is true. Signed-in handlers start with
 * session, which also refreshes lastSeen, then narrow access with memberHome, visibleAppliance and
 * requireOwner. Password sign-in needs loginIdGet first, since takeLoginId clears the id on every
 * attempt, good or bad.
 */
package com.branoro.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The paths of the SDK's cloud API (com.branoro.iot.sdk: UserAccountApi, SearchHomeGroupRequest,
 * HomeGroupDevicesRequest, RecordUploader). Each request is a POST form (multipart for pictures)
 * that carries appId and a "sign": SHA-256 hex of path + "?" + the text parameters but sign sorted
 * by name as k=v joined by "&" + the app key. Requests of a signed-in user carry sessionId.
 * Answers are {"errorCode":0,"msg":"ok","result":{...}}; a refusal carries its code and message
 * (see CloudError). Each handler returns the "result" (null for none).
 */
final class SdkApi {

    interface Handler {
        Object handle(CloudRequest r);
    }

    private static final long LOGIN_ID_LIFETIME_MS = 10 * 60 * 1000L;

    private final CloudServer server;
    private final CloudStore store;
    final Map<String, Handler> handlers = new HashMap<String, Handler>();

    SdkApi(CloudServer server, CloudStore store) {
        this.server = server;
        this.store = store;
        // Account, before sign-in
        handlers.put("user/login/id/get", this::loginIdGet);
        handlers.put("user/login", this::login);
        handlers.put("user/third/login", this::thirdLogin);
        handlers.put("user/register/email", this::registerByEmail);
        handlers.put("user/password/email/reset", this::resetByEmail);
        handlers.put("user/account/cancel", this::cancelAccount);
        handlers.put("app/record/upload", this::recordUpload);
        // Account, signed in
        handlers.put("user/info/get", r -> userInfo(account(session(r))));
        handlers.put("user/info/modify", this::modifyUserInfo);
        handlers.put("user/profile/pic/upload", this::uploadProfilePic);
        handlers.put("user/password/modify", this::modifyPassword);
        handlers.put("user/session/update", r -> {
            session(r);
            return null;
        });
        handlers.put("user/logout", r -> {
            store.sessions.remove(session(r).sessionId);
            return null;
        });
        handlers.put("user/push/token/update", this::updatePushToken);
        handlers.put("user/account/search", r -> {
            session(r);
            return userInfo(store.requireAccount(r.require("loginAccount")));
        });
        // Homes
        handlers.put("homegroup/list/get", this::homeList);
        handlers.put("homegroup/search", this::homeSearch);
        handlers.put("homegroup/add", this::homeAdd);
        handlers.put("homegroup/info/modify", this::homeModify);
        handlers.put("homegroup/default/set", this::homeSetDefault);
        handlers.put("homegroup/member/list/get", this::homeMembers);
        // Appliances
        handlers.put("appliance/type/list/get", this::typeList);
        handlers.put("appliance/home/list/get", this::homeApplianceList);
        handlers.put("appliance/list/get", this::applianceList);
        handlers.put("appliance/active/bind", this::activeBind);
        handlers.put("appliance/info/get", this::applianceInfo);
        handlers.put("appliance/info/modify", this::applianceModify);
        handlers.put("appliance/delete", this::applianceDelete);
        handlers.put("appliance/productcode/upload", this::productCodeUpload);
        new SdkAccountApi(server, store, this);
    }

    boolean serves(String path) {
        return handlers.containsKey(path);
    }

    /** Checks the app and the sign, then runs the path's handler under the store's lock. */
    Object handle(CloudRequest r) {
        if (!server.appId.equals(r.param("appId"))) {
            throw new CloudError(CloudError.UNKNOWN_APP, "Unknown appId");
        }
        String sign = r.param("sign");
        if (sign == null || !sign.equalsIgnoreCase(expectedSign(r))) {
            throw new CloudError(CloudError.BAD_SIGN, "Sign invalid");
        }
        synchronized (store) {
            return handlers.get(r.path).handle(r);
        }
    }

    private String expectedSign(CloudRequest r) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(r.params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return CloudCrypto.digest(r.path + "?" + sb + server.appKey);
    }

    // ---- sessions ----

    CloudStore.Session session(CloudRequest r) {
        String id = r.param("sessionId");
        CloudStore.Session s = id == null ? null : store.sessions.get(id);
        if (s == null || !store.accounts.containsKey(s.userId)) {
            throw new CloudError(CloudError.SESSION_INVALID, "Session invalid, please sign in again");
        }
        s.lastSeen = System.currentTimeMillis();
        return s;
    }

    CloudStore.Account account(CloudStore.Session s) {
        return store.accounts.get(s.userId);
    }

    CloudStore.Session openSession(CloudStore.Account a, String loginAccount, CloudRequest r) {
        return openSession(a, loginAccount, r.param("pushToken"), r.param("pushType"), r.param("terminalId"));
    }

    /**
     * A new session of the account. A sign-in from another phone (another push token) ends the
     * sessions of the phone signed in before, which is told by a "user/login" push.
     */
    CloudStore.Session openSession(CloudStore.Account a, String loginAccount, String pushToken, String pushType,
            String terminalId) {
        if (pushToken != null && !"false".equals(pushToken)) {
            String before = a.pushToken;
            if (before != null && !before.equals(pushToken)) {
                store.sessions.values().removeIf(s -> s.userId.equals(a.userId) && before.equals(s.pushToken));
                JSONObject content = new JSONObject();
                content.put("tips", "Your account " + loginAccount + " signed in on another phone");
                server.push(before, a.userId, "user/login", content);
            }
            a.pushToken = pushToken;
        }
        if (pushType != null) {
            a.pushType = pushType;
        }
        if (terminalId != null) {
            a.terminalId = terminalId;
        }
        CloudStore.Session s = new CloudStore.Session();
        s.sessionId = CloudCrypto.randomHex(16);
        s.userId = a.userId;
        s.loginAccount = loginAccount;
        s.accessToken = CloudCrypto.randomHex(32);
        s.randomData = CloudCrypto.randomHex(16);
        s.pushToken = a.pushToken;
        s.createdAt = s.lastSeen = System.currentTimeMillis();
        store.sessions.put(s.sessionId, s);
        return s;
    }

    static JSONObject loginData(CloudStore.Session s, CloudStore.Account a) {
        JSONObject o = new JSONObject();
        o.put("sessionId", s.sessionId);
        o.put("userId", s.userId);
        o.put("accessToken", s.accessToken);
        o.put("randomData", s.randomData);
        o.put("email", a.email);
        return o;
    }

    // ---- account ----

    private Object loginIdGet(CloudRequest r) {
        CloudStore.Account a = store.requireAccount(r.require("loginAccount"));
        a.loginId = CloudCrypto.randomHex(16);
        a.loginIdTime = System.currentTimeMillis();
        JSONObject o = new JSONObject();
        o.put("loginId", a.loginId);
        return o;
    }

    /** The account's login id; each one serves one attempt. */
    String takeLoginId(CloudStore.Account a) {
        String id = a.loginId;
        boolean fresh = id != null && System.currentTimeMillis() - a.loginIdTime < LOGIN_ID_LIFETIME_MS;
        a.loginId = null;
        if (!fresh) {
            throw new CloudError(CloudError.NO_LOGIN_ID, "Login id missing or expired");
        }
        return id;
    }

    /**
     * password = digest(loginId + digest(pwd) + appKey); iampwd, when both sides have it,
     * = digest(loginId + hash(hash(pwd)) + appKey).
     */
    void checkPassword(CloudStore.Account a, String loginId, CloudRequest r, String account) {
        String sent = r.require("password");
        boolean ok = a.password != null && sent.equalsIgnoreCase(CloudCrypto.digest(loginId + a.password + server.appKey));
        String iampwd = r.param("iampwd");
        if (ok && iampwd != null && a.iampwd != null) {
            ok = iampwd.equalsIgnoreCase(CloudCrypto.digest(loginId + a.iampwd + server.appKey));
        }
        if (!ok) {
            a.failedLogins++;
            JSONObject result = new JSONObject();
            result.put("loginAccount", account);
            result.put("failedAttempts", a.failedLogins);
            throw new CloudError(CloudError.WRONG_PASSWORD, "Account or password wrong", result);
        }
    }

    private Object login(CloudRequest r) {
        String account = r.require("loginAccount");
        CloudStore.Account a = store.requireAccount(account);
        checkPassword(a, takeLoginId(a), r, account);
        if (!a.activated) {
            throw new CloudError(CloudError.NOT_ACTIVATED, "Account not activated, please activate it from the e-mail");
        }
        a.failedLogins = 0;
        return loginData(openSession(a, account, r), a);
    }

    private Object thirdLogin(CloudRequest r) {
        String src = r.require("src");
        String token = r.require("tAccessToken");
        String uid = CloudCrypto.decryptEcb(r.require("thirdUID"), server.appKey);
        if (uid == null) {
            throw new CloudError(CloudError.BAD_PARAM, "thirdUID unreadable");
        }
        CloudStore.ThirdIdentity identity = null;
        for (CloudStore.ThirdIdentity t : store.thirdIdentities) {
            if (t.src.equals(src) && t.thirdUid.equals(uid)) {
                identity = t;
            }
        }
        if (identity == null || !identity.accessToken.equals(token)) {
            throw new CloudError(CloudError.THIRD_PARTY_FAILED, "Third-party sign-in failed");
        }
        CloudStore.Account a = store.accountByEmail(identity.email);
        if (a == null) {
            a = newAccount(identity.email);
            a.activated = true;
            a.nickname = r.param("thirdNickName") != null ? r.param("thirdNickName") : identity.email;
        }
        return loginData(openSession(a, a.email, r), a);
    }

    CloudStore.Account newAccount(String email) {
        CloudStore.Account a = new CloudStore.Account();
        a.userId = store.newId();
        a.email = email;
        a.registerTime = CloudStore.now();
        store.accounts.put(a.userId, a);
        store.createHome(a, "My home", null, null, null);
        return a;
    }

    /**
     * A new account, inactive with an activation mail when needActive is "true". Registering an
     * e-mail that is not activated yet takes the new password and sends the mail again.
     */
    private Object registerByEmail(CloudRequest r) {
        String email = r.require("email").trim();
        if (email.indexOf('@') <= 0) {
            throw new CloudError(CloudError.BAD_PARAM, "Invalid e-mail");
        }
        String password = r.require("password");
        CloudStore.Account a = store.accountByEmail(email);
        if (a != null && a.activated) {
            throw new CloudError(CloudError.ACCOUNT_EXISTS, "Account already exists");
        }
        if (a == null) {
            a = newAccount(email);
        }
        a.password = password;
        a.iampwd = r.param("iampwd");
        if (r.param("nickname") != null) {
            a.nickname = r.param("nickname");
        }
        a.activated = "false".equalsIgnoreCase(r.param("needActive"));
        if (!a.activated) {
            server.sendMail(a.email, "activate", "user/email/activate");
        }
        return null;
    }

    private Object resetByEmail(CloudRequest r) {
        CloudStore.Account a = store.requireAccount(r.require("loginAccount"));
        server.sendMail(a.email, "resetPassword", "user/password/reset");
        return null;
    }

    private Object cancelAccount(CloudRequest r) {
        String account = r.require("loginAccount");
        CloudStore.Account a = store.requireAccount(account);
        checkPassword(a, takeLoginId(a), r, account);
        store.deleteAccount(a);
        return null;
    }

    private Object recordUpload(CloudRequest r) {
        Map<String, String> record = new LinkedHashMap<String, String>(r.params);
        record.remove("sign");
        store.records.add(record);
        return null;
    }

    private static JSONObject userInfo(CloudStore.Account a) {
        JSONObject o = new JSONObject();
        o.put("id", a.userId);
        o.put("nickname", a.nickname);
        o.put("mobile", a.mobile);
        o.put("email", a.email);
        o.put("sex", a.sex);
        o.put("age", a.age);
        o.put("address", a.address);
        o.put("phone", a.phone);
        o.put("registerTime", a.registerTime);
        o.put("profilePicUrl", a.profilePicUrl);
        o.put("signature", a.signature);
        return o;
    }

    private Object modifyUserInfo(CloudRequest r) {
        CloudStore.Account a = account(session(r));
        if (r.param("nickname") != null) {
            a.nickname = r.param("nickname");
        }
        if (r.param("sex") != null) {
            a.sex = r.param("sex");
        }
        if (r.param("age") != null) {
            a.age = r.param("age");
        }
        if (r.param("address") != null) {
            a.address = r.param("address");
        }
        if (r.param("phone") != null) {
            a.phone = r.param("phone");
        }
        if (r.param("signature") != null) {
            a.signature = r.param("signature");
        }
        return null;
    }

    private Object uploadProfilePic(CloudRequest r) {
        CloudStore.Account a = account(session(r));
        a.profilePicUrl = storePic(r, a.userId);
        JSONObject o = new JSONObject();
        o.put("profilePicUrl", a.profilePicUrl);
        return o;
    }

    /** Keeps the form's picture file "pic" as a photo of the user; returns its URL. */
    String storePic(CloudRequest r, String userId) {
        byte[] data = r.files.get("pic");
        if (data == null || data.length == 0) {
            throw new CloudError(CloudError.BAD_PARAM, "Missing file: pic");
        }
        return server.storePhoto(userId, r.fileNames.get("pic"), data).url;
    }

    /** oldPassword/newPassword/newIampwd come AES/CBC encrypted under the app key, IV the app id. */
    private Object modifyPassword(CloudRequest r) {
        CloudStore.Account a = account(session(r));
        String old = CloudCrypto.decryptCbc(r.require("oldPassword"), server.appKey, server.appId);
        String next = CloudCrypto.decryptCbc(r.require("newPassword"), server.appKey, server.appId);
        if (old == null || next == null) {
            throw new CloudError(CloudError.BAD_PARAM, "Password unreadable");
        }
        if (a.password == null || !old.equalsIgnoreCase(a.password)) {
            throw new CloudError(CloudError.WRONG_PASSWORD, "Old password wrong");
        }
        a.password = next;
        a.iampwd = r.param("newIampwd") == null ? null
                : CloudCrypto.decryptCbc(r.param("newIampwd"), server.appKey, server.appId);
        return null;
    }

    private Object updatePushToken(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Account a = account(s);
        a.pushToken = r.require("pushToken");
        s.pushToken = a.pushToken;
        if (r.param("pushType") != null) {
            a.pushType = r.param("pushType");
        }
        return null;
    }

    // ---- homes ----

    /** The home of "homegroupId" if the user belongs to it. */
    CloudStore.Home memberHome(CloudRequest r, CloudStore.Session s) {
        CloudStore.Home h = store.homes.get(r.require("homegroupId"));
        if (h == null || !h.members.containsKey(s.userId)) {
            throw new CloudError(CloudError.NO_HOME, "Home does not exist or you are not a member");
        }
        return h;
    }

    static void requireOwner(CloudStore.Home h, CloudStore.Session s) {
        if (!s.userId.equals(h.ownerId)) {
            throw new CloudError(CloudError.NOT_OWNER, "Only the home owner can do this");
        }
    }

    private Object homeList(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Account a = account(s);
        JSONArray list = new JSONArray();
        for (CloudStore.Home h : store.homesOf(s.userId)) {
            JSONObject o = new JSONObject();
            o.put("id", h.id);
            o.put("name", h.name);
            o.put("number", h.number);
            o.put("createTime", h.createTime);
            o.put("coordinate", h.coordinate);
            o.put("address", h.address);
            o.put("profilePicUrl", h.profilePicUrl);
            o.put("des", h.des);
            o.put("isDefault", h.id.equals(a.defaultHomeId) ? "1" : "0");
            o.put("roleId", h.members.get(s.userId));
            list.add(o);
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return result;
    }

    private Object homeSearch(CloudRequest r) {
        session(r);
        CloudStore.Home h = store.homes.get(r.require("homegroupId"));
        if (h == null) {
            throw new CloudError(CloudError.NO_HOME, "Home does not exist");
        }
        CloudStore.Account owner = store.accounts.get(h.ownerId);
        JSONObject o = new JSONObject();
        o.put("id", h.id);
        o.put("creatorMobile", owner == null ? null : owner.mobile);
        o.put("creatorEmail", owner == null ? null : owner.email);
        o.put("creatorNickname", owner == null ? null : owner.nickname);
        o.put("createTime", h.createTime);
        o.put("name", h.name);
        o.put("des", h.des);
        o.put("address", h.address);
        o.put("profilePicUrl", h.profilePicUrl);
        o.put("coordinate", h.coordinate);
        o.put("number", h.number);
        JSONObject result = new JSONObject();
        result.put("homegroup", o);
        return result;
    }

    private Object homeAdd(CloudRequest r) {
        CloudStore.Account a = account(session(r));
        CloudStore.Home h = store.createHome(a, r.require("name"), r.param("des"), r.param("address"),
                r.param("coordinate"));
        JSONObject o = new JSONObject();
        o.put("id", h.id);
        o.put("number", h.number);
        return o;
    }

    private Object homeModify(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Home h = memberHome(r, s);
        requireOwner(h, s);
        if (r.param("name") != null) {
            h.name = r.param("name");
        }
        if (r.param("des") != null) {
            h.des = r.param("des");
        }
        return null;
    }

    private Object homeSetDefault(CloudRequest r) {
        CloudStore.Session s = session(r);
        account(s).defaultHomeId = memberHome(r, s).id;
        return null;
    }

    private Object homeMembers(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Home h = memberHome(r, s);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> m : h.members.entrySet()) {
            CloudStore.Account a = store.accounts.get(m.getKey());
            if (a == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("userId", a.userId);
            o.put("email", a.email);
            o.put("mobile", a.mobile);
            o.put("nickname", a.nickname);
            o.put("profilePicUrl", a.profilePicUrl);
            o.put("roleId", m.getValue());
            list.add(o);
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return result;
    }

    // ---- appliances ----

    /** The serial number as the app receives it: AES/CBC under the signed-in account, IV the app key. */
    String encryptSn(CloudStore.Session s, String sn) {
        String key = s.loginAccount != null ? s.loginAccount : account(s).email;
        return CloudCrypto.encryptCbc(sn, key, server.appKey);
    }

    private Object typeList(CloudRequest r) {
        session(r);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> t : server.deviceTypes.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("type", t.getKey());
            o.put("name", t.getValue());
            list.add(o);
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return result;
    }

    private JSONObject applianceItem(CloudStore.Session s, CloudStore.Appliance ap) {
        JSONObject o = new JSONObject();
        o.put("sn", encryptSn(s, ap.sn));
        o.put("id", ap.id);
        o.put("onlineStatus", server.isOnline(ap) ? "1" : "0");
        o.put("type", ap.type);
        o.put("modelNumber", ap.modelNumber);
        o.put("modelName", ap.modelName);
        o.put("name", ap.name);
        o.put("des", ap.des);
        o.put("masterId", ap.masterId);
        o.put("activeStatus", ap.activated ? "1" : "0");
        return o;
    }

    private Object homeApplianceList(CloudRequest r) {
        CloudStore.Session s = session(r);
        JSONArray homeList = new JSONArray();
        for (CloudStore.Home h : store.homesOf(s.userId)) {
            JSONArray appliances = new JSONArray();
            for (CloudStore.Appliance ap : store.appliancesOf(h.id)) {
                appliances.add(applianceItem(s, ap));
            }
            JSONObject o = new JSONObject();
            o.put("homegroupId", h.id);
            o.put("applianceList", appliances);
            homeList.add(o);
        }
        JSONObject result = new JSONObject();
        result.put("homeList", homeList);
        return result;
    }

    private Object applianceList(CloudRequest r) {
        CloudStore.Session s = session(r);
        JSONArray list = new JSONArray();
        for (CloudStore.Appliance ap : store.appliancesOf(memberHome(r, s).id)) {
            list.add(applianceItem(s, ap));
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return result;
    }

    /** Binds the appliance of "sn" to the home (the owner's); an appliance bound before moves. */
    private Object activeBind(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Home h = memberHome(r, s);
        requireOwner(h, s);
        String sn = r.require("sn");
        CloudStore.Appliance ap = store.applianceBySn(sn);
        if (ap == null) {
            ap = new CloudStore.Appliance();
            ap.id = store.newId();
            ap.sn = sn;
            store.appliances.put(ap.id, ap);
        }
        ap.type = r.require("type");
        ap.modelNumber = r.param("modelNumber");
        ap.name = r.param("name") != null ? r.param("name") : ap.name;
        ap.des = r.param("des") != null ? r.param("des") : ap.des;
        ap.tsn = r.param("tsn");
        ap.masterId = r.param("masterId");
        ap.homeId = h.id;
        ap.activated = true;
        server.bound(ap);
        JSONObject o = new JSONObject();
        o.put("id", ap.id);
        return o;
    }

    /** The appliance of "applianceId" if it is in one of the user's homes. */
    CloudStore.Appliance visibleAppliance(CloudRequest r, CloudStore.Session s) {
        CloudStore.Appliance ap = store.appliances.get(r.require("applianceId"));
        CloudStore.Home h = ap == null ? null : store.homes.get(ap.homeId);
        if (h == null || !h.members.containsKey(s.userId)) {
            throw new CloudError(CloudError.NO_APPLIANCE, "Appliance does not exist");
        }
        return ap;
    }

    private Object applianceInfo(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Appliance ap = visibleAppliance(r, s);
        CloudStore.Home h = store.homes.get(ap.homeId);
        JSONObject o = new JSONObject();
        o.put("sn", encryptSn(s, ap.sn));
        o.put("name", ap.name);
        o.put("des", ap.des);
        o.put("type", ap.type);
        o.put("modelNumber", ap.modelNumber);
        o.put("onlineStatus", server.isOnline(ap) ? "1" : "0");
        o.put("activeStatus", ap.activated ? "1" : "0");
        o.put("bindStatus", "1");
        o.put("homegroupId", h.id);
        o.put("homegroupNumber", h.number);
        o.put("homegroupName", h.name);
        return o;
    }

    private Object applianceModify(CloudRequest r) {
        CloudStore.Appliance ap = visibleAppliance(r, session(r));
        if (r.param("name") != null) {
            ap.name = r.param("name");
        }
        if (r.param("des") != null) {
            ap.des = r.param("des");
        }
        return null;
    }

    private Object applianceDelete(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Appliance ap = visibleAppliance(r, s);
        requireOwner(store.homes.get(ap.homeId), s);
        store.appliances.remove(ap.id);
        return null;
    }

    private Object productCodeUpload(CloudRequest r) {
        CloudStore.Session s = session(r);
        CloudStore.Appliance ap = store.applianceBySn(r.require("sn"));
        CloudStore.Home h = ap == null ? null : store.homes.get(ap.homeId);
        if (h == null || !h.members.containsKey(s.userId)) {
            throw new CloudError(CloudError.NO_APPLIANCE, "Appliance does not exist");
        }
        ap.productCode = r.require("productCode");
        return null;
    }
}
