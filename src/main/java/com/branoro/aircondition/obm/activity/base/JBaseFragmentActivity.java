/*
 * Base fragment activity that routes device SDK and HTTP results to overridable hooks. It does not
 * override onCreate, so loadData, initBar and initView are not called from this class. onComplete
 * parses a Bundle's "data" JSON into a ResultModel for onSucceed with the url set by setUrl, and
 * sends byte arrays to onCmdComplete. Logging is forwarded to L.i, and SDK errors are logged
 * without a toast.
 */
package com.branoro.aircondition.obm.activity.base;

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
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.Iterator;

public class JBaseFragmentActivity extends BaseFragmentActivity implements MSmartDataCallback, HttpCallBack, IBaseAction {
    /**
     * Supplied to onSucceed by onComplete; stays null until setUrl is called.
     */
    String url;

    /**
     * Bound to the Looper of the thread that constructs the activity; each message is forwarded to
     * handleMsg.
     */
    public Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    /**
     * One dialog reused by every showAlertDialog call.
     */
    AlertDialog mAlertDialog;
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialoginterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Cancelling leaves the field set, so the next call reopens the same dialog.
                    mAlertDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    public void handleMsg(Message msg) {
    }

    @Override
    public void printLog(String logText) {
        // Single-argument calls are logged under the fixed tag "JUNE".
        printLog("JUNE", logText);
    }

    @Override
    public void printLog(String tag, String logText) {
        L.i(tag, logText);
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
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }

    @Override
    public void postShowToast(final int resId) {
        // Runs showToast on the UI thread, posting it when called from another thread.
        this.runOnUiThread(() -> showToast(resId));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        printLog("JBaseFragmentActivity onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("JBaseFragmentActivity onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("JBaseFragmentActivity onError ErrorMessage=" + errorMessage.getErrorMessage());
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
                    // Bundle.getString returns null for non-String values, so those entries log
                    // content=null.
                    printLog("Key=" + keyString + ", content=" + b.getString(keyString));
                }
                // Example: a Bundle holding a "data" JSON object string yields one onSucceed call
                // with the stored url; other keys are only logged.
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
        // Throws Resources.NotFoundException for an id that is not a string resource, before the
        // dialog is touched.
        String showMessage = getResources().getString(message);
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context).setMessage(showMessage)
                    .setPositiveButton(
                            "OK",
                            mDialogListener).create();
        } else {
            mAlertDialog.setMessage(showMessage);
        }
        // Runs for both branches, so the new message is shown whether the dialog was just built or
        // reused.
        mAlertDialog.show();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
