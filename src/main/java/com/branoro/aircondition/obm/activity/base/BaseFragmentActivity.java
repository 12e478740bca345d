package com.branoro.aircondition.obm.activity.base;

import com.branoro.util.L;

/**
 * Root of the screens that host support fragments (the home screen): a BaseActivity (itself a
 * support FragmentActivity) whose log lines go to L. Like BaseActivity's, its onCreate sets no
 * layout and looks up no views: subclasses set their layout and call loadData/initView themselves.
 */
public class BaseFragmentActivity extends BaseActivity {

    public void printLog(String tag, String text) {
        L.i(tag, text);
    }
}
