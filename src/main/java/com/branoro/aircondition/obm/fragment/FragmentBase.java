/*
 * Keeps one loading dialog for the fragment and turns visibility-hint changes into hook calls.
 * onCreate builds the dialog from the Loading string. showLoadDialog and dismissLoadDialog toggle
 * it, and onDestroy dismisses it. setUserVisibleHint records isVisible and calls onVisible or
 * onInvisible, and by default onVisible runs lazyLoad, which subclasses can override. navigate
 * wraps startActivity, and the Class overload first builds an Intent for the current activity.
 */
package com.branoro.aircondition.obm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;

public abstract class FragmentBase extends Fragment implements View.OnClickListener {

    public static final String ARG_PARAM1 = "param1";

    protected boolean isVisible; // 当前Fragment是否可见
    private Activity mActivity;
    private Dialog mDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back through getUserVisibleHint after the super call, so isVisible
        // matches what the framework stored; a hook fires on every call, even when the value has
        // not changed.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
    }

    /**
     * 可见
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 不可见
     */
    protected void onInvisible() {
    }

    private Dialog myLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        String myLoading = getResources().getString(R.string.Loading);
        // The dialog is built once per fragment instance; until onCreate has run, myLoadingDialog
        // is null and both show and dismiss do nothing.
        myLoadingDialog = createLoadingDialog(getActivity(), myLoading);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying on screen after the fragment is destroyed.
        dismissLoadDialog();
    }

    @Override
    public void onClick(View view) {
    }


    public void showLoadDialog() {
        // Both guards make repeated show or dismiss calls harmless, because each one acts only
        // when the dialog is in the opposite state.
        if (myLoadingDialog != null && !myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
    }

    public void dismissLoadDialog() {
        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
            myLoadingDialog.dismiss();
        }
    }

    /***
     * 得到自定义的进度对话
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.myloadingdialog, null);                  //获得布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);     //拿到布局中的控件
        TextView tipTextView = (TextView) v.findViewById(R.id.loadingmsg);                    //拿到布局中的控件
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);      //创建Dialog对象
        // Touches outside the dialog do not close it, but the back key still cancels it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }


    public void navigate(Class clazz) {
        navigate(new Intent(getActivity(), clazz));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }


}
