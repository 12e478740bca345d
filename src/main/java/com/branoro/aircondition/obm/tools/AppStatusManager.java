package com.branoro.aircondition.obm.tools;

/**
 * Tells whether the process was started afresh (or restored by the system after being killed):
 * appStatus is -1 until the launcher screen has been created, then 2. App uses it to send any
 * other restored screen back through the launcher.
 */
public class AppStatusManager {

    public static final int STATUS_FORCE_KILLED = -1;

    private static volatile AppStatusManager sInstance;

    public int appStatus = STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (AppStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new AppStatusManager();
                }
            }
        }
        return sInstance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
