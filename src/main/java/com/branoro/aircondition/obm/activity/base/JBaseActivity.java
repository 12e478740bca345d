/*
 * Base activity that takes results from both the device SDK data callback and the HTTP callback
 * and routes them to overridable hooks. onCreate runs the empty loadData, initBar and initView
 * hooks in that order. onComplete parses a Bundle's "data" JSON into a ResultModel and hands it to
 * onSucceed with the url stored by setUrl, while a byte array goes to onCmdComplete. Toasts, one
 * reusable alert dialog, HTML text helpers and a Handler that forwards to handleMsg provide shared
 * UI support.
 */
package com.branoro.aircondition.obm.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.common.HttpCallBack;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;

public class JBaseActivity extends BaseActivity implements MSmartDataCallback, HttpCallBack, IBaseAction {
    /**
     * Passed to onSucceed when onComplete parses a Bundle; set it through setUrl before the result
     * arrives, or onSucceed receives null.
     */
    String url;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that constructs
     * the activity; each message goes to handleMsg.
     */
    public Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    /**
     * Shared by every showAlertDialog call and null until the first one.
     */
    AlertDialog mAlertDialog;
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialoginterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The dialog stays assigned after cancel, so the next showAlertDialog call
                    // reuses it.
                    mAlertDialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before initBar and initView, so a subclass's views can
        // rely on what loadData prepared.
        loadData();
        initBar();
        initView();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
    }

    @Override
    public void initView() {
    }

    public void handleMsg(Message msg) {
    }

    public void printLog(MSmartErrorMessage errorMessage) {
    }

    @Override
    public void printLog(String logText) {
    }

    @Override
    public void printLog(String tag, String logText) {

    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        toast(resId);
    }

    @Override
    public void postShowToast(final String text) {
        // runOnUiThread runs at once on the UI thread and otherwise posts, so callback threads can
        // call this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }

    @Override
    public void postShowToast(final int resId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(resId);
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        // Only the error code reaches the toast, as text mapped by StringUtils; the sub-code and
        // message go to the log.
        showToast(StringUtils.errorCodeToString(errorMessage.getErrorCode()));
        printLog("onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("onError ErrorMessage=" + errorMessage.getErrorMessage());
    }

    @Override
    public void onError(String url, Exception error) {
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        printLog("onSucceed(String url, ResultModel resultModel)");
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
    }

    @Override
    public void onComplete(Object o) {
        printLog("onComplete(Object o)");
        if (o != null) {
            if (o instanceof Bundle) {
                Bundle b = (Bundle) o;
                Iterator<String> it = b.keySet().iterator();
                while (it.hasNext()) {
                    String keyString = it.next();
                    // Bundle.getString yields null for a non-String value, so such keys log
                    // content=null.
                    printLog("Key=" + keyString + ", content=" + b.getString(keyString));
                }
                // Example: a Bundle whose data holds a JSON object string becomes a ResultModel
                // through fastjson and reaches onSucceed with the stored url; a Bundle without
                // data is only logged.
                if (b.containsKey("data")) {
                    ResultModel resultModel = JSON.parseObject(b.getString("data"), ResultModel.class);
                    onSucceed(getUrl(), resultModel);
                }
            } else if (o instanceof byte[]) {
                byte[] resultData = (byte[]) o;
                onCmdComplete(resultData);
            }
        }
    }

    public void onCmdComplete(byte[] data) {
        printLog("onCmdComplete(byte[] bytes)");
    }

    /**
     * 显示Dialog
     *
     * @param message
     */
    public synchronized void showAlertDialog(Context context, int message) {
        String showMessage = getResources().getString(message);
        // The context is used only when the dialog is first built; later calls keep that dialog
        // and swap its message.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context).setMessage(
                    showMessage).setPositiveButton(
                    "OK",
                    mDialogListener).create();
            mAlertDialog.show();
        } else {
            mAlertDialog.setMessage(showMessage);
            mAlertDialog.show();

        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(TextView textView, int resid) {
        // The flags overload exists from Android N (API 24); older versions use single-argument
        // fromHtml. Either way "<b>On</b>" shows On in bold.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(resid), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(getString(resid)));
        }
    }

    public void setText(TextView textView, String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(s));
        }
    }
}
