package com.branoro.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The SDK's account paths beside sign-in by password (UserAccountApi): one-time codes by mail and
 * SMS, sign-up and sign-in by code (by mobile, and with the brand account), e-mail and mobile change,
 * password check and reset by mobile, open-platform bind, sub accounts and the virtual appliances.
 * A code is "sent" as a CloudStore.Mail of kind "code" whose token is the code (read with
 * CloudServer.mailsTo); the latest code to an address serves once. Handlers go into SdkApi's table.
 */
final class SdkAccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A sub account: the uuid it was made for, its random key and the user that bound it. */
    private static final class SubAccount {
        String uuid;
        String rkey;
        String userId;
    }

    private final CloudServer server;
    private final CloudStore store;
    private final SdkApi sdk;
    private final Map<String, SubAccount> subAccounts = new HashMap<String, SubAccount>();
    /** user id → the reset id a checked SMS code gave. */
    private final Map<String, String> resetIds = new HashMap<String, String>();
    /** Addresses whose code was checked (user/email/verify/code/auth), for a bind marked verified. */
    private final Set<String> checked = new HashSet<String>();
    private final Set<CloudStore.Mail> usedCodes = new HashSet<CloudStore.Mail>();

    SdkAccountApi(CloudServer server, CloudStore store, SdkApi sdk) {
        this.server = server;
        this.store = store;
        this.sdk = sdk;
        Map<String, SdkApi.Handler> h = sdk.handlers;
        h.put("user/email/exist/verify", r -> {
            store.requireAccount(r.require("email"));
            return null;
        });
        h.put("user/email/verify/code/get", r -> sendCode(r.require("email")));
        h.put("user/email/verify/code/auth", r -> {
            checkCode(r.require("email"), r.require("verifyId"), false);
            checked.add(r.require("email").toLowerCase());
            return null;
        });
        h.put("user/mobile/verify/get", r -> sendCode(r.require("mobile")));
        h.put("user/register/mobile", r -> register(null, r.require("mobile"), r.require("verifyCode"), r));
        h.put("midea/user/register", r -> register(r.param("email"), r.param("mobile"), r.require("token"), r));
        h.put("midea/user/login", this::loginByCode);
        h.put("user/password/auth", r -> {
            CloudStore.Account a = store.requireAccount(r.require("loginAccount"));
            sdk.checkPassword(a, sdk.takeLoginId(a), r, r.require("loginAccount"));
            return null;
        });
        h.put("user/email/change/verify/code", r -> {
            sdk.session(r);
            return sendCode(free(r.require("newEmail")));
        });
        h.put("user/email/change", this::changeEmail);
        h.put("user/reset/mobile/verify", this::resetVerify);
        h.put("user/password/mobile/reset", this::resetPassword);
        h.put("user/mobile/modify", this::changeMobile);
        h.put("user/third/bind", this::thirdBind);
        h.put("user/third/token/bind", this::thirdTokenBind);
        h.put("subAccount/create", this::subCreate);
        h.put("subAccount/bind", this::subBind);
        h.put("subAccount/bind/query", this::subQuery);
        h.put("subAccount/login", this::subLogin);
        h.put("appliance/virtual/get", this::virtualAppliances);
    }

    // ---- codes ----

    private Object sendCode(String to) {
        CloudStore.Mail m = new CloudStore.Mail();
        m.to = to;
        m.kind = "code";
        m.token = String.format("%06d", RANDOM.nextInt(1000000));
        m.time = System.currentTimeMillis();
        store.mails.add(m);
        return null;
    }

    /** Refuses unless code is the latest code sent to the address and unused; use spends it. */
    private void checkCode(String to, String code, boolean use) {
        CloudStore.Mail last = null;
        for (CloudStore.Mail m : store.mails) {
            if ("code".equals(m.kind) && m.to.equalsIgnoreCase(to)) {
                last = m;
            }
        }
        if (last == null || usedCodes.contains(last) || !last.token.equals(code)) {
            throw new CloudError(CloudError.WRONG_CODE, "Verification code wrong or expired");
        }
        if (use) {
            usedCodes.add(last);
        }
    }

    /** The e-mail or mobile if no account has it yet. */
    private String free(String account) {
        if (store.accountByEmail(account) != null) {
            throw new CloudError(CloudError.ACCOUNT_EXISTS, "Account already exists");
        }
        return account;
    }

    // ---- sign-up and sign-in by code ----

    /** A new account of the e-mail or mobile that got the code; the code proves the address. */
    private Object register(String email, String mobile, String code, CloudRequest r) {
        String account = free(email != null ? email : mobile);
        checkCode(account, code, true);
        CloudStore.Account a = sdk.newAccount(email);
        a.mobile = mobile;
        a.password = r.require("password");
        a.iampwd = r.param("iampwd");
        a.nickname = r.param("nickname");
        a.activated = true;
        return null;
    }

    private Object loginByCode(CloudRequest r) {
        String account = r.param("email") != null ? r.param("email") : r.require("mobile");
        CloudStore.Account a = store.requireAccount(account);
        checkCode(account, r.require("token"), true);
        return SdkApi.loginData(sdk.openSession(a, account, r), a);
    }

    // ---- e-mail, mobile and password ----

    /** password = digest(digest(password) + the current e-mail); verifyId is the code sent to the new one. */
    private Object changeEmail(CloudRequest r) {
        CloudStore.Account a = sdk.account(sdk.session(r));
        if (a.password == null || !r.require("password").equalsIgnoreCase(CloudCrypto.digest(a.password + a.email))) {
            throw new CloudError(CloudError.WRONG_PASSWORD, "Password wrong");
        }
        String email = free(r.require("newEmail"));
        checkCode(email, r.require("verifyId"), true);
        a.email = email;
        return null;
    }

    private Object resetVerify(CloudRequest r) {
        CloudStore.Account a = store.requireAccount(r.require("mobile"));
        checkCode(r.require("mobile"), r.require("verifyCode"), true);
        resetIds.put(a.userId, CloudCrypto.randomHex(16));
        JSONObject o = new JSONObject();
        o.put("resetId", resetIds.get(a.userId));
        return o;
    }

    private Object resetPassword(CloudRequest r) {
        CloudStore.Account a = store.requireAccount(r.require("mobile"));
        if (!r.require("resetId").equals(resetIds.remove(a.userId))) {
            throw new CloudError(CloudError.WRONG_CODE, "Reset id wrong or used");
        }
        a.password = r.require("password");
        a.iampwd = r.param("iampwd");
        a.failedLogins = 0;
        return null;
    }

    /** password and iampwd come AES/CBC encrypted under the app key, IV the app id. */
    private Object changeMobile(CloudRequest r) {
        CloudStore.Account a = sdk.account(sdk.session(r));
        String password = CloudCrypto.decryptCbc(r.require("password"), server.appKey, server.appId);
        if (a.password == null || !a.password.equalsIgnoreCase(password)) {
            throw new CloudError(CloudError.WRONG_PASSWORD, "Password wrong");
        }
        String mobile = free(r.require("newMobile"));
        checkCode(mobile, r.require("verifyCode"), true);
        a.mobile = mobile;
        return null;
    }

    // ---- open platform ----

    /**
     * The sign-in service identity of "src" whose thirdUID (its uid, "&amp;userID" after it for
     * other src than "32") is AES/ECB encrypted under its access token.
     */
    private CloudStore.ThirdIdentity identity(CloudRequest r) {
        String src = r.require("src");
        for (CloudStore.ThirdIdentity t : store.thirdIdentities) {
            String uid = CloudCrypto.decryptEcb(r.require("thirdUID"), t.accessToken);
            if (t.src.equals(src) && uid != null && (uid.equals(t.thirdUid) || uid.startsWith(t.thirdUid + "&"))) {
                return t;
            }
        }
        throw new CloudError(CloudError.THIRD_PARTY_FAILED, "Third-party identity unknown");
    }

    /** The account the identity signs in to (made on first use, as a third-party sign-in makes it). */
    private Object thirdTokenBind(CloudRequest r) {
        CloudStore.ThirdIdentity t = identity(r);
        if (!t.accessToken.equals(r.require("tAccessToken"))) {
            throw new CloudError(CloudError.THIRD_PARTY_FAILED, "Third-party token wrong");
        }
        CloudStore.Account a = store.accountByEmail(t.email);
        if (a == null) {
            a = sdk.newAccount(t.email);
            a.activated = true;
        }
        JSONObject o = new JSONObject();
        o.put("userId", a.userId);
        o.put("email", a.email);
        return o;
    }

    /** Binds the identity to the account of thirdEmail (made if none), an e-mail whose code was checked. */
    private Object thirdBind(CloudRequest r) {
        CloudStore.ThirdIdentity t = identity(r);
        String email = r.require("thirdEmail");
        if (!"true".equals(r.param("verified")) || !checked.remove(email.toLowerCase())) {
            throw new CloudError(CloudError.WRONG_CODE, "E-mail not verified");
        }
        CloudStore.Account a = store.accountByEmail(email);
        if (a == null) {
            a = sdk.newAccount(email);
            a.activated = true;
            a.password = r.param("password");
            a.iampwd = r.param("iampwd");
        }
        t.email = a.email;
        return null;
    }

    // ---- sub accounts ----

    /** The SDK's in-memory key: hash(appId + ":" + appKey). */
    private String sessionKey() {
        return CloudCrypto.hash(server.appId + ":" + server.appKey);
    }

    private SubAccount sub(String name) {
        SubAccount s = name == null ? null : subAccounts.get(name);
        if (s == null) {
            throw new CloudError(CloudError.NO_ACCOUNT, "Sub account does not exist");
        }
        return s;
    }

    /** uuid comes AES/ECB encrypted under the app key. */
    private Object subCreate(CloudRequest r) {
        SubAccount s = new SubAccount();
        s.uuid = CloudCrypto.decryptEcb(r.require("uuid"), server.appKey);
        if (s.uuid == null) {
            throw new CloudError(CloudError.BAD_PARAM, "uuid unreadable");
        }
        s.rkey = CloudCrypto.randomHex(16);
        String name = "sub" + store.newId();
        subAccounts.put(name, s);
        JSONObject o = new JSONObject();
        o.put("subAccount", name);
        o.put("rkey", s.rkey);
        return o;
    }

    /**
     * Binds to the signed-in user the sub account of "uuid" (its name, AES/CBC under the app key,
     * IV the app id) whose QR password "subAccount" is hash(uuid, encrypt(rkey, key)).
     */
    private Object subBind(CloudRequest r) {
        CloudStore.Session session = sdk.session(r);
        SubAccount s = sub(CloudCrypto.decryptCbc(r.require("uuid"), server.appKey, server.appId));
        String psw = CloudCrypto.hmacMd5(s.uuid, CloudCrypto.encryptEcb(s.rkey, sessionKey()));
        if (!psw.equalsIgnoreCase(r.require("subAccount"))) {
            throw new CloudError(CloudError.WRONG_PASSWORD, "Sub account password wrong");
        }
        s.userId = session.userId;
        return null;
    }

    /** uuid comes AES/ECB encrypted under the randomStr that create handed out. */
    private Object subQuery(CloudRequest r) {
        SubAccount s = sub(r.require("subAccount"));
        String key = CloudCrypto.encryptEcb(s.rkey, sessionKey());
        if (!s.uuid.equals(CloudCrypto.decryptEcb(r.require("uuid"), key))) {
            throw new CloudError(CloudError.BAD_PARAM, "uuid does not match");
        }
        if (s.userId == null) {
            throw new CloudError(CloudError.NO_ACCOUNT, "Sub account not bound yet");
        }
        JSONObject o = new JSONObject();
        o.put("userId", s.userId);
        return o;
    }

    /** Signs in as the user that bound the sub account; uuid comes AES/ECB under the app key. */
    private Object subLogin(CloudRequest r) {
        SubAccount s = sub(r.require("subAccount"));
        String userId = r.require("userId");
        CloudStore.Account a = store.accounts.get(userId);
        if (!s.uuid.equals(CloudCrypto.decryptEcb(r.require("uuid"), server.appKey)) || !userId.equals(s.userId)
                || a == null) {
            throw new CloudError(CloudError.WRONG_PASSWORD, "Sub account sign-in refused");
        }
        return SdkApi.loginData(sdk.openSession(a, userId, r), a);
    }

    /** A demo appliance of each type the cloud knows, for a user who has none. */
    private Object virtualAppliances(CloudRequest r) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> t : server.deviceTypes.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("id", "virtual-" + t.getKey());
            o.put("type", t.getKey());
            o.put("name", t.getValue());
            o.put("onlineStatus", "1");
            list.add(o);
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return result;
    }
}
