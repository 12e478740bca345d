package com.branoro.iot.sdk.openapi;

import android.content.Context;

import com.branoro.iot.sdk.AccountManagerImpl;
import com.branoro.iot.sdk.BaseHandler;
import com.branoro.iot.sdk.EventBus;
import com.branoro.iot.sdk.FamilyDeviceManagerImpl;
import com.branoro.iot.sdk.FamilyManagerImpl;
import com.branoro.iot.sdk.Logger;
import com.branoro.iot.sdk.Session;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK. Initialise it once with the app's identity, then get the managers by
 * name:
 * <ul>
 * <li>"userManager": {@link MSmartUserManager}</li>
 * <li>"deviceManager": {@link MSmartUserDeviceManager} / {@link MSmartFamilyDeviceManager}</li>
 * <li>"familyManager": {@link MSmartFamilyManager}</li>
 * </ul>
 * The managers are made at initialisation, so the device manager already follows the events of
 * the first sign-in.
 */
public class MSmartSDK {

    public static final String USER_MANAGER = "userManager";
    public static final String DEVICE_MANAGER = "deviceManager";
    public static final String FAMILY_MANAGER = "familyManager";

    private static final MSmartSDK INSTANCE = new MSmartSDK();

    private final Map<String, Object> managers = new HashMap<String, Object>();
    private boolean initialized;

    private MSmartSDK() {
    }

    public static MSmartSDK getInstance() {
        return INSTANCE;
    }

    /**
     * @param appId  the app's id at the cloud
     * @param appKey the app's key: signs the requests and salts the passwords
     * @param src    the app's source code at the cloud
     */
    public synchronized void initSDKWithAppID(Context context, String appId, String appKey, String src) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Session.getInstance().init(context, appId, appKey, src);
        // The Session takes the account from the login event before the managers see it.
        EventBus.getInstance().register(Session.getInstance());
        initialized = true;
        for (String name : new String[]{USER_MANAGER, DEVICE_MANAGER, FAMILY_MANAGER}) {
            try {
                getSDKManager(name);
            } catch (RuntimeException e) {
                // Tried again when the manager is asked for.
                Logger.error("MSmartSDK", "Cannot create " + name + ": " + android.util.Log.getStackTraceString(e));
            }
        }
        Logger.info("MSmartSDK", "SDK initialised for app " + appId);
    }

    public void enableLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    /**
     * Whether a new account must be activated by e-mail before it can sign in.
     */
    public void setNeedActiveEmail(boolean needActive) {
        Session.getInstance().setNeedActive(needActive);
    }

    /**
     * Prefix of the SSIDs that devices broadcast in configuration mode.
     */
    public void setSSIDPrefix(String prefix) {
        Session.getInstance().setSsidPrefix(prefix);
    }

    /**
     * @param name "userManager", "deviceManager" or "familyManager"
     * @return the manager, or null for another name or before initSDKWithAppID
     */
    public synchronized Object getSDKManager(String name) {
        if (!initialized) {
            Logger.error("MSmartSDK", "getSDKManager(" + name + ") before initSDKWithAppID");
            return null;
        }
        Object manager = managers.get(name);
        if (manager == null) {
            if (USER_MANAGER.equals(name)) {
                manager = new AccountManagerImpl();
            } else if (DEVICE_MANAGER.equals(name)) {
                manager = new FamilyDeviceManagerImpl();
            } else if (FAMILY_MANAGER.equals(name)) {
                manager = new FamilyManagerImpl();
            } else {
                Logger.error("MSmartSDK", "No SDK manager named " + name);
                return null;
            }
            managers.put(name, manager);
        }
        return manager;
    }

    /**
     * Hands a message of the push channel (e.g. an FCM data message) to the SDK, which updates its
     * devices and families and posts the matching event.
     *
     * @param pushType    the push type, e.g. "appliance/online/status/on"
     * @param userID      the user the push is addressed to
     * @param pushContent the message as JSON
     * @return true when the SDK handled the message
     */
    public boolean handlePushMessage(String pushType, String userID, String pushContent) {
        if (!initialized) {
            Logger.error("MSmartSDK", "Push " + pushType + " before initSDKWithAppID");
            return false;
        }
        return BaseHandler.handlePush(pushType, userID, pushContent);
    }

    /**
     * The listener gets the SDK's events (device status and online reports, signed in elsewhere,
     * server messages, family changes...) on the main thread.
     */
    public void registerSDKEventListener(MSmartEventListener listener) {
        if (listener != null) {
            EventBus.getInstance().register(listener);
        }
    }

    public void removeSDKEventListener(MSmartEventListener listener) {
        if (listener != null) {
            EventBus.getInstance().unregister(listener);
        }
    }
}
