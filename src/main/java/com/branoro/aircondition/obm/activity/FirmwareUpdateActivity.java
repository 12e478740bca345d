/*
 * Shows and drives the firmware update state of one appliance, whose id arrives under
 * APPLIANCE_ID_KEY. loadData sends a status query through RequestUtils with this activity as
 * listener; onSucceed parses the result into mFirmware and refresh redraws by its status: 0 latest
 * installed, 1 update available, 2 updating, 3 failed. A handler loop repeats the query every
 * minute until onDestroy. The update, cancel and auto-upgrade requests each query the status again
 * on success, so the screen follows what the server reports. A failed status query closes the
 * screen.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;

public class FirmwareUpdateActivity extends JBaseActivity {

    /**
     * applianceId
     */
    public static final String APPLIANCE_ID_KEY = "applianceId";
    /**
     * Shows the auto-upgrade state; refresh picks the on or off image from mFirmware.getAuto().
     */
    private ImageView mSwitchButton;
    /**
     * Block holding the current-version label and text; hidden for status 0 and 3.
     */
    private View mCurrentParent;
    private TextView mCurrentVersion;
    private TextView mLatestVersion;
    private TextView mCurrentLabel;
    private TextView mLatestLabel;
    /**
     * Main action view whose child views are mButtonTxt and mButtonIcon; a tap only acts in status
     * 1 or 3.
     */
    View mButton;
    private Button mButtonCancel;
    private ImageView mIconImg;
    /**
     * Last status parsed in onSucceed; null until the first response, and every click or redraw
     * checks for that.
     */
    private Firmware mFirmware;
    private TextView mCurrentDesTxt;

    /**
     * 按钮更新显示
     */
    TextView mButtonTxt;
    /**
     * 按钮图片更新显示
     */
    ImageView mButtonIcon;
    /**
     * Filled in loadData from the intent and inserted into every request body.
     */
    String applianceId;

    /**
     * 60 * 1000 = 60000 ms, so the status is queried every minute once the timer starts.
     */
    private static final int ACTION_REFRESH_STATUS_PER_TIME = 60 * 1000;
    /**
     * Message code that handleMsg turns into a status query.
     */
    private static final int ACTION_REFRESH_STATUS = 109;
    /**
     * Keeps startTimerToRefreshStatus from posting the runnable more than once.
     */
    boolean isTimerStarted = false;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case ACTION_REFRESH_STATUS:
                // Each tick queries and posts the runnable again, so the loop runs until
                // removeCallbacks takes mRunnable off the handler.
                queryOtaVersion();
                getHandler().postDelayed(mRunnable, ACTION_REFRESH_STATUS_PER_TIME);
                break;
        }
    }

    /**
     * Only sends the message, so the query runs from handleMsg; stopping must remove this same
     * instance.
     */
    Runnable mRunnable = () -> getHandler().sendEmptyMessage(ACTION_REFRESH_STATUS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware_update);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_firmware_update);
        initTopRight(false, 0, 0);
    }


    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        mSwitchButton = findViewById(R.id.switch_button);
        mCurrentParent = findViewById(R.id.new_version_parent);
        mCurrentVersion = findViewById(R.id.current_version);
        mLatestVersion = findViewById(R.id.latest_version);
        mCurrentLabel = findViewById(R.id.firmware_txt);
        mLatestLabel = findViewById(R.id.latest_version_firmware_txt);
        mCurrentDesTxt = findViewById(R.id.current_version_des);
        mButton = findViewById(R.id.button);
        mButtonCancel = findViewById(R.id.button_cancel);
        mIconImg = findViewById(R.id.icon);
        mButton.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonTxt = mButton.findViewById(R.id.button_txt);
        mButtonIcon = mButton.findViewById(R.id.button_icon);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The id is assigned inside the condition; a null intent or empty id finishes the screen
        // before any request or timer starts.
        if (getIntent() == null || !StringUtils.isNotEmpty(applianceId = getIntent().getStringExtra(APPLIANCE_ID_KEY))) {
            finish();
            return;
        }
        // The loading view is hidden again by hideLoad in onSucceed or one of the onError methods.
        showLoad();
        queryOtaVersion();
        // The first query is sent right away, so the timer's first one follows 60000 ms later.
        startTimerToRefreshStatus();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.switch_button://切换
                // Toggling does nothing until a status has arrived.
                if (null == mFirmware) return;
                // The new value is drawn at once and sent to the server; e.g. auto 1 sends auto 0
                // and the switch shows off before any reply.
                if (mFirmware.getAuto() == 1) {
                    setOtaAuto(0);
                    mFirmware.setAuto(0);
                } else {
                    setOtaAuto(1);
                    mFirmware.setAuto(1);
                }
                refresh();
                break;
            case R.id.button_cancel:
                // Cancel only acts while an update is running (status 2).
                if (null != mFirmware && mFirmware.getStatus() == 2) {
                    cancelOTA();
                }

                break;
            case R.id.button:
                // Status 1 shows "Update" and status 3 "Retry"; in status 2 the button reads
                // "Updating" and a tap does nothing.
                if (null != mFirmware && (mFirmware.getStatus() == 1 || mFirmware.getStatus() == 3)) {
                    startOTA();
                }
                break;
        }

    }

    @Override
    public void refresh() {
        super.refresh();
        if (null != mFirmware) {
            // The labels are touched only once initView has found the views.
            if (null != mCurrentVersion) {
                // The cancel button and the loading icon are reset on every redraw; only status 2
                // turns them back on.
                mButtonCancel.setVisibility(View.GONE);
                stopImgLoading();
                // A status other than 0 to 3 leaves the labels as they were, apart from the reset
                // above.
                if (mFirmware.getStatus() == 0) {
                    mCurrentParent.setVisibility(View.GONE);
                    mLatestVersion.setText("Version " + mFirmware.getVersion());
                    mLatestLabel.setText("Latest version installed");
                    mButton.setVisibility(View.GONE);
                    mIconImg.setImageResource(R.drawable.firmware_update_done);
                    mIconImg.setBackground(null);
                } else if (mFirmware.getStatus() == 1) {
                    mCurrentParent.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText("V " + mFirmware.getVersion());
                    mCurrentLabel.setText("Current");
                    mLatestVersion.setText("V " + mFirmware.getUpdateVersion());
                    mLatestLabel.setText("Latest Version");
                    mCurrentDesTxt.setText(mFirmware.getUpdateVersionDesc());
                    mButton.setVisibility(View.VISIBLE);
                    mButtonTxt.setText("Update");
                    mIconImg.setImageResource(R.drawable.firmware_device_icon);
                    mIconImg.setBackground(null);
                } else if (mFirmware.getStatus() == 2) {
                    mCurrentParent.setVisibility(View.VISIBLE);
                    mCurrentVersion.setText("V " + mFirmware.getVersion());
                    mCurrentLabel.setText("Current");
                    mLatestVersion.setText("V " + mFirmware.getUpdateVersion());
                    mLatestLabel.setText("Latest Version");
                    mCurrentDesTxt.setText(mFirmware.getUpdateVersionDesc());
                    mButton.setVisibility(View.VISIBLE);
                    mButtonTxt.setText("Updating");
                    mButtonCancel.setVisibility(View.VISIBLE);
                    startImgLoading();
                    // Only status 2 gives the icon a background; the other branches set it to
                    // null.
                    mIconImg.setBackgroundResource(R.drawable.firmware_updating);
                    mIconImg.setImageResource(R.drawable.firmware_device_icon);
                } else if (mFirmware.getStatus() == 3) {
                    mCurrentParent.setVisibility(View.GONE);
                    mLatestVersion.setText("Version " + mFirmware.getUpdateVersion());
                    mLatestLabel.setText("Update Failed");
                    mButton.setVisibility(View.VISIBLE);
                    mButtonTxt.setText("Retry");
                    mIconImg.setImageResource(R.drawable.firmware_update_failed);
                    mIconImg.setBackground(null);
                }
            }
            if (null != mSwitchButton) {
                mSwitchButton.setImageResource(mFirmware.getAuto() == 1 ? R.drawable.switch_new_on : R.drawable.switch_new_off);
            }
        }
    }

    private void startImgLoading() {
        if (null != mButtonIcon) {
            mButtonIcon.setVisibility(View.VISIBLE);
        }
    }

    private void stopImgLoading() {
        if (null != mButtonIcon) {
            mButtonIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 查询是否有新版本
     */
    private void queryOtaVersion() {
        if (null != Content.userInfo) {
            // The JSON body is built by string joining; the reply goes to this activity's
            // onSucceed or onError.
            RequestUtils.request("/ota/queryOtaStaus"
                    , "{\"applianceId\":\"" + applianceId + "\"" +
                            ",\"userId\":\"" + Content.userInfo.getId() + "\"" +
                            "}", this);
        }
    }

    /**
     * 设置自动升级
     *
     * @param auto 0：关闭  1：开启
     */
    private void setOtaAuto(int auto) {
        if (null != Content.userInfo) {
            RequestUtils.request("/ota/setAutoUpgradeWifi"
                    , "{\"applianceId\":\"" + applianceId + "\"" +
                            ",\"userId\":\"" + Content.userInfo.getId() + "\"" +
                            ",\"auto\":" + auto + "}", new MSmartDataCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            if (null != bundle) {
                                // Every key of the reply is logged.
                                Iterator<String> iterator = bundle.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String content = bundle.getString(key);
                                    printLog("Key=" + key + ", content=" + content);
                                }

                                // Success only starts a new status query; the redraw follows from
                                // onSucceed.
                                if (bundle.containsKey("data")) {
                                    queryOtaVersion();
                                }
                            }
                        }

                        @Override
                        public void onError(MSmartErrorMessage mSmartErrorMessage) {
                            // On failure the server's message is shown, and the value onClick set
                            // goes back to the one the server still has.
                            hideLoad();
                            printLog("setOtaAuto onError ErrorCode=" + mSmartErrorMessage.getErrorCode());
                            printLog("setOtaAuto onError SubErrorCode=" + mSmartErrorMessage.getSubErrorCode());
                            printLog("setOtaAuto onError ErrorMessage=" + mSmartErrorMessage.getErrorMessage());
                            showToast(mSmartErrorMessage.getErrorMessage());
                            if (null != mFirmware) {
                                mFirmware.setAuto(auto == 1 ? 0 : 1);
                            }
                            refresh();
                        }
                    });
        }
    }


    /**
     * 开始升级
     */
    private void startOTA() {
        if (null != Content.userInfo) {
            // The loading view is hidden in onSucceed after the next status query, or in onError
            // below.
            showLoad();
            RequestUtils.request("/ota/upgradeWifi"
                    , "{\"applianceId\":\"" + applianceId + "\"" +
                            ",\"userId\":\"" + Content.userInfo.getId() + "\"" +
                            "}", new MSmartDataCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            if (null != bundle) {
                                Iterator<String> iterator = bundle.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String content = bundle.getString(key);
                                    printLog("Key=" + key + ", content=" + content);
                                }

                                if (bundle.containsKey("data")) {
                                    queryOtaVersion();
                                }
                            }
                        }

                        @Override
                        public void onError(MSmartErrorMessage mSmartErrorMessage) {
                            hideLoad();
                            printLog("startOTA onError ErrorCode=" + mSmartErrorMessage.getErrorCode());
                            printLog("startOTA onError SubErrorCode=" + mSmartErrorMessage.getSubErrorCode());
                            printLog("startOTA onError ErrorMessage=" + mSmartErrorMessage.getErrorMessage());
                            showToast(mSmartErrorMessage.getErrorMessage());
                        }
                    });
        }
    }

    /**
     * 取消升级
     */
    private void cancelOTA() {
        if (null != Content.userInfo) {
            RequestUtils.request("/ota/abandonUpgradeWifi"
                    , "{\"applianceId\":\"" + applianceId + "\"" +
                            ",\"userId\":\"" + Content.userInfo.getId() + "\"" +
                            "}", new MSmartDataCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            if (null != bundle) {
                                Iterator<String> iterator = bundle.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String content = bundle.getString(key);
                                    printLog("Key=" + key + ", content=" + content);
                                }

                                if (bundle.containsKey("data")) {
                                    ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                                    queryOtaVersion();
                                }
                            }
                        }

                        @Override
                        public void onError(MSmartErrorMessage mSmartErrorMessage) {
                            // A failed cancel is only logged; the screen stays as it is until the
                            // next timed query.
                            printLog("cancelOTA onError ErrorCode=" + mSmartErrorMessage.getErrorCode());
                            printLog("cancelOTA onError SubErrorCode=" + mSmartErrorMessage.getSubErrorCode());
                            printLog("cancelOTA onError ErrorMessage=" + mSmartErrorMessage.getErrorMessage());
                        }
                    });
        }
    }

    @Override
    public void onSucceed(String key, ResultModel resultModel) {
        super.onSucceed(key, resultModel);
        // A null parse result leaves mFirmware null and the screen is not redrawn, but the loading
        // view is still hidden.
        mFirmware = JSON.parseObject(resultModel.getResult(), Firmware.class);
        if (null != mFirmware) {
            printLog(mFirmware.toString());
            refresh();
        }
        hideLoad();
    }

    @Override
    public void onError(String key, Exception e) {
        super.onError(key, e);
        hideLoad();
        // Reached when a status query sent with this activity as listener fails, including a timed
        // one.
        finish();
    }

    @Override
    public void onError(MSmartErrorMessage mSmartErrorMessage) {
        super.onError(mSmartErrorMessage);
        hideLoad();
        finish();
    }

    private void stopTimerToRefreshStatus() {
        // Without a handler nothing is removed and isTimerStarted keeps its value.
        if (getHandler() == null)
            return;
        getHandler().removeCallbacks(mRunnable);
        isTimerStarted = false;
    }

    private void startTimerToRefreshStatus() {
        if (isTimerStarted) {
            return;
        }
        // Removes any posted runnable first, so at most one stays pending.
        stopTimerToRefreshStatus();
        if (getHandler() != null) {
            // The runnable is first posted 60000 ms later; each query it sends posts it again.
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_STATUS_PER_TIME);
        }
        // The flag is set even when no handler was there to post to.
        isTimerStarted = true;
    }

    @Override
    protected void onDestroy() {
        // The repeating status query ends with the screen.
        stopTimerToRefreshStatus();
        super.onDestroy();
    }
}
