package com.branoro.aircondition.obm.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.region.RegionHelper;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.model.AppInfo;
import com.branoro.api.model.VersionInfo;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;
import com.branoro.util.L;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends JBaseActivity {
    private AlertDialog dialog;
    private TextView mVersionName;
    /**
     * Highest version code seen so far. It is never reset, so a later check also compares against
     * the largest code from every earlier reply.
     */
    int latestVersionCode = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so its views exist for whatever the base
        // onCreate runs.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Dismisses the loading dialog for every message type, success or error.
        dismissLoadDialog();
        switch (msg.what) {
            // msg.obj is a list of VersionInfo. Every version code must parse as an int. An empty
            // list leaves latestVersionCode at -100, so no dialog is shown.
            case 1:
                @SuppressWarnings("unchecked")
                List<VersionInfo> results = (List<VersionInfo>) msg.obj;
                for(VersionInfo result:results){
                    // Keeps the largest parsed code. Example: codes "305" and "310" leave 310, and
                    // an installed code of 310 is not lower, so no dialog appears.
                    latestVersionCode = Integer.parseInt(result.getVersionCode())>latestVersionCode?Integer.parseInt(result.getVersionCode()):latestVersionCode;
                }

                PackageManager packageManager = this.getPackageManager();
                String packageName = this.getPackageName();
                try {
                    // Only a strictly higher server code offers the update; equal codes show
                    // nothing.
                    int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
                    if(latestVersionCode>versionCode){
                        String sureToDown = getResources().getString(R.string.suretodownloadlastestApp);
                        String ok = getResources().getString(R.string.ok);
                        String cancel = getResources().getString(R.string.Cancel);
                        // Both buttons share mUpdateDialogListener. AlertDialog dismisses itself after either
                        // button is pressed.
                        dialog = new AlertDialog.Builder(AboutActivity.this)
                                .setMessage(sureToDown)
                                .setPositiveButton(ok,mUpdateDialogListener)
                                .setNegativeButton(cancel,mUpdateDialogListener)
                                .create();
                        dialog.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                // Text from onSucceed or onError. It is null when no result model came back.
                String err = (String) msg.obj;
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                AppInfo appDetails = (AppInfo) msg.obj;
                L.d("tag","AppDetails="+appDetails.toString());
                // Opens the download URL with any app that handles ACTION_VIEW for it.
                Uri uri = Uri.parse(appDetails.getDownloadURL());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
        }

    }
    /**
     * BUTTON_NEGATIVE cancels the dialog, which marks it cancelled and not just dismissed.
     */
    private DialogInterface.OnClickListener mUpdateDialogListener = (dialogInterface, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: //点击取消按钮
                dialogInterface.cancel();
                break;
        }
    };

    @Override
    public void initBar() {
        super.initBar();
        // A tap on layout_top_left reaches onClick and finishes the activity.
        initTitle(R.string.about);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {
        super.initView();

        boolean isCopyRightEnable = getResources().getBoolean(R.bool.isCopyRightEnable);
        View copyright_parent = findViewById(R.id.copyright_parent);
        copyright_parent.setVisibility(isCopyRightEnable?View.VISIBLE:View.GONE);
        TextView copyright =(TextView) findViewById(R.id.copyright);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        copyright.setText(getString(R.string.copyright,year));

        View customService = findViewById(R.id.ll_custom);
        TextView mTextTerms = (TextView) findViewById(R.id.text_terms);
        mVersionName = (TextView) findViewById(R.id.name);
        View mIntruduction = findViewById(R.id.layout_Intruduction);
        View mVersion = findViewById(R.id.layout_version);
        View mRate = findViewById(R.id.layout_rate);
        // All rows route taps to onClick below, which switches on the view id.
        mIntruduction.setOnClickListener(this);
        mVersion.setOnClickListener(this);
        customService.setOnClickListener(this);
        mTextTerms.setOnClickListener(this);
        mRate.setOnClickListener(this);
        // Only this branch attaches the click listener, so the row is shown below only with it.
        if (getResources().getBoolean(R.bool.isGdprEnable)){
            findViewById(R.id.layout_written_off).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_written_off).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_written_off).setVisibility(View.GONE);
            findViewById(R.id.layout_written_off).setOnClickListener(null);
        }
        String loginType = SharedPreferencesTool.getStringBySharedPreferences(this,"login_type","0");
        // The final visibility also needs login_type "99". None stored hides the row.
        findViewById(R.id.layout_written_off).setVisibility(getResources().getBoolean(R.bool.isGdprEnable)
                && String.valueOf(99).equals(loginType) ?View.VISIBLE:View.GONE);

        PackageManager packageManager = this.getPackageManager();
        String packageName = this.getPackageName();
        try {
            // Shown as the app name, a space, then versionName. If the lookup fails, the text
            // stays as the layout set it.
            String versionNameDetail = packageManager.getPackageInfo(packageName, 0).versionName;
            String versionName = getResources().getString(R.string.app_name) + " " + versionNameDetail;
            mVersionName.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_Intruduction:
                startActivity(new Intent(this, IntroductionActivity.class));
                break;
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_written_off:
                showDialog();
                break;
            case R.id.layout_version:
                Map<String, String> params = new HashMap<>();
                // The request passes this activity as callback, so the reply arrives in onSucceed
                // or onError below. The loading dialog stays up until handleMsg runs.
                params.put("appId", Constant.APPID);
                showLoadDialog();
                setUrl(ServerPath.GET_LASTED_VERSION);
                RequestUtils.request(ServerPath.GET_LASTED_VERSION, params, this);
                break;

            case R.id.ll_custom:
                // List positions follow this array: 0 dials the number, 1 cancels. The shown text
                // and the tel URI below must stay in sync.
                String[] items = {"Call 555-0100-123", getResources().getString(R.string.Cancel)};
                ListView listView = (ListView) View.inflate(this, R.layout.user_photo_for_change_listview, null);
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.user_photo_for_change_listview_item, items));
                // Declared final so the item listener below can cancel it after the dialer opens
                // or on Cancel.
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(listView)
                        .create();
                dialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent();
                                // ACTION_DIAL opens the dialer with the number and needs no permission.
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:5550100123"));
                                AboutActivity.this.startActivity(intent);
                                dialog.cancel();
                                break;
                            case 1:
                                dialog.cancel();
                                break;
                        }
                    }
                });
                break;
            case R.id.text_terms:
                // GDPR builds open the web terms page flagged as already logged in and accepted;
                // other builds open TermsAndPrivacyActivity.
                if (getResources().getBoolean(R.bool.isGdprEnable)) {
                    Intent intent = new Intent(this, GdprWebActivity.class);
                    intent.putExtra("has_login", true);
                    intent.putExtra("has_accept", true);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, TermsAndPrivacyActivity.class));
                }
                break;
            case R.id.layout_rate:
                String appPackageName = getPackageName(); // 获取包名
                try {
                    boolean isInstalled = AppUtil.isPkgInstalled(this, "com.android.vending");
                    if (isInstalled) {
                        try {
                            // If this launch intent is null or the activity can't start, the inner
                            // catch falls back to a plain market view intent that any store app
                            // can take.
                            Intent storeIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                            ComponentName cn = new ComponentName("com.android.vending",
                                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                            storeIntent.setComponent(cn);
                            storeIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                            storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(storeIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))); // 跳转到应用市场，非Google Play市场一般情况也实现了这个接口
                        }
                    } else {
                        // Without the store package, the listing's web page opens in a browser
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                break;

        }

    }

    /** The version list goes to handleMsg as what 1, a refusal or a failure as what 0 with its text. */
    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        if (resultModel != null && resultModel.isSuccess()) {
            // JSON.parseArray converts the result string here, before posting, so handleMsg gets a
            // ready list.
            UIHandler.obtainMessage(1, JSON.parseArray(resultModel.getResult(), VersionInfo.class)).sendToTarget();
        } else {
            UIHandler.obtainMessage(0, resultModel == null ? null : resultModel.getErrMsg()).sendToTarget();
        }
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        // Maps the SDK error code to display text, which handleMsg shows as a toast.
        UIHandler.obtainMessage(0, StringUtils.errorCodeToString(errorMessage.getErrorCode())).sendToTarget();
    }

    /**
     * Builds the delete-account confirmation. Cancel has no listener, and OK starts
     * unregistration.
     */
    public void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.delete_account_title);
        builder.setMessage(R.string.delete_account_content);

        builder.setNegativeButton(R.string.Cancel, null);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // showLoad covers the request, and both callbacks hide it.
            showLoad();
            // The stored login and the opened secret are empty when absent, and are sent as-is.
            String accountId = SharedPreferencesTool.getStringBySharedPreferences(getBaseContext(), "userLogin", "0");
            String sn = SharedPreferencesTool.getSecretBySharedPreferences(getBaseContext(), "userLoginpass");

            MSmartUserManager userManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
            // On success the stored region is removed before the sign-in screen opens, and this
            // activity finishes. On failure only a toast appears and the user stays here.
            userManager.unRegisterAccount(accountId, sn, new MSmartCallback() {
                @Override
                public void onComplete() {
                    hideLoad();
                    RegionHelper.removeUserRegion();
                    LoginActivity.toSignInActivityByDeleteAccount(AboutActivity.this);
                    finish();
                }

                @Override
                public void onError(MSmartErrorMessage msmartErrorMessage) {
                    hideLoad();
                    showToast("Delete account failed , Please try again!");

                }
            });
            // Runs right after the request starts, so the confirmation closes without waiting for
            // either callback.
            dialog.cancel();
        });
        builder.create().show();
    }
}
