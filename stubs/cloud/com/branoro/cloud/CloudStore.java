package com.branoro.cloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * Everything the cloud keeps, in memory: accounts, their sessions, homes and appliances, uploaded
 * pictures, the mails it sent, regions, privacy answers and telemetry records. Callers hold the
 * store's lock (synchronized on the store) while they read or change it.
 */
public final class CloudStore {

    /** A user account. Passwords are kept in the form the SDK registers them. */
    public static final class Account {
        public String userId;
        public String email;
        public String mobile;
        public String nickname;
        /** digest(password) as sent at registration or reset. */
        public String password;
        /** hash(hash(password)), null when the client did not send it. */
        public String iampwd;
        public boolean activated;
        public String registerTime;
        public String sex;
        public String age;
        public String address;
        public String phone;
        public String signature;
        public String profilePicUrl;
        public String pushToken;
        public String pushType;
        public String terminalId;
        public String defaultHomeId;
        public int failedLogins;
        /** Issued by user/login/id/get, used once by login or account cancel. */
        String loginId;
        long loginIdTime;
    }

    /** A signed-in session. loginAccount is the account name the client signed in with. */
    public static final class Session {
        public String sessionId;
        public String userId;
        public String loginAccount;
        public String accessToken;
        public String randomData;
        /** The push token of the phone the session was opened on, or null. */
        public String pushToken;
        public long createdAt;
        public long lastSeen;
    }

    /** A home (home group); members maps user id to role ("1001" owner, "1002" member). */
    public static final class Home {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String coordinate;
        public String profilePicUrl;
        public String createTime;
        public String ownerId;
        public final Map<String, String> members = new LinkedHashMap<String, String>();
    }

    /** An appliance bound to a home. */
    public static final class Appliance {
        public String id;
        public String sn;
        /** "0xAC", "0xA1"... */
        public String type;
        public String modelNumber;
        public String modelName;
        public String name;
        public String des;
        public String homeId;
        public String masterId;
        public String tsn;
        public String productCode;
        public boolean online;
        public boolean activated;
    }

    /** A mail the cloud sent: kind "activate" or "resetPassword", with the link it carries, or "code" (token the code). */
    public static final class Mail {
        public String to;
        public String kind;
        public String token;
        public String link;
        public long time;

        @Override
        public String toString() {
            return "Mail{to=" + to + ", kind=" + kind + ", link=" + link + "}";
        }
    }

    /** An uploaded picture, served at its url. */
    public static final class Photo {
        public String id;
        public String url;
        public String ownerId;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    /** An identity of a sign-in service (src "32" Facebook, "89" Twitter) the cloud accepts. */
    public static final class ThirdIdentity {
        public String src;
        public String thirdUid;
        public String accessToken;
        public String email;
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by user id
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>(); // by session id
    final Map<String, Home> homes = new LinkedHashMap<String, Home>();
    final Map<String, Appliance> appliances = new LinkedHashMap<String, Appliance>();
    final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
    final List<Mail> mails = new ArrayList<Mail>();
    final List<ThirdIdentity> thirdIdentities = new ArrayList<ThirdIdentity>();
    final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    /** region code → region name, the list the region service offers. */
    final Map<String, String> regionNames = new LinkedHashMap<String, String>();
    /** appId + "/" + lower-case e-mail → region code. */
    final Map<String, String> userRegions = new LinkedHashMap<String, String>();
    /** appId + "/" + userName + "/" + privacyVersion → the stored answer (GDPR fields). */
    final Map<String, Map<String, String>> privacy = new LinkedHashMap<String, Map<String, String>>();
    private long nextId = 100001;

    String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (email.trim().equalsIgnoreCase(a.email) || email.trim().equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    Account requireAccount(String loginAccount) {
        Account a = accountByEmail(loginAccount);
        if (a == null) {
            throw new CloudError(CloudError.NO_ACCOUNT, "Account does not exist");
        }
        return a;
    }

    Appliance applianceBySn(String sn) {
        for (Appliance a : appliances.values()) {
            if (a.sn.equals(sn)) {
                return a;
            }
        }
        return null;
    }

    /** The homes the user belongs to, in creation order. */
    List<Home> homesOf(String userId) {
        List<Home> list = new ArrayList<Home>();
        for (Home h : homes.values()) {
            if (h.members.containsKey(userId)) {
                list.add(h);
            }
        }
        return list;
    }

    List<Appliance> appliancesOf(String homeId) {
        List<Appliance> list = new ArrayList<Appliance>();
        for (Appliance a : appliances.values()) {
            if (homeId.equals(a.homeId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** A new home owned by the user; it becomes the user's default home when there is none. */
    Home createHome(Account owner, String name, String des, String address, String coordinate) {
        Home h = new Home();
        h.id = newId();
        h.number = String.valueOf(800000 + homes.size() + 1);
        h.name = name;
        h.des = des;
        h.address = address;
        h.coordinate = coordinate;
        h.createTime = now();
        h.ownerId = owner.userId;
        h.members.put(owner.userId, "1001");
        homes.put(h.id, h);
        if (owner.defaultHomeId == null) {
            owner.defaultHomeId = h.id;
        }
        return h;
    }

    /** Removes the account with its sessions, the homes it owns and their appliances, and its memberships. */
    void deleteAccount(Account a) {
        accounts.remove(a.userId);
        sessions.values().removeIf(s -> s.userId.equals(a.userId));
        for (Home h : new ArrayList<Home>(homes.values())) {
            if (a.userId.equals(h.ownerId)) {
                deleteHome(h);
            } else {
                h.members.remove(a.userId);
            }
        }
    }

    /** Removes the home with its appliances; it is no member's default home any more. */
    void deleteHome(Home h) {
        appliances.values().removeIf(ap -> h.id.equals(ap.homeId));
        homes.remove(h.id);
        for (Account m : accounts.values()) {
            if (h.id.equals(m.defaultHomeId)) {
                m.defaultHomeId = null;
            }
        }
    }
}
