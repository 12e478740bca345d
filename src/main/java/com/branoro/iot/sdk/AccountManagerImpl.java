/*
 * Implements the MSmartUserManager account operations on top of UserAccountApi, the shared Session
 * singleton and an AccountDao that caches the user's profile. Single-request operations call
 * execute with a ResponseListener and map the reply onto the caller's callback. Multi-step flows
 * (the logins, password reset by mobile, account cancellation, profile edits) instead run blocking
 * execute(null) calls inside an AsyncTask on the shared executor and report from onPostExecute.
 * Every login path first clears Session, then stores the new session id, user id and encrypted
 * access token, sets loggedIn and dispatches event 4097 through EventBus, rolling Session back if
 * that dispatch returns a non-zero error. Most failures pass through ErrorConverter and are
 * uploaded as error records before the callback fires.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no login state of its own: the logged-in flag, ids and tokens all live in Session, so
 * several instances of this class see and change the same login.
 */
public class AccountManagerImpl implements MSmartUserManager {
    /**
     * Static, so every instance queues its AsyncTasks on the one executor taken from
     * ExecutorFactory when the class is loaded; tasks from different calls may run side by side or
     * in order depending on that executor.
     */
    public static ExecutorService executor = ExecutorFactory.getExecutor();
    public UserAccountApi accountApi;
    public AccountDao userInfoDao;
    /**
     * Each instance builds its own UserAccountApi, while the DAO comes from the ServiceLocator
     * singleton.
     */
    public AccountManagerImpl() {
        accountApi = new UserAccountApi();
        userInfoDao = ServiceLocator.getInstance().getAccountDao();
    }

    /**
     * Static accessor that the anonymous AsyncTask bodies call as
     * getAccountApi(AccountManagerImpl.this); it reads the field at call time, so a replaced
     * accountApi is used by tasks that start afterwards.
     */
    public static UserAccountApi getAccountApi(AccountManagerImpl manager) {
        return manager.accountApi;
    }

    /**
     * Same pattern as getAccountApi, for the DAO that the background tasks read and save Account
     * objects through.
     */
    public static AccountDao getUserInfoDao(AccountManagerImpl manager) {
        return manager.userInfoDao;
    }

    /**
     * Single request with no result data: onSuccess calls onComplete, and onFailure converts the
     * reply, uploads it as an error record and only then calls onError with that same message
     * object.
     */
    @Override
    public void bindSubAccount(String subAccount, String subPwd, MSmartCallback cb) {
        accountApi.bindSubAccount(subAccount, subPwd).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                Logger.d("Bind sub account success!");
                cb.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> apiResponse) {
                Logger.d("Bind sub account failed: " + apiResponse.toString());
                // The converted message is built once and used for both the uploaded record and
                // the callback, so the two always carry the same code and text.
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * The API takes its arguments in a different order from this method: newEmail, code, psw, then
     * the current email. Keep that order in mind when changing either signature.
     */
    @Override
    public void changeEmail(String email, String newEmail, String psw, String code, MSmartCallback cb) {
        accountApi.changeEmail(newEmail,code,psw,email).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse){
                Logger.i("changeEmail success!");
                cb.onComplete();
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("changeEmail failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });

    }

    /**
     * Asks the server to send a code for an email change, identified only by the reserve value;
     * success carries no data.
     */
    @Override
    public void changeEmailGetCode(String reserve, MSmartCallback cb){
        accountApi.sendEmailChangeVerifyCode(reserve).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse){
                Logger.i("changeEmailGetCode success!");
                cb.onComplete();
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("changeEmailGetCode failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });

    }

    /**
     * The reply is typed Void, so no parsed data exists; the raw body string is what reaches
     * onComplete, and callers must parse the server payload themselves.
     */
    @Override
    public void checkCode(String reserve, String code, final MSmartDataCallback<String> cb){
        accountApi.verifyEmailCode(reserve,code).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                Logger.i("checkCode success!");
                cb.onComplete(apiResponse.getBody());
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse) {
                Logger.i("checkCode failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * Sends reserve, pwd and ticket for a password check and, like checkCode, passes the raw
     * response body to the caller on success.
     */
    @Override
    public void checkPwd(String reserve, String pwd,String ticket, final MSmartDataCallback<String> cb){
        accountApi.verifyPassword(reserve, pwd, ticket).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                Logger.i("openLogin success!");
                cb.onComplete(apiResponse.getBody());
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("openLogin failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * From the SubAccountBindResult only userId is passed on, under the bundle key userID,
     * matching the key the login flows use.
     */
    @Override
    public void checkSubAccountState(String homeGroupId, String subAccount,String deviceList, final MSmartDataCallback<Bundle> callback) {
        accountApi.querySubAccountBind(homeGroupId, subAccount,deviceList).execute(new ResponseListener<SubAccountBindResult>() {

            @Override
            public void onSuccess(ApiResponse<SubAccountBindResult> httpResult) {
                Logger.d("Check sub account state success!");
                SubAccountBindResult data = httpResult.getData();
                Bundle b = new Bundle();
                b.putString("userID", data.userId);
                callback.onComplete(b);
            }

            @Override
            public void onFailure(ApiResponse<SubAccountBindResult> httpResult) {
                Logger.d("Check sub account state failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Builds three bundle values from the reply: subAccount as returned, randomStr from encrypting
     * rkey with the Session key, and qrCode from subAccount plus a hash of homeGroupId and
     * randomStr.
     */
    @Override
    public void createSubAccount(String homeGroupId, final MSmartDataCallback<Bundle> callback) {
        accountApi.createSubAccount(homeGroupId).execute(new ResponseListener<SubAccountData>() {
            @Override
            public void onSuccess(ApiResponse<SubAccountData> httpResult) {
                Logger.d("Create sub account success!");
                Bundle b = new Bundle();
                b.putString("subAccount", httpResult.getData().subAccount);
                String key = httpResult.getData().rkey;
                // The Session key is read when the reply is handled, not when the request was
                // sent, so randomStr and the QR content follow whatever key Session holds at that
                // moment.
                String randomStr = CryptoUtil.encrypt(key, Session.getInstance().getKey());
                b.putString("randomStr", randomStr);
                // psw comes only from homeGroupId and the encrypted randomStr. It goes into the QR content
                // and is not put into the bundle on its own.
                String psw = CryptoUtil.hash(homeGroupId, randomStr);
                String qrCode = QrCodeUtil.buildQrContent(httpResult.getData().subAccount, psw);
                b.putString("qrCode", qrCode);
                callback.onComplete(b);
            }

            @Override
            public void onFailure(ApiResponse<SubAccountData> httpResult) {
                Logger.d("Create sub account failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);

            }
        });
    }

    /**
     * No existence flag is returned: the caller learns the answer from which of onComplete or
     * onError fires, and an error record is uploaded for the onError case.
     */
    @Override
    public void emailExist(String reservedId, MSmartCallback cb){
        accountApi.checkEmailExists(reservedId).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse){
                Logger.i("emailExist success!");
                cb.onComplete();
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("emailExist failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * Runs the login-id lookup on the shared executor and delivers on the main thread through
     * onPostExecute. LoginIdResult carries either the id or, for a failed reply, an error made
     * from the reply's code and message with an empty Bundle as extras.
     */
    @Override
    public void getLoginId(final String loginAccount, final MSmartDataCallback<String> cb){
        new AsyncTask<Void, Void, LoginIdResult>(){
            @Override
            public LoginIdResult doInBackground(Void... params){
                // No listener is passed; the reply is read through getResponse() straight after
                // execute returns, which is the form every background task in this class uses.
                ApiCall2<LoginIdData> loginIdCall= getAccountApi(AccountManagerImpl.this).getLoginId(loginAccount).execute(null);
                LoginIdResult loginIdResult = new LoginIdResult();
                if (loginIdCall.getResponse().isSuccess()) {
                    loginIdResult.setLoginId(loginIdCall.getResponse().getData().loginId);
                }else {
                    loginIdResult.setLoginId(null);
                    loginIdResult.setErrorMessage(new MSmartErrorMessage(
                            loginIdCall.getResponse().getCode(),
                            loginIdCall.getResponse().getMessage(),
                            new Bundle()));
                }
                return loginIdResult;
            }
            @Override
            public void onPostExecute (LoginIdResult loginIdResult) {
                // The branch is chosen by the id, not by the error: a successful reply whose
                // loginId is null or empty also goes to onError.
                if (TextUtils.isEmpty(loginIdResult.getLoginId())) {
                    // getLoginId fail
                    cb.onError(loginIdResult.getErrorMessage());
                } else {
                    cb.onComplete(loginIdResult.getLoginId());
                }
            }
        }.executeOnExecutor(executor);

    }

    /**
     * Applies a login obtained elsewhere to Session and dispatches the same 4097 event the login
     * flows use, returning what EventBus.dispatch returns. It runs on the calling thread and,
     * unlike the login tasks, leaves Session logged in whatever that result is; the caller handles
     * a returned error.
     */
    @Override
    public MSmartErrorMessage getLoginSuccessEM(String sessionId, String userId, String token, String userAccount){
        Session.getInstance().setSessionId(sessionId);
        Session.getInstance().setUserId(userId);

        // Access tokens are kept in Session only after passing through CryptoUtil.encrypt with the
        // Session key; each login path in this class stores them the same way.
        String encryptedAccessToken = CryptoUtil.encrypt(token, Session.getInstance().getKey());
        Session.getInstance().setAccessToken(encryptedAccessToken);
        Session.getInstance().setLoggedIn(true);

        Bundle bundle = new Bundle();
        bundle.putString("userAccount", userAccount);
        bundle.putString("userID", userId);
        MSmartEvent event = new MSmartEvent(4097, "Login success", bundle);
        return EventBus.getInstance().dispatch(event);
    }

    /**
     * Returns null whenever loggedIn is false, even if a user id is still stored, so after
     * setLogout, logout or a failed login callers get null.
     */
    @Override
    public String getUserID(){
        Logger.i("isLogin="+Session.getInstance().isLoggedIn());
        if (Session.getInstance().isLoggedIn()) {
            return Session.getInstance().getUserId();
        }
        return null;
    }

    /**
     * Reads the cached Account of the current user off the main thread and hands ten of its fields
     * to the caller under fixed bundle keys. When no Account is cached the bundle field stays null
     * and onComplete receives null.
     */
    @Override
    public void getUserInfo(final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
            // order, so the value set in the background is the one delivered.
            public Bundle bundle;
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                // getUserID is called twice in this task; both calls read Session at that moment,
                // so a logout between them changes what is looked up.
                Logger.i("userId="+getUserID());
                Account account = getUserInfoDao(AccountManagerImpl.this).getAccount(getUserID());
                if (account != null) {
                    bundle = new Bundle();
                    bundle.putString("userID", account.getUserId());
                    bundle.putString("userNickName", account.getNickname());
                    bundle.putString("userMobile", account.getMobile());
                    bundle.putString("userEmail", account.getEmail());
                    bundle.putString("userSex", account.getSex());
                    bundle.putString("userAge", account.getAge());
                    bundle.putString("userAddress", account.getAddress());
                    bundle.putString("userPhone", account.getPhone());
                    bundle.putString("profilePicUrl", account.getProfilePicUrl());
                    bundle.putString("userSignature",account.getSignature());
                }
                return null;
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(bundle);
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Unlike most failure paths in this class, no error record is uploaded here; the converted
     * error goes straight to the callback.
     */
    @Override
    public void getVerifyCodeBySMS(String loginAccount, String type, final MSmartCallback callback) {
        accountApi.verifyMobile(loginAccount, type).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.d("Request get SMS verify code success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.w("Request get SMS verify code failed: "+httpResult.toString());
                callback.onError(ErrorConverter.convert(httpResult));
            }
        });
    }

    /**
     * The reply is typed Void, so the device list reaches the caller only as the raw response body
     * string.
     */
    @Override
    public void getVirtualDevices(final MSmartDataCallback<String> callback){
        accountApi.getVirtualAppliance().execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult){
                Logger.i("getVirtualDevices success!");
                callback.onComplete(httpResult.getBody());
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.i("getVirtualDevices failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Two-step password login in the background: getLoginId for the account, then
     * loginWithPassword with that id, the password and the extra bundle. Session is cleared before
     * the first request, so a failure at any step leaves the user logged out. On success Session
     * gets the session id, user id, encrypted token and, when present, encrypted randomData before
     * event 4097 is dispatched.
     */
    @Override
    public void loginWithAccount(final String loginAccount, String accountPassword,final Bundle extra, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Holds the start time while the task runs; on full success it is overwritten with the
            // elapsed milliseconds that onPostExecute passes to createLoginRecord.
            public long startTime = 0L;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                startTime = System.currentTimeMillis();

                // Cleared before any request so that getUserID returns null while the login is in
                // flight and stays null after any failure.
                Session.getInstance().setLoggedIn(false);
                Session.getInstance().setUserId(null);
                Session.getInstance().setSessionId(null);

                ApiCall2<LoginIdData> loginIdCall= getAccountApi(AccountManagerImpl.this).getLoginId(loginAccount).execute(null);
                if (loginIdCall.getResponse().isSuccess()) {
                    String loginId = loginIdCall.getResponse().getData().loginId;
                    // Runs only when the login-id step succeeded; the loginId from the first reply
                    // is sent along with the account, password and extra bundle.
                    ApiCall2<LoginData> loginCall= getAccountApi(AccountManagerImpl.this).loginWithPassword(loginAccount, accountPassword, loginId, extra).execute(null);
                    ApiResponse<LoginData> loginResponse = loginCall.getResponse();
                    if (loginResponse.isSuccess()) {
                        Session.getInstance().setSessionId(loginResponse.getData().sessionId);
                        Session.getInstance().setUserId(loginResponse.getData().userId);

                        String encryptedAccessToken = CryptoUtil.encrypt(loginResponse.getData().accessToken, Session.getInstance().getKey());
                        Session.getInstance().setAccessToken(encryptedAccessToken);
                        String encryptedRandomData = loginResponse.getData().randomData;
                        // randomData is optional in the reply; when it is null nothing is written,
                        // so any randomData Session held from an earlier login stays in place.
                        if (encryptedRandomData != null) {
                            encryptedRandomData = CryptoUtil.encrypt(encryptedRandomData, Session.getInstance().getKey());
                            Session.getInstance().setRandomData(encryptedRandomData);
                        }
                        // loggedIn is set only after all session fields are written and before
                        // dispatch, so during dispatch Session already reports the new user as
                        // logged in.
                        Session.getInstance().setLoggedIn(true);

                        Bundle bundle = new Bundle();
                        bundle.putString("userAccount", loginAccount);
                        bundle.putString("userID", loginResponse.getData().userId);


                        MSmartEvent event = new MSmartEvent(4097, "Login success", bundle);
                        MSmartErrorMessage errorMessage = EventBus.getInstance().dispatch(event);
                        // A null result and an error code of 0 both count as success; any other
                        // code fails the whole login even though the server accepted the password.
                        if (errorMessage == null || errorMessage.getErrorCode() == 0) {
                            Logger.d("SLK initialization success");
                            long endTime = System.currentTimeMillis();
                            // startTime is reused to hold the duration: a task that started at
                            // 1000 and reached this line at 1450 stores 450, which onPostExecute
                            // records.
                            startTime = endTime - startTime;
                            return null;
                        } else {
                            Logger.e("SLK initialization failure: " + errorMessage.toString());
                            // Rolls back loggedIn, the user id and the session id, but the
                            // encrypted access token and randomData written above stay in Session.
                            Session.getInstance().setLoggedIn(false);
                            Session.getInstance().setUserId(null);
                            Session.getInstance().setSessionId(null);
                            return errorMessage;
                        }
                    } else {
                        Logger.e("Login failed: " + loginResponse.toString());
                        MSmartErrorMessage errorMessage = ErrorConverter.convert(loginResponse);
                        // Only a reply with code 3101 whose body contains the text result gets
                        // extras; the substring test is a quick filter, and the JSON parse below
                        // checks that a result key really exists.
                        if (loginResponse.getCode() == 3101 && loginResponse.getBody() != null && loginResponse.getBody().contains("result")) {
                            try {
                                JSONObject jsonObject = new JSONObject(loginResponse.getBody());
                                if (jsonObject.has("result")) {
                                    JSONObject resultObj = jsonObject.getJSONObject("result");
                                    if (resultObj != null) {
                                        // Each entry of the result object becomes a string extra
                                        // through concatenation with an empty string: a value 5
                                        // becomes "5", and a null value becomes "null".
                                        Map<String, Object> map = HexUtils.toMap(resultObj);
                                        if (map != null && map.size() > 0) {
                                            Bundle bundle = new Bundle();
                                            for (String key : map.keySet()) {
                                                bundle.putString(key, "" + map.get(key));
                                                // setExtras is called once per key with the same
                                                // Bundle, so after the loop the message holds every
                                                // entry; an empty or null map leaves the extras as
                                                // ErrorConverter set them.
                                                errorMessage.setExtras(bundle);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that fails to parse only loses the extras; the converted
                                // error is still returned below.
                                e.printStackTrace();
                            }
                        }
                        return errorMessage;
                    }

                }else {
                    // A failed first step is reported as is; loginWithPassword is never attempted
                    // in that case.
                    Logger.e("Request login id failed: "+loginIdCall.getResponse().toString());
                    return ErrorConverter.convert(loginIdCall.getResponse());
                }
            }

            // Runs on the main thread after the background step. Success uploads a LoginRecord
            // built from the account and elapsed time, failure uploads a login-error record, and
            // in both cases the upload call comes before the callback.
            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    LoginRecord loginRecord = RecordFactory.getInstance().createLoginRecord(loginAccount, startTime);
                    RecordUploader.getInstance().upload(loginRecord);
                    callback.onComplete();
                }
                else {
                    ErrorUploadRecord errorRecord = RecordFactory.getInstance().createLoginErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(errorRecord);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }
    /**
     * Single-request variant: loginWithToken replaces the login-id step and receives only the
     * account and accessToken, so the type argument is not sent. No randomData is stored, and
     * failures carry no 3101 extras.
     */
    @Override
    public void loginWithMideaAccount(final String loginAccount, final String type, final String accessToken,final MSmartCallback callback){
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public long startTime = 0L;
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                startTime = System.currentTimeMillis();
                Session.getInstance().setLoggedIn(false);
                Session.getInstance().setUserId(null);
                Session.getInstance().setSessionId(null);
                // Session was cleared just above, so any failure from here on leaves the user
                // logged out without further clean-up.
                ApiCall2<LoginData> loginCall= getAccountApi(AccountManagerImpl.this).loginWithToken(loginAccount, accessToken).execute(null);
                ApiResponse<LoginData> loginResponse = loginCall.getResponse();
                if (loginResponse.isSuccess()) {
                    Session.getInstance().setSessionId(loginResponse.getData().sessionId);
                    Session.getInstance().setUserId(loginResponse.getData().userId);
                    String encryptedAccessToken = CryptoUtil.encrypt(loginResponse.getData().accessToken, Session.getInstance().getKey());
                    Session.getInstance().setAccessToken(encryptedAccessToken);
                    Session.getInstance().setLoggedIn(true);

                    Bundle bundle = new Bundle();
                    bundle.putString("userAccount", loginAccount);
                    bundle.putString("userID", loginResponse.getData().userId);

                    MSmartEvent event = new MSmartEvent(4097, "Login success", bundle);
                    MSmartErrorMessage errorMessage = EventBus.getInstance().dispatch(event);
                    if (errorMessage == null || errorMessage.getErrorCode() == 0) {
                        Logger.d("SLK initialization success");
                        long endTime = System.currentTimeMillis();
                        startTime = endTime - startTime;
                        return null;
                    } else {
                        Logger.e("SLK initialization failure: " + errorMessage.toString());
                        Session.getInstance().setLoggedIn(false);
                        Session.getInstance().setUserId(null);
                        Session.getInstance().setSessionId(null);
                        return errorMessage;
                    }
                }else {
                    Logger.e("Login failed: " + loginResponse.toString());
                    return ErrorConverter.convert(loginResponse);
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    LoginRecord loginRecord = RecordFactory.getInstance().createLoginRecord(loginAccount, startTime);
                    RecordUploader.getInstance().upload(loginRecord);
                    callback.onComplete();
                } else {
                    ErrorUploadRecord errorRecord = RecordFactory.getInstance().createLoginErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(errorRecord);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Logs in with subAccountLogin(pwd, subAccount, accountPassword). Note that accountPassword,
     * not subAccount, is what goes into the event's userAccount and into the LoginRecord. Success
     * and failure follow loginWithAccount, including the 3101 extras, but no randomData is stored.
     */
    @Override
    public void loginWithSubAccount(final String pwd, final String subAccount,  final String accountPassword, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public long startTime = 0L;

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                startTime = System.currentTimeMillis();

                Session.getInstance().setLoggedIn(false);
                Session.getInstance().setUserId(null);
                Session.getInstance().setSessionId(null);

                // The three arguments are passed on in the same order this method receives them.
                ApiCall2<LoginData> loginCall= getAccountApi(AccountManagerImpl.this).subAccountLogin(pwd, subAccount, accountPassword).execute(null);
                ApiResponse<LoginData> loginResponse = loginCall.getResponse();
                if (loginResponse.isSuccess()) {
                    Session.getInstance().setSessionId(loginResponse.getData().sessionId);
                    Session.getInstance().setUserId(loginResponse.getData().userId);

                    String encryptedAccessToken = CryptoUtil.encrypt(loginResponse.getData().accessToken, Session.getInstance().getKey());
                    Session.getInstance().setAccessToken(encryptedAccessToken);
                    Session.getInstance().setLoggedIn(true);

                    Bundle bundle = new Bundle();
                    bundle.putString("userAccount", accountPassword);
                    bundle.putString("userID", loginResponse.getData().userId);

                    MSmartEvent event = new MSmartEvent(4097, "Login success", bundle);
                    MSmartErrorMessage errorMessage = EventBus.getInstance().dispatch(event);
                    if (errorMessage == null || errorMessage.getErrorCode() == 0) {
                        Logger.d("SLK initialization success");
                        long endTime = System.currentTimeMillis();
                        startTime = endTime - startTime;
                        return null;
                    } else {
                        Logger.e("SLK initialization failure: " + errorMessage.toString());
                        Session.getInstance().setLoggedIn(false);
                        Session.getInstance().setUserId(null);
                        Session.getInstance().setSessionId(null);
                        return errorMessage;
                    }
                }else {
                    Logger.e("Login failed: " + loginResponse.toString());
                    MSmartErrorMessage errorMessage = ErrorConverter.convert(loginResponse);
                    // Same 3101 handling as in loginWithAccount: entries of the result object
                    // become string extras on the returned error.
                    if (loginResponse.getCode() == 3101 && loginResponse.getBody() != null && loginResponse.getBody().contains("result")) {
                        try {
                            JSONObject jsonObject = new JSONObject(loginResponse.getBody());
                            if (jsonObject.has("result")) {
                                JSONObject resultObj = jsonObject.getJSONObject("result");
                                if (resultObj != null) {
                                    Map<String, Object> map = HexUtils.toMap(resultObj);
                                    if (map != null && map.size() > 0) {
                                        Bundle bundle = new Bundle();
                                        for (String key : map.keySet()) {
                                            bundle.putString(key, "" + map.get(key));
                                            errorMessage.setExtras(bundle);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return errorMessage;
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    LoginRecord loginRecord = RecordFactory.getInstance().createLoginRecord(accountPassword, startTime);
                    RecordUploader.getInstance().upload(loginRecord);
                    callback.onComplete();
                }
                else {
                    ErrorUploadRecord errorRecord = RecordFactory.getInstance().createLoginErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(errorRecord);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Logs in with a third-party token; channel is sent as its decimal string, so 3 becomes "3".
     * The account name used for the event and the LoginRecord is the email from the server reply,
     * not an argument.
     */
    @Override
    public void loginWithThirdAccessToken(final String accessToken, final String clientId, final int channel,final Bundle extra,final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            public long startTime = 0L;
            // Starts empty and is filled only on full success, so onPostExecute, which reads it
            // only on that branch, never sees a stale value from a failed run.
            public String accountEmail = "";

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                startTime = System.currentTimeMillis();
                Session.getInstance().setLoggedIn(false);
                Session.getInstance().setUserId(null);
                Session.getInstance().setSessionId(null);
                ApiCall2<LoginData> loginCall = getAccountApi(AccountManagerImpl.this).loginWithThirdParty(accessToken, clientId, String.valueOf(channel),extra).execute(null);
                ApiResponse<LoginData> loginResponse = loginCall.getResponse();
                if (loginResponse.isSuccess()) {
                    Session.getInstance().setSessionId(loginResponse.getData().sessionId);
                    Session.getInstance().setUserId(loginResponse.getData().userId);
                    String encryptedAccessToken = CryptoUtil.encrypt(loginResponse.getData().accessToken, Session.getInstance().getKey());
                    Session.getInstance().setAccessToken(encryptedAccessToken);
                    String encryptedRandomData = loginResponse.getData().randomData;
                    // As in loginWithAccount, randomData is stored only when the reply has it;
                    // otherwise the previous value in Session is kept.
                    if (encryptedRandomData != null) {
                        encryptedRandomData = CryptoUtil.encrypt(encryptedRandomData, Session.getInstance().getKey());
                        Session.getInstance().setRandomData(encryptedRandomData);
                    }
                    Session.getInstance().setLoggedIn(true);

                    Bundle bundle = new Bundle();
                    // The event's userAccount is the email taken from the reply, which the server
                    // decides.
                    bundle.putString("userAccount", loginResponse.getData().email);
                    bundle.putString("userID", loginResponse.getData().userId);

                    MSmartEvent event = new MSmartEvent(4097, "Login success", bundle);
                    MSmartErrorMessage errorMessage = EventBus.getInstance().dispatch(event);
                    if (errorMessage == null || errorMessage.getErrorCode() == 0) {
                        Logger.d("SLK initialization success");
                        long endTime = System.currentTimeMillis();
                        startTime = endTime - startTime;
                        // Captured only after dispatch has succeeded, right before returning null,
                        // so it is set exactly when the success branch of onPostExecute runs.
                        accountEmail = loginResponse.getData().email;
                        return null;
                    } else {
                        Logger.e("SLK initialization failure after third user logged in: " + errorMessage.toString());
                        Session.getInstance().setLoggedIn(false);
                        Session.getInstance().setUserId(null);
                        Session.getInstance().setSessionId(null);
                        return errorMessage;
                    }

                }else {
                    // Failures of this single request are converted without the 3101 extras that
                    // the password and sub-account logins attach.
                    Logger.e("Request login id failed: " + loginResponse.toString());
                    return ErrorConverter.convert(loginResponse);
                }

            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    LoginRecord loginRecord = RecordFactory.getInstance().createLoginRecord(accountEmail, startTime);
                    RecordUploader.getInstance().upload(loginRecord);
                    callback.onComplete();
                } else {
                    ErrorUploadRecord errorRecord = RecordFactory.getInstance().createLoginErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(errorRecord);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Clears the login flags, posts event 4098, starts the server logout without a listener,
     * resets DeviceManager and clears the session id last, so the id is still set when
     * accountApi.logout() is built and executed. The stored access token and randomData are not
     * cleared here.
     */
    @Override
    public void logout() {
        Session.getInstance().setLoggedIn(false);
        Session.getInstance().setUserId(null);

        MSmartEvent event = new MSmartEvent(4098, "Logout success");
        // post is used here rather than dispatch, so unlike login no error result from the
        // handlers is checked.
        EventBus.getInstance().post(event);

        // Logout request, its result is not awaited
        accountApi.logout().execute(null);
        DeviceManager.getInstance().reset();
        Session.getInstance().setSessionId(null);
    }

    /**
     * Same steps and order as logout without posting event 4098, for callers that must not notify
     * listeners.
     */
    @Override
    public void logoutWithNoEvent() {
        Session.getInstance().setLoggedIn(false);
        Session.getInstance().setUserId(null);
        // Logout request, its result is not awaited
        accountApi.logout().execute(null);
        DeviceManager.getInstance().reset();
        Session.getInstance().setSessionId(null);
    }

    /**
     * The API takes code before newPwd, the reverse of this method's order.
     */
    @Override
    public void modifyPassword(String newPwd, String code, final MSmartCallback callback) {
        accountApi.modifyPwd(code, newPwd).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.d("Modify password success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.w("Modify password failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Sends the profile change and, only after the server accepts it, updates and saves the cached
     * Account of the current Session user; with no cached Account only the server copy changes.
     * Failures are converted, uploaded and reported on the main thread.
     */
    @Override
    public void modifyUserInfo(final String nickName, final boolean sex, final String age, final String address, final String phone, final String signature, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<Void> userCall= getAccountApi(AccountManagerImpl.this).modifyUserInfo(nickName, sex, age, address, phone,signature).execute(null);
                if (userCall.getResponse().isSuccess()) {
                    Logger.d("Modify user information success!");
                    // sex is sent to the server as the boolean but cached as text: true becomes
                    // "1" and false becomes "2".
                    int sexValue = sex? 1:2;
                    // Looked up by the Session user id at the time the reply arrives, so the cache
                    // of whichever user is logged in then is the one updated.
                    Account account = getUserInfoDao(AccountManagerImpl.this).getAccount(Session.getInstance().getUserId());
                    if (account != null) {
                        account.setNickname(nickName);
                        account.setSex(String.valueOf(sexValue));
                        account.setAge(age);
                        account.setAddress(address);
                        account.setPhone(phone);
                        account.setSignature(signature);
                        getUserInfoDao(AccountManagerImpl.this).save(account);
                    }
                    return null;
                }else {
                    Logger.d("Modify user information failed: "+userCall.getResponse().toString());
                    return ErrorConverter.convert(userCall.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);

    }

    /**
     * The API takes userPswID, userAccount, code; after success the new mobile saved in the cached
     * Account is the userAccount argument.
     */
    @Override
    public void modifyUserMobile(final String userAccount, final String userPswID, final String code, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<Void> userCall = getAccountApi(AccountManagerImpl.this).changeMobile(userPswID, userAccount, code).execute(null);
                if (userCall.getResponse().isSuccess()) {
                    Logger.d("Modify user mobile phone success!");
                    Account account = getUserInfoDao(AccountManagerImpl.this).getAccount(Session.getInstance().getUserId());
                    if (account != null) {
                        account.setMobile(userAccount);
                        getUserInfoDao(AccountManagerImpl.this).save(account);
                    }
                    return null;
                } else {
                    Logger.d("Modify user mobile phone failed: "+userCall.getResponse().toString());
                    return ErrorConverter.convert(userCall.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Only loginAccount, accessToken, openID, openLoginType, verifyCode and reserve reach the
     * request, with null in the other two slots; type, nickname and sex are not sent.
     */
    @Override
    public void openBind(String reserve,final String openID, String openLoginType, String loginAccount, String type, boolean verifyCode, String nickname, String sex, String accessToken, final MSmartCallback cb){
        accountApi.bindThirdParty(loginAccount,accessToken,openID,openLoginType,verifyCode,null,reserve,null).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse){
                Logger.i("openBind success!");
                cb.onComplete();
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("openBind failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * access_token is passed in both the third and fifth positions with null in the fourth, and
     * sex and nickname are not sent. The raw response body goes to onComplete.
     */
    @Override
    public void openLogin(String openID,String loginType,String access_token,String sex,String nickname,final MSmartDataCallback<String> cb){
        accountApi.bindThirdPartyToken(openID,loginType,access_token,null,access_token).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse) {
                Logger.i("openLogin success!");
                cb.onComplete(apiResponse.getBody());
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("openLogin failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * Requests an email verification code for registration, keyed only by reserve; success carries
     * no data.
     */
    @Override
    public void registerGetCode(String reserve, MSmartCallback cb){
        accountApi.sendEmailVerifyCode(reserve).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> apiResponse){
                Logger.i("registerGetCode success!");
                cb.onComplete();
            }
            @Override
            public void onFailure(ApiResponse<Void> apiResponse){
                Logger.i("registerGetCode failed: "+apiResponse.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(apiResponse);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                cb.onError(errorMessage);
            }
        });
    }

    /**
     * Arguments go to registerByEmail as reserve, vCode, pwd. As in the other register methods,
     * failures are reported without uploading an error record.
     */
    @Override
    public void registerWithEmail(String reserve,String pwd,String vCode, final MSmartCallback callback) {
        accountApi.registerByEmail(reserve,vCode,pwd).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.w("Register with email success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.w("Register with email failed: "+httpResult.toString());
                callback.onError(ErrorConverter.convert(httpResult));
            }
        });
    }

    /**
     * Calls register with account, pwd, null and smsCode; the type argument is not sent, and no
     * error record is uploaded on failure.
     */
    @Override
    public void registerWithMideaAccount(String account, String smsCode, String pwd ,String type, final MSmartCallback callback) {
        accountApi.register(account, pwd, null, smsCode).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.w("Register with midea account success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.w("Register with midea account failed: "+httpResult.toString());
                callback.onError(ErrorConverter.convert(httpResult));
            }
        });
    }

    @Override
    public void registerWithMobileNum(String reserveId, String password, String type, String code, final MSmartCallback callback){
        // Arguments go to registerByMobile as reserveId, code, null, password; type is not sent.
        accountApi.registerByMobile(reserveId,code,null,password).execute(new ResponseListener<Void>() {

            @Override
            public void onSuccess(ApiResponse<Void> httpResult){
                Logger.w("Register with mobile success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult){
                Logger.w("Register with mobile failed: "+httpResult.toString());
                callback.onError(ErrorConverter.convert(httpResult));
            }
        });
    }

    /**
     * Single request keyed by the email; failures are uploaded as error records before onError.
     */
    @Override
    public void resetPwdByEmail(String email, MSmartCallback callback){
        accountApi.resetPasswordByEmail(email).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.d("Reset password with email success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.w("Reset password with email failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Two steps in the background: trade the account and verify code for a resetId, then send the
     * account, that resetId and pswMd5 as given. The second request runs only when the first
     * succeeds, and whichever step fails first supplies the returned error.
     */
    @Override
    public void resetPwdByMobile(final String account, final String verifyCode, final String pswMd5, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<ResetIdData> resetIdCall= getAccountApi(AccountManagerImpl.this).resetMobileByVerifyCode(account, verifyCode).execute(null);
                if (resetIdCall.getResponse().isSuccess()) {
                    Logger.d("Request reset ID success!");
                    String resetId = resetIdCall.getResponse().getData().resetId;
                    ApiCall2<Void> resetCall= getAccountApi(AccountManagerImpl.this).resetPasswordByMobile(account, resetId, pswMd5).execute(null);
                    if (resetCall.getResponse().isSuccess()) {
                        Logger.w("Reset password with phone success!");
                        return null;
                    }else {
                        Logger.d("Reset password with phone failed: "+resetCall.getResponse().toString());
                        return ErrorConverter.convert(resetCall.getResponse());
                    }
                }else {
                    Logger.w("Request reset ID failed: "+resetIdCall.getResponse().toString());
                    return ErrorConverter.convert(resetIdCall.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Copies eleven UserInfo2 fields into a new bundle, using the same keys getUserInfo uses plus
     * userRegisterTime. The result is not written to the local Account cache.
     */
    @Override
    public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback) {
        accountApi.searchAccount(account).execute(new ResponseListener<UserInfo2>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo2> httpResult) {
                Logger.d("Request search user success!");
                UserInfo2 userInfo = httpResult.getData();
                Bundle b = new Bundle();
                b.putString("userID", userInfo.id);
                b.putString("userNickName", userInfo.nickname);
                b.putString("userMobile", userInfo.mobile);
                b.putString("userEmail", userInfo.email);
                b.putString("userSex", userInfo.sex);
                b.putString("userAge", userInfo.age);
                b.putString("userAddress", userInfo.address);
                b.putString("userPhone", userInfo.phone);
                b.putString("userRegisterTime", userInfo.registerTime);
                b.putString("profilePicUrl", userInfo.profilePicUrl);
                b.putString("userSignature",userInfo.signature);
                callback.onComplete(b);
            }

            @Override
            public void onFailure(ApiResponse<UserInfo2> httpResult) {
                Logger.d("Request search user failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }
    /**
     * Clears only the local login state: no server request, no event and no DeviceManager reset,
     * and the stored access token is left in place.
     */
    @Override
    public void setLogout() {
        Session.getInstance().setLoggedIn(false);
        Session.getInstance().setUserId(null);
        Session.getInstance().setSessionId(null);
    }

    /**
     * Looks up the login id for the account, then calls cancelAccount with the account, userPswID
     * and that id. Neither failure is uploaded as an error record, and Session is not cleared here
     * even after success, so callers must log out themselves.
     */
    @Override
    public void unRegisterAccount(final String userAccount, String userPswID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<LoginIdData> loginIdCall= getAccountApi(AccountManagerImpl.this).getLoginId(userAccount).execute(null);
                if (loginIdCall.getResponse().isSuccess()) {
                    String loginId = loginIdCall.getResponse().getData().loginId;
                    Logger.i("Request login id success:"+loginId);
                    // Runs only when the login-id lookup succeeded; its loginId is the third
                    // argument.
                    ApiCall2<Void> cancelCall= getAccountApi(AccountManagerImpl.this).cancelAccount(userAccount, userPswID, loginId).execute(null);
                    ApiResponse<Void> cancelResponse = cancelCall.getResponse();
                    if (cancelResponse.isSuccess()) {
                        Logger.e("Request unregist success");
                        return null;
                    }else {
                        Logger.e("Request unregist failed: "+cancelResponse.toString());
                        return ErrorConverter.convert(cancelResponse);
                    }
                }else {
                    Logger.e("Request login id failed: "+loginIdCall.getResponse().toString());
                    return ErrorConverter.convert(loginIdCall.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends the push token in one request; success carries no data, and failures are uploaded
     * before onError.
     */
    @Override
    public void updatePushToken(String token, final MSmartCallback callback) {
        accountApi.uploadPushToken(token).execute(new ResponseListener<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.d("Update user push token success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.d("Update user push token failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    @Override
    public void updateUserSession(final MSmartCallback callback) {
        // The reply body is not read and no Session field changes here; the caller only learns
        // whether the refresh request succeeded.
        accountApi.refreshSession().execute(new ResponseListener<Void>() {

            @Override
            public void onSuccess(ApiResponse<Void> httpResult) {
                Logger.d("Update user session success!");
                callback.onComplete();
            }

            @Override
            public void onFailure(ApiResponse<Void> httpResult) {
                Logger.d("Update user session failed: "+httpResult.toString());
                MSmartErrorMessage errorMessage = ErrorConverter.convert(httpResult);
                ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                RecordUploader.getInstance().upload(record);
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Uploads the given error as a login-error record, the same record type the login tasks
     * create, without making any account request of its own.
     */
    @Override
    public void uploadRecord(MSmartErrorMessage err){
        ErrorUploadRecord errorUploadRecord = RecordFactory.getInstance().createLoginErrorRecord(err);
        RecordUploader.getInstance().upload(errorUploadRecord);
    }

    /**
     * Uploads the file at filePath in the background, saves the returned URL into the cached
     * Account when one exists, and hands the URL to the caller under profilePicUrl. The bundle is
     * built even when no Account is cached.
     */
    @Override
    public void uploadUserProfilePhoto(final String filePath, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Set in doInBackground only on success and read in onPostExecute only when no error
            // was returned, so onComplete always receives the filled bundle.
            public Bundle bundle;
            @Override
            public MSmartErrorMessage doInBackground(Void... params) {
                ApiCall2<ProfilePicData> photoCall= getAccountApi(AccountManagerImpl.this).uploadProfilePic(filePath).execute(null);
                if (photoCall.getResponse().isSuccess()) {
                    Logger.d("Request upload user profile photo success!");
                    Account account = getUserInfoDao(AccountManagerImpl.this).getAccount(Session.getInstance().getUserId());
                    if (account != null) {
                        account.setProfilePicUrl(photoCall.getResponse().getData().profilePicUrl);
                        getUserInfoDao(AccountManagerImpl.this).save(account);
                    }
                    bundle = new Bundle();
                    bundle.putString("profilePicUrl", photoCall.getResponse().getData().profilePicUrl);
                    return null;
                }else {
                    Logger.d("Request upload user profile photo failed: "+photoCall.getResponse().toString());
                    return ErrorConverter.convert(photoCall.getResponse());
                }
            }

            @Override
            public void onPostExecute(MSmartErrorMessage errorMessage) {
                if (errorMessage == null) {
                    callback.onComplete(bundle);
                } else {
                    ErrorUploadRecord record = RecordFactory.getInstance().createErrorRecord(errorMessage);
                    RecordUploader.getInstance().upload(record);
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }
}
