package com.branoro.util;

import android.content.Context;

import com.branoro.aircondition.obm.activity.App;

/**
 * The application context, for code that has no context of its own.
 */
public class ContextUtil {

    /**
     * The running App's context, or null before the App is created.
     */
    public static Context getApplicationContext() {
        App app = App.getInstance();
        return app != null ? app.getApplicationContext() : null;
    }
}
