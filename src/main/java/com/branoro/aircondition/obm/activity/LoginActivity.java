/*
 * Runs the sign-in screen, which offers an email and password form plus Facebook and Twitter token
 * logins. Every path ends in the MSmart user manager; on success it saves the account in shared
 * preferences and opens HomeActivity. onCreate wires the click targets, registers both third-party
 * callbacks and refills the form from the stored account. When the login_auto preference and
 * Constant.isRelogIn are both true, it replays the stored login behind the auto-login page. The
 * third-party flows fill mAccessToken, mThirdSrc, mThirdUid and mThirdName before
 * loginWithThirdAccount reads them. The static helpers reopen this screen from elsewhere and
 * return early when it is already the top activity.
 */
package com.branoro.aircondition.obm.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.branoro.ac.oversea.tools.PermissionRequest;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.beans.Constant;
import com.branoro.aircondition.obm.region.RegionHelper;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.DeviceIDUtils;
import com.branoro.aircondition.obm.tools.PasswordUtils;
import com.branoro.aircondition.obm.tools.PollingUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.SpHelper;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.view.edittext.ClearEditText;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.User;
import com.branoro.api.model.UserInfo;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends JBaseActivity {

    private static final String TAG = "JUNE";

    /**
     * Intent extra read by loadData; when it is true, initView shows the account-deletion dialog
     * once. toSignInActivityByDeleteAccount sets it.
     */
    public static final String DELETE_ACCOUNT_KEY = "DELETE_ACCOUNT_KEY";

    /**
     * Every static launcher below puts false under this extra.
     */
    public static final String RE_LOGIN_KEY = "re_login";
    private boolean isLogin = false;

    /**
     * Source codes passed to loginWithThirdAccessToken and stored in string form as login_type.
     * For example, a Facebook login stores "32", and autoLogin and the field restore compare
     * against String.valueOf of these constants.
     */
    public static final int FACEBOOK_SRC = 32;
    public static final int TWITTER_SRC = 89;
    /**
     * Marks email and password logins in login_type ("99"); anything other than "32" or "89" is
     * treated as an email login when fields are restored.
     */
    public static final int MIDEA_SRC = 99;

    /**
     * 第一次点击
     */
    private boolean isFirstClick;
    private static final int GET_LOG_IN_ID_SUCCEED = 1;

    private TextView tv_version;
    private EditText et_pass;
    private ClearEditText et_mail;
    private ImageView iv_user, iv_pass, iv_eye;

    /**
     * Tracks the eye toggle: true means the password field uses the visible-password input type.
     */
    private boolean isPasswordShown = false;
    private String email, passWord;

    /**
     * Holds the builder from the most recent singleDialog call.
     */
    private CustomDialog.Builder ibuilder;

    /**
     * Sign-in form. It is hidden while autoLogin replays a stored login, and failure callbacks set
     * it visible again.
     */
    private RelativeLayout mLoginPage;

    /**
     * Waiting page shown during auto-login. While it is visible, loginWithThirdAccount,
     * facebookLogin and twitterLogin skip showLoad.
     */
    private RelativeLayout mAutoLoginPage;
    private HashMap<String, Object> map;
    private String loginId ;

    public static final String AUTO_LOGIN_FLAG = "auto_login_flag";
    public static final String AUTO_LOGOUT_FLAG = "auto_logout_flag";


    /**
     * Message code for handleMsg; with this code, msg.obj must be the String to toast.
     */
    private static final int LOGIN_FAIL = 0;

    @Override
    public void handleMsg(Message msg) {
        // The load dialog is dismissed for every message, before its code is checked.
        dismissLoadDialog();
        if (msg.what == LOGIN_FAIL) {
            Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * One-button prompt showing the check_error text; the confirm button has no listener, so it
     * only closes the dialog.
     */
    public void singleDialog() {
        ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage(R.string.check_error);
        ibuilder.setPositiveButton(R.string.confirm, null);
        ibuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView precedes super.onCreate. initListener and initData below use views such
        // as iv_eye, mLoginPage and mTwitterLoginButton, which are only assigned in initView. That
        // method is not called in onCreate, so these steps rely on the views being bound by then.
        setContentView(R.layout.activity_signin);
        super.onCreate(savedInstanceState);
        // avoidLauncherAgain may call finish(), but onCreate carries on, so the remaining setup
        // still runs on a finishing activity.
        avoidLauncherAgain();
        initListener();
        initData();
        checkUpdate();
        PollingUtils.stopUpdateSession(this);
        requestPermission();
    }

    /**
     * Checks location and camera permission. requestMulti is called in every case, and the grant
     * callback is empty, so the outcome does not change the login flow.
     */
    private void requestPermission() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                && mPermissionRequest == null) {
            mPermissionRequest = new PermissionRequest();
        }
        requestMulti();
    }

    PermissionRequest mPermissionRequest = new PermissionRequest();
    private PermissionRequest.PermissionGrant mPermissionGrant = grantResults -> {

    };

    public void requestMulti() {
        mPermissionRequest.requestMultiPermissions(this, mPermissionGrant);
    }

    /**
     * 是否是删除账号登录
     */
    private boolean isDeleteAccount = false;

    /**
     * Picks up the deletion flag from the launching intent; without the extra, isDeleteAccount
     * stays false.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (getIntent() != null && getIntent().hasExtra(DELETE_ACCOUNT_KEY)) {
            isDeleteAccount = getIntent().getBooleanExtra(DELETE_ACCOUNT_KEY, false);
        }
    }

    @Override
    public void initBar() {
        super.initBar();
    }

    /**
     * A resource boolean decides whether the third-party section is shown. The version text is
     * filled but kept hidden. The form starts visible and the auto-login page hidden.
     */
    @Override
    public void initView() {
        // 控制第三方登录开关
        boolean isThirdLoginEnable = getResources().getBoolean(R.bool.isThirdPartLoginEnable);
        findViewById(R.id.third_part_login).setVisibility(isThirdLoginEnable ? View.VISIBLE : View.GONE);

        et_mail = (ClearEditText) findViewById(R.id.etmail1);
        et_pass = (EditText) findViewById(R.id.password_et);
        iv_user = (ImageView) findViewById(R.id.email_iv);
        iv_pass = (ImageView) findViewById(R.id.password_iv);
        iv_eye = (ImageView) findViewById(R.id.eye_iv);
        tv_version = (TextView) findViewById(R.id.get_version);
        tv_version.setText(getVersion());
        tv_version.setVisibility(View.GONE);

        mLoginPage = (RelativeLayout) findViewById(R.id.rl_login_page);
        mAutoLoginPage = (RelativeLayout) findViewById(R.id.rl_auto_login_page);
        mLoginPage.setVisibility(View.VISIBLE);
        mAutoLoginPage.setVisibility(View.GONE);

        // facebook_layout and twitter_layout are the visible click targets. The SDK buttons looked
        // up just below are driven from code: the Twitter button through performClick, and the
        // Facebook flow through LoginManager.
        mFbLoginBtn = findViewById(R.id.facebook_layout);
        mFbLoginBtn.setOnClickListener(this);
        mTwitterBtn = findViewById(R.id.twitter_layout);
        mTwitterBtn.setOnClickListener(this);

        mTwitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        mFacebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);

        // The flag is cleared after showing the dialog, so a later initView call on the same
        // instance does not show it again.
        if (isDeleteAccount) {
            showDialog();
            isDeleteAccount = false;
        }

    }

    /**
     * Registers both SDK callbacks; their results arrive through onActivityResult. It then
     * restores the last account into the form and may start an auto-login.
     */
    private void initData() {
        //注册回调
        mCallbackManager = CallbackManager.Factory.create();
        // The Facebook callback is bound to mCallbackManager, so it only fires when
        // onActivityResult forwards results to that manager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token, source and user id are stored first. The Graph "me" request
                        // then runs asynchronously to fetch the display name, and only then is
                        // loginWithThirdAccount called. A null JSON object aborts with "auth fail"
                        // and restores the form.
                        printLog("token received");
                        mAccessToken = loginResult.getAccessToken().getToken();
                        mThirdSrc = FACEBOOK_SRC;
                        mThirdUid = loginResult.getAccessToken().getUserId();
                        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    mThirdName = object.optString("name");
                                    loginWithThirdAccount();
                                } else {
                                    hideLoad();
                                    showToast("auth fail");
                                    mLoginPage.setVisibility(View.VISIBLE);
                                    mAutoLoginPage.setVisibility(View.GONE);
                                }
                            }
                        }).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        showToast("facebook account oauth Cancel");
                        mLoginPage.setVisibility(View.VISIBLE);
                        mAutoLoginPage.setVisibility(View.GONE);
                        hideLoad();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showToast("Error:" + exception.toString());
                        mLoginPage.setVisibility(View.VISIBLE);
                        mAutoLoginPage.setVisibility(View.GONE);
                        hideLoad();
                    }
                });

        //注册回调
        mTwitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String token = result.data.getAuthToken().token;
                // The third-party uid sent for Twitter is the numeric user id, then "&", then the
                // auth token secret, all joined into one string.
                String twitterUid = result.data.getUserId() + "&" + result.data.getAuthToken().secret;

                // A null token aborts before any field is changed, hides loading and restores the
                // form.
                if (token != null) {
                    mAccessToken = token;
                    mThirdSrc = TWITTER_SRC;
                    mThirdUid = twitterUid;
                    mThirdName = result.data.getUserName();
                    loginWithThirdAccount();
                } else {
                    hideLoad();
                    showToast("auth fail");
                    mLoginPage.setVisibility(View.VISIBLE);
                    mAutoLoginPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(TwitterException e) {
                hideLoad();
                printLog("回调之后出错");
                showToast(e.getMessage());
                mLoginPage.setVisibility(View.VISIBLE);
                mAutoLoginPage.setVisibility(View.GONE);
            }
        });

        // The stored login defaults to "0" and the login type to "0"; the password comes through
        // the secret accessor. The mail icon switches to its selected state whenever the stored
        // login is not the empty string.
        String login = SharedPreferencesTool.getStringBySharedPreferences(getApplicationContext(), "userLogin", "0");
        String login_pass = SharedPreferencesTool.getSecretBySharedPreferences(getApplicationContext(), "userLoginpass");
        String loginType = SharedPreferencesTool.getStringBySharedPreferences(getApplicationContext(), "login_type", "0");
        if (!login.equals("")) {
            iv_user.setImageResource(R.drawable.login_icon_mail_select);
        }

        // For Facebook or Twitter logins the fields are cleared instead of filled, because only
        // the email is stored for those accounts and the password is saved as empty.
        if (loginType != null && (loginType.equals(String.valueOf(FACEBOOK_SRC)) || loginType.equals(String.valueOf(TWITTER_SRC)))) {
            //第三方登录不方便记住密码 若是登录方式是第三方登录每次进登录页不保留上次填入的
            et_mail.setText("");
            et_pass.setText("");
        } else {
            et_mail.setText(login);
            et_pass.setText(login_pass);
        }

        // 被动退出无需自动登录
        boolean isAutoLogin = SharedPreferencesTool.getBooleanBySharedPreferences(this, "login_auto", "0");
        if (isAutoLogin && Constant.isRelogIn) {
            autoLogin(login, login_pass, loginType);
        }
    }

    /**
     * Refills the form from preferences, as initData does, but never starts an auto-login. It
     * returns early if the fields are not bound yet; onNewIntent calls it so a reused instance
     * shows the latest stored account.
     */
    private void setViewData() {
        if (et_mail == null || et_pass == null) {
            return;
        }
        String login = SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0");
        String login_pass = SharedPreferencesTool.getSecretBySharedPreferences(this, "userLoginpass");
        String loginType = SharedPreferencesTool.getStringBySharedPreferences(this, "login_type", "0");
        if (!login.equals("")) {
            iv_user.setImageResource(R.drawable.login_icon_mail_select);
        }

        if (loginType != null && (loginType.equals(String.valueOf(FACEBOOK_SRC)) || loginType.equals(String.valueOf(TWITTER_SRC)))) {
            //第三方登录不方便记住密码 若是登录方式是第三方登录每次进登录页不保留上次填入的
            et_mail.setText("");
            et_pass.setText("");
        } else {
            et_mail.setText(login);
            et_pass.setText(login_pass);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unrestReceiver();
    }

    /**
     * Tries Facebook first, then Twitter, then email. The email branch needs both stored values to
     * be non-empty; otherwise nothing happens and the form stays visible. For example, login_type
     * "89" calls twitterLogin whatever the stored login and password are.
     */
    private void autoLogin(String login, String login_pass, String loginType) {

        if (loginType != null && loginType.equals(String.valueOf(FACEBOOK_SRC))) {
            mLoginPage.setVisibility(View.GONE);
            mAutoLoginPage.setVisibility(View.VISIBLE);
            facebookLogin();

        } else if (loginType != null && loginType.equals(String.valueOf(TWITTER_SRC))) {
            mLoginPage.setVisibility(View.GONE);
            mAutoLoginPage.setVisibility(View.VISIBLE);
            twitterLogin();

        } else if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(login_pass)) {
            mLoginPage.setVisibility(View.GONE);
            mAutoLoginPage.setVisibility(View.VISIBLE);

            login(login, login_pass);
        }
    }

    /**
     * Relies on iv_eye having been bound; the social buttons get their listeners in initView
     * instead.
     */
    private void initListener() {
        iv_eye.setOnClickListener(this);
        findViewById(R.id.sign_in_btn).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.create_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eye_iv:
                // Switches between the password and visible-password variations and updates the
                // icon and flag to match, so the next click reverses the change.
                if (isPasswordShown) {
                    iv_eye.setImageResource(R.drawable.login_icon_eye_off);
                    isPasswordShown = false;
                    et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    iv_eye.setImageResource(R.drawable.login_icon_eye_on);
                    isPasswordShown = true;
                    et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                // 设置光标停留在最后
                Editable editable = et_pass.getText();
                Selection.setSelection(editable, editable.length());
                break;

            // Sign-in goes through checkInput validation; nothing is sent unless every check
            // passes.
            case R.id.sign_in_btn:
                checkInput();
                break;

            case R.id.forgot_password:
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;

            case R.id.create_account:
                startActivity(new Intent(this, SignUpActivity.class));
                break;

            // Third-party buttons first show a confirmation dialog; the login only starts from its
            // confirm button.
            case R.id.facebook_layout: {
                showFacebookDeleteDialog();
                break;
            }

            case R.id.twitter_layout: {
                showTwitterDeleteDialog();
                break;
            }
        }
    }

    /**
     * Confirm calls facebookLogin and then cancels the dialog; Cancel has no listener and only
     * closes it.
     */
    public void showFacebookDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("Notice");
        builder.setMessage("Third-party account CAN NOT work with Google Assistance or Alexa, confirm?");
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, (dialog, which) -> {
            facebookLogin();
            dialog.cancel();
        });
        builder.create().show();
    }

    /**
     * Same dialog as the Facebook one, but confirm calls twitterLogin.
     */
    public void showTwitterDeleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("Notice");
        builder.setMessage("Third-party account CAN NOT work with Google Assistance or Alexa, confirm?");
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, (dialog, which) -> {
            twitterLogin();
            dialog.cancel();
        });
        builder.create().show();
    }

    /**
     * Checks in order and toasts only the first failure: empty email, empty password, email
     * format, then password length. The email is trimmed and the password is not. Length is
     * checked inclusively, so a 5-character password is rejected and a 20-character one is
     * accepted.
     */
    private void checkInput() {
        email = et_mail.getText().toString().trim();
        passWord = et_pass.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), R.string.Pleaseenterusername,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passWord)) {
            Toast.makeText(getApplicationContext(), R.string.Pleaseenterpassword,
                    Toast.LENGTH_SHORT).show();
        } else if (!PasswordUtils.isEmail(email)) {
            Toast.makeText(getApplicationContext(), R.string.Emailaccountformatisnotcorrect,
                    Toast.LENGTH_SHORT).show();
        } else if (passWord.length() < 6 || passWord.length() > 20) {
            Toast.makeText(getApplicationContext(), R.string.Pleasetypeinthepasswordlengthof6to20,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The load dialog is shown here; the login callbacks dismiss it.
            showLoadDialog();
            login(email, passWord);
        }
    }

    /**
     * Sends the email and password to the MSmart user manager, with the Firebase push token, push
     * type "4" and a terminal id as extra parameters. The callback decides between verification,
     * an error toast or entering the app.
     */
    public void login(final String email, final String passWord) {
        isLogin = true;
        final MSmartUserManager uManager = MSmartSDKHelper.getUserManager();
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        L.i(TAG, "LoginActivity login Refreshed token: " + pushToken);
        String pushType = "4";
        String terminalId = "";

        Bundle params = new Bundle();
        params.putString("pushToken", pushToken);
        params.putString("pushType", pushType);
        try {
            // terminalId stays empty below KITKAT or when DeviceIDUtils throws; the login is still
            // sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                terminalId = DeviceIDUtils.getDeviceId(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("terminalId", terminalId);
        uManager.loginWithAccount(email, passWord, params, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                printLog("login onError ErrorCode=" + errorMessage.getErrorCode());
                printLog("login onError SubErrorCode=" + errorMessage.getSubErrorCode());
                printLog("login onError ErrorMessage=" + errorMessage.getErrorMessage());
                printLog(errorMessage);
                dismissLoadDialog();
                // On sub-error 6000 the credentials are saved with login_auto false and the user
                // goes to AccountVerifyActivity; the form visibility is left as it is. Any other
                // error toasts the message and restores the form, with null checks on both
                // layouts.
                if (errorMessage.getSubErrorCode() == 6000) {
                    SharedPreferencesTool.saveStringBySharedPreferences(LoginActivity.this, "userLogin", email);
                    SharedPreferencesTool.saveSecretBySharedPreferences(LoginActivity.this, "userLoginpass", passWord);
                    SharedPreferencesTool.saveStringBySharedPreferences(getBaseContext(), "login_type", String.valueOf(MIDEA_SRC));
                    SharedPreferencesTool.saveBooleanBySharedPreferences(getBaseContext(), "login_auto", false);
                    LoginActivity.this.navigate(AccountVerifyActivity.class);
                } else {
                    showToast(errorMessage.getErrorMessage());
                    if (mLoginPage != null)
                        mLoginPage.setVisibility(View.VISIBLE);
                    if (mAutoLoginPage != null)
                        mAutoLoginPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {

                dismissLoadDialog();

                // getUserInfo only starts a request; its callback fills Content.userInfo
                // separately from the steps below.
                getUserInfo();
                // Saves the credentials with login_type "99" and login_auto true, so the next
                // launch with Constant.isRelogIn set replays this login through autoLogin.
                SharedPreferencesTool.saveStringBySharedPreferences(getApplicationContext(), "userLogin", email);
                SharedPreferencesTool.saveSecretBySharedPreferences(getApplicationContext(), "userLoginpass", passWord);
                SharedPreferencesTool.saveStringBySharedPreferences(getApplicationContext(), "login_type", String.valueOf(MIDEA_SRC));
                SharedPreferencesTool.saveBooleanBySharedPreferences(getApplicationContext(), "login_auto", true);
                SpHelper.init(LoginActivity.this).setBooleanValue("signin", true);

                // The device list is queried only when it is null or empty, so an already loaded
                // list is kept.
                if (App.getInstance().getDeviceList() == null || App.getInstance().getDeviceList().isEmpty()) {
                    App.getInstance().queryDeviceList();
                }
                // HomeActivity opens with index_page "0", and this screen finishes so Back does
                // not return to it.
                Intent it = new Intent(LoginActivity.this, HomeActivity.class);
                it.putExtra("index_page", "0");
                LoginActivity.this.startActivity(it);
                LoginActivity.this.finish();
            }
        });

    }

    /**
     * Fetches the signed-in profile and publishes it as Content.userInfo, then starts
     * RegionHelper.fetchUserRegion. A null bundle ends the callback with nothing set, and errors
     * are only logged.
     */
    public void getUserInfo() {
        MSmartUserManager userManager = MSmartSDKHelper.getUserManager();
        userManager.getUserInfo(new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                L.i(TAG, "getUserInfo onComplete " + bundle);
                if (bundle == null) return;
                UserInfo userinfo = new UserInfo();

                String userId = bundle.getString("userID");
                String userNickName = bundle.getString("userNickName");
                String email = bundle.getString("userEmail");
                String profilePicUrl = bundle.getString("profilePicUrl");
                String address = bundle.getString("userAddress");
                String sex = bundle.getString("userSex");
                userinfo.setId(userId);
                userinfo.setNickName(userNickName);
                userinfo.setEmail(email);
                userinfo.setProfilePicUrl(profilePicUrl);
                userinfo.setAddress(address);
                userinfo.setSex(sex);

                L.i(TAG, "Head url " + userinfo.getProfilePicUrl());

                Content.userInfo = userinfo;
                RegionHelper.fetchUserRegion();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                L.i(TAG, "getUserInfo onError " + errorMessage);
            }
        });
    }

    /**
     * Exits on a second press within about 3 seconds. The first press toasts and arms
     * isFirstClick, and a posted runnable disarms it after 3000 ms. For example, presses at 0 s
     * and 2 s exit the app 100 ms after the second press, while presses at 0 s and 4 s just toast
     * twice.
     */
    @Override
    public void onBackPressed() {
        if (!isFirstClick) {
            Toast.makeText(this, R.string.clicktwicetoexit, Toast.LENGTH_SHORT).show();
            isFirstClick = true;
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstClick = false;
                }
            }, 3000);
        } else {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.exit();
                }
            }, 100);
        }
    }

    /**
     * Returns the package versionName, or the fixed "not found version name" text if the lookup
     * throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "not found version name";
        }
    }

    /**
     * Reopens this screen with FLAG_ACTIVITY_CLEAR_TOP and disables auto-login through
     * Constant.isRelogIn. It does nothing if this screen is already the top activity. Without
     * FLAG_ACTIVITY_NEW_TASK, the context passed in must be an Activity.
     */
    public static void toSignInActivity(Context context) {
        if (isTop(context)) return;
        Constant.isRelogIn = false;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RE_LOGIN_KEY, false);
        context.startActivity(intent);
    }

    /**
     * Same as toSignInActivity, but it adds FLAG_ACTIVITY_NEW_TASK so a non-Activity context can
     * start it, and it swallows start failures.
     */
    public static void toSignInActivityByService(Context context) {
        if (isTop(context)) return;
        Constant.isRelogIn = false;
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(RE_LOGIN_KEY, false);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off login_auto and blanks the stored password; userLogin is kept, so the form still
     * shows the email. It then logs out of the MSmart SDK and, if a Facebook token exists, out of
     * Facebook. Finally it clears the cached device list and relaunches this screen.
     */
    public static void logout(Context context) {
        if (isTop(context)) return;
        Constant.isRelogIn = false;
        SharedPreferencesTool.saveBooleanBySharedPreferences(App.getInstance().getApplicationContext(), "login_auto", false);
        SharedPreferencesTool.saveStringBySharedPreferences(App.getInstance().getApplicationContext(), "userLoginpass", "");
        MSmartSDKHelper.getUserManager().logout();
        try {
            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.getInstance().getDeviceList().clear();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RE_LOGIN_KEY, false);
        context.startActivity(intent);
    }

    /**
     * Compares the top activity of the first running task with this class. Any exception,
     * including a missing service or an empty list, yields false, so the callers go ahead and
     * start the screen.
     */
    public static boolean isTop(Context context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos.size() > 0) {
                if (runningTaskInfos.get(0).topActivity.equals(intent.getComponent())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Third-party login state shared by the SDK callbacks and loginWithThirdAccount. Each path
     * sets all four before calling it.
     */
    private String mAccessToken;
    private int mThirdSrc;
    private String mThirdUid;
    private String mThirdName;

    private CallbackManager mCallbackManager;
    private LoginButton mFacebookLoginButton;
    private View mFbLoginBtn;
    private TwitterLoginButton mTwitterLoginButton;
    private View mTwitterBtn;

    /**
     * Shows loading only when the auto-login page is hidden, because that page already stands in
     * for the wait.
     */
    private void loginWithThirdAccount() {
        if (mAutoLoginPage != null && mAutoLoginPage.getVisibility() == View.GONE) {
            showLoad();
        }
        loginWithThirdAccessToken(mThirdSrc, mAccessToken, mThirdUid, mThirdName);
    }

    /**
     * 使用第三方token登录
     *
     * @param src         第三方来源
     * @param accessToken 令牌
     * @param userId      第三方用户id
     * @param nickName    第三方用户名
     */
    private void loginWithThirdAccessToken(final int src, String accessToken, String userId, String nickName) {
        final MSmartUserManager uManager = MSmartSDKHelper.getUserManager();
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        L.i(TAG, "LoginActivity login Refreshed token: " + pushToken);
        String pushType = "4";
        String terminalId = "";

        Bundle params = new Bundle();
        params.putString("thirdNickName", nickName);
        params.putString("pushToken", pushToken);
        params.putString("pushType", pushType);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                terminalId = DeviceIDUtils.getDeviceId(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("terminalId", terminalId);
        uManager.loginWithThirdAccessToken(accessToken, userId, src, params, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                hideLoad();
                printLog(errorMessage.toString());
                showToast(StringUtils.handleErrorMessage(errorMessage));
                mLoginPage.setVisibility(View.VISIBLE);
                mAutoLoginPage.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                getResources().getString(R.string.Succeed);

                // Builds Content.currUser from the SDK's user id and the bundle nickname.
                // Content.SessionID is then taken from that User, and a full UserInfo is published
                // before region lookup starts.
                MSmartUserManager userManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
                userManager.getUserInfo(new MSmartDataCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle bundle) {

                        User user = new User();

                        user.setUserId(((MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager")).getUserID());
                        user.setNickname(bundle.getString("userNickName"));

                        Content.currUser = user;
                        Content.SessionID = user.getSessionId();

                        UserInfo userinfo = new UserInfo();
                        userinfo.setProfilePicUrl(bundle.getString("profilePicUrl"));
                        userinfo.setId(bundle.getString("userID"));
                        userinfo.setEmail(bundle.getString("userEmail"));
                        userinfo.setNickName(bundle.getString("userNickName"));
                        userinfo.setMobile(bundle.getString("userMobile"));
                        userinfo.setSex(bundle.getString("userSex"));
                        userinfo.setAge(bundle.getString("userAge"));
                        userinfo.setAddress(bundle.getString("userAddress"));
                        userinfo.setRegisterTime(bundle.getString("userRegisterTime"));
                        userinfo.setPhone(bundle.getString("userPhone"));
                        Content.userInfo = userinfo;
                        RegionHelper.fetchUserRegion();

                        String userEmail = bundle.getString("userEmail");

                        // An account without an email is treated as a failed login, because the
                        // stored login key holds the email; the form is restored.
                        if (userEmail == null || "".equals(userEmail)) {
                            hideLoad();
                            showToast("login fail");
                            mLoginPage.setVisibility(View.VISIBLE);
                            mAutoLoginPage.setVisibility(View.GONE);
                        } else {
                            // Saves the email with an empty password, login_type set to the source
                            // and login_auto true, so autoLogin later takes the matching
                            // third-party branch.
                            SharedPreferencesTool.saveStringBySharedPreferences(getApplicationContext(), "userLogin", userEmail);
                            SharedPreferencesTool.saveStringBySharedPreferences(getApplicationContext(), "userLoginpass", "");
                            SharedPreferencesTool.saveStringBySharedPreferences(getApplicationContext(), "login_type", String.valueOf(src));
                            SharedPreferencesTool.saveBooleanBySharedPreferences(getApplicationContext(), "login_auto", true);

                            if (App.getInstance().getDeviceList() == null || App.getInstance().getDeviceList().isEmpty()) {
                                App.getInstance().queryDeviceList();
                            }
                            Intent it = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(it);
                            finish();
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage msmartErrorMessage) {
                        hideLoad();
                        showToast(StringUtils.handleErrorMessage(msmartErrorMessage));
                        mLoginPage.setVisibility(View.VISIBLE);
                        mAutoLoginPage.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * 使用 Facebook 账号登录
     */
    private void facebookLogin() {
        if (mAutoLoginPage != null && mAutoLoginPage.getVisibility() == View.GONE) { //show loading
            showLoad();
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile"));
        } else {
            mAccessToken = accessToken.getToken();
            mThirdSrc = FACEBOOK_SRC;
            mThirdUid = accessToken.getUserId();
            GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (object != null) {
                        mThirdName = object.optString("name");
                        loginWithThirdAccount();
                    } else {
                        hideLoad();
                        showToast("auth fail");
                        mLoginPage.setVisibility(View.VISIBLE);
                        mAutoLoginPage.setVisibility(View.GONE);
                    }
                }
            }).executeAsync();
        }
    }

    /**
     * Starts the Twitter flow by clicking the SDK's button; its result returns through
     * onActivityResult to the callback set in initData. A click failure is only logged and leaves
     * any loading indicator shown.
     */
    private void twitterLogin() {
        if (mTwitterLoginButton != null) {
            if (mAutoLoginPage != null && mAutoLoginPage.getVisibility() == View.GONE) {
                showLoad();
            }
            try {
                mTwitterLoginButton.performClick();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, e);
            }
        }
    }

    /**
     * Every result is passed to both the Twitter button and the Facebook CallbackManager, with
     * null checks, so either SDK's login can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTwitterLoginButton != null) {
            mTwitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears login_auto, the stored login and the password, then opens this screen in a new task
     * with DELETE_ACCOUNT_KEY true. loadData and initView then show the deletion dialog. Start
     * failures are swallowed.
     */
    public static void toSignInActivityByDeleteAccount(Context context) {
        if (isTop(context)) return;
        try {
            SharedPreferencesTool.saveBooleanBySharedPreferences(App.getInstance().getApplicationContext(), "login_auto", false);
            SharedPreferencesTool.saveStringBySharedPreferences(App.getInstance().getApplicationContext(), "userLogin", "");
            SharedPreferencesTool.saveStringBySharedPreferences(App.getInstance().getApplicationContext(), "userLoginpass", "");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(RE_LOGIN_KEY, false);
            intent.putExtra(DELETE_ACCOUNT_KEY, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the account-deletion notice once; its only button cancels the dialog.
     */
    public void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.delete_account_confirm_title);
        builder.setMessage(R.string.delete_account_confirm_content);
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            if (dialog != null) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 从 recent 或桌面图标重复启动时关闭当前页面
     */
    private void avoidLauncherAgain() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
        return;
    }

    private void checkUpdate() {
    }
}
