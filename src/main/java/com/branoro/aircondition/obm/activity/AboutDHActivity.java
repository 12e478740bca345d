/*
 * Shows the current device's name, short serial number and firmware version, and lets the user
 * rename or delete that device. Every step reads the shared Content.currDevice. initView fills the
 * fields, and loadData gets the SDK device manager and asks the server for the firmware version,
 * which arrives in onSucceed. A rename starts with a tap on the name, which opens a picker whose
 * result fills the field; Save then checks it and sends it through updateDevName. Deleting needs a
 * confirmation dialog first. SDK callbacks post their outcome to mHandler, which updates the UI
 * and the shared device.
 */
package com.branoro.aircondition.obm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.BusinessApi;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * 关于空调
 */
public class AboutDHActivity extends JBaseActivity {

    /**
     * Request code for the name picker; onActivityResult accepts a returned name only when this
     * code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1024;
    private MSmartUserDeviceManager mDeviceManager;
    private TextView about_dh_name, about_dh_SN;
    private Button bt_delete;
    private AlertDialog dialog;

    private Firmware mFirmware;
    private TextView mFirmwareVersionTxt;

    /**
     * Receives the results that the SDK callbacks post. The Handler is created with the activity
     * on the main thread, so toasts, the shared-device update and navigation run there whatever
     * thread the SDK calls back on. Each message first closes the loading dialog opened by the
     * rename or delete request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadDialog();

            if (msg.what == 0) { // 修改名称失败
                Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 1) { // 修改名称成功
                // The server has already accepted the name at this point; storing it in the shared
                // device makes later readers of Content.currDevice see the new name.
                Content.currDevice.setName((String) msg.obj);
                Toast.makeText(getBaseContext(),
                        R.string.update_success, Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 2) {
                String hours = (String) msg.obj;
                getResources().getString(R.string.hours);
            }
            // Only a successful deleteDevice posts 99. The screen then leaves for the home page,
            // since the device it describes no longer exists.
            if (msg.what == 99) {
                Toast.makeText(AboutDHActivity.this, R.string.DeleteSuccessfully, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AboutDHActivity.this, HomeActivity.class);
                intent.putExtra("index_page", "0");
                // CLEAR_TOP drops any activities above an existing HomeActivity, this one
                // included; the explicit finish() also closes this screen when no HomeActivity was
                // on the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AboutDHActivity.this.finish();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups done during the base class
        // setup find this screen's views.
        setContentView(R.layout.activity_about_dh);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        about_dh_name = (TextView) findViewById(R.id.about_dh_name);
        about_dh_SN = (TextView) findViewById(R.id.about_dh_SN);
        about_dh_name.setText(Content.currDevice.getName());
        about_dh_name.setOnClickListener(this);

        String applianceSN = Content.currDevice.getApplianceSN();
        String shortSN = applianceSN;
        // Only serial numbers starting with six zeros are shortened; all others are shown in full.
        if (applianceSN.startsWith("000000")) {
            shortSN = getShortSN(applianceSN);
        }
        about_dh_SN.setText(shortSN);

        bt_delete = (Button) findViewById(R.id.deletedh);
        findViewById(R.id.include_actionbar).setBackgroundColor(getResources().getColor(R.color.more_bar));

        mFirmwareVersionTxt = (TextView) findViewById(R.id.firmware_version_txt);
        // This covers a version reply that arrived before the views were looked up; onSucceed
        // covers the opposite order. Usually mFirmware is still null here.
        if (mFirmware != null && mFirmwareVersionTxt != null) {
            mFirmwareVersionTxt.setText(mFirmware.getVersion());
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTitle(R.string.about);
        initTopLeft(true, R.drawable.icon_back);
        // The right-hand bar text acts as Save and is handled in onClick as layout_top_right_text.
        initTopRight(true, 1, R.string.save);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The manager is fetched here, and both rename and delete depend on it being set before
        // any click is handled.
        mDeviceManager = MSmartSDKHelper.getUserDeviceManager();

        queryOtaVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_top_right_text:
                // Save sends the name currently in the field, which is normally the one returned
                // by the picker.
                String newName = about_dh_name.getText().toString();
                if (newName != null) {
                    newName = newName.trim();
                } else {
                    newName = "";
                }
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(this, R.string.Pleaseinputfullname,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Names of up to 19 characters pass, after trimming. For example, a 20-character
                // name is refused with a toast and nothing is sent.
                if (newName.length() > 19) {
                    Toast.makeText(this, R.string.device_name_should_be_less_than_20_characters, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Content.currDevice == null) {
                    return;
                }
                updateDevName(newName);
                break;
            case R.id.deletedh:
                if (Content.currDevice == null) {
                    return;
                }
                showDeleteDialog(Content.currDevice.getApplianceId());

                break;

            // The name is not typed here. The picker gets the current device and returns its
            // choice through onActivityResult under REQUEST_CODE.
            case R.id.about_dh_name:
                Intent intent = new Intent(this, DeviceNameListActivity.class);
                intent.putExtra("ApplianceInfo_key", Content.currDevice);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.device_description:
                navigate(DeviceDesWebActivity.class);
                break;
        }
    }

    /**
     * 修改设备名称
     */
    private void updateDevName(final String newName) {
        showLoadDialog();
        // Sends the rename with an empty third argument. The callback only posts messages: 0 with
        // the error text, or 1 with the new name, which handleMessage then applies.
        mDeviceManager.modifyDeviceInfo(Content.currDevice.getApplianceId(),
                newName, "", new MSmartCallback() {
                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        int code = mSmartErrorMessage.getSubErrorCode();

                        mHandler.obtainMessage(0, StringUtils.handleErrorMessage(mSmartErrorMessage)).sendToTarget();
                        // For sub-error codes 3106 and 3205, after the error toast is queued, the
                        // user is sent to sign-in and this screen closes.
                        if (code == 3106 || code == 3205) {
                            LoginActivity.toSignInActivity(AboutDHActivity.this);
                            AboutDHActivity.this.finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        mHandler.obtainMessage(1, newName).sendToTarget(); // edit device info success
                    }
                });
    }


    // 弹窗确认后删除设备
    public void showDeleteDialog(final String applianceId) {

        // A confirmation dialog; the Cancel button has no listener attached, so only the positive
        // button starts the delete.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.Delete_device);
        builder.setMessage(R.string.delete_device_content);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.yes_but, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 恢复默认设置
                showLoadDialog();
                // The Wi-Fi module reset is sent first, but its result is ignored. The delete
                // request below is started at once without waiting for it.
                BusinessApi.getInstance().resetWiFiModule(applianceId, new MSmartDataCallback<byte[]>() {
                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {

                    }

                    @Override
                    public void onComplete(byte[] bytes) {

                    }
                });
                // Only this call's outcome drives the UI: success posts 99, and failure posts 0
                // with the error text. The same sub-error codes as in rename force a new sign-in.
                mDeviceManager.deleteDevice(applianceId,
                        new MSmartCallback() {
                            @Override
                            public void onError(
                                    MSmartErrorMessage mSmartErrorMessage) {
                                dismissLoadDialog();

                                int code = mSmartErrorMessage.getSubErrorCode();
                                mHandler.obtainMessage(0, StringUtils.handleErrorMessage(mSmartErrorMessage)).sendToTarget();
                                if (code == 3106 || code == 3205) {
                                    LoginActivity.toSignInActivity(AboutDHActivity.this);
                                    AboutDHActivity.this.finish();
                                }
                            }

                            @Override
                            public void onComplete() {
                                dismissLoadDialog();
                                mHandler.sendEmptyMessage(99); // delete device success
                            }
                        });
                dialog.cancel();
            }

        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // On RESULT_OK, data is read without a null check. The picker must return
            // "device_name_key". Only the field shows it; Save sends it to the server.
            about_dh_name.setText(data.getStringExtra("device_name_key"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 32位SN码去掉前6位和后4位，变成短SN码
     * 其他长度则不做处理
     *
     * @param SN 原SN码
     */
    public String getShortSN(String SN) {
        // Only a 32-character value is cut, which leaves 22 characters. For a 32-character SN,
        // substring(6, 28) drops the first 6 and last 4 characters. Null, empty or other lengths
        // are returned unchanged.
        if (StringUtils.isNotEmpty(SN) && SN.length() == 32) {
            SN = SN.substring(6, SN.length() - 4);
        }
        return SN;
    }

    private void queryOtaVersion() {
        if (Content.currDevice != null) {
            // The request body is built by concatenation with the id unquoted. For an id of 123
            // the body is {"applianceId":123}. The activity is passed as the callback target, so
            // the reply reaches onSucceed.
            RequestUtils.request("/ota/version", "{\"applianceId\":" + Content.currDevice.getApplianceId() + "}", this);
        }
    }

    @Override
    public void onSucceed(String serverUrl, ResultModel resultModel) {
        super.onSucceed(serverUrl, resultModel);
        // The result string is parsed into a Firmware and kept even when it is null. The text view
        // is updated only when both the firmware and the view exist.
        Firmware firmware = JSON.parseObject(resultModel.getResult(), Firmware.class);
        this.mFirmware = firmware;
        if (firmware != null) {
            printLog(firmware.toString());
            if (mFirmware != null && mFirmwareVersionTxt != null) {
                mFirmwareVersionTxt.setText(mFirmware.getVersion());
            }
        }
    }
}
