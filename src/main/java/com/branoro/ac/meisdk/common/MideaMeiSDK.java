package com.branoro.ac.meisdk.common;

import android.content.Context;

import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.UserBean;

/**
 * Entry point of the chat module. The host app initialises it once with its listener and the
 * server environment, then hands it the signed-in user, the family and the city before it opens
 * the chat screen.
 */
public class MideaMeiSDK {

    /** The chat server each environment talks to. */
    public enum Environment {
        ENVIRONMENT_PRODUCT("https://meisdk.example");

        private final String baseUrl;

        Environment(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    private static volatile MideaMeiSDK sInstance;

    private MideaMeiSDK() {
    }

    public static MideaMeiSDK getInstance() {
        if (sInstance == null) {
            synchronized (MideaMeiSDK.class) {
                if (sInstance == null) {
                    sInstance = new MideaMeiSDK();
                }
            }
        }
        return sInstance;
    }

    public void initMeiSDK(Context context, MeiSDKListener listener, Environment environment) {
        DataBase db = DataBase.getInstance();
        db.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        db.setEnvironment(environment == null ? Environment.ENVIRONMENT_PRODUCT : environment);
    }

    /**
     * Sets the user the chat speaks for. A different user than before starts without the old
     * session, so the next request asks for a new one.
     */
    public void setupWithUserInfo(UserBean userInfo, FamilyBean familyInfo, String city) {
        DataBase db = DataBase.getInstance();
        String oldUser = db.getUserId();
        db.setUserInfo(userInfo);
        db.setFamilyInfo(familyInfo);
        db.setCity(city);
        if (oldUser == null || !oldUser.equals(db.getUserId())) {
            db.setSession(null);
        }
    }
}
