package com.branoro.aircondition.obm.tools;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the screens of a multi-step flow (add device) by name, so an earlier step or the home
 * screen can close the later ones.
 */
public class ActivityUtils {

    private static volatile ActivityUtils sInstance;

    private final Map<String, Activity> mActivities = new LinkedHashMap<>();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() {
        if (sInstance == null) {
            synchronized (ActivityUtils.class) {
                if (sInstance == null) {
                    sInstance = new ActivityUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers the screen under name; a screen registered before under the same name is
     * forgotten (not closed).
     */
    public synchronized void addActivity(String name, Activity activity) {
        if (name == null || activity == null) {
            return;
        }
        mActivities.put(name, activity);
    }

    /**
     * Closes the screen registered under name, if it is still open, and forgets it.
     */
    public synchronized void delActivity(String name) {
        Activity activity = mActivities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
