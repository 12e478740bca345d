package com.branoro.iot.sdk;

import android.content.Context;
import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

/**
 * The SDK's runtime state: the app's identity given at initialisation (context, appId, app key,
 * src, settings) and the signed-in user's session (session id, user id and account, access token,
 * random data, data key, default family).
 * <p>
 * Registered first on the EventBus, it takes the account name from the login event (4097) so that
 * the later handlers find it, and forgets it on logout (4098).
 */
public class Session implements EventBus.Handler {

    private static final Session INSTANCE = new Session();

    private Context context;
    private String appId;
    private String appKey;
    private String src;
    private boolean needActive = true;
    private String ssidPrefix;

    private volatile String sessionId;
    private volatile String userId;
    private volatile String userAccount;
    private volatile String accessToken;
    private volatile String randomData;
    private volatile boolean loggedIn;
    private volatile String dataKey;
    private volatile String defaultFamilyId;

    private Session() {
    }

    public static Session getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String appKey, String src) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.appId = appId;
        this.appKey = appKey;
        this.src = src;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSrc() {
        return src;
    }

    /**
     * Whether a new account must be activated by e-mail before it can sign in.
     */
    public boolean isNeedActive() {
        return needActive;
    }

    public void setNeedActive(boolean needActive) {
        this.needActive = needActive;
    }

    /**
     * Prefix of the SSIDs that devices in configuration mode broadcast.
     */
    public String getSsidPrefix() {
        return ssidPrefix;
    }

    public void setSsidPrefix(String ssidPrefix) {
        this.ssidPrefix = ssidPrefix;
    }

    /**
     * Local key under which tokens are kept encrypted in memory; derived from the app's identity.
     */
    public String getKey() {
        return CryptoUtil.hash((appId == null ? "" : appId) + ":" + (appKey == null ? "" : appKey));
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The account (e-mail or mobile) the current user signed in with.
     */
    public String getUserAccount() {
        return userAccount;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRandomData(String randomData) {
        this.randomData = randomData;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Same flag as {@link #setLoggedIn(boolean)}.
     */
    public void setLogin(boolean login) {
        setLoggedIn(login);
    }

    /**
     * Key of the device serial numbers the cloud sends encrypted: the signed-in account. Null
     * when there is none (logged out, or signed in elsewhere).
     */
    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * IV material of the encrypted serial numbers: the app key.
     */
    public String getDataIv() {
        return appKey;
    }

    /**
     * Key of the local device ids made from serial numbers (CryptoUtil.toDeviceId).
     */
    public String getCipherKey() {
        return getKey();
    }

    /**
     * Second input of the local device ids made from serial numbers: the app id.
     */
    public String getCipherParam() {
        return appId;
    }

    public String getDefaultFamilyId() {
        return defaultFamilyId;
    }

    public void setDefaultFamilyId(String defaultFamilyId) {
        this.defaultFamilyId = defaultFamilyId;
    }

    @Override
    public MSmartErrorMessage handleEvent(MSmartEvent event) {
        if (event.eventCode == 4097) {
            Bundle extras = event.getExtraData();
            String account = extras == null ? null : extras.getString("userAccount");
            userAccount = account;
            dataKey = account;
        } else if (event.eventCode == 4098) {
            userAccount = null;
            dataKey = null;
            defaultFamilyId = null;
        }
        return null;
    }
}
