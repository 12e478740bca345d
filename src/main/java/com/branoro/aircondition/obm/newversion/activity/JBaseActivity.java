/*
 * Base screen that routes device-SDK and HTTP callbacks into overridable hooks. onCreate calls
 * loadData, initBar and initView in that order; onComplete sends a Bundle's data JSON to onSucceed
 * and a byte array to onCmdComplete, while SDK errors and HTTP errors or failures hide the loading
 * indicator. Messages posted to UIHandler reach handleMsg, and one AlertDialog is reused for every
 * alert.
 */
package com.branoro.aircondition.obm.newversion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.common.HttpCallBack;
import com.branoro.aircondition.obm.activity.base.BaseActivity;
import com.branoro.aircondition.obm.newversion.action.IBaseAction;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;
import java.util.Set;

public class JBaseActivity extends BaseActivity implements MSmartDataCallback, HttpCallBack, IBaseAction {
    //在UI线程把消息交给 handleMsg 处理
    public Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    AlertDialog mAlertDialog;
    /**
     * The alert built by showAlertDialog has only a positive button, which cancels it, so the
     * negative branch is not reached by that dialog.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mAlertDialog.cancel();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    /**
     * Holds whatever setUrl stored last; onComplete tags every parsed result with it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hooks run after super.onCreate, so subclasses that look up views in initBar or
        // initView must call setContentView before calling this.
        super.onCreate(savedInstanceState);
        loadData();
        initBar();
        initView();
    }

    @Override
    public void initBar() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void printLog(String msg) {

    }

    @Override
    public void printLog(String tag, String msg) {

    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void postShowToast(String text) {
        // runOnUiThread lets background threads call this; on the UI thread it runs at once.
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
        // Codes 8196 and 8195 skip the toast but are still logged, and every SDK error hides the
        // loading indicator.
        int errorCode = errorMessage.getErrorCode();
        if (8196 != errorCode && 8195 != errorCode) {
            showToast(StringUtils.errorCodeToString(errorMessage.getErrorCode()));
        }
        printLog("JBaseActivity onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("JBaseActivity onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("JBaseActivity onError ErrorMessage=" + errorMessage.getErrorMessage());
        hideLoad();
    }

    @Override
    public void onError(String url, Exception e) {
        hideLoad();
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        hideLoad();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        printLog("onSucceed(String url=" + url + ", ResultModel resultModel=" + resultModel.toString() + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onComplete(Object value) {
        printLog("onComplete(Object o)");
        if (value != null) {
            if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                // Bundle.getString gives null for values that are not strings, so such entries log
                // as null.
                Set<String> set = bundle.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    printLog("Key=" + key + ", content=" + bundle.getString(key));
                }
                // Only a data entry is parsed, as JSON into a ResultModel, and passed on with the
                // stored url; values that are neither Bundle nor byte[] are ignored.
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
     * The first call builds the dialog with the given context; later calls only swap the message,
     * so their context argument is unused. synchronized on the activity keeps two callers from
     * building two dialogs.
     */
    public synchronized void showAlertDialog(Context context, int msg) {

        String message = getResources().getString(msg);
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("OK", mDialogListener)
                    .create();
            mAlertDialog.show();
        } else {
            mAlertDialog.setMessage(message);
            mAlertDialog.show();
        }
    }

    public Handler getHandler() {
        return UIHandler;
    }

    /**
     * Both handler getter and setter pairs share one field; a replacement handler reaches
     * handleMsg only if it forwards messages itself.
     */
    public void setHandler(Handler handler) {
        UIHandler = handler;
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

    public void setText(TextView textView, int resId) {
        // FROM_HTML_MODE_LEGACY is passed from API 24 on; older versions have only the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(resId), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(getString(resId)));
        }
    }

    public Handler getUIHandler() {
        return UIHandler;
    }

    public void setUIHandler(Handler UIHandler) {
        this.UIHandler = UIHandler;
    }

    @Override
    public void navigate(Class tag) {
        navigate(new Intent(this, tag));
    }

    @Override
    public void navigate(Intent intent) {
        startActivity(intent);
    }

}
