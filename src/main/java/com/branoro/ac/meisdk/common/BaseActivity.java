/*
 * Provides a base screen for the SDK's activities. It makes the status bar translucent and moves a
 * view with id bar_parent below it. It builds one loading dialog and one alert dialog for reuse,
 * and passes get and post to a HttpUtils instance that reports back through the callBack methods
 * here. Broadcast listening follows the lifecycle: onResume registers the subclass receiver
 * (filtered by makeIntentFilter and sent to handleAction) and a reminder receiver on the local
 * broadcast manager, and onPause unregisters both. A failure with error code "5002" requests a new
 * session id, and the success callback for that URL stores it in DataBase.
 */
package com.branoro.ac.meisdk.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.utils.HttpUtils;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.Machine;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.StatusBarUtils;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.views.AlertCenterDialog;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses that override onFailure or onSucceed must call super to keep the session renewal done
 * here.
 */
public class BaseActivity extends FragmentActivity implements HttpUtils.callBack, IBaseAction {
    private AlertCenterDialog mAlertDialog;
    /**
     * HttpUtils gets this activity both as its context and as its callBack, so responses to get
     * and post return to onError, onFailure, onSucceed or asyncExecute of this instance.
     */
    private HttpUtils mHttp = new HttpUtils(this, this);
    private Dialog myLoadingDialog;
    private BroadcastReceiver mRemindReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a translucent status bar the layout draws underneath it, which is why initBaseBar
        // adds a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Both dialogs exist only after this runs, so showLoadDialog and getAlertDialog have
        // nothing to work with before onCreate.
        initProgressDialog();
        // 初始化弹出框
        initAlertDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start after onCreate, so a content view set in a subclass's onCreate
        // is already in place when bar_parent is looked up.
        initBaseBar();
    }

    public void initBaseBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Push the title bar below the translucent status bar
            View bar_parent = findViewById(R.id.bar_parent);
            if (bar_parent != null) {
                // The cast requires bar_parent's parent to be a RelativeLayout. The margin is
                // assigned rather than added, so repeated onStart calls do not stack it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar_parent.getLayoutParams();
                params.topMargin = StatusBarUtils.getHeight(this);
                bar_parent.setLayoutParams(params);
            }
        }
    }

    protected void initProgressDialog() {
        // The layout is inflated with a null root, so only its dialog_view child is given to the
        // dialog, sized by the wrap_content params below.
        View view = LayoutInflater.from(this).inflate(R.layout.voice_my_loading_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        myLoadingDialog = new Dialog(this, R.style.voice_my_loading_dialog);
        // The back key can close the loading dialog, but touching outside it cannot.
        myLoadingDialog.setCanceledOnTouchOutside(false);
        myLoadingDialog.setCancelable(true);
        myLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    protected void initAlertDialog() {
        // A single non-cancelable alert dialog is kept, and the reminder receiver reuses it for
        // every reminder.
        this.setAlertDialog(new AlertCenterDialog(getContext()).builder().setCancelable(false));

    }

    /**
     * This receiver is non-null by default. A subclass can set it to null to opt out, since
     * regsReceiver and unrestReceiver both check for null.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handleAction(action, intent);
        }
    };

    protected void handleAction(String action, Intent intent) {

    }

    /**
     * This uses the filter from makeIntentFilter. The default filter has no actions, so this
     * receiver gets nothing until a subclass adds actions there.
     */
    protected void regsReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                    makeIntentFilter());
        }
    }

    protected void unrestReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * The reminder receiver is created once and reused on later resumes. It listens for
     * "action_remind" and shows the shared alert dialog with the "key_content" extra, but only
     * when that text is non-empty.
     */
    private void registerReceiver() {
        if (mRemindReceiver == null) {
            mRemindReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        L.i("RemindLog", "....收到了提醒....");
                        final String content = intent.getStringExtra("key_content");
                        if (StringUtils.isNotEmpty(content)) {
                            BaseActivity.this.getAlertDialog().setTitle("来自小美的提醒").setMsg(content).setPositiveButton("好的，我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("action_remind");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRemindReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mRemindReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemindReceiver);
        }
    }

    public void showLoadDialog() {
        if (myLoadingDialog != null) {
            // The isShowing check keeps repeated calls from showing the dialog again.
            if (!myLoadingDialog.isShowing()) {
                myLoadingDialog.show();
            }
        }
    }

    public void dismissLoadDialog() {
        if (myLoadingDialog != null) {
            if (myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }
        }
    }


    protected IntentFilter makeIntentFilter() {
        return new IntentFilter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed here so it is not left on the window of a destroyed
        // activity.
        dismissLoadDialog();
        unrestReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered on every resume and unregistered in onPause, so broadcasts
        // reach the activity only while it is in the foreground.
        regsReceiver(); //注册广播监听
        registerReceiver();
        Machine.initSystemBar(this,true);
        resumeAction();
    }

    protected void onProcesskillAlled() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        unrestReceiver();
        unRegisterReceiver();
        pauseAction();
    }

    protected void resumeAction() {

    }

    protected void pauseAction() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        unrestReceiver();
    }

    @Override
    public boolean get(String url) {
        return mHttp.get(url);
    }

    @Override
    public boolean post(String url, String content) {
        return mHttp.post(url, content);
    }

    @Override
    public boolean post(String url, RequestBody body) {
        return mHttp.post(url, body);
    }

    @Override
    public void onError(String url, Exception ex) {

    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // A "5002" error code starts a session-id request with this activity as the caller; its
        // result comes back to onSucceed below.
        if (resultModel.getErrorCode().equals("5002")) {
            RequestUtils.request(this, "/v1/plugin2base/session/getSessionId");
        }
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        try {
            // The URL is matched by substring. The result string is parsed as JSON and its
            // "sessionId" is stored. Bad JSON or a missing key goes to the catch and leaves the
            // stored session unchanged.
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                JSONObject jsonObject = new JSONObject(result.getResultObj().getResult());
                String session = jsonObject.getString("sessionId");
                DataBase.getInstance().setSession(session);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel result) {
        return null;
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

    public void updateView() {

    }

    public String getUserId_2() {
        return DataBase.getInstance().getUserId();
    }

    public String getFamilyId() {
        return DataBase.getInstance().getFamilyId();
    }

    public boolean isLogin() {
        return DataBase.getInstance().isLogin();
    }


    public void navigate(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public AlertCenterDialog getAlertDialog() {
        return mAlertDialog;
    }

    public void setAlertDialog(AlertCenterDialog mAlertDialog) {
        this.mAlertDialog = mAlertDialog;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory and trim signals to Glide so it can release cached images.
        Glide.with(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.with(this).onTrimMemory(level);
    }


    private boolean isSessionOk() {
        return isLogin();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showToast(int textId) {
        Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void postShowToast(final String text) {
        // Toasts must be shown on the UI thread. runOnUiThread posts the call from other threads,
        // such as callbacks, and runs it at once when already on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }


    @Override
    public void postShowToast(final int textId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(textId);
            }
        });
    }


    public Context getContext() {
        return this;
    }

    @Override
    public void printLog(String text) {
        // The default tag for this activity's log lines is "xunfei".
        printLog("xunfei", text);
    }

    @Override
    public void printLog(String tag, String text) {
        // Log output appears only while DataBase's islogcat flag is true.
        if (DataBase.getInstance().islogcat()) {
            L.i(tag, text);
        }
    }


}
