package com.branoro.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud the app talks to, for tests: one JDK HttpServer on 127.0.0.1 (a free
 * port) that keeps accounts, sessions, homes, appliances, pictures, regions and privacy answers in
 * memory (see {@link CloudStore}) and answers from them. Point the app at it with
 * {@code System.setProperty("branoro.server", server.start())}: every request keeps its path.
 * <ul>
 * <li>SDK paths (user/..., homegroup/..., appliance/..., app/record/upload): POST forms signed
 * with the app key, answered {"errorCode":0,"msg":"ok","result":{...}} — see {@link SdkApi}.</li>
 * <li>Web paths, POST JSON answered {"errCode":"0","errMsg":"ok","result":"&lt;json text&gt;"}:
 * /deviceinfo/oversea/app/region/set and /region/get (header "signature" = SHA-256 hex of the
 * body), /region/oversea/app/region/list, /privacy/queryAgree, /privacy/insertAgree,
 * /privacy/getPage, /product/getMainPage (the Discover tab's page).</li>
 * <li>GET: /files/&lt;id&gt; (uploaded pictures), /user/email/activate?token= (activation link),
 * /user/password/reset?token=&amp;password= (reset link), /privacy/page (privacy page),
 * /product/page (Discover page).</li>
 * <li>The voice assistant's chat paths /v1/plugin2base/... (see {@link CloudChat}).</li>
 * </ul>
 * Pushes (an appliance going offline or online, the account signed in on another phone, a share
 * application) go to the phone's push token through the {@link PushChannel} a test sets.
 * The methods after start()/stop() are the hooks a test uses to act as the world outside the app
 * (the user's mailbox, a sign-in service, an appliance) and to look at what was stored.
 */
public final class CloudServer {

    final String appId;
    final String appKey;
    final CloudStore store = new CloudStore();
    /** The simulated appliances and their LAN (see {@link Appliances}). */
    public final Appliances appliances = new Appliances();
    /** The appliance types the cloud knows, type → name (appliance/type/list/get). */
    final Map<String, String> deviceTypes = new LinkedHashMap<String, String>();
    private final SdkApi sdk;
    /** The appliance extras' paths: schedules, timers, energy limit, self-check, firmware, sharing, FAQ. */
    public final CloudDeviceExtras extras;
    /** The voice assistant's chat server paths (see {@link CloudChat}). */
    public final CloudChat chat;
    /** Homes and members, QR add and the SDK's OTA paths (see {@link SdkHomesApi}). */
    public final SdkHomesApi homes;
    /** The app's own version and rebate paths (see {@link CloudAppService}). */
    public final CloudAppService appService = new CloudAppService(this);
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> usedTokens = new HashSet<String>();
    private HttpServer http;
    private ExecutorService pool;
    private volatile PushChannel pushChannel;
    /** Sends the pushes one after another, apart from the request that caused them. */
    private final ExecutorService pushPool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cloud-push");
        t.setDaemon(true);
        return t;
    });
    private volatile String baseUrl;

    /**
     * @param appId  the app's id (R.string.appId), which every request must carry
     * @param appKey the app key (R.string.appKey) the SDK signs requests and salts passwords with
     */
    public CloudServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.sdk = new SdkApi(this, store);
        this.extras = new CloudDeviceExtras(this, store, sdk);
        this.chat = new CloudChat(this, store);
        this.homes = new SdkHomesApi(this, store, sdk);
        appliances.onlineChanged = this::applianceOnlineChanged;
        appliances.appKey = appKey;
        deviceTypes.put("0xAC", "Air Conditioner");
        deviceTypes.put("0xA1", "Dehumidifier");
        store.regionNames.put("US", "United States");
        store.regionNames.put("EG", "Egypt");
        store.regionNames.put("AE", "United Arab Emirates");
    }

    /**
     * Starts serving on 127.0.0.1 at a free port.
     *
     * @return the base URL, e.g. http://127.0.0.1:41234, to set as the "branoro.server" property
     */
    public synchronized String start() throws IOException {
        if (http != null) {
            return baseUrl;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        pushChannel = null;
        pushPool.shutdownNow();
        appliances.stop();
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * The push service (FCM in the field) that carries the cloud's pushes to the phones: it gets
     * the phone's push token and the message's data (pushType, userID, pushContent), on the cloud's
     * push thread.
     */
    public interface PushChannel {
        void send(String pushToken, Map<String, String> data);
    }

    /** Sets the push service the cloud sends through (null: pushes are dropped). */
    public void setPushChannel(PushChannel channel) {
        pushChannel = channel;
    }

    /** Signs the account in on another phone (with that phone's push token), as its app would. */
    public void signInOnAnotherPhone(String email, String pushToken) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            if (a == null) {
                throw new IllegalArgumentException("No account " + email);
            }
            sdk.openSession(a, email, pushToken, "4", null);
        }
    }

    /** Every request received so far, as "METHOD /path", oldest first. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<String>(requestLog);
        }
    }

    /** The account of this e-mail, or null. */
    public CloudStore.Account account(String email) {
        synchronized (store) {
            return store.accountByEmail(email);
        }
    }

    /** Activates the account as its activation link would. */
    public void activate(String email) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            if (a == null) {
                throw new IllegalArgumentException("No account " + email);
            }
            a.activated = true;
        }
    }

    /** The mails sent to this address, oldest first. */
    public List<CloudStore.Mail> mailsTo(String email) {
        synchronized (store) {
            List<CloudStore.Mail> list = new ArrayList<CloudStore.Mail>();
            for (CloudStore.Mail m : store.mails) {
                if (m.to.equalsIgnoreCase(email)) {
                    list.add(m);
                }
            }
            return list;
        }
    }

    /** Sets a new password as the link of the latest reset mail to this address would. */
    public void completePasswordReset(String email, String newPassword) {
        CloudStore.Mail mail = null;
        for (CloudStore.Mail m : mailsTo(email)) {
            if ("resetPassword".equals(m.kind)) {
                mail = m;
            }
        }
        if (mail == null) {
            throw new IllegalStateException("No password reset was asked for " + email);
        }
        resetPassword(mail.token, newPassword);
    }

    /**
     * Makes a sign-in service identity known: a third-party sign-in with this src ("32" Facebook,
     * "89" Twitter), user id (as the app sends it) and access token signs in the account of email,
     * created on its first sign-in.
     */
    public void addThirdPartyUser(String src, String thirdUid, String accessToken, String email) {
        if (src == null || thirdUid == null || accessToken == null || email == null) {
            throw new IllegalArgumentException("src, thirdUid, accessToken and email are all needed");
        }
        CloudStore.ThirdIdentity t = new CloudStore.ThirdIdentity();
        t.src = src;
        t.thirdUid = thirdUid;
        t.accessToken = accessToken;
        t.email = email;
        synchronized (store) {
            store.thirdIdentities.add(t);
        }
    }

    /** The open sessions of the account. */
    public List<CloudStore.Session> sessionsOf(String email) {
        synchronized (store) {
            List<CloudStore.Session> list = new ArrayList<CloudStore.Session>();
            CloudStore.Account a = store.accountByEmail(email);
            for (CloudStore.Session s : store.sessions.values()) {
                if (a != null && s.userId.equals(a.userId)) {
                    list.add(s);
                }
            }
            return list;
        }
    }

    /** Ends the account's sessions (as an expiry would): its next signed-in request gets 3106. */
    public void endSessions(String email) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            if (a != null) {
                store.sessions.values().removeIf(s -> s.userId.equals(a.userId));
            }
        }
    }

    /** The homes the account belongs to. */
    public List<CloudStore.Home> homesOf(String email) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            return a == null ? new ArrayList<CloudStore.Home>() : store.homesOf(a.userId);
        }
    }

    /**
     * Binds an appliance to the account's default home, as the add-device flow would. It is
     * simulated in {@link #appliances} (same SN and id): on the LAN and online once the LAN runs.
     *
     * @param type "0xAC" or "0xA1"
     * @return the appliance id
     */
    public String addAppliance(String email, String type, String sn, String name, String modelNumber) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            if (a == null || a.defaultHomeId == null) {
                throw new IllegalArgumentException("No account with a home: " + email);
            }
            CloudStore.Appliance ap = store.applianceBySn(sn);
            if (ap == null) {
                ap = new CloudStore.Appliance();
                ap.id = store.newId();
                ap.sn = sn;
                store.appliances.put(ap.id, ap);
            }
            ap.type = type;
            ap.name = name;
            ap.modelNumber = modelNumber;
            ap.homeId = a.defaultHomeId;
            ap.activated = true;
            appliances.bound(type, sn, ap.id);
            return ap.id;
        }
    }

    /** The appliance of this serial number, or null. */
    public CloudStore.Appliance appliance(String sn) {
        synchronized (store) {
            return store.applianceBySn(sn);
        }
    }

    /**
     * Marks the appliance connected to the cloud or not (onlineStatus in the lists). An appliance
     * simulated in {@link #appliances} is online while it runs instead (stop() it to unplug it).
     */
    public void setApplianceOnline(String sn, boolean online) {
        synchronized (store) {
            CloudStore.Appliance ap = store.applianceBySn(sn);
            if (ap == null) {
                throw new IllegalArgumentException("No appliance " + sn);
            }
            boolean was = isOnline(ap);
            ap.online = online;
            if (was != isOnline(ap)) {
                pushOnline(ap);
            }
        }
    }

    /** A simulated appliance was plugged in or unplugged: told on the push thread, holding no lock. */
    private void applianceOnlineChanged(SimAppliance sim) {
        if (pushChannel == null) {
            return;
        }
        try {
            pushPool.execute(() -> {
                synchronized (store) {
                    CloudStore.Appliance ap = store.applianceBySn(sim.sn);
                    if (ap != null && ap.id.equals(sim.id)) {
                        pushOnline(ap);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // stopped
        }
    }

    /** Tells the members of the appliance's home that it is online or offline now. */
    private void pushOnline(CloudStore.Appliance ap) {
        boolean online = isOnline(ap);
        JSONObject content = new JSONObject();
        content.put("applianceId", ap.id);
        content.put("tips", ap.name + (online ? " is online" : " is offline"));
        pushToHome(ap, "appliance/online/status/" + (online ? "on" : "off"), content);
    }

    /** Pushes to every member of the appliance's home. Callers hold the store's lock. */
    void pushToHome(CloudStore.Appliance ap, String pushType, JSONObject content) {
        CloudStore.Home h = ap.homeId == null ? null : store.homes.get(ap.homeId);
        if (h == null) {
            return;
        }
        for (String userId : h.members.keySet()) {
            CloudStore.Account a = store.accounts.get(userId);
            if (a != null) {
                push(a.pushToken, a.userId, pushType, content);
            }
        }
    }

    /**
     * Sends a push to the phone of this push token through the push channel, after the request
     * that caused it: data pushType, userID (the user it is addressed to) and pushContent (JSON).
     */
    void push(String pushToken, String userId, String pushType, JSONObject content) {
        final PushChannel channel = pushChannel;
        if (channel == null || pushToken == null) {
            return;
        }
        final Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("pushType", pushType);
        data.put("userID", userId);
        data.put("pushContent", JSON.toJSONString(content));
        try {
            pushPool.execute(() -> channel.send(pushToken, data));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // stopped
        }
    }

    /**
     * An appliance simulated in {@link #appliances} is online while it runs on the LAN; any other
     * one when setApplianceOnline says so.
     */
    boolean isOnline(CloudStore.Appliance ap) {
        SimAppliance sim = appliances.get(ap.sn);
        return sim != null ? sim.isOnline() : ap.online;
    }

    /** An appliance bound by the app (appliance/active/bind) that is simulated here learns its id. */
    void bound(CloudStore.Appliance ap) {
        SimAppliance sim = appliances.get(ap.sn);
        if (sim != null) {
            sim.id = ap.id;
        }
    }

    /** The region code stored for this e-mail, or null. */
    public String regionOf(String email) {
        synchronized (store) {
            return store.userRegions.get(appId + "/" + email.trim().toLowerCase());
        }
    }

    /** Adds a region to the list the region service offers. */
    public void addRegion(String code, String name) {
        synchronized (store) {
            store.regionNames.put(code, name);
        }
    }

    /** The privacy answer stored for the user (GDPR fields: isAgree "1"/"2", userInfo...), or null. */
    public Map<String, String> privacyAnswer(String userName, String privacyVersion) {
        synchronized (store) {
            Map<String, String> m = store.privacy.get(appId + "/" + userName + "/" + privacyVersion);
            return m == null ? null : new LinkedHashMap<String, String>(m);
        }
    }

    /** Stores the user's agreement to the privacy terms, as the privacy page's accept button does. */
    public void agreePrivacy(String userName, String privacyVersion) {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("userName", userName);
        answer.put("appId", appId);
        answer.put("privacyVersion", privacyVersion);
        answer.put("isAgree", "1");
        answer.put("time", CloudStore.now());
        synchronized (store) {
            store.privacy.put(appId + "/" + userName + "/" + privacyVersion, answer);
        }
    }

    /** The telemetry records uploaded (app/record/upload), as their parameters. */
    public List<Map<String, String>> records() {
        synchronized (store) {
            return new ArrayList<Map<String, String>>(store.records);
        }
    }

    /** The bytes of the picture served at this URL, or null. */
    public byte[] photo(String url) {
        synchronized (store) {
            for (CloudStore.Photo p : store.photos.values()) {
                if (p.url.equals(url)) {
                    return p.data;
                }
            }
            return null;
        }
    }

    // ------------------------------------------------------------------ used by SdkApi

    /** Records a mail whose link is base/path?token=...; returns its token. */
    String sendMail(String to, String kind, String path) {
        CloudStore.Mail m = new CloudStore.Mail();
        m.to = to;
        m.kind = kind;
        m.token = CloudCrypto.randomHex(16);
        m.link = baseUrl + "/" + path + "?token=" + m.token;
        m.time = System.currentTimeMillis();
        store.mails.add(m);
        return m.token;
    }

    CloudStore.Photo storePhoto(String ownerId, String fileName, byte[] data) {
        CloudStore.Photo p = new CloudStore.Photo();
        p.id = CloudCrypto.randomHex(8);
        p.ownerId = ownerId;
        p.fileName = fileName;
        p.data = data;
        p.contentType = contentType(data);
        p.url = baseUrl + "/files/" + p.id;
        store.photos.put(p.id, p);
        return p;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            CloudRequest r = new CloudRequest(ex);
            requestLog.add(r.method + " /" + r.path);
            if (extras.serves(r)) {
                extras.serve(ex, r);
            } else if (chat.serves(r)) {
                chat.serve(ex, r);
            } else if ("GET".equals(r.method)) {
                serveGet(ex, r);
            } else if (!"POST".equals(r.method)) {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (isWebPath(r.path) || appService.serves(r.path)) {
                serveWeb(ex, r);
            } else if (sdk.serves(r.path)) {
                serveSdk(ex, r);
            } else {
                JSONObject o = new JSONObject();
                o.put("errorCode", 404);
                o.put("msg", "No such path: /" + r.path);
                sendJson(ex, 404, o);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveSdk(HttpExchange ex, CloudRequest r) throws IOException {
        JSONObject o = new JSONObject();
        try {
            Object result = sdk.handle(r);
            o.put("errorCode", 0);
            o.put("msg", "ok");
            o.put("result", result);
        } catch (CloudError e) {
            o.put("errorCode", e.code);
            o.put("msg", e.getMessage());
            o.put("result", e.result);
        }
        sendJson(ex, 200, o);
    }

    private static boolean isWebPath(String path) {
        return path.startsWith("deviceinfo/oversea/app/region/") || path.equals("region/oversea/app/region/list")
                || path.startsWith("privacy/") || path.equals("product/getMainPage");
    }

    private void serveWeb(HttpExchange ex, CloudRequest r) throws IOException {
        JSONObject o = new JSONObject();
        try {
            Object result;
            synchronized (store) {
                result = web(r);
            }
            o.put("errCode", "0");
            o.put("errMsg", "ok");
            o.put("result", result == null ? null : JSON.toJSONString(result));
        } catch (CloudError e) {
            o.put("errCode", String.valueOf(e.code));
            o.put("errMsg", e.getMessage());
        }
        sendJson(ex, 200, o);
    }

    /** The web paths; returns the result object, sent as JSON text. */
    private Object web(CloudRequest r) {
        JSONObject body;
        try {
            body = JSON.parseObject(r.text());
        } catch (RuntimeException e) {
            throw new CloudError(CloudError.BAD_PARAM, "Body is not JSON");
        }
        if (body == null) {
            throw new CloudError(CloudError.BAD_PARAM, "Empty body");
        }
        if (!appId.equals(body.getString("appId"))) {
            throw new CloudError(CloudError.UNKNOWN_APP, "Unknown appId");
        }
        switch (r.path) {
            case "deviceinfo/oversea/app/region/set": {
                checkSignature(r);
                String email = required(body, "userEmail");
                String code = required(body, "regionCode");
                if (!store.regionNames.containsKey(code)) {
                    throw new CloudError(CloudError.UNKNOWN_REGION, "Unknown region " + code);
                }
                store.userRegions.put(appId + "/" + email.trim().toLowerCase(), code);
                return region(code);
            }
            case "deviceinfo/oversea/app/region/get": {
                checkSignature(r);
                String code = store.userRegions.get(appId + "/" + required(body, "userEmail").trim().toLowerCase());
                return code == null ? null : region(code);
            }
            case "region/oversea/app/region/list": {
                JSONArray list = new JSONArray();
                for (String code : store.regionNames.keySet()) {
                    list.add(region(code));
                }
                return list;
            }
            case "privacy/queryAgree": {
                String user = required(body, "userName");
                String version = body.getString("privacyVersion");
                JSONObject gdpr = new JSONObject();
                gdpr.put("userName", user);
                gdpr.put("appId", appId);
                gdpr.put("privacyVersion", version);
                Map<String, String> stored = store.privacy.get(appId + "/" + user + "/" + version);
                if (stored != null) {
                    gdpr.putAll(stored);
                }
                return gdpr;
            }
            case "privacy/insertAgree": {
                String user = required(body, "userName");
                String agree = required(body, "isAgree");
                if (!"1".equals(agree) && !"2".equals(agree)) {
                    throw new CloudError(CloudError.BAD_PARAM, "isAgree must be 1 or 2");
                }
                Map<String, String> answer = new LinkedHashMap<String, String>();
                answer.put("userName", user);
                answer.put("appId", appId);
                answer.put("privacyVersion", body.getString("privacyVersion"));
                answer.put("isAgree", agree);
                answer.put("userInfo", body.getString("userInfo"));
                answer.put("time", CloudStore.now());
                store.privacy.put(appId + "/" + user + "/" + body.getString("privacyVersion"), answer);
                return null;
            }
            case "privacy/getPage": {
                JSONObject url = new JSONObject();
                url.put("url", baseUrl + "/privacy/page?appId=" + enc(appId) + "&lang="
                        + enc(body.getString("lang") == null ? "" : body.getString("lang")));
                return url;
            }
            case "product/getMainPage": {
                JSONObject url = new JSONObject();
                url.put("url", baseUrl + "/product/page?appId=" + enc(appId) + "&lang="
                        + enc(body.getString("lang") == null ? "" : body.getString("lang")));
                return url;
            }
            default:
                return appService.web(r.path, body);
        }
    }

    private JSONObject region(String code) {
        JSONObject o = new JSONObject();
        o.put("regionCode", code);
        o.put("regionName", store.regionNames.get(code));
        return o;
    }

    private static void checkSignature(CloudRequest r) {
        String sig = r.header("signature");
        if (sig == null || !sig.equalsIgnoreCase(CloudCrypto.sha256(r.body))) {
            throw new CloudError(CloudError.BAD_SIGN, "Signature invalid");
        }
    }

    private static String required(JSONObject body, String key) {
        String v = body.getString(key);
        if (v == null || v.trim().isEmpty()) {
            throw new CloudError(CloudError.BAD_PARAM, "Missing parameter: " + key);
        }
        return v;
    }

    private void serveGet(HttpExchange ex, CloudRequest r) throws IOException {
        synchronized (store) {
            if (r.path.startsWith("files/")) {
                CloudStore.Photo p = store.photos.get(r.path.substring("files/".length()));
                if (p != null) {
                    send(ex, 200, p.contentType, p.data);
                    return;
                }
            } else if (r.path.equals("user/email/activate")) {
                CloudStore.Mail m = mail("activate", r.param("token"));
                CloudStore.Account a = m == null ? null : store.accountByEmail(m.to);
                if (a != null) {
                    a.activated = true;
                    html(ex, 200, "Account activated", "Your account " + esc(a.email) + " is active. You can sign in.");
                    return;
                }
            } else if (r.path.equals("user/password/reset")) {
                String token = r.param("token");
                if (mail("resetPassword", token) != null && !usedTokens.contains(token)) {
                    String password = r.param("password");
                    if (password == null || password.isEmpty()) {
                        html(ex, 200, "Reset password", "<form method=\"get\"><input type=\"hidden\" name=\"token\" value=\""
                                + esc(token) + "\"><input type=\"password\" name=\"password\">"
                                + "<button type=\"submit\">Set password</button></form>");
                    } else {
                        resetPassword(token, password);
                        html(ex, 200, "Password changed", "Your new password is set. You can sign in.");
                    }
                    return;
                }
            } else if (r.path.equals("privacy/page")) {
                html(ex, 200, "Privacy policy", "Privacy policy of app " + esc(r.param("appId"))
                        + " (language " + esc(r.param("lang")) + ").");
                return;
            } else if (r.path.equals("product/page")) {
                html(ex, 200, "Discover", "Products of app " + esc(r.param("appId"))
                        + " (language " + esc(r.param("lang")) + ").");
                return;
            }
        }
        html(ex, 404, "Not found", "Nothing at /" + esc(r.path));
    }

    private CloudStore.Mail mail(String kind, String token) {
        for (CloudStore.Mail m : store.mails) {
            if (m.kind.equals(kind) && m.token.equals(token)) {
                return m;
            }
        }
        return null;
    }

    /** Sets the password of the reset mail's account: kept as digest(p) and hash(hash(p)), as registered. */
    private void resetPassword(String token, String password) {
        synchronized (store) {
            CloudStore.Mail m = mail("resetPassword", token);
            if (m == null || usedTokens.contains(token)) {
                throw new IllegalStateException("Reset link used or unknown");
            }
            CloudStore.Account a = store.accountByEmail(m.to);
            if (a == null) {
                throw new IllegalStateException("Account gone: " + m.to);
            }
            a.password = CloudCrypto.digest(password);
            a.iampwd = CloudCrypto.hash(CloudCrypto.hash(password));
            a.failedLogins = 0;
            usedTokens.add(token);
        }
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + body + "</p></body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void sendJson(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
