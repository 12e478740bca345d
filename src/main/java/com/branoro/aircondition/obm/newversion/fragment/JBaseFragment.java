package com.branoro.aircondition.obm.newversion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.common.HttpCallBack;
import com.branoro.aircondition.obm.fragment.FragmentBase;
import com.branoro.aircondition.obm.newversion.action.IBaseAction;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

import java.util.Iterator;

/**
 * Base of the home screen's tabs. On top of FragmentBase (visibility hooks, loading dialog,
 * navigate) it keeps the tab's root view (setRtView/getRtView), a main-thread Handler whose
 * messages go to handleMsg, and the same SDK and HTTP callback routing as the activity bases.
 * It calls none of loadData, initBar and initView itself: each tab does that where its view is
 * ready.
 */
public class JBaseFragment extends FragmentBase implements MSmartDataCallback, HttpCallBack, IBaseAction {

    private View rtView;
    private String url;

    /** Bound to the main looper, so handleMsg always runs on the UI thread. */
    public Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    public View getRtView() {
        return rtView;
    }

    public void setRtView(View rtView) {
        this.rtView = rtView;
    }

    public Handler getHandler() {
        return UIHandler;
    }

    /* 在UI线程处理消息，由子类实现 */
    public void handleMsg(Message msg) {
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

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void printLog(String msg) {
        printLog("JUNE", msg);
    }

    @Override
    public void printLog(String tag, String msg) {
        L.i(tag, msg);
    }

    @Override
    public void showToast(String text) {
        // A tab that is no longer attached has no context to show the toast in.
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(int resId) {
        Context context = getActivity();
        if (context != null) {
            showToast(context.getString(resId));
        }
    }

    @Override
    public void postShowToast(final String text) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(text));
        }
    }

    @Override
    public void postShowToast(final int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showToast(resId));
        }
    }

    /** Device errors are logged only; each tab shows its own messages. */
    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        printLog("JBaseFragment onError ErrorCode=" + errorMessage.getErrorCode());
        printLog("JBaseFragment onError SubErrorCode=" + errorMessage.getSubErrorCode());
        printLog("JBaseFragment onError ErrorMessage=" + errorMessage.getErrorMessage());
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

    /**
     * A Bundle with a "data" entry is parsed as ResultModel JSON and passed to onSucceed with the
     * url from setUrl; a byte[] goes to onCmdComplete. Null and other types are ignored.
     */
    @Override
    public void onComplete(Object value) {
        printLog("onComplete(Object o)");
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                printLog("Key=" + key + ", content=" + bundle.get(key));
            }
            if (bundle.containsKey("data")) {
                ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                onSucceed(getUrl(), resultModel);
            }
        } else if (value instanceof byte[]) {
            onCmdComplete((byte[]) value);
        }
    }

    public void onCmdComplete(byte[] bytes) {
        printLog("onCmdComplete(byte[] bytes)");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
