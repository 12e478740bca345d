/*
 * Shows a QR code that encodes the signed-in user's id and the current device's id, and answers
 * share requests while the screen is open. initView builds and draws the code. makeIntentFilter
 * adds the share-application action so handleAction receives those broadcasts and opens a dialog
 * through showShareApplyDialog. Either dialog button then sends the decision through
 * confirmDeviceApply, and the SDK result is toasted.
 */
package com.branoro.aircondition.obm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.beans.ShareApplyData;
import com.branoro.aircondition.obm.service.PollingService;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.EncryptUtil;
import com.branoro.aircondition.obm.tools.QRCodeUtil;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class ShareDeviceActivity extends JBaseActivity {

    private ImageView mCodeImg;
    public static final String DEVICE_ID = "deviceId";
    public static final String USER_ID = "userId";
    /**
     * Prefix that starts every QR string built in initView, followed directly by the Base64
     * payload with no separator.
     */
    public static final String SHARE_SCHEME = "MADEVICESHARE:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, the same order every JBaseActivity subclass in
        // these files uses. initBar and initView are overrides with no call inside this class.
        setContentView(R.layout.activity_share_device);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.share_device);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mCodeImg = findViewById(R.id.iv_qr_code);
        // Missing user info or no current device puts an empty string under that key instead of
        // failing, so a code is still drawn. For example, with both present the string is
        // MADEVICESHARE: followed by the Base64 of a JSON object holding userId and deviceId.
        JSONObject jsObject = new JSONObject();
        jsObject.put(USER_ID, Content.userInfo != null ? Content.userInfo.getId() : "");
        jsObject.put(DEVICE_ID, Content.currDevice != null ? Content.currDevice.getApplianceId() : "");

        String qrContent = SHARE_SCHEME + EncryptUtil.base64encode(jsObject.toString());
        L.i("", "jsObject==" + jsObject + ";  qrContent==" + qrContent);
        Bitmap bitmap = QRCodeUtil.createQRImage(qrContent);
        mCodeImg.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_top_left) {
                finish();

        }
    }

    @Override
    protected IntentFilter makeIntentFilter() {
        IntentFilter intentFilter = super.makeIntentFilter();
        intentFilter.addAction(PollingService.SDK_DEVICE_SHARE_APPLICATION);
        return intentFilter;
    }

    @Override
    protected void handleAction(String action, Intent intent) {
        // Share applications arrive as a Parcelable under the "ShareApplyData" extra. Every
        // action, including this one, is still passed to the base handler afterwards.
        if (PollingService.SDK_DEVICE_SHARE_APPLICATION.equals(action)) {
            ShareApplyData shareApplyData = intent.getParcelableExtra("ShareApplyData");
            showShareApplyDialog(shareApplyData);
        }
        super.handleAction(action, intent);
    }

    /**
     * Each broadcast builds a new dialog, so several pending requests show as several dialogs. The
     * message is the requester's account followed by the request text.
     */
    public void showShareApplyDialog(final ShareApplyData shareApplyData) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.receive_share_request_title));
        builder.setMessage(shareApplyData.getUserAccount() + getString(R.string.receive_share_request_content));
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDeviceApply(shareApplyData, false);
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDeviceApply(shareApplyData, true);
                dialog.cancel();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * isAccept decides both the SDK decision and which toast follows success. Errors are toasted
     * as the sub error code mapped by StringUtils.errorCodeToString. The dialog closes without
     * waiting for this callback.
     */
    public void confirmDeviceApply(ShareApplyData shareApplyData, final boolean isAccept) {
        MSmartSDKHelper.getUserDeviceManager()
                .confirmDeviceApply(shareApplyData.getDeviceID(), shareApplyData.getUserID(), isAccept, new MSmartCallback() {
                    @Override
                    public void onComplete() {
                        ToastUtil.show(ShareDeviceActivity.this, getString(isAccept ? R.string.accept_share_device : R.string.refuse_share_device));
                    }

                    @Override
                    public void onError(MSmartErrorMessage errorMessage) {
                        ToastUtil.show(ShareDeviceActivity.this, StringUtils.errorCodeToString(errorMessage.getSubErrorCode()));
                    }
                });
    }
}
