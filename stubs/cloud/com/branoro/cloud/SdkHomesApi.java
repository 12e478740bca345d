package com.branoro.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * More SDK paths (signed forms, see {@link SdkApi}): deleting a home and its picture, and its
 * members: invitations, join requests, their answers, removing a member and leaving
 * (homegroup/...). The other side is told by a push named as the path (homegroup/delete,
 * homegroup/member/add/send...) with homegroupId, homegroupNumber, the user it is about (userId,
 * loginAccount) and tips. Appliances: a 2G appliance added by the QR code on its label
 * (appliance/qrcode/add) and its Wi-Fi module's firmware (appliance/ota/..., kept in
 * {@link CloudDeviceExtras}). The public methods are hooks for tests.
 */
public final class SdkHomesApi {

    private final CloudServer server;
    private final CloudStore store;
    private final SdkApi sdk;
    /** Open invitations and join requests: home id → user ids. */
    private final Map<String, Set<String>> invitations = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> joinRequests = new HashMap<String, Set<String>>();

    SdkHomesApi(CloudServer server, CloudStore store, SdkApi sdk) {
        this.server = server;
        this.store = store;
        this.sdk = sdk;
        sdk.handlers.put("homegroup/delete", this::deleteHome);
        sdk.handlers.put("homegroup/pic/upload", this::uploadPic);
        sdk.handlers.put("homegroup/member/add/send", this::invite);
        sdk.handlers.put("homegroup/member/add/response", this::answerInvitation);
        sdk.handlers.put("homegroup/member/join/send", this::join);
        sdk.handlers.put("homegroup/member/join/response", this::answerJoin);
        sdk.handlers.put("homegroup/member/delete", this::removeMember);
        sdk.handlers.put("homegroup/member/quit", this::quit);
        sdk.handlers.put("appliance/qrcode/add", this::addByQrCode);
        sdk.handlers.put("appliance/ota/firmware/check", this::firmwareCheck);
        sdk.handlers.put("appliance/ota/version/get", this::otaVersions);
        sdk.handlers.put("appliance/ota/start", this::otaStart);
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * The account's app on another phone sends this SDK path (the form as name, value...) in a
     * session of its own; returns the result.
     */
    public Object fromOtherPhone(String email, String path, String... form) {
        synchronized (store) {
            CloudRequest r = new CloudRequest(path, form);
            r.params.put("sessionId", sdk.openSession(store.requireAccount(email), email, null, null, null).sessionId);
            return sdk.handlers.get(path).handle(r);
        }
    }

    /**
     * A 2G appliance as it leaves the factory: known to the cloud, in no home.
     *
     * @return the content of the QR code on its label
     */
    public String qrCode(String type, String sn, String modelNumber) {
        synchronized (store) {
            CloudStore.Appliance ap = new CloudStore.Appliance();
            ap.id = store.newId();
            ap.sn = sn;
            ap.type = type;
            ap.modelNumber = modelNumber;
            store.appliances.put(ap.id, ap);
            return "cryptSn=" + CloudCrypto.encryptCbc(sn, server.appKey, server.appId);
        }
    }

    // ------------------------------------------------------------------ homes and members

    private static String name(CloudStore.Account a) {
        return a.email != null ? a.email : a.mobile;
    }

    /** Tells the user about the home: the push names the user "who" (userId, loginAccount) and the fields given. */
    private void push(CloudStore.Home h, String pushType, String toUserId, CloudStore.Account who, String tips,
            String... fields) {
        CloudStore.Account to = store.accounts.get(toUserId);
        if (to == null) {
            return;
        }
        JSONObject content = new JSONObject();
        content.put("homegroupId", h.id);
        content.put("homegroupNumber", h.number);
        content.put("userId", who.userId);
        content.put("loginAccount", name(who));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            content.put(fields[i], fields[i + 1]);
        }
        content.put("tips", tips);
        server.push(to.pushToken, to.userId, pushType, content);
    }

    /** The home of "homegroupId", whoever asks. */
    private CloudStore.Home anyHome(CloudRequest r) {
        CloudStore.Home h = store.homes.get(r.require("homegroupId"));
        if (h == null) {
            throw new CloudError(CloudError.NO_HOME, "Home does not exist");
        }
        return h;
    }

    /** The home of "homegroupId" if the signed-in user owns it. */
    private CloudStore.Home ownHome(CloudRequest r, CloudStore.Session s) {
        CloudStore.Home h = sdk.memberHome(r, s);
        SdkApi.requireOwner(h, s);
        return h;
    }

    private static Set<String> open(Map<String, Set<String>> requests, CloudStore.Home h) {
        Set<String> users = requests.get(h.id);
        if (users == null) {
            users = new LinkedHashSet<String>();
            requests.put(h.id, users);
        }
        return users;
    }

    /** Opens the user's invitation to or request to join the home; refused for a member. */
    private static void ask(Map<String, Set<String>> requests, CloudStore.Home h, String userId) {
        if (h.members.containsKey(userId)) {
            throw new CloudError(CloudError.BAD_PARAM, "Already a member of the home");
        }
        open(requests, h).add(userId);
    }

    /** Closes the user's open invitation or join request (refused with the text none without one); "1" makes a member. */
    private static void settle(Map<String, Set<String>> requests, CloudStore.Home h, String userId, String accept,
            String none) {
        if (!open(requests, h).remove(userId)) {
            throw new CloudError(CloudError.BAD_PARAM, none);
        }
        if ("1".equals(accept)) {
            h.members.put(userId, "1002");
        }
    }

    private void leave(CloudStore.Home h, String userId) {
        h.members.remove(userId);
        CloudStore.Account a = store.accounts.get(userId);
        if (a != null && h.id.equals(a.defaultHomeId)) {
            a.defaultHomeId = null;
        }
    }

    private Object deleteHome(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        CloudStore.Account owner = store.accounts.get(s.userId);
        for (String userId : h.members.keySet()) {
            if (!userId.equals(owner.userId)) {
                push(h, "homegroup/delete", userId, owner, name(owner) + " deleted the home " + h.name);
            }
        }
        store.deleteHome(h);
        invitations.remove(h.id);
        joinRequests.remove(h.id);
        return null;
    }

    private Object uploadPic(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        h.profilePicUrl = sdk.storePic(r, s.userId);
        JSONObject o = new JSONObject();
        o.put("profilePicUrl", h.profilePicUrl);
        return o;
    }

    private Object invite(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        CloudStore.Account invitee = store.requireAccount(r.require("loginAccount"));
        ask(invitations, h, invitee.userId);
        CloudStore.Account owner = store.accounts.get(s.userId);
        push(h, "homegroup/member/add/send", invitee.userId, owner, name(owner) + " invites you to " + h.name);
        return null;
    }

    private Object answerInvitation(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = anyHome(r);
        String accept = r.require("accept");
        settle(invitations, h, s.userId, accept, "No invitation to this home");
        CloudStore.Account a = store.accounts.get(s.userId);
        push(h, "homegroup/member/add/response", h.ownerId, a,
                name(a) + ("1".equals(accept) ? " joined " : " declined to join ") + h.name, "accept", accept);
        return null;
    }

    private Object join(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = anyHome(r);
        ask(joinRequests, h, s.userId);
        CloudStore.Account a = store.accounts.get(s.userId);
        push(h, "homegroup/member/join/send", h.ownerId, a, name(a) + " asks to join " + h.name);
        return null;
    }

    private Object answerJoin(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        String userId = r.require("userId");
        String accept = r.require("accept");
        settle(joinRequests, h, userId, accept, "No join request of user " + userId);
        CloudStore.Account applicant = store.accounts.get(userId);
        CloudStore.Account owner = store.accounts.get(s.userId);
        push(h, "homegroup/member/join/response", userId, applicant,
                name(owner) + ("1".equals(accept) ? " let you join " : " declined your request to join ") + h.name,
                "memAccount", name(applicant), "adminAccount", name(owner), "accept", accept);
        return null;
    }

    private Object removeMember(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        String userId = r.require("userId");
        if (userId.equals(h.ownerId) || !h.members.containsKey(userId)) {
            throw new CloudError(CloudError.BAD_PARAM, "No member " + userId + " to remove");
        }
        leave(h, userId);
        push(h, "homegroup/member/delete", userId, store.accounts.get(userId), "You were removed from " + h.name);
        return null;
    }

    private Object quit(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = sdk.memberHome(r, s);
        if (s.userId.equals(h.ownerId)) {
            throw new CloudError(CloudError.BAD_PARAM, "The owner cannot leave the home, only delete it");
        }
        leave(h, s.userId);
        CloudStore.Account a = store.accounts.get(s.userId);
        for (String userId : h.members.keySet()) {
            push(h, "homegroup/member/quit", userId, a, name(a) + " left " + h.name);
        }
        return null;
    }

    // ------------------------------------------------------------------ appliances

    /** Binds the appliance of the label's crypt SN to the home (the owner's); one bound before moves. */
    private Object addByQrCode(CloudRequest r) {
        CloudStore.Session s = sdk.session(r);
        CloudStore.Home h = ownHome(r, s);
        String sn = CloudCrypto.decryptCbc(r.require("cryptSn"), server.appKey, server.appId);
        CloudStore.Appliance ap = sn == null ? null : store.applianceBySn(sn);
        if (ap == null) {
            throw new CloudError(CloudError.NO_APPLIANCE, "No appliance has this QR code");
        }
        ap.homeId = h.id;
        ap.activated = true;
        if (ap.name == null) {
            ap.name = server.deviceTypes.get(ap.type);
        }
        JSONObject o = new JSONObject();
        o.put("applianceSn", sdk.encryptSn(s, ap.sn));
        o.put("applianceId", ap.id);
        o.put("applianceType", ap.type);
        o.put("modelNumber", ap.modelNumber);
        o.put("onlineStatus", server.isOnline(ap) ? "1" : "0");
        o.put("applianceName", ap.name);
        return o;
    }

    /** The firmware of the appliance of "applianceId" (one in the user's homes), as the app's ota paths show it. */
    private JSONObject firmware(CloudRequest r) {
        return CloudDeviceExtras.firmware(server.extras.of(sdk.visibleAppliance(r, sdk.session(r)).sn));
    }

    private Object firmwareCheck(CloudRequest r) {
        JSONObject f = firmware(r);
        String next = f.getString("updateVersion");
        JSONObject o = new JSONObject();
        o.put("url", next == null ? null : server.getBaseUrl() + "/firmware/" + r.param("applianceId") + "/" + next);
        o.put("wifiUpdateInfo", f.getString("updateVersionDesc"));
        return o;
    }

    private Object otaVersions(CloudRequest r) {
        JSONObject f = firmware(r);
        JSONObject item = new JSONObject();
        item.put("type", "wifi");
        item.put("version", f.getString("version"));
        item.put("newVersion", f.getString("updateVersion"));
        item.put("rule", f.getString("auto"));
        item.put("packageDesc", f.getString("updateVersionDesc"));
        JSONArray list = new JSONArray();
        list.add(item);
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    /** Tells the appliance to install the firmware it is offered (or the one that failed). */
    private Object otaStart(CloudRequest r) {
        CloudStore.Appliance ap = sdk.visibleAppliance(r, sdk.session(r));
        CloudDeviceExtras.ApplianceExtras e = server.extras.of(ap.sn);
        int status = CloudDeviceExtras.firmware(e).getIntValue("status");
        if (status != 1 && status != 3) {
            throw new CloudError(CloudError.BAD_PARAM, "No update to install");
        }
        if (!server.isOnline(ap)) {
            throw new CloudError(CloudDeviceExtras.APPLIANCE_OFFLINE, "Appliance is offline");
        }
        e.firmwareUpdating = true;
        e.firmwareFailed = false;
        return null;
    }
}
