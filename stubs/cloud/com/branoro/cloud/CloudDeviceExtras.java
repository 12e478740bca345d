/*
 * Answers the appliance extras from state kept in memory per appliance id, built empty the first
 * time that id is asked for. GET pages are sent as HTML at once, while each POST is parsed and
 * handled under the store's lock, and its result or CloudError is put in the errCode envelope,
 * both with status 200. The test hooks lock the same store monitor, so they and requests never
 * interleave. One nextId counter numbers both schedules and timers, so their ids never repeat
 * across the two lists. The share-confirm path is registered on SdkApi's handler map in the
 * constructor and checks the owner against the session it is given.
 */
package com.branoro.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The cloud's side of the appliance extras, kept per appliance id and answered from what was
 * stored or sent:
 * <ul>
 * <li>POST JSON paths, answered {"errCode":"0","errMsg":"ok","result":&lt;JSON&gt;} (result as JSON,
 * not text, because the app reads it both as beans and as text): /schedule/add|update|remove|
 * open|close|getList, /expressRun/get|update|remove, /applianceappoint/* (on/off timers),
 * /electricityLimit/queryLimit|queryRatio|startLimit|stopLimit, /acCheck/startACCheck|
 * acCheckDetails, /ota/version|queryOtaStaus|upgradeWifi|abandonUpgradeWifi|setAutoUpgradeWifi,
 * /faq/getPage, /sleepcurve/getSleepCurveStatus|startSleepCurve|closeSleepCurve (the curves are
 * kept and answered, not run on the appliance), /appliance/aboutDeviceDescription. Each takes
 * "applianceId" (the FAQ "appId" and "lang"); an unknown appliance gets errCode 3301.</li>
 * <li>SDK path (signed form, session): appliance/share/apply/confirm (applianceId, userId, accept
 * 1/0) answers another user's share application made with {@link #applyShare}; accepted, the user
 * joins the appliance's home as a member (role "1002").</li>
 * <li>GET /faq/page (the FAQ page), /appliance/description/page (a model's description page).</li>
 * </ul>
 * The public methods are hooks for tests: they set what the appliance reports (firmware, rated
 * power, check items) and show what was stored.
 */
public final class CloudDeviceExtras {

    /** The appliance is not connected to the cloud, so it cannot be asked. */
    static final int APPLIANCE_OFFLINE = 3302;

    private final CloudServer server;
    private final CloudStore store;
    private final Map<String, ApplianceExtras> byAppliance = new LinkedHashMap<String, ApplianceExtras>();
    private long nextId = 1;

    /** What the cloud keeps for one appliance besides its record in CloudStore. */
    public static final class ApplianceExtras {
        public final List<JSONObject> schedules = new ArrayList<JSONObject>();
        public final List<JSONObject> appoints = new ArrayList<JSONObject>();
        /** The express settings: mode, temperature, fanSpeed; null until set. */
        public JSONObject express;
        /** Rated power in kW; the energy limit range of h hours is 0.1*h .. rated*h kWh. */
        public Float ratedPowerKw;
        /** The running energy limit: electricityConsumption (kWh), time (h), start (ms); null when none. */
        public JSONObject limit;
        /** Check items the appliance reports, name → normal. */
        public final Map<String, Boolean> checkItems = new LinkedHashMap<String, Boolean>();
        /** Whether a self-check was started since the items were set. */
        public boolean checked;
        public String firmwareVersion;
        public String firmwareNewVersion;
        public String firmwareNewVersionDesc;
        public boolean firmwareUpdating;
        public boolean firmwareFailed;
        public int firmwareAuto;
        /** Share applications, user id → answer (null while unanswered). */
        public final Map<String, Boolean> shareApplications = new LinkedHashMap<String, Boolean>();
        /** The air conditioner's sleep curves (curveId, curveMode, curveStatus 2 running / 1 not, curveData). */
        public final List<JSONObject> sleepCurves = new ArrayList<JSONObject>();
    }

    CloudDeviceExtras(CloudServer server, CloudStore store, SdkApi sdk) {
        this.server = server;
        this.store = store;
        sdk.handlers.put("appliance/share/apply/confirm", r -> confirmShare(sdk.session(r), r));
    }

    // ------------------------------------------------------------------ test hooks

    /** What is kept for the appliance of this serial number (created empty when first asked). */
    public ApplianceExtras of(String sn) {
        synchronized (store) {
            CloudStore.Appliance ap = store.applianceBySn(sn);
            if (ap == null) {
                throw new IllegalArgumentException("No appliance " + sn);
            }
            return extras(ap.id);
        }
    }

    /** The firmware the appliance's Wi-Fi module runs, and the newest one the cloud offers (or null). */
    public void setFirmware(String sn, String version, String newVersion, String description) {
        synchronized (store) {
            ApplianceExtras e = of(sn);
            e.firmwareVersion = version;
            e.firmwareNewVersion = newVersion;
            e.firmwareNewVersionDesc = description;
            e.firmwareUpdating = false;
            e.firmwareFailed = false;
        }
    }

    /** The module reports the update it was told to install as done (or failed). */
    public void finishFirmwareUpdate(String sn, boolean ok) {
        synchronized (store) {
            ApplianceExtras e = of(sn);
            if (!e.firmwareUpdating) {
                throw new IllegalStateException("No update running on " + sn);
            }
            e.firmwareUpdating = false;
            e.firmwareFailed = !ok;
            if (ok) {
                e.firmwareVersion = e.firmwareNewVersion;
            }
        }
    }

    public void setRatedPower(String sn, float kw) {
        synchronized (store) {
            of(sn).ratedPowerKw = kw;
        }
    }

    /** The items the appliance's self-check reports, name → normal. */
    public void setCheckItems(String sn, Map<String, Boolean> items) {
        synchronized (store) {
            ApplianceExtras e = of(sn);
            e.checkItems.clear();
            e.checkItems.putAll(items);
            e.checked = false;
        }
    }

    /**
     * The user of requesterEmail asks to share the appliance, as the share QR code lets them. The
     * owner's phone is told by an "appliance/share/apply" push (applianceId, userId, loginAccount,
     * tips).
     */
    public void applyShare(String requesterEmail, String sn) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(requesterEmail);
            CloudStore.Appliance ap = store.applianceBySn(sn);
            if (a == null || ap == null) {
                throw new IllegalArgumentException("No account " + requesterEmail + " or appliance " + sn);
            }
            extras(ap.id).shareApplications.put(a.userId, null);
            CloudStore.Home h = store.homes.get(ap.homeId);
            CloudStore.Account owner = h == null ? null : store.accounts.get(h.ownerId);
            if (owner != null) {
                JSONObject content = new JSONObject();
                content.put("applianceId", ap.id);
                content.put("userId", a.userId);
                content.put("loginAccount", a.email);
                content.put("tips", a.email + " asks to share " + ap.name);
                server.push(owner.pushToken, owner.userId, "appliance/share/apply", content);
            }
        }
    }

    /** The owner's answer to the share application of requesterEmail: true, false, or null while open. */
    public Boolean shareAnswer(String sn, String requesterEmail) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(requesterEmail);
            return a == null ? null : of(sn).shareApplications.get(a.userId);
        }
    }

    // ------------------------------------------------------------------ HTTP

    boolean serves(CloudRequest r) {
        if ("GET".equals(r.method)) {
            return r.path.equals("faq/page") || r.path.equals("appliance/description/page");
        }
        return "POST".equals(r.method) && (r.path.startsWith("schedule/") || r.path.startsWith("expressRun/")
                || r.path.startsWith("applianceappoint/") || r.path.startsWith("electricityLimit/")
                || r.path.startsWith("acCheck/") || r.path.startsWith("ota/") || r.path.equals("faq/getPage")
                || r.path.startsWith("sleepcurve/") || r.path.equals("appliance/aboutDeviceDescription"));
    }

    void serve(HttpExchange ex, CloudRequest r) throws IOException {
        if ("GET".equals(r.method)) {
            if (r.path.equals("faq/page")) {
                CloudServer.html(ex, 200, "FAQ", "Questions and answers for app " + CloudServer.esc(r.param("appId"))
                        + " (language " + CloudServer.esc(r.param("lang")) + ").");
            } else {
                CloudServer.html(ex, 200, r.param("model"), CloudServer.esc(server.deviceTypes.get(r.param("type"))));
            }
            return;
        }
        JSONObject o = new JSONObject();
        try {
            Object result;
            synchronized (store) {
                result = handle(r);
            }
            o.put("errCode", "0");
            o.put("errMsg", "ok");
            o.put("result", result);
        } catch (CloudError e) {
            o.put("errCode", String.valueOf(e.code));
            o.put("errMsg", e.getMessage());
        }
        CloudServer.sendJson(ex, 200, o);
    }

    private Object handle(CloudRequest r) {
        JSONObject body;
        try {
            body = JSON.parseObject(r.text());
        } catch (RuntimeException e) {
            throw new CloudError(CloudError.BAD_PARAM, "Body is not JSON");
        }
        if (body == null) {
            throw new CloudError(CloudError.BAD_PARAM, "Empty body");
        }
        if (r.path.equals("faq/getPage")) {
            if (!server.appId.equals(body.getString("appId"))) {
                throw new CloudError(CloudError.UNKNOWN_APP, "Unknown appId");
            }
            JSONObject url = new JSONObject();
            url.put("url", server.getBaseUrl() + "/faq/page?appId=" + CloudServer.enc(server.appId) + "&lang="
                    + CloudServer.enc(body.getString("lang") == null ? "" : body.getString("lang")));
            return url;
        }
        CloudStore.Appliance ap = store.appliances.get(body.getString("applianceId"));
        if (ap == null) {
            throw new CloudError(CloudError.NO_APPLIANCE, "Appliance does not exist");
        }
        ApplianceExtras e = extras(ap.id);
        switch (r.path) {
            // ---- schedules
            case "schedule/getList":
                return new JSONArray(new ArrayList<Object>(e.schedules));
            case "schedule/add": {
                JSONObject s = scheduleOf(body);
                s.put("id", String.valueOf(nextId++));
                e.schedules.add(s);
                return s;
            }
            case "schedule/update": {
                JSONObject s = schedule(e, body);
                s.putAll(scheduleOf(body));
                return s;
            }
            case "schedule/remove":
                e.schedules.remove(schedule(e, body));
                return null;
            case "schedule/open":
            case "schedule/close":
                schedule(e, body).put("enable", r.path.endsWith("open"));
                return null;
            // ---- express settings
            case "expressRun/get":
                return e.express;
            case "expressRun/update": {
                JSONObject x = new JSONObject();
                x.put("mode", requiredInt(body, "mode"));
                x.put("temperature", requiredInt(body, "temperature"));
                x.put("fanSpeed", requiredInt(body, "fanSpeed"));
                e.express = x;
                return x;
            }
            case "expressRun/remove":
                e.express = null;
                return null;
            // ---- on/off timers
            case "applianceappoint/getApplianceAppointList":
                return new JSONArray(new ArrayList<Object>(e.appoints));
            case "applianceappoint/addApplianceAppoint": {
                JSONObject a = appointOf(body);
                for (JSONObject old : e.appoints) {
                    if (old.getBooleanValue("switcher") == a.getBooleanValue("switcher")) {
                        throw new CloudError(CloudError.BAD_PARAM, "The appliance has this timer already");
                    }
                }
                a.put("appointId", String.valueOf(nextId++));
                e.appoints.add(a);
                return a;
            }
            case "applianceappoint/updateApplianceAppoint": {
                JSONObject a = appoint(e, body);
                a.putAll(appointOf(body));
                return a;
            }
            case "applianceappoint/closeApplianceAppoint":
            case "applianceappoint/startApplianceAppoint":
                appoint(e, body).put("status", r.path.contains("start"));
                return null;
            // ---- energy limit
            case "electricityLimit/queryRatio": {
                if (e.ratedPowerKw == null) {
                    throw new CloudError(CloudError.BAD_PARAM, "The appliance reported no rated power");
                }
                JSONArray list = new JSONArray();
                for (int h = 1; h <= 24; h++) {
                    JSONObject p = new JSONObject();
                    p.put("period", h);
                    p.put("minPower", String.format(java.util.Locale.US, "%.1f", 0.1f * h));
                    p.put("maxPower", String.format(java.util.Locale.US, "%.1f", e.ratedPowerKw * h));
                    list.add(p);
                }
                return list;
            }
            case "electricityLimit/startLimit": {
                float kwh = body.getFloatValue("electricityConsumption");
                int hours = requiredInt(body, "time");
                if (hours < 1 || hours > 24) {
                    throw new CloudError(CloudError.BAD_PARAM, "time must be 1..24 hours");
                }
                if (e.ratedPowerKw == null || kwh < 0.1f * hours - 0.001f || kwh > e.ratedPowerKw * hours + 0.001f) {
                    throw new CloudError(CloudError.BAD_PARAM, "electricityConsumption out of range");
                }
                JSONObject l = new JSONObject();
                l.put("electricityConsumption", kwh);
                l.put("time", hours);
                l.put("start", System.currentTimeMillis());
                e.limit = l;
                return null;
            }
            case "electricityLimit/stopLimit":
                e.limit = null;
                return null;
            case "electricityLimit/queryLimit": {
                JSONObject q = new JSONObject();
                if (e.limit == null) {
                    q.put("electricityConsumption", 0);
                    q.put("time", 0);
                    q.put("timeUsed", 0);
                    q.put("status", 1);
                    return q;
                }
                int used = (int) ((System.currentTimeMillis() - e.limit.getLongValue("start")) / 60000);
                q.put("electricityConsumption", e.limit.getFloatValue("electricityConsumption"));
                q.put("time", e.limit.getIntValue("time"));
                q.put("timeUsed", used);
                q.put("status", used < e.limit.getIntValue("time") * 60 ? 2 : 1);
                return q;
            }
            // ---- self-check
            case "acCheck/startACCheck": {
                if (!server.isOnline(ap)) {
                    throw new CloudError(APPLIANCE_OFFLINE, "Appliance is offline");
                }
                int normal = 0;
                for (Boolean ok : e.checkItems.values()) {
                    normal += Boolean.TRUE.equals(ok) ? 1 : 0;
                }
                e.checked = true;
                JSONObject c = new JSONObject();
                c.put("checkNum", String.valueOf(e.checkItems.size()));
                c.put("normNum", String.valueOf(normal));
                return c;
            }
            case "acCheck/acCheckDetails": {
                if (!e.checked) {
                    throw new CloudError(CloudError.BAD_PARAM, "No self-check was run");
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Boolean> item : e.checkItems.entrySet()) {
                    JSONObject d = new JSONObject();
                    d.put("name", item.getKey());
                    d.put("status", Boolean.TRUE.equals(item.getValue()) ? "1" : "0");
                    list.add(d);
                }
                return list;
            }
            // ---- Wi-Fi module firmware
            case "ota/version": {
                JSONObject v = new JSONObject();
                v.put("version", e.firmwareVersion);
                return v;
            }
            case "ota/queryOtaStaus":
                checkUser(body, ap);
                return firmware(e);
            case "ota/upgradeWifi": {
                checkUser(body, ap);
                if (firmware(e).getIntValue("status") != 1 && !e.firmwareFailed) {
                    throw new CloudError(CloudError.BAD_PARAM, "No update to install");
                }
                if (!server.isOnline(ap)) {
                    throw new CloudError(APPLIANCE_OFFLINE, "Appliance is offline");
                }
                e.firmwareUpdating = true;
                e.firmwareFailed = false;
                return firmware(e);
            }
            case "ota/abandonUpgradeWifi":
                checkUser(body, ap);
                e.firmwareUpdating = false;
                return firmware(e);
            case "ota/setAutoUpgradeWifi":
                checkUser(body, ap);
                e.firmwareAuto = requiredInt(body, "auto") == 1 ? 1 : 0;
                return firmware(e);
            // ---- sleep curves: four slots an air conditioner has, one of them running at most
            case "sleepcurve/getSleepCurveStatus":
                if (e.sleepCurves.isEmpty() && "0xAC".equals(ap.type)) {
                    for (int i = 1; i <= 4; i++) {
                        JSONObject c = new JSONObject(new LinkedHashMap<String, Object>());
                        c.put("curveId", ap.id + "-" + i);
                        c.put("curveMode", i % 2 == 0 ? 4 : 2);
                        c.put("curveStatus", 1);
                        c.put("curveData", "26,26,27,27,28,28,28,27");
                        e.sleepCurves.add(c);
                    }
                }
                return new JSONArray(new ArrayList<Object>(e.sleepCurves));
            case "sleepcurve/startSleepCurve": {
                JSONObject curve = entry(e.sleepCurves, body, "curveId", "sleep curve");
                for (JSONObject c : e.sleepCurves) {
                    c.put("curveStatus", c == curve ? 2 : 1);
                }
                curve.put("curveMode", requiredInt(body, "curveMode"));
                if (body.getString("curveData") != null) {
                    curve.put("curveData", body.getString("curveData"));
                }
                return null;
            }
            case "sleepcurve/closeSleepCurve":
                for (JSONObject c : e.sleepCurves) {
                    c.put("curveStatus", 1);
                }
                return null;
            // ---- the description page of the appliance's model
            case "appliance/aboutDeviceDescription": {
                JSONObject url = new JSONObject();
                url.put("url", server.getBaseUrl() + "/appliance/description/page?model="
                        + CloudServer.enc(ap.modelNumber == null ? "" : ap.modelNumber) + "&type=" + CloudServer.enc(ap.type));
                return url;
            }
            default:
                throw new CloudError(CloudError.BAD_PARAM, "No such path: /" + r.path);
        }
    }

    private ApplianceExtras extras(String applianceId) {
        ApplianceExtras e = byAppliance.get(applianceId);
        if (e == null) {
            e = new ApplianceExtras();
            byAppliance.put(applianceId, e);
        }
        return e;
    }

    /** The schedule fields the app sends, checked. */
    private static JSONObject scheduleOf(JSONObject body) {
        int hour = requiredInt(body, "hour");
        int minute = requiredInt(body, "minute");
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new CloudError(CloudError.BAD_PARAM, "Bad time " + hour + ":" + minute);
        }
        JSONArray week = body.getJSONArray("week");
        JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
        s.put("applianceId", body.getString("applianceId"));
        s.put("hour", hour);
        s.put("minute", minute);
        s.put("repeat", body.getIntValue("repeat") == 2 ? 2 : 1);
        s.put("week", week == null ? new JSONArray() : week);
        s.put("enable", body.containsKey("enable") ? body.getBooleanValue("enable") : true);
        s.put("power", requiredInt(body, "power"));
        s.put("mode", requiredInt(body, "mode"));
        s.put("temperature", requiredInt(body, "temperature"));
        s.put("fanSpeed", requiredInt(body, "fanSpeed"));
        return s;
    }

    private static JSONObject schedule(ApplianceExtras e, JSONObject body) {
        return entry(e.schedules, body, "id", "schedule");
    }

    /** The entry of the list whose id (under key) is the body's; refused when there is none. */
    private static JSONObject entry(List<JSONObject> list, JSONObject body, String key, String what) {
        String id = body.getString(key);
        for (JSONObject o : list) {
            if (o.getString(key).equals(id)) {
                return o;
            }
        }
        throw new CloudError(CloudError.BAD_PARAM, "No " + what + " " + id);
    }

    private static JSONObject appointOf(JSONObject body) {
        String time = body.getString("time");
        if (time == null || !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            throw new CloudError(CloudError.BAD_PARAM, "Bad time " + time);
        }
        String week = body.getString("week");
        if (week == null || !week.matches("[1-7,]+")) {
            throw new CloudError(CloudError.BAD_PARAM, "Bad week " + week);
        }
        JSONObject a = new JSONObject(new LinkedHashMap<String, Object>());
        a.put("switcher", body.getBooleanValue("switcher"));
        a.put("week", week);
        a.put("status", body.getBooleanValue("status"));
        a.put("time", time);
        return a;
    }

    private static JSONObject appoint(ApplianceExtras e, JSONObject body) {
        return entry(e.appoints, body, "appointId", "appointment");
    }

    static JSONObject firmware(ApplianceExtras e) {
        int status;
        if (e.firmwareUpdating) {
            status = 2;
        } else if (e.firmwareFailed) {
            status = 3;
        } else if (e.firmwareNewVersion != null && !e.firmwareNewVersion.equals(e.firmwareVersion)) {
            status = 1;
        } else {
            status = 0;
        }
        JSONObject f = new JSONObject();
        f.put("status", status);
        f.put("version", e.firmwareVersion);
        f.put("updateVersion", status == 0 ? null : e.firmwareNewVersion);
        f.put("updateVersionDesc", status == 0 ? null : e.firmwareNewVersionDesc);
        f.put("auto", e.firmwareAuto);
        return f;
    }

    /** The OTA paths name the user: one who belongs to the appliance's home. */
    private void checkUser(JSONObject body, CloudStore.Appliance ap) {
        CloudStore.Home h = store.homes.get(ap.homeId);
        String userId = body.getString("userId");
        if (h == null || userId == null || !h.members.containsKey(userId)) {
            throw new CloudError(CloudError.NO_APPLIANCE, "Appliance does not exist");
        }
    }

    private Object confirmShare(CloudStore.Session s, CloudRequest r) {
        CloudStore.Appliance ap = store.appliances.get(r.require("applianceId"));
        CloudStore.Home h = ap == null ? null : store.homes.get(ap.homeId);
        if (h == null || !s.userId.equals(h.ownerId)) {
            throw new CloudError(CloudError.NO_APPLIANCE, "Appliance does not exist or is not yours");
        }
        ApplianceExtras e = extras(ap.id);
        String userId = r.require("userId");
        if (!e.shareApplications.containsKey(userId) || e.shareApplications.get(userId) != null) {
            throw new CloudError(CloudError.BAD_PARAM, "No open share application of user " + userId);
        }
        e.shareApplications.put(userId, "1".equals(r.require("accept")));
        if (e.shareApplications.get(userId)) {
            h.members.putIfAbsent(userId, "1002");
        }
        return null;
    }

    private static int requiredInt(JSONObject body, String key) {
        if (!body.containsKey(key)) {
            throw new CloudError(CloudError.BAD_PARAM, "Missing parameter: " + key);
        }
        try {
            return body.getIntValue(key);
        } catch (RuntimeException x) {
            throw new CloudError(CloudError.BAD_PARAM, "Not a number: " + key);
        }
    }
}
