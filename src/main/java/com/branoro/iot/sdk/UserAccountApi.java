/*
 * Builds the requests of the user-account service and wraps each in an ApiCall that uses the POST
 * method and is typed by the expected response class. Each public call method delegates to a
 * matching build method. That method picks an endpoint path and fills parameters from its
 * arguments, the inherited appId, clientType and secret, and transformed passwords. Passwords go
 * out as digests, often alongside an iampwd double hash. Login-style requests wrap the digest with
 * loginId and secret, and some requests encrypt it with the AppConfig key and IV. The static
 * pushType is shared by all instances: buildLoginRequest may overwrite it, and
 * buildPushTokenUpdateRequest sends its current value.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class UserAccountApi extends BaseApi implements ApiConstants.ApiPaths {

    /**
     * Defaults to "5". Because it is static and mutable, a pushType given to one login changes
     * what every later push-token update sends, across all instances.
     */
    public static String pushType = "5";

    /**
     * 获取手机验证码
     *
     * @param mobile  手机号码
     * @param smsType 验证码类型
     */
    public ApiCall<Void> verifyMobile(String mobile, String smsType) {
        ApiRequest request = buildMobileVerifyRequest(mobile, smsType);
        // Typed as Void, so no response body is mapped to an object for this call.
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 根据登录账号获取用户信息
     *
     * @param loginAccount 用户登录名
     */
    public ApiCall<UserInfo2> searchAccount(String loginAccount) {
        ApiRequest request = buildSearchAccountRequest(loginAccount);
        return new ApiCall<UserInfo2>(request, new ResponseType<UserInfo2>(UserInfo2.class), "POST");
    }

    /**
     * 验证邮箱是否已存在
     *
     * @param email 用户邮箱
     */
    public ApiCall<Void> checkEmailExists(String email) {
        ApiRequest request = buildEmailExistVerifyRequest(email);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }


    /**
     * 账号注册
     *
     * @param account  手机号码或者邮箱
     * @param password 明文密码
     * @param nickname 昵称
     * @param token    token
     */
    public ApiCall<Void> register(String account, String password, String nickname, String token) {
        ApiRequest request = buildRegisterRequest(account, password, nickname, token);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 手机号注册
     *
     * @param mobile     手机号码
     * @param verifyCode 短信验证码
     * @param nickname   昵称（可为空）
     * @param password   明文密码
     */
    public ApiCall<Void> registerByMobile(String mobile, String verifyCode, String nickname, String password) {
        ApiRequest request = buildMobileRegisterRequest(mobile, verifyCode, nickname, password);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 邮箱注册
     *
     * @param email    邮箱
     * @param nickname 昵称（可为空）
     * @param password 明文密码
     */
    public ApiCall<Void> registerByEmail(String email, String nickname, String password) {
        ApiRequest request = buildEmailRegisterRequest(email, nickname, password);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 使用 token 登陆，账号为手机号时按手机号提交，否则按邮箱提交
     *
     * @param account 手机号码或者邮箱
     * @param token   token
     */
    public ApiCall<LoginData> loginWithToken(String account, String token) {
        ApiRequest request = buildMideaLoginRequest(account, token);
        return new ApiCall<LoginData>(request, new ResponseType<LoginData>(LoginData.class), "POST");
    }

    /**
     * 获取邮箱验证码
     *
     * @param email 邮箱
     */
    public ApiCall<Void> sendEmailVerifyCode(String email) {
        ApiRequest request = buildEmailVerifyCodeRequest(email);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }


    /**
     * 获取登陆用的ID
     *
     * @param account 用户登录名
     * @return 返回登陆用的ID
     */
    public ApiCall<LoginIdData> getLoginId(String account) {
        ApiRequest request = buildLoginIdRequest(account);
        return new ApiCall<>(request, new ResponseType<LoginIdData>(LoginIdData.class), "POST");
    }

    /**
     * 修改用户邮箱
     *
     * @param newEmail 新邮箱
     * @param verifyId 验证ID
     * @param password 明文密码
     * @param salt     拼接在密码摘要之后再做摘要的值
     */
    public ApiCall<Void> changeEmail(String newEmail, String verifyId, String password, String salt) {
        ApiRequest request = buildChangeEmailRequest(newEmail, verifyId, password, salt);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 用户注销账户
     *
     * @param loginAccount 用户登录名
     * @param password     明文密码
     * @param loginId      登录ID
     */
    public ApiCall<Void> cancelAccount(String loginAccount, String password, String loginId) {
        ApiRequest request = buildCancelAccountRequest(loginAccount, password, loginId);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 第三方账号登陆
     *
     * @param tAccessToken 第三方token
     * @param thirdUID     第三方uid
     * @param src          不同登录方式的后缀
     * @param extraData    额外提交的参数
     */
    public ApiCall<LoginData> loginWithThirdParty(String tAccessToken, String thirdUID, String src, Bundle extraData) {
        ApiRequest request = buildThirdPartyLoginRequest(tAccessToken, thirdUID, src, extraData);
        return new ApiCall<LoginData>(request, new ResponseType<LoginData>(LoginData.class), "POST");
    }

    /**
     * 创建子账号
     *
     * @param uuid 子账号uuid
     */
    public ApiCall<SubAccountData> createSubAccount(String uuid) {
        ApiRequest request = buildSubAccountCreateRequest(uuid);
        return new ApiCall<SubAccountData>(request, new ResponseType<SubAccountData>(SubAccountData.class),
                "POST");
    }

    /**
     * 子账号登陆
     *
     * @param uuid       子账号uuid
     * @param subAccount 子账号
     * @param userId     用户ID
     */
    public ApiCall<LoginData> subAccountLogin(String uuid, String subAccount, String userId) {
        ApiRequest request = buildSubAccountLoginRequest(uuid, subAccount, userId);
        return new ApiCall<LoginData>(request, new ResponseType<LoginData>(LoginData.class), "POST");
    }

    /**
     * 获取用户信息
     */
    public ApiCall<UserInfo2> getUserInfo() {
        ApiRequest request = buildUserInfoRequest();
        return new ApiCall<UserInfo2>(request, new ResponseType<UserInfo2>(UserInfo2.class), "POST");
    }

    /**
     * 变更用户信息
     *
     * @param nickName 昵称
     * @param sex      性别
     * @param age      年龄
     * @param addr     地址
     * @param mobile   手机号码
     * @param sign     签名
     */
    public ApiCall<Void> modifyUserInfo(String nickName, boolean sex, String age, String addr,
                                        String mobile, String sign) {
        ApiRequest request = buildUserInfoModifyRequest(nickName, sex, age, addr, mobile, sign);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 变更用户密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public ApiCall<Void> modifyPwd(String oldPwd, String newPwd) {
        ApiRequest request = buildPwdModifyRequest(oldPwd, newPwd);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 上传推送信息
     *
     * @param pushToken 推送token
     */
    public ApiCall<Void> uploadPushToken(String pushToken) {
        ApiRequest request = buildPushTokenUpdateRequest(pushToken);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 上传用户的头像
     *
     * @param filePath 文件路径
     */
    public ApiCall<ProfilePicData> uploadProfilePic(String filePath) {
        ApiRequest request = buildUploadProfilePicRequest(filePath);
        return new ApiCall<ProfilePicData>(request, new ResponseType<ProfilePicData>(ProfilePicData.class), "POST");
    }

    /**
     * 注销用户退出
     */
    public ApiCall<Void> logout() {
        ApiRequest request = buildLogoutRequest();
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * user session update
     */
    public ApiCall<Void> refreshSession() {
        ApiRequest request = buildSessionUpdateRequest();
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 用户重置密码(忘记密码时)
     *
     * @param mobile   手机号码
     * @param verifyId 重置ID
     * @param password 新密码
     */
    public ApiCall<Void> resetPasswordByMobile(String mobile, String verifyId, String password) {
        ApiRequest request = buildResetPasswordByMobileRequest(mobile, verifyId, password);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 用户邮箱重置密码(忘记密码时)
     *
     * @param loginAccount 用户注册邮箱
     */
    public ApiCall<Void> resetPasswordByEmail(String loginAccount) {
        ApiRequest request = buildResetPasswordByEmailRequest(loginAccount);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 绑定子帐号
     *
     * @param uuid                种子
     * @param subscriberAccountID 子账号
     */
    public ApiCall<Void> bindSubAccount(String uuid, String subscriberAccountID) {
        ApiRequest request = buildSubAccountBindRequest(uuid, subscriberAccountID);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 绑定第三方帐号
     *
     * @param userID     userID
     * @param encryptKey 加密thirdUID用的密钥
     * @param thirdUID   第三方uid
     * @param type       类型
     * @param password   明文密码（可为空）
     */
    public ApiCall<Void> bindThirdParty(String userID, String encryptKey, String thirdUID, String type
            , boolean verified, String verifyCode, String thirdEmail, String password) {
        ApiRequest request = buildThirdPartyBindRequest(userID, encryptKey, thirdUID, type, verified
                , verifyCode, thirdEmail, password);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 使用第三方token绑定
     *
     * @param thirdUID     第三方uid
     * @param type         类型
     * @param tAccessToken token
     * @param userID       userID
     * @param encryptKey   加密thirdUID用的密钥
     */
    public ApiCall<Void> bindThirdPartyToken(String thirdUID, String type, String tAccessToken,
                                             String userID, String encryptKey) {
        ApiRequest request = buildThirdPartyTokenRequest(thirdUID, type, tAccessToken, userID,
                encryptKey);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 密码登陆
     *
     * @param account  账号
     * @param password 密码
     */
    public ApiCall<LoginData> loginWithPassword(String account, String password, String loginId, Bundle extraData) {
        ApiRequest request = buildLoginRequest(account, password, loginId, extraData);
        return new ApiCall<LoginData>(request, new ResponseType<LoginData>(LoginData.class), "POST");
    }

    /**
     * 验证邮箱验证码
     */
    public ApiCall<Void> verifyEmailCode(String email, String verifyCode) {
        ApiRequest request = buildEmailVerifyCodeAuthRequest(email, verifyCode);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 虚拟电器
     */
    public ApiRequest buildVirtualApplianceRequest() {
        return newPathRequest("appliance/virtual/get");
    }

    /**
     * Typed as Void, so callers get no parsed appliance data from this call.
     */
    public ApiCall<Void> getVirtualAppliance() {
        ApiRequest request = buildVirtualApplianceRequest();
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 发送修改邮箱验证码
     *
     * @param newEmail 新邮箱
     */
    public ApiCall<Void> sendEmailChangeVerifyCode(String newEmail) {
        ApiRequest request = buildEmailChangeVerifyCodeRequest(newEmail);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * 重置密码前验证手机验证码
     *
     * @param mobile     手机号码
     * @param verifyCode 短信验证码
     */
    public ApiCall<ResetIdData> resetMobileByVerifyCode(String mobile, String verifyCode) {
        ApiRequest request = buildResetMobileVerifyRequest(mobile, verifyCode);
        return new ApiCall<ResetIdData>(request, new ResponseType<ResetIdData>(ResetIdData.class), "POST");
    }

    /**
     * Queries a sub-account binding. uuid is encrypted with the caller's encryptKey here, not with
     * secret or the AppConfig key.
     */
    public ApiCall<SubAccountBindResult> querySubAccountBind(String uuid, String subscriberAccountID, String encryptKey) {
        return new ApiCall<SubAccountBindResult>(buildSubAccountBindQueryRequest(uuid, subscriberAccountID, encryptKey),
                new ResponseType<SubAccountBindResult>(SubAccountBindResult.class), "POST");
    }

    /**
     * Posts to user/password/auth with the same loginId and secret wrapped digests used for login.
     */
    public ApiCall<Void> verifyPassword(String account, String password, String loginId) {
        return new ApiCall<Void>(buildPasswordAuthRequest(account, password, loginId), new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * Changes the account's mobile number. The password goes out digested and then encrypted with
     * the AppConfig key and IV.
     */
    public ApiCall<Void> changeMobile(String password, String newMobile, String verifyCode) {
        ApiRequest request = buildChangeMobileRequest(password, newMobile, verifyCode);
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * newAppRequest is used by this builder alone; appId is still added explicitly as a parameter.
     */
    public ApiRequest buildMobileVerifyRequest(String mobile, String smsType) {
        ApiRequest request = newAppRequest("user/mobile/verify/get");
        request.addParam("appId", appId);
        request.addParam("mobile", mobile);
        request.addParam("type", smsType);
        return request;
    }

    public ApiRequest buildSearchAccountRequest(String loginAccount) {
        ApiRequest request = newRequest("user/account/search");
        request.addParam("loginAccount", loginAccount);
        return request;
    }

    public ApiRequest buildEmailExistVerifyRequest(String email) {
        ApiRequest request = newPathRequest("user/email/exist/verify");
        request.addParam("clientType", clientType);
        request.addParam("email", email);
        return request;
    }

    public ApiRequest buildEmailVerifyCodeAuthRequest(String email, String verifyCode) {
        ApiRequest request = newPathRequest("user/email/verify/code/auth");
        request.addParam("email", email);
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        // The verification code is sent under the key verifyId, not verifyCode.
        request.addParam("verifyId", verifyCode);
        return request;
    }

    public ApiRequest buildRegisterRequest(String account, String password, String nickName, String token) {
        ApiRequest request = newPathRequest("midea/user/register");
        // password carries a digest of the plain text and iampwd a hash of its hash. Both are sent
        // here regardless of encryptEnabled.
        request.addParam("password", CryptoUtil.digest(password));
        request.addParam("iampwd", CryptoUtil.hash(CryptoUtil.hash(password)));
        request.addParam("nickname", nickName);
        // needActive is sent as the text "true" or "false" taken from AppConfig.
        request.addParam("needActive", Boolean.toString(AppConfig.isNeedActive()));
        request.addParam("token", token);
        // An account that isMobile accepts is sent as mobile and any other as email, so exactly
        // one of the two is set.
        if (ValidationUtils.isMobile(account)) {
            request.addParam("mobile", account);
        } else {
            request.addParam("email", account);
        }
        return request;
    }

    public ApiRequest buildMobileRegisterRequest(String mobile, String verifyCode, String nickName, String password) {
        ApiRequest request = newPathRequest(REGISTER_BY_MOBILE);
        request.addParam("mobile", mobile);
        request.addParam("verifyCode", verifyCode);
        // A null or empty nickname is left out rather than sent empty.
        if (!TextUtils.isEmpty(nickName)) {
            request.addParam("nickname", nickName);
        }
        request.addParam("needActive", Boolean.toString(AppConfig.isNeedActive()));
        request.addParam("password", CryptoUtil.digest(password));
        // iampwd is sent even when encryptEnabled is set, unlike email registration.
        request.addParam("iampwd", CryptoUtil.hash(CryptoUtil.hash(password)));
        return request;
    }

    public ApiRequest buildEmailRegisterRequest(String email, String nickName, String password) {
        ApiRequest request = newPathRequest(REGISTER_BY_EMAIL);
        request.addParam("email", email);
        if (!TextUtils.isEmpty(nickName)) {
            request.addParam("nickname", nickName);
        }
        request.addParam("needActive", Boolean.toString(AppConfig.isNeedActive()));
        request.addParam("password", CryptoUtil.digest(password));
        // With encryptEnabled only the digest is sent, and iampwd is left out.
        if (!ApiConstants.encryptEnabled) {
            request.addParam("iampwd", CryptoUtil.hash(CryptoUtil.hash(password)));
        }
        return request;
    }

    public ApiRequest buildMideaLoginRequest(String account, String token) {
        ApiRequest request = newPathRequest("midea/user/login");
        request.addParam("clientType", clientType);
        request.addParam("token", token);
        // Same mobile or email choice as in registration; token is sent unchanged.
        if (ValidationUtils.isMobile(account)) {
            request.addParam("mobile", account);
        } else {
            request.addParam("email", account);
        }
        return request;

    }

    public ApiRequest buildEmailVerifyCodeRequest(String email) {
        ApiRequest request = newPathRequest("user/email/verify/code/get");
        request.addParam("email", email);
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        return request;
    }

    /**
     * extraData 中的全部参数都会一并提交，其中的 pushType 同时会被记录下来供之后使用。
     *
     * @param loginAccount 注册邮箱，注册手机号，昵称
     * @param password 明文密码
     */
    public ApiRequest buildLoginRequest(String loginAccount, String password, String loginId, Bundle extraData) {
        String pushToken;
        // A missing pushToken key gives an empty string, which is sent below as the text "false".
        if (extraData != null && extraData.containsKey("pushToken")) {
            pushToken = extraData.getString("pushToken");
        } else {
            pushToken = "";
        }
        ApiRequest request = newPathRequest(LOGIN);
        request.addParam("clientType", clientType);
        request.addParam("loginAccount", loginAccount);
        // Example: loginId "L", digest(password) "D" and secret "S" send digest("LDS"). A null
        // loginId is concatenated as the text "null".
        request.addParam("password", CryptoUtil.digest(loginId + CryptoUtil.digest(password) + secret));
        // The static value is read before the extraData loop. A pushType in extraData is therefore
        // added again by the loop, and the new static value is seen only by later calls.
        request.addParam("pushType", pushType);
        request.addParam("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        // With encryptEnabled the iampwd digest is replaced by encryptVersion "1".
        if (!ApiConstants.encryptEnabled) {
            request.addParam("iampwd", CryptoUtil.digest(loginId + CryptoUtil.hash(CryptoUtil.hash(password))
                    + secret));
        } else {
            request.addParam("encryptVersion", "1");
        }
        // Every extraData entry is added after the fixed params, so pushToken or pushType entries
        // are added a second time with their raw values. Bundle.getString gives null for values
        // that are not strings. A pushType entry also overwrites the static field.
        if (extraData != null && extraData.size() > 0) {
            for (String key : extraData.keySet()) {
                request.addParam(key, extraData.getString(key));
                if ("pushType".equals(key)) {
                    pushType = extraData.getString(key);
                }
            }
        }
        return request;
    }

    public ApiRequest buildLoginIdRequest(String account) {
        ApiRequest request = newPathRequest("user/login/id/get");
        request.addParam("clientType", clientType);
        request.addParam("loginAccount", account);
        return request;
    }

    public ApiRequest buildLogoutRequest() {
        return newRequest("user/logout");
    }

    public ApiRequest buildChangeEmailRequest(String newEmail, String verifyId, String password, String salt) {
        ApiRequest request = newRequest("user/email/change");
        request.addParam("newEmail", newEmail);
        request.addParam("verifyId", verifyId);
        // Example: digest("pw") = "D" with salt "S" sends digest("DS"). Neither loginId nor secret
        // is involved here.
        request.addParam("password", CryptoUtil.digest(CryptoUtil.digest(password) + salt));
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        return request;
    }

    public ApiRequest buildEmailChangeVerifyCodeRequest(String newEmail) {
        ApiRequest request = newRequest("user/email/change/verify/code");
        request.addParam("newEmail", newEmail);
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        return request;
    }

    public ApiRequest buildCancelAccountRequest(String loginAccount, String password, String loginId) {
        ApiRequest request = newPathRequest("user/account/cancel");
        request.addParam("loginAccount", loginAccount);
        // Uses the login-style loginId and secret digests, and sends iampwd whether or not
        // encryptEnabled is set.
        request.addParam("password", CryptoUtil.digest(loginId + CryptoUtil.digest(password) + secret));
        request.addParam("iampwd", CryptoUtil.digest(loginId + CryptoUtil.hash(CryptoUtil.hash(password)) + secret));
        return request;
    }

    public ApiRequest buildThirdPartyLoginRequest(String tAccessToken, String thirdUID, String type, Bundle extraData) {
        ApiRequest request = newPathRequest(LOGIN_THIRD_PARTY);
        request.addParam("clientType", clientType);
        request.addParam("tAccessToken", tAccessToken);
        // thirdUID is encrypted with secret here, whereas the bind requests use a key supplied by
        // the caller.
        request.addParam("thirdUID", CryptoUtil.encrypt(thirdUID, secret));
        request.addParam("src", type);

        // This flag comes from SdkSettings, not from the ApiConstants.encryptEnabled that the
        // password builders check.
        if (SdkSettings.encryptVersionEnabled) {
            request.addParam("encryptVersion", "1");
        }
        // extraData entries are added after the fixed params and may repeat their keys.
        if (extraData != null && extraData.size() > 0) {
            for (String key : extraData.keySet()) {
                request.addParam(key, extraData.getString(key));
            }
        }
        return request;
    }

    public ApiRequest buildResetMobileVerifyRequest(String mobile, String verifyCode) {
        ApiRequest request = newPathRequest("user/reset/mobile/verify");
        request.addParam("mobile", mobile);
        request.addParam("verifyCode", verifyCode);
        return request;

    }

    public ApiRequest buildChangeMobileRequest(String password, String newMobile, String verifyCode) {
        ApiRequest request = newRequest("user/mobile/modify");
        // Both password forms are hashed and then encrypted with the AppConfig key and IV. iampwd
        // is sent regardless of encryptEnabled.
        request.addParam("password", CryptoUtil.encrypt(CryptoUtil.digest(password), AppConfig.getKey(), AppConfig.getIv()));
        request.addParam("newMobile", newMobile);
        request.addParam("verifyCode", verifyCode);
        request.addParam("iampwd", CryptoUtil.encrypt(CryptoUtil.hash(CryptoUtil.hash(password)), AppConfig.getKey(), AppConfig.getIv()));
        return request;

    }

    public ApiRequest buildSubAccountCreateRequest(String uuid) {
        ApiRequest request = newPathRequest("subAccount/create");
        // uuid is encrypted with secret, as in sub-account login. Binding uses the AppConfig key
        // and IV instead, and the bind query uses the caller's key.
        request.addParam("uuid", CryptoUtil.encrypt(uuid, secret));
        return request;

    }

    public ApiRequest buildSubAccountLoginRequest(String uuid, String subAccount, String userId) {
        ApiRequest request = newPathRequest("subAccount/login");
        request.addParam("uuid", CryptoUtil.encrypt(uuid, secret));
        request.addParam("subAccount", subAccount);
        request.addParam("userId", userId);
        return request;
    }

    public ApiRequest buildSubAccountBindRequest(String uuid, String subscriberAccountID) {
        ApiRequest request = newRequest("subAccount/bind");
        // Unlike create and login, the uuid here is encrypted with the AppConfig key and IV.
        request.addParam("uuid", CryptoUtil.encrypt(uuid, AppConfig.getKey(), AppConfig.getIv()));
        request.addParam("subAccount", subscriberAccountID);
        request.addParam("appId", appId);
        return request;
    }

    public ApiRequest buildSubAccountBindQueryRequest(String uuid, String subscriberAccountID, String encryptKey) {
        ApiRequest request = newPathRequest("subAccount/bind/query");
        request.addParam("uuid", CryptoUtil.encrypt(uuid, encryptKey));
        request.addParam("subAccount", subscriberAccountID);
        return request;
    }

    /**
     * type 为 "32" 时只加密 thirdUID，否则加密 "thirdUID&userID"。
     */
    public ApiRequest buildThirdPartyBindRequest(String userID, String encryptKey, String thirdUID, String type
            , boolean verified, String verifyCode, String thirdEmail, String password) {
        ApiRequest request = newPathRequest(ApiConstants.ApiPaths.THIRD_PARTY_BIND);
        Logger.debug("thirdUID=" + thirdUID);
        String encryptedThirdUid;
        // Example: thirdUID "abc" with userID "42" and type "7" encrypts "abc&42"; with type "32"
        // only "abc" is encrypted.
        if ("32".equals(type)) {
            encryptedThirdUid = CryptoUtil.encrypt(thirdUID, encryptKey);
        } else {
            encryptedThirdUid = CryptoUtil.encrypt((thirdUID + "&" + userID), encryptKey);
        }
        Logger.debug("thirduid=" + encryptedThirdUid);
        request.addParam("thirdUID", encryptedThirdUid);
        request.addParam("src", type);
        // verified is sent as the text "true" or "false".
        request.addParam("verified", "" + verified);
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        // Optional values are added only when non-empty. A non-empty password adds both the digest
        // and the iampwd double hash.
        if (!TextUtils.isEmpty(verifyCode)) {
            request.addParam("verifyCode", verifyCode);
        }
        if (!TextUtils.isEmpty(thirdEmail)) {
            request.addParam("thirdEmail", thirdEmail);
        }
        if (!TextUtils.isEmpty(password)) {
            request.addParam("password", CryptoUtil.digest(password));
            request.addParam("iampwd", CryptoUtil.hash(CryptoUtil.hash(password)));
        }
        return request;

    }

    /**
     * type 为 "32" 时只加密 thirdUID，否则加密 "thirdUID&userID"。
     */
    public ApiRequest buildThirdPartyTokenRequest(String thirdUID, String type, String tAccessToken, String userID,
                                                  String key) {
        ApiRequest request = newPathRequest(ApiConstants.ApiPaths.THIRD_PARTY_TOKEN_BIND);
        Logger.debug("thirdUID=" + thirdUID);
        String encryptedThirdUid;
        if ("32".equals(type)) {
            encryptedThirdUid = CryptoUtil.encrypt(thirdUID, key);
        } else {
            encryptedThirdUid = CryptoUtil.encrypt((thirdUID + "&" + userID), key);
        }
        Logger.debug("thirduid=" + encryptedThirdUid);
        request.addParam("thirdUID", encryptedThirdUid);
        request.addParam("src", type);
        request.addParam("tAccessToken", tAccessToken);
        request.addParam("clientType", clientType);
        request.addParam("appId", appId);
        // encryptVersion is controlled by SdkSettings, as in third-party login.
        if (SdkSettings.encryptVersionEnabled) {
            request.addParam("encryptVersion", "1");
        }
        return request;
    }

    public ApiRequest buildUserInfoModifyRequest(String nickName, boolean sex, String age, String addr,
                                                 String mobile, String sign) {
        ApiRequest request = newRequest("user/info/modify");
        if (!TextUtils.isEmpty(nickName)) {
            request.addParam("nickname", nickName);
        }
        // sex is always sent: true maps to "1" and false to "2".
        if (sex) {
            request.addParam("sex", "1");
        } else {
            request.addParam("sex", "2");
        }
        // The other fields are omitted when null or empty, so this request cannot set them to an
        // empty value. mobile goes out as phone, addr as address and sign as signature.
        if (!TextUtils.isEmpty(age)) {
            request.addParam("age", age);
        }
        if (!TextUtils.isEmpty(addr)) {
            request.addParam("address", addr);
        }
        if (!TextUtils.isEmpty(mobile)) {
            request.addParam("phone", mobile);
        }
        if (!TextUtils.isEmpty(sign)) {
            request.addParam("signature", sign);
        }
        return request;
    }

    public ApiRequest buildPwdModifyRequest(String oldPwd, String newPwd) {
        ApiRequest request = newRequest(CHANGE_PASSWORD);
        // Old and new passwords are each digested and then encrypted with the AppConfig key and
        // IV. newIampwd is added only when encryptEnabled is off, and no old iampwd is sent.
        request.addParam("oldPassword", CryptoUtil.encrypt(CryptoUtil.digest(oldPwd), AppConfig.getKey(),
                AppConfig.getIv()));
        request.addParam("newPassword", CryptoUtil.encrypt(CryptoUtil.digest(newPwd), AppConfig.getKey(),
                AppConfig.getIv()));
        if (!ApiConstants.encryptEnabled) {
            request.addParam("newIampwd", CryptoUtil.encrypt(CryptoUtil.hash(CryptoUtil.hash(newPwd)),
                    AppConfig.getKey(), AppConfig.getIv()));
        }
        return request;
    }

    public ApiRequest buildPushTokenUpdateRequest(String pushToken) {
        ApiRequest request = newRequest("user/push/token/update");
        request.addParam("pushToken", pushToken);
        // Sends the current static pushType, which is "5" unless an earlier login with a pushType
        // entry in extraData changed it.
        request.addParam("pushType", pushType);
        return request;
    }

    public ApiRequest buildUploadProfilePicRequest(String filePath) {
        ApiRequest request = newRequest("user/profile/pic/upload");
        // The path is wrapped as a File with no existence or readability check here.
        request.addParam("pic", new File(filePath));
        return request;
    }

    public ApiRequest buildSessionUpdateRequest() {
        return newRequest("user/session/update");
    }

    /**
     * @param mobile    手机号码
     * @param verifyId  重置ID
     * @param password 新密码
     */
    public ApiRequest buildResetPasswordByMobileRequest(String mobile, String verifyId, String password) {
        ApiRequest request = newPathRequest("user/password/mobile/reset");
        request.addParam("mobile", mobile);
        // The verifyId argument is sent under the key resetId.
        request.addParam("resetId", verifyId);
        request.addParam("password", CryptoUtil.digest(password));
        request.addParam("iampwd", CryptoUtil.hash(CryptoUtil.hash(password)));
        return request;
    }

    /**
     * @param loginAccount 用户注册邮箱
     */
    public ApiRequest buildResetPasswordByEmailRequest(String loginAccount) {
        ApiRequest request = newPathRequest("user/password/email/reset");
        request.addParam("loginAccount", loginAccount);
        return request;
    }

    public ApiRequest buildUserInfoRequest() {
        return newRequest("user/info/get");
    }

    public ApiRequest buildPasswordAuthRequest(String loginAccount, String password, String loginId) {
        ApiRequest request = newPathRequest("user/password/auth");
        request.addParam("loginAccount", loginAccount);
        request.addParam("clientType", clientType);
        // Same wrapped digests as login, but iampwd is always included and no encryptVersion is
        // ever set.
        request.addParam("password", CryptoUtil.digest(loginId + CryptoUtil.digest(password) + secret));
        request.addParam("iampwd", CryptoUtil.digest(loginId + CryptoUtil.hash(CryptoUtil.hash(password)) + secret));
        return request;
    }
}
