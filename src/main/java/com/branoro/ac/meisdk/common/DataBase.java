/*
 * Holds the chat module's runtime settings in one process-wide instance. MideaMeiSDK.initMeiSDK
 * fills in the context and environment. setupWithUserInfo fills in the user, family and city, and
 * clears the session when the user id changes. BuildConfig.init sets the log switch and the
 * version. Other code reads these values, for example ChatManager, which builds its record key
 * from getUserId and its preferences from getContext. Every getter returns null until the matching
 * setter has run, except getBaseUrl, which has a default environment.
 */
package com.branoro.ac.meisdk.common;

import android.content.Context;

import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.UserBean;
import com.branoro.ac.meisdk.utils.StringUtils;

/**
 * The chat module's runtime state: application context, server environment, the user, family
 * and city the host app set up, the chat server session, and the log switch.
 */
public class DataBase {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final DataBase INSTANCE = new DataBase();

    private Context mContext;
    /**
     * Defaults to the product environment, so getBaseUrl works even before initMeiSDK runs;
     * initMeiSDK also maps a null environment back to this value.
     */
    private MideaMeiSDK.Environment mEnvironment = MideaMeiSDK.Environment.ENVIRONMENT_PRODUCT;
    private UserBean mUserInfo;
    private FamilyBean mFamilyInfo;
    private String mCity;
    /**
     * Declared volatile so that a session written on one thread is seen by reads on another.
     */
    private volatile String mSession;
    private boolean mLogcat;
    private String mSdkVersion;

    private DataBase() {
    }

    public static DataBase getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setEnvironment(MideaMeiSDK.Environment environment) {
        mEnvironment = environment;
    }

    /** The chat server of the current environment, without a trailing slash. */
    public String getBaseUrl() {
        return mEnvironment.getBaseUrl();
    }

    public UserBean getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        mUserInfo = userInfo;
    }

    public void setFamilyInfo(FamilyBean familyInfo) {
        mFamilyInfo = familyInfo;
    }

    public String getUserId() {
        // With no user set this returns null, which makes isLogin false and makes ChatManager use
        // the key "record_" with nothing after it.
        return mUserInfo == null ? null : mUserInfo.getUserId();
    }

    public String getFamilyId() {
        return mFamilyInfo == null ? null : mFamilyInfo.getFamilyId();
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    /** A user has been set up. */
    public boolean isLogin() {
        // Depends only on the user id, not on whether a session is held.
        return StringUtils.isNotEmpty(getUserId());
    }

    public boolean islogcat() {
        return mLogcat;
    }

    public void setLogcat(boolean logcat) {
        mLogcat = logcat;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }
}
