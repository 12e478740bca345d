/*
 * Declares the account operations the SDK offers the app, with inputs given as plain strings,
 * flags and Bundles. Operations that hand back no value report through an MSmartCallback. Those
 * that do report through an MSmartDataCallback carrying either a String or a Bundle. A few members
 * answer directly instead of through a callback: getUserID and getLoginSuccessEM return their
 * value, and logout, logoutWithNoEvent, setLogout and uploadRecord return nothing and take no
 * callback.
 */
package com.branoro.iot.sdk.openapi;

import android.os.Bundle;

import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * User account operations: sign-in, sign-up, password, profile, session and sub accounts. Get it
 * with {@code MSmartSDK.getInstance().getSDKManager("userManager")}. Callbacks run on the main
 * thread.
 */
public interface MSmartUserManager {

    void bindSubAccount(String subAccount, String subPwd, MSmartCallback cb);

    void changeEmail(String email, String newEmail, String psw, String code, MSmartCallback cb);

    void changeEmailGetCode(String reserve, MSmartCallback cb);

    /**
     * Answers with a String through MSmartDataCallback. checkPwd, getLoginId, getVirtualDevices
     * and openLogin do the same.
     */
    void checkCode(String reserve, String code, MSmartDataCallback<String> cb);

    void checkPwd(String reserve, String pwd, String ticket, MSmartDataCallback<String> cb);

    /**
     * deviceList is passed as one String, not as a collection; the answer comes back as a Bundle.
     */
    void checkSubAccountState(String homeGroupId, String subAccount, String deviceList,
                              MSmartDataCallback<Bundle> callback);

    void createSubAccount(String homeGroupId, MSmartDataCallback<Bundle> callback);

    void emailExist(String reservedId, MSmartCallback cb);

    void getLoginId(String loginAccount, MSmartDataCallback<String> cb);

    /**
     * The only account call that hands back an MSmartErrorMessage directly rather than through
     * onError; the caller supplies the session id, user id, token and account.
     */
    MSmartErrorMessage getLoginSuccessEM(String sessionId, String userId, String token, String userAccount);

    /**
     * @return the signed-in user's id, or null when nobody is signed in
     */
    String getUserID();

    void getUserInfo(MSmartDataCallback<Bundle> callback);

    void getVerifyCodeBySMS(String loginAccount, String type, MSmartCallback callback);

    void getVirtualDevices(MSmartDataCallback<String> callback);

    /**
     * The outcome arrives as onComplete or onError. For a server refusal, the server's own code is
     * in getSubErrorCode, for example 6000 when the account is not activated.
     */
    void loginWithAccount(String loginAccount, String accountPassword, Bundle extra, MSmartCallback callback);

    void loginWithMideaAccount(String loginAccount, String type, String accessToken, MSmartCallback callback);

    void loginWithSubAccount(String pwd, String subAccount, String accountPassword, MSmartCallback callback);

    void loginWithThirdAccessToken(String accessToken, String clientId, int channel, Bundle extra,
                                   MSmartCallback callback);

    /**
     * Takes no callback, like logoutWithNoEvent and setLogout, so none of the three gives the
     * caller a completion signal.
     */
    void logout();

    void logoutWithNoEvent();

    void modifyPassword(String newPwd, String code, MSmartCallback callback);

    /**
     * sex is a boolean here, while openBind and openLogin take it as a String, so callers must
     * convert between the two forms.
     */
    void modifyUserInfo(String nickName, boolean sex, String age, String address, String phone, String signature,
                        MSmartCallback callback);

    void modifyUserMobile(String userAccount, String userPswID, String code, MSmartCallback callback);

    void openBind(String reserve, String openID, String openLoginType, String loginAccount, String type,
                  boolean verifyCode, String nickname, String sex, String accessToken, MSmartCallback cb);

    void openLogin(String openID, String loginType, String access_token, String sex, String nickname,
                   MSmartDataCallback<String> cb);

    void registerGetCode(String reserve, MSmartCallback cb);

    void registerWithEmail(String reserve, String pwd, String vCode, MSmartCallback callback);

    void registerWithMideaAccount(String account, String smsCode, String pwd, String type, MSmartCallback callback);

    void registerWithMobileNum(String reserveId, String password, String type, String code, MSmartCallback callback);

    void resetPwdByEmail(String email, MSmartCallback callback);

    void resetPwdByMobile(String account, String verifyCode, String pswMd5, MSmartCallback callback);

    void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback);

    void setLogout();

    void unRegisterAccount(String userAccount, String userPswID, MSmartCallback callback);

    void updatePushToken(String token, MSmartCallback callback);

    void updateUserSession(MSmartCallback callback);

    void uploadRecord(MSmartErrorMessage err);

    /**
     * Answers with a Bundle, the same data type as getUserInfo, searchUserByAccount and the
     * sub-account calls.
     */
    void uploadUserProfilePhoto(String filePath, MSmartDataCallback<Bundle> callback);
}
