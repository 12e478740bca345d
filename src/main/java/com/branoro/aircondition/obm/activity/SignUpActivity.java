/*
 * Registers a new email account. The user must tick the agreement, either directly or from the
 * GDPR page, before checkInput validates the account and passwords with PasswordUtils and calls
 * registerSLK. After the SDK succeeds, a chosen region is saved through setupRegion before the
 * outcome is posted. Errors post FAIL with a message and success posts SUCCESS; handleMsg answers
 * these with a toast or with an activation-email dialog that leads to LoginActivity. The region
 * code travels from onActivityResult to registerSLK in mCurrentRegionCode.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.reflect.TypeToken;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.beans.ResponseData;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.region.RegionListActivity;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.DialogUtils;
import com.branoro.aircondition.obm.tools.EncryptUtil;
import com.branoro.aircondition.obm.tools.PasswordUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.SpHelper;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.aircondition.obm.tools.Utils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.GsonUtils;
import com.branoro.util.L;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends JBaseActivity {

    private static final String TAG = "SignUpActivity";

    /**
     * FAIL and SUCCESS are the message codes handled in handleMsg. REQUEST_CODE tags the GDPR page
     * launched from tv_term, so its result can be told apart from the region picker's 10001.
     */
    private final static int FAIL = 0;
    private static final int REQUEST_CODE = 123;

    private EditText et_eMail;
    private EditText et_Password;
    private EditText confirm_Password;
    private Button btnRegister;
    private ImageView iv_agree, iv_eye, v_eye;
    /**
     * isPasswordShown and isConfirmPasswordShown track each password field's visibility
     * independently.
     */
    private boolean flag = false, isPasswordShown = false, isConfirmPasswordShown = false;
    private static final int SUCCESS = 1;
    /**
     * Region code returned by the region picker. It stays null until one is chosen; after that,
     * registerSLK's success path calls setupRegion instead of reporting success at once.
     */
    private String mCurrentRegionCode;

    /**
     * FAIL expects the error text in msg.obj; it is shown through string concatenation, so a null
     * obj prints as "null". SUCCESS asks the user to activate by email and moves to LoginActivity
     * only when the dialog is confirmed. Both first clear the loading indicators started by
     * checkInput.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case FAIL:
                hideLoad();
                dismissLoadDialog();
                showToast(msg.obj + "");
                break;
            case SUCCESS:
                hideLoad();
                dismissLoadDialog();
                DialogUtils.showDialog(this, R.string.Please_activate_your_account_by_clicking_link_in_your_email_address, R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    navigate(LoginActivity.class);
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListener uses fields that only initView assigns, so it must come after they are set.
        // The layout is set before super.onCreate.
        setContentView(R.layout.activity_signup);
        super.onCreate(savedInstanceState);
        initListener();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.sign_up);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        et_eMail = findViewById(R.id.email);
        et_Password = findViewById(R.id.password);
        confirm_Password = findViewById(R.id.check_password);
        iv_eye = findViewById(R.id.eye_iv);
        v_eye = findViewById(R.id.eye_v);
        findViewById(R.id.layout_agree).setOnClickListener(this);
        iv_agree = findViewById(R.id.iv_agree);
        btnRegister = findViewById(R.id.registration_bt);
        // Registration starts disabled until the agreement is ticked.
        changeBtnState(false);
    }

    private void initListener() {
        iv_eye.setOnClickListener(this);
        v_eye.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        findViewById(R.id.tv_term).setOnClickListener(this);
        findViewById(R.id.regionLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_bt:
                checkInput();
                break;
            // Tapping the agreement row flips its selected state, which also enables or disables
            // the register button.
            case R.id.layout_agree:
                if (iv_agree.isSelected()) {
                    changeBtnState(false);
                } else {
                    changeBtnState(true);
                }
                break;
            case R.id.tv_term:
                // The isGdprEnable resource picks the page. It is either a GdprWebActivity started
                // for result, whose has_select extra can tick the agreement in onActivityResult,
                // or the plain terms screen, which returns nothing.
                if (getResources().getBoolean(R.bool.isGdprEnable)) {
                    Intent intent = new Intent(this, GdprWebActivity.class);
                    intent.putExtra("has_login", false);
                    intent.putExtra("has_accept", false);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    startActivity(new Intent(this, TermsAndPrivacyActivity.class));
                }
                break;
            case R.id.eye_iv:
                if (isPasswordShown) {
                    iv_eye.setImageResource(R.drawable.login_icon_eye_off);
                    isPasswordShown = false;
                    et_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    iv_eye.setImageResource(R.drawable.login_icon_eye_on);
                    isPasswordShown = true;
                    et_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // After the input type changes, the caret is placed at the end of the current
                // text; the confirm field below does the same.
                et_Password.setSelection(et_Password.getText().length());
                break;
            case R.id.eye_v:
                if (isConfirmPasswordShown) {
                    v_eye.setImageResource(R.drawable.login_icon_eye_off);
                    isConfirmPasswordShown = false;
                    confirm_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    v_eye.setImageResource(R.drawable.login_icon_eye_on);
                    isConfirmPasswordShown = true;
                    confirm_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                confirm_Password.setSelection(confirm_Password.getText().length());
                break;
            case R.id.regionLayout:
                Intent intent = new Intent(this, RegionListActivity.class);
                intent.putExtra("KEY_REGION_MODIFY", false);
                // The region picker's answer comes back in onActivityResult under request code
                // 10001.
                startActivityForResult(intent, 10001);
                break;
            // Any other view id that reaches this listener closes the screen.
            default:
                finish();
                break;
        }
    }

    private void checkInput() {
        // The agreement is checked first, so no field is validated until it is ticked. The email
        // is trimmed but both passwords are passed as typed, so spaces count toward them.
        if (!iv_agree.isSelected()) {
            ToastUtil.show(this, getString(R.string.read_the_terms_of_service_tips));
            return;
        }
        String uName = et_eMail.getText().toString().trim();
        String uPass = et_Password.getText().toString();
        String confirmPassword = confirm_Password.getText().toString();
        if (!PasswordUtils.checkAccount(this, uName)) {
            return;
        }
        if (!PasswordUtils.checkPassword(this, uPass, confirmPassword)) {
            return;
        }
        //注册
        showLoadDialog();
        registerSLK(uName, uPass);
    }

    /**
     * 注册
     *
     * @param uName
     * @param uPass
     */
    public void registerSLK(final String uName, final String uPass) {
        // uName is passed twice, as the email and as the third argument. On error the sub error
        // code is mapped to text and posted as FAIL. On completion with no region chosen, SUCCESS
        // is posted at once; otherwise setupRegion decides which code is posted.
        MSmartSDKHelper.getUserManager().registerWithEmail(uName, uPass, uName, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                UIHandler.obtainMessage(FAIL, StringUtils.errorCodeToString(errorMessage.getSubErrorCode())).sendToTarget();
            }

            @Override
            public void onComplete() {
                if (TextUtils.isEmpty(mCurrentRegionCode)) {
                    UIHandler.sendEmptyMessage(SUCCESS);
                } else {
                    setupRegion(mCurrentRegionCode, uName);
                }
            }
        });
    }

    /**
     * Signs in with the given account. On success it saves the name, saves the password through
     * saveSecretBySharedPreferences, marks signin true in SpHelper, then records privacy agreement
     * via updatePrivacyAgree. Errors only dismiss the loading dialog and toast.
     */
    public void loginSlk(String uName, final String uPass) {
        MSmartSDKHelper.getUserManager().loginWithAccount(uName, uPass, null, new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                dismissLoadDialog();
                Toast.makeText(getApplicationContext(), StringUtils.handleErrorMessage(errorMessage), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                SharedPreferencesTool.saveStringBySharedPreferences(SignUpActivity.this, "userLogin", uName);
                SharedPreferencesTool.saveSecretBySharedPreferences(SignUpActivity.this, "userLoginpass", uPass);
                SpHelper.init(SignUpActivity.this).setBooleanValue("signin", true);
                updatePrivacyAgree();
            }
        });
    }

    // 更新用户隐私协议
    private void updatePrivacyAgree() {
        // The reply is parsed with Gson into ResponseData<String>. errCode 0 opens HomeActivity on
        // page index "0" and finishes this screen, and any other code is toasted. A null parse
        // does nothing beyond dismissing the loading dialog.
        Utils.updatePrivacyAgree(this, true, new ResponseHandler() {
            @Override
            public void DataReceive(String s) {
                dismissLoadDialog();
                L.d(TAG, "json:" + s);
                ResponseData responseData = (ResponseData) GsonUtils.parseJsonToObject(s, new TypeToken<ResponseData<String>>() {
                }.getType());
                L.d(TAG, "data:" + responseData);
                if (responseData != null && responseData.errCode == 0) {
                    Intent intent = new Intent(SignUpActivity.this, HomeActivity.class);
                    intent.putExtra("index_page", "0");
                    startActivity(intent);
                    finish();
                } else if (responseData != null) {
                    ToastUtil.show(SignUpActivity.this, StringUtils.errorCodeToString(responseData.errCode));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        unrestReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The GDPR page's result ticks or unticks the agreement from its has_select extra. A
        // region result with no data keeps the previous region; otherwise both the code and the
        // shown name are updated.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            boolean hasRead = data.getBooleanExtra("has_select", false);
            changeBtnState(hasRead);
        }
        if (requestCode == 10001) {
            if (data == null) {
                return;
            }
            mCurrentRegionCode = data.getStringExtra("KEY_REGION_CODE");
            String regionName = data.getStringExtra("KEY_REGION_NAME");
            setRegionName(regionName);
        }
    }

    /**
     * The selected state of iv_agree alone decides whether registration is allowed. Selected gives
     * the sign-in style background and an enabled button; otherwise the button gets a flat grey
     * background and is disabled.
     */
    private void changeBtnState(boolean isChange) {
        iv_agree.setSelected(isChange);
        if (iv_agree.isSelected()) {
            btnRegister.setBackgroundResource(R.drawable.selector_sign_in);
            btnRegister.setEnabled(true);
        } else {
            btnRegister.setBackgroundColor(0xffdcdcdc);
            btnRegister.setEnabled(false);
        }
    }

    private void setRegionName(String regionName) {
        TextView mRegionNameTV = findViewById(R.id.regionName);
        // Skips the update when the layout has no regionName view or the picker sent no name.
        if (mRegionNameTV != null && regionName != null) {
            mRegionNameTV.setText(regionName);
        }
    }

    private void register(String email, String passwd) {
    }

    private void login(String email, String passwd, String regionCode) {
    }

    private void getLoginId(String email, String token) {
    }

    /**
     * Builds the body as JSON with keys sorted by MapSortField and signs that exact string with
     * EncryptUtil.sha, sending the hash in the signature header, so the body and the signed text
     * must stay identical. For example, the keys always come out as appId, regionCode, timeStamp,
     * userEmail. timeStamp is the current time in milliseconds.
     */
    private void setupRegion(String regionCode, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("regionCode", regionCode);
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        params.put("userEmail", email);
        String content = JSON.toJSONString(params, SerializerFeature.MapSortField);
        String sign = EncryptUtil.sha(content);
        BasicHeader[] headers = {new BasicHeader("signature", sign)};
        // Network errors and any errCode other than "0" post FAIL with the message text. An
        // errCode of "0", compared as a string, posts SUCCESS. A reply that parses to null posts
        // nothing.
        BaseRequestUtils.request(this, "https://api.vendor.example/deviceinfo/oversea/app/region/set", headers, content, new ResponseIncludeErrorHandler() {
            @Override
            public void onError(String errorMsg) {
                UIHandler.obtainMessage(FAIL, errorMsg).sendToTarget();
            }

            @Override
            public void DataReceive(String s) {
                ResultModel resultModel = JSON.parseObject(s, ResultModel.class);
                if (resultModel != null) {
                    if ("0".equals(resultModel.getErrCode())) {
                        UIHandler.sendEmptyMessage(SUCCESS);
                    } else {
                        UIHandler.obtainMessage(FAIL, resultModel.getErrMsg()).sendToTarget();
                    }
                }
            }
        });

    }
}
