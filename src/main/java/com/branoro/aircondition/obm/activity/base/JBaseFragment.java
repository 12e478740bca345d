/*
 * Base screen class, extending BaseActivity, that routes device SDK and HTTP results to
 * overridable hooks. onCreate calls loadData, initBar and initView in order, all empty here.
 * onComplete turns a Bundle's "data" JSON into a ResultModel for onSucceed, using the url from
 * setUrl, and passes byte arrays to onCmdComplete. SDK errors are only logged, with no toast, and
 * toasts are skipped when the application context is null.
 */
package com.branoro.aircondition.obm.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.common.HttpCallBack;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;

public class JBaseFragment extends BaseActivity implements MSmartDataCallback, HttpCallBack, IBaseAction {
    /**
     * Read by onComplete through getUrl when a Bundle carries data; null unless setUrl ran first.
     */
    String url;
    /**
     * Bound to the Looper of the constructing thread; every message reaches handleMsg, empty here.
     */
    public Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    AlertDialog mAlertDialog;
    /**
     * Handles only the positive "OK" button, cancelling the one shared dialog without clearing the
     * field.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialoginterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mAlertDialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook order: data first, then bar, then views, all after super.onCreate.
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

    @Override
    public void printLog(String logText) {
        // Every single-argument log call is forwarded with the tag "JUNE" to the two-argument
        // overload, whose body is empty here.
        printLog("JUNE", logText);
    }

    @Override
    public void printLog(String tag, String logText) {

    }

    @Override
    public void showToast(String text) {
        // Without an application context the toast is silently dropped.
        if (getApplicationContext() != null){
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(int resId) {
        toast(resId);
    }

    @Override
    public void postShowToast(final String text) {
        this.runOnUiThread(
                ()-> showToast(text)
        );
    }

    @Override
    public void postShowToast(final int resId) {
        // Posts to the UI thread, or runs at once when already on it, so background callbacks can
        // call it.
        this.runOnUiThread(() -> showToast(resId));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        // Unlike the toast in JBaseActivity, an SDK error here is only logged.
        printLog("base——JBaseFragment onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("base——JBaseFragment onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("base——JBaseFragment onError ErrorMessage=" + errorMessage.getErrorMessage());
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
                    // Values that are not Strings come back from Bundle.getString as null and log
                    // that way.
                    printLog("Key=" + keyString + ", content=" + b.getString(keyString));
                }
                // Only a "data" key triggers parsing; e.g. a Bundle with just a status key is
                // logged and nothing else.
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
        // First call builds the dialog with the given context; later calls ignore context and only
        // replace the message.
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
        // From API 24 the legacy HTML mode flag is passed; below that the single-argument fromHtml
        // is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(resid), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(getString(resid)));
        }
    }
}
