/*
 * Holds string constants that name keys, grouped by the block comments into inner-method, result,
 * user, push, firmware and OTA, family, member and device keys. As interface fields they are
 * implicitly public, static and final. Because they are compile-time constant strings, each class
 * that reads them gets a copy when that class is compiled, so a changed value takes effect only
 * after every user is recompiled. Each value is the exact key text, and many differ from their
 * constant names, so match a key by its value, not by its name.
 */
package com.branoro.iot.sdk.openapi.common;

/**
 * Declares no methods, so a class can implement it just to use the constants without the interface
 * name as a qualifier.
 */
public interface MSmartKeyDefine {

    /**
     * Inner method key
     */
    public static final String KEY_PHONE_MODEL = "phoneModel";
    public static final String KEY_PHONE_SYSTEM_VERSION = "phoneSysVNum";
    public static final String KEY_APP_VERSION = "appVNum";
    /**
     * Value is the bare "tsn"; unlike most device values it carries no "device" prefix.
     */
    public static final String KEY_DEVICE_TSN = "tsn";
    public static final String KEY_RANDOM_STR = "randomStr";
    public static final String KEY_QR_CODE = "qrCode";
    public static final String KEY_ACCEPT = "accept";

    /**
     * result key
     */
    public static final String KEY_CONTENT = "content";
    public static final String KEY_DATA = "data";
    /**
     * The key text is "manualOperation", which shares no word with the constant name.
     */
    public static final String KEY_NEED_USER_OPERATION = "manualOperation";

    /**
     * user info key
     */
    public static final String KEY_PROFILE_PHOTO = "profilePicUrl";
    public static final String KEY_USER_SIGN = "userSignature";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_AGE = "userAge";
    public static final String KEY_USER_SEX = "userSex";
    public static final String KEY_USER_EMAIL = "userEmail";
    /**
     * KEY_USER_MOBILE and KEY_USER_PHONE are distinct keys with different values, so one cannot
     * stand in for the other.
     */
    public static final String KEY_USER_MOBILE = "userMobile";
    public static final String KEY_USER_PHONE = "userPhone";
    public static final String KEY_USER_NICKNAME = "userNickName";
    public static final String KEY_USER_ACCOUNT = "userAccount";
    public static final String KEY_USER_REGISTER_TIME = "userRegisterTime";
    public static final String KEY_USER_ADDRESS = "userAddress";

    /**
     * push info key
     */
    public static final String KEY_PUSH_CONTENT = "pushContent";
    public static final String KEY_PUSH_TYPE = "pushType";
    public static final String KEY_PUSH_TOKEN = "pushToken";

    /**
     * firmware info key
     */

    public static final String KEY_FIRMWARE_INFO = "firmware_info";
    /**
     * These two firmware values use snake_case with an underscore, unlike the camelCase values
     * elsewhere, and must be matched exactly.
     */
    public static final String KEY_FIRMWARE_URL = "firmware_url";

    /**
     * These step keys sit under the firmware heading, but their values carry no firmware prefix.
     */
    public static final String KEY_CURRENT_STEP = "currentStep";
    /**
     * The value begins with a lowercase "key" prefix ("keymodelName") that no other value here
     * has, so readers of this key must use that exact text.
     */
    public static final String KEY_MODEL_NAME = "keymodelName";
    public static final String KEY_STEP_NAME = "stepName";
    public static final String KEY_TIPS = "tips";
    public static final String KEY_TOTAL_STEP = "totalStep";

    public static final String KEY_OTA_TYPE = "otaType";
    public static final String KEY_OTA_VERSION = "otaVersion";
    public static final String KEY_OTA_RULE = "otaRule";
    public static final String KEY_OTA_NEW_VERSION = "otaNewVersion";
    public static final String KEY_OTA_PACKAGE_DESC = "otaPackageDesc";
    public static final String KEY_OTA_PACKAGE_SIZE = "otaPackageSize";
    public static final String KEY_OTA_CREATE_TIME = "otaCreateTime";



    /**
     * familyInfo key
     */
    public static final String KEY_NEW_OWNER_ACCOUNT = "newOwnerAccount";
    /**
     * Old, new and plain owner-account keys are three separate values; KEY_OWNER_ACCOUNT is not an
     * alias of either of the other two.
     */
    public static final String KEY_OLD_OWNER_ACCOUNT = "oldOwnerAccount";
    public static final String KEY_OWNER_ACCOUNT = "ownerAccount";
    public static final String KEY_IS_FAMILY_OWNER = "isFamilyOwner";
    public static final String KEY_FAMILY_ID = "familyID";
    public static final String KEY_FAMILY_NUMBER = "familyNumber";
    public static final String KEY_FAMILY_NAME = "familyName";
    public static final String KEY_FAMILY_DESCRIPTION = "familyDescription";
    public static final String KEY_FAMILY_BG = "familyBG";
    public static final String KEY_FAMILY_CREATE_TIME = "familyCreateTime";
    public static final String KEY_IS_DEFAULT_FAMILY = "isDefaultFamily";

    /**
     * family key
     */
    public static final String KEY_OWNER_ID = "ownerID";
    public static final String KEY_FAMILY_OWNER_EMAIL = "familyOwnerEmail";
    public static final String KEY_FAMILY_OWNER_MOBILE = "familyOwnerMobile";
    public static final String KEY_FAMILY_ADDRESS = "familyAddress";
    public static final String KEY_FAMILY_COORDINATE = "familyCoordinate";
    public static final String KEY_FAMILY_OWNER_NICKNAME = "familyOwnerNickName";

    /**
     * member key
     */
    public static final String KEY_FAMILY_MEMBER_ID = "memberID";
    /**
     * Member keys drop the family prefix in their values: KEY_FAMILY_MEMBER_ID is "memberID" and
     * KEY_FAMILY_MEMBER_ACCOUNT is "memberAccount".
     */
    public static final String KEY_FAMILY_MEMBER_ACCOUNT = "memberAccount";
    public static final String KEY_SUB_ACCOUNT = "subAccount";

    /**
     * These owner-ID keys parallel KEY_OLD_OWNER_ACCOUNT and KEY_NEW_OWNER_ACCOUNT but name IDs
     * rather than accounts.
     */
    public static final String KEY_OLD_OWNER_ID = "oldOwnerID";
    public static final String KEY_NEW_OWNER_ID = "newOwnerID";

    /**
     * device info key
     */
    public static final String KEY_DEVICE_SSID = "deviceSSID";
    public static final String KEY_DEVICE_WPS_CODE = "deviceWPSCode";
    public static final String KEY_DEVICE_SN = "deviceSN";
    public static final String KEY_DEVICE_MAC = "deviceMAC";
    public static final String KEY_DEVICE_IP = "deviceIP";
    /**
     * The flag values (isOnline, isAdded, isSecretKeySet, isActivated) carry no "device" prefix,
     * even though the constant names do.
     */
    public static final String KEY_DEVICE_IS_ONLINE = "isOnline";
    public static final String KEY_DEVICE_IS_ADDED = "isAdded";
    public static final String KEY_DEVICE_IS_SECRET_SET = "isSecretKeySet";
    public static final String KEY_DEVICE_IS_ACTIVATED = "isActivated";
    public static final String KEY_IS_DEVICE_OWNER = "isDeviceOwner";
    public static final String KEY_DEVICE_DES = "deviceDes";
    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_DEVICE_ID = "deviceID";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_DEVICE_SUB_TYPE = "deviceSubType";
    public static final String KEY_MASTER_ID = "masterID";
    /**
     * The old and new family keys under the device heading have their own values ("oldFamilyID"
     * and so on), distinct from KEY_FAMILY_ID and KEY_FAMILY_NUMBER.
     */
    public static final String KEY_DEVICE_OLD_FAMILY_ID = "oldFamilyID";
    public static final String KEY_DEVICE_NEW_FAMILY_ID = "newFamilyID";
    public static final String KEY_DEVICE_OLD_FAMILY_NUMBER = "oldFamilyNumber";
    public static final String KEY_DEVICE_NEW_FAMILY_NUMBER = "newFamilyNumber";
    public static final String KEY_DEVICE_TYPE_NAME = "deviceTypeName";
    public static final String KEY_ROUTER_SSID = "routerSSID";
    public static final String KEY_THIRD_NICK_NAME = "thirdNickName";

}
