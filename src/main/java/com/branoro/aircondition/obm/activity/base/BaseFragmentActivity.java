package com.branoro.aircondition.obm.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.branoro.util.L;

/**
 * Root of the screens that host support fragments (the home screen). Like BaseActivity it keeps a
 * LocalBroadcastManager receiver, registered while the screen is resumed, that passes each action
 * of makeIntentFilter to handleAction. Its onCreate does nothing more than FragmentActivity's:
 * subclasses set their layout and call loadData/initView themselves.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private boolean isReceiverRegistered = false;

    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent.getAction(), intent);
        }
    };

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
        unrestReceiver();
        super.onDestroy();
    }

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

    public void printLog(String tag, String text) {
        L.i(tag, text);
    }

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
