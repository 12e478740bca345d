package com.branoro.aircondition.obm.activity.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;

/**
 * Root of the app's screens. It owns the common title bar (layout/common_title_bar: a left
 * button, a title and a right part that shows either a text or an icon), two loading
 * indicators, a LocalBroadcastManager receiver that subclasses feed through makeIntentFilter and
 * handleAction, and the navigate/toast helpers.
 * <p>
 * It never calls setContentView or looks views up on create: some subclasses set their layout
 * before super.onCreate and others after, so the title bar is looked up when initTopLeft,
 * initTitle or initTopRight is called.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /** initTopRight type: the right part shows a drawable. */
    public static final int TOP_RIGHT_ICON = 0;
    /** initTopRight type: the right part shows the text of a string resource. */
    public static final int TOP_RIGHT_TEXT = 1;

    /** How long showLimitLoadDialog keeps the loading dialog up at most. */
    private static final long LIMIT_LOAD_TIME = 15 * 1000;

    /** Loading dialog with the "Loading" text, for showLoadDialog/dismissLoadDialog. */
    private Dialog myLoadingDialog;
    /** Spinner-only indicator, for showLoad/hideLoad. */
    private Dialog mLoadView;

    private final Handler mBaseHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLimitLoadTimeout = new Runnable() {
        @Override
        public void run() {
            dismissLoadDialog();
        }
    };

    private boolean isReceiverRegistered = false;

    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent.getAction(), intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        regsReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unrestReceiver();
    }

    @Override
    protected void onDestroy() {
        mBaseHandler.removeCallbacksAndMessages(null);
        dismissLoadDialog();
        hideLoad();
        unrestReceiver();
        super.onDestroy();
    }

    /**
     * The title bar's left button closes the screen. Subclasses that override onClick call super
     * for this, or handle R.id.layout_top_left themselves.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_top_left) {
            finish();
        }
    }

    // ---------------------------------------------------------------- title bar

    public void initTopLeft(boolean isShow, int resId) {
        initTopLeft(isShow, false, resId);
    }

    /**
     * @param isShow shows or hides the left button
     * @param isText true: resId is a string shown as text; false: resId is a drawable
     * @param resId  the string or drawable, 0 for none
     */
    public void initTopLeft(boolean isShow, boolean isText, int resId) {
        View left = findViewById(R.id.layout_top_left);
        if (left == null) {
            return;
        }
        if (!isShow) {
            left.setVisibility(View.INVISIBLE);
            left.setOnClickListener(null);
            return;
        }
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        ImageView icon = (ImageView) findViewById(R.id.iv_top_left);
        TextView text = (TextView) findViewById(R.id.tv_top_left);
        if (icon != null) {
            icon.setVisibility(!isText && resId != 0 ? View.VISIBLE : View.GONE);
            if (!isText && resId != 0) {
                icon.setImageResource(resId);
            }
        }
        if (text != null) {
            text.setVisibility(isText && resId != 0 ? View.VISIBLE : View.GONE);
            if (isText && resId != 0) {
                text.setText(resId);
            }
        }
    }

    public void initTitle(int resId) {
        TextView title = (TextView) findViewById(R.id.layout_top_title);
        if (title != null) {
            title.setText(resId);
        }
    }

    public void initTitle(String text) {
        TextView title = (TextView) findViewById(R.id.layout_top_title);
        if (title != null) {
            title.setText(text);
        }
    }

    /** Title text in the given colour (a color resource), for screens with their own bar colours. */
    public void initTitle(String text, int colorResId) {
        TextView title = (TextView) findViewById(R.id.layout_top_title);
        if (title != null) {
            title.setText(text);
            title.setTextColor(getResources().getColor(colorResId));
        }
    }

    /**
     * @param isShow shows or hides the right part
     * @param type   TOP_RIGHT_TEXT (1): resId is a string, clicks arrive as
     *               R.id.layout_top_right_text; TOP_RIGHT_ICON (0): resId is a drawable, clicks
     *               arrive as R.id.layout_top_right_icon
     * @param resId  the string or drawable
     */
    public void initTopRight(boolean isShow, int type, int resId) {
        View right = findViewById(R.id.right_part);
        TextView text = (TextView) findViewById(R.id.layout_top_right_text);
        ImageView icon = (ImageView) findViewById(R.id.layout_top_right_icon);
        if (right != null) {
            right.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        boolean isText = type == TOP_RIGHT_TEXT;
        if (text != null) {
            if (isShow && isText && resId != 0) {
                text.setText(resId);
                text.setVisibility(View.VISIBLE);
                text.setOnClickListener(this);
            } else {
                text.setVisibility(View.GONE);
                text.setOnClickListener(null);
            }
        }
        if (icon != null) {
            if (isShow && !isText && resId != 0) {
                icon.setImageResource(resId);
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(this);
            } else {
                icon.setVisibility(View.GONE);
                icon.setOnClickListener(null);
            }
        }
    }

    // ---------------------------------------------------------------- loading indicators

    private void initProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.myloadingdialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ((TextView) view.findViewById(R.id.loadingmsg)).setText(R.string.Loading);
        myLoadingDialog = new Dialog(this, R.style.my_loading_dialog);
        myLoadingDialog.setCanceledOnTouchOutside(false);
        myLoadingDialog.setCancelable(true);
        myLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mLoadView = new Dialog(this, R.style.my_loading_dialog);
        mLoadView.setCanceledOnTouchOutside(false);
        mLoadView.setCancelable(true);
        mLoadView.setContentView(new ProgressBar(this));
    }

    /** Runs r on the main thread: SDK and HTTP callbacks may arrive on worker threads. */
    private void onUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mBaseHandler.post(r);
        }
    }

    public void showLoadDialog() {
        onUi(() -> {
            if (myLoadingDialog != null && !myLoadingDialog.isShowing() && !isFinishing()) {
                myLoadingDialog.show();
            }
        });
    }

    /**
     * Same dialog as showLoadDialog, closed by dismissLoadDialog, but it closes by itself after
     * LIMIT_LOAD_TIME if no answer came.
     */
    public void showLimitLoadDialog() {
        showLoadDialog();
        mBaseHandler.removeCallbacks(mLimitLoadTimeout);
        mBaseHandler.postDelayed(mLimitLoadTimeout, LIMIT_LOAD_TIME);
    }

    public void dismissLoadDialog() {
        onUi(() -> {
            mBaseHandler.removeCallbacks(mLimitLoadTimeout);
            if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }
        });
    }

    public void showLoad() {
        onUi(() -> {
            if (mLoadView != null && !mLoadView.isShowing() && !isFinishing()) {
                mLoadView.show();
            }
        });
    }

    public void hideLoad() {
        onUi(() -> {
            if (mLoadView != null && mLoadView.isShowing()) {
                mLoadView.dismiss();
            }
        });
    }

    // ---------------------------------------------------------------- local broadcasts

    /** Actions this screen listens to while it is resumed. Subclasses add theirs to super's. */
    protected IntentFilter makeIntentFilter() {
        return new IntentFilter();
    }

    /** Called on the main thread for each local broadcast matching makeIntentFilter. */
    protected void handleAction(String action, Intent intent) {
    }

    protected void regsReceiver() {
        if (mReceiver != null && !isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeIntentFilter());
            isReceiverRegistered = true;
        }
    }

    protected void unrestReceiver() {
        if (mReceiver != null && isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            isReceiverRegistered = false;
        }
    }

    // ---------------------------------------------------------------- helpers

    public void toast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void navigate(Class clazz) {
        navigate(new Intent(this, clazz));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }
}
