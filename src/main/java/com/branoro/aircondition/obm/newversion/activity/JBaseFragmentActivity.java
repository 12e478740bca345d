/*
 * Fragment-hosting base screen with the same UIHandler-to-handleMsg path, the same onCreate order
 * of loadData, initBar and initView, and the same onComplete routing of a Bundle's data JSON to
 * onSucceed and of byte arrays to onCmdComplete. It reports less: SDK errors are only logged, HTTP
 * error and failure callbacks do nothing, and clicks are ignored unless a subclass overrides
 * onClick.
 */
package com.branoro.aircondition.obm.newversion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.common.HttpCallBack;
import com.branoro.aircondition.obm.activity.base.BaseFragmentActivity;
import com.branoro.aircondition.obm.activity.base.IBaseAction;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;
import java.util.Set;

public class JBaseFragmentActivity extends BaseFragmentActivity implements MSmartDataCallback, HttpCallBack, IBaseAction {
    //在UI线程把消息交给 handleMsg 处理
    public Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    AlertDialog mAlertDialog;
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Cancels the reused alert when its OK button is pressed.
                    mAlertDialog.cancel();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    /**
     * Holds the url last passed to setUrl, which onComplete reports with every parsed result.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hooks run after super.onCreate; set the layout before calling this if initBar or
        // initView look up views.
        super.onCreate(savedInstanceState);
        loadData();
        initBar();
        initView();
    }

    public Handler getHandler() {
        return UIHandler;
    }

    public void setHandler(Handler handler) {
        UIHandler = handler;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
    }

    @Override
    public void initBar() {
    }

    @Override
    public void refresh() {

    }

    public Handler getUIHandler() {
        return UIHandler;
    }

    public void setUIHandler(Handler UIHandler) {
        this.UIHandler = UIHandler;
    }

    @Override
    public void printLog(String text) {
        printLog("JUNE", text);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        // Resource ids go through the superclass's toast, while text toasts are built here with
        // the application context.
        toast(resId);
    }

    @Override
    public void postShowToast(String text) {
        // Posts to the UI thread so background callbacks can show text.
        runOnUiThread(() -> showToast(text));
    }

    @Override
    public void postShowToast(int resId) {
        runOnUiThread(() -> showToast(resId));
    }

    /*在UI线程处理消息，由子类实现*/
    public void handleMsg(Message msg) {
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        printLog("JBaseFragmentActivity onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("JBaseFragmentActivity onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("JBaseFragmentActivity onError ErrorMessage=" + errorMessage.getErrorMessage());
    }

    @Override
    public void onError(String url, Exception e) {
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        printLog("onSucceed(String url, ResultModel resultModel)");
    }

    @Override
    public void onComplete(Object value) {
        printLog("onComplete(Object o)");
        if (value != null) {
            // Each key is logged with getString, which gives null for non-string values.
            if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                Set<String> set = bundle.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    printLog("Key=" + key + ", content=" + bundle.getString(key));
                }
                // A data entry is parsed as JSON into a ResultModel and passed to onSucceed with
                // the stored url; other value types are dropped.
                if (bundle.containsKey("data")) {
                    ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                    onSucceed(getUrl(), resultModel);
                }
            }
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                onCmdComplete(bytes);
            }
        }
    }

    public void onCmdComplete(byte[] bytes) {
        printLog("onCmdComplete(byte[] bytes)");
    }

    /**
     * One dialog serves every alert: built with the given context on first use, afterwards only
     * its message changes, and show runs in both cases.
     */
    public synchronized void showAlertDialog(Context context, int msg) {
        String message = getResources().getString(msg);

        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("OK", mDialogListener)
                    .create();
        } else {
            mAlertDialog.setMessage(message);
        }
        mAlertDialog.show();
    }

    /**
     * 获得Url
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
