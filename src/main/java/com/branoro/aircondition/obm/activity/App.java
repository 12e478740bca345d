/*
 * Sets up the process at launch, keeps a list of live activities and keeps a cached appliance list
 * in step with the cloud by polling. onCreate sets up crash reporting, the image loader, the log
 * service, the social and vendor SDKs and the smart-device SDK. If a user ID exists, it then
 * fetches the devices and starts two self-rescheduling runnables on mHandler. Every 30 s the list
 * message rebuilds ApplianceInfo and Device objects from SDK bundles. Every 10 s the status
 * message polls only the current device and broadcasts a red-point update. The static activityList
 * is filled by lifecycle callbacks and add/remove, and exit finishes every tracked activity.
 */
package com.branoro.aircondition.obm.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.branoro.ac.meisdk.common.BuildConfig;
import com.branoro.ac.meisdk.common.MeiSDKListener;
import com.branoro.ac.meisdk.common.MideaMeiSDK;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.application.MethodCollection;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.service.LogDumpService;
import com.branoro.aircondition.obm.tools.AppStatusManager;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.ImageLoaderUtils;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.cons.Content;
import com.branoro.fcm.MyFirebaseMessagingService;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mailTo = "crashreports@vendor.example")
public class App extends MethodCollection {

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before the
     * Application's onCreate.
     */
    private static App instance;

    /**
     * Static and shared by the lifecycle callbacks and the public add/remove. An activity added
     * both ways appears twice, and each remove call drops only the first matching entry.
     */
    private static ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * The two message codes are matched against msg.what in handleMsg. The runnables send them as
     * empty messages.
     */
    private static final int ACTION_REFRESH_DEVICE_LIST = 103;

    private static final int ACTION_REFRESH_DEVICE_STATUS = 104;

    /**
     * Both delays are milliseconds passed to postDelayed: the list refresh fires every 30000 ms
     * and the status refresh every 10000 ms.
     */
    private static final int ACTION_REFRESH_DEVICE_LIST_PER_TIME = 30 * 1000; // 30s
    private static final int ACTION_REFRESH_DEVICE_STATUS_PER_TIME = 10 * 1000; // 10s

    /**
     * Stays null until the first successful list fetch calls setDeviceInfos. Each later fetch
     * replaces the whole list.
     */
    private List<ApplianceInfo> deviceInfos; // appliance list
    /**
     * Built without an explicit Looper while the Application is constructed, so it binds to the
     * main thread. handleMsg and both runnables therefore run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }

    };

    /**
     * Set once the two refresh chains are posted and not reset anywhere in this class, so later
     * startTimerToRefreshDeviceList calls return early.
     */
    boolean isTimerStarted = false;


    public static void add(Activity activity) {
        activityList.add(activity);
    }

    public static void remove(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes each tracked activity, then System.exit(0) ends the process, so anything after the
     * loop never gets to run.
     */
    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate, so that classes from
        // secondary dex files can load during onCreate's SDK setup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {

        // Order matters here: initSlk gives the SDK its app ID, key and source before
        // queryDeviceList makes any device call. queryDeviceList in turn must follow setup so
        // isLogin can read a user ID.
        super.onCreate();
        BuildConfig.init();
        initUM();
        instance = this;
        // Kept in a try block so a crash-reporter failure only prints a stack trace and startup
        // continues.
        try {
            ACRA.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoaderUtils.initImageLoader(App.this);

        // BIND_AUTO_CREATE creates LogDumpService if it is not running. The connection only logs
        // on connect and does nothing on disconnect.
        bindService(new Intent(this, LogDumpService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                L.i("onServiceConnected", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);

        initFacebook();
        initTwitter();
        initSlk();
        initMeiSDK();
        registerActivityLifecycleCallbacks();

        // Returns at once when no user ID is stored, so no polling starts at launch for a
        // logged-out user. A later queryDeviceList call after login starts it.
        queryDeviceList();
        initFirebase();

        L.i("JUNE","isLogin="+isLogin());
    }


    /**
     * The instance-ID token arrives asynchronously. A failed task sends nothing, and a successful
     * one forwards the token to MyFirebaseMessagingService.sendRegistrationToServer.
     */
    private void initFirebase(){
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        MyFirebaseMessagingService.sendRegistrationToServer(token);
                    }
                });

    }

    private void initUM(){

    }

    private void initHandler() {
        if (mHandler != null) {
            mHandler = new Handler();
        }
    }

    private void initFacebook() {
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

    }

    /**
     * Reads the key and secret from string resources, so they must exist in the app's resources or
     * getString throws.
     */
    private void initTwitter() {
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        getResources().getString(R.string.twitter_key),
                        getResources().getString(R.string.twitter_secret)))
                .debug(true)
                .build());
    }

    /**
     * Registers a listener whose callbacks are all empty against the product environment. Clicks
     * and notification events from that SDK are therefore received and ignored.
     */
    private void initMeiSDK() {
        MideaMeiSDK.getInstance().initMeiSDK(this, new MeiSDKListener() {
            @Override
            public void onCustomServiceClicked(Context context) {

            }

            @Override
            public void onShareClicked(String content, String title, String desc, String imgUrl, Bitmap bitmap, Context context) {
            }

            @Override
            public void onSpecialUrlClicked(Context context, String url) {

            }

            @Override
            public void onUnreadNotificationCountChanged(int count) {
                //when the unread notification count change, this callback will revice the count;
            }

            @Override
            public void onAlarmReceive(Context context,String message) {

            }

        }, MideaMeiSDK.Environment.ENVIRONMENT_PRODUCT);
    }

    /**
     * Keeps activityList in step with the framework: each created activity is added and each
     * destroyed one removed.
     */
    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityList.add(activity);
                try {
                    // Only when AppStatusManager reports -1 does this check run. An activity that
                    // is not the package's launch activity is replaced by the launch activity in a
                    // new, cleared task and finished. When the launch activity itself is created,
                    // the status is set to 2, so later activities skip the check.
                    if (-1 == AppStatusManager.getInstance().appStatus) {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry. The resulting exception, like any other here, is caught and only
                        // printed.
                        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        String className = launchIntent.getComponent().getClassName();
                        String currentName = activity.getComponentName().getClassName();
                        if (!TextUtils.isEmpty(className) && !className.equals(currentName)) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(launchIntent);
                            activity.finish();
                        } else {
                            AppStatusManager.getInstance().setAppStatus(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logged in means the user manager returns a non-empty user ID; null and empty both count as
     * logged out.
     */
    public boolean isLogin() {
        String userID = MSmartSDKHelper.getUserManager().getUserID();
        return StringUtils.isNotEmpty(userID);
    }

    /**
     * Fetches once right away, then starts the timed chains. The guard inside
     * startTimerToRefreshDeviceList keeps repeat calls from adding more chains.
     */
    public void queryDeviceList() {
        if(!isLogin()){
            return;
        }
        updateSDKDeviceList();
        startTimerToRefreshDeviceList();
    }

    /**
     * Public variant used with a caller callback. When logged out it returns without calling the
     * callback, and SDK errors are passed through unchanged. On success the caches are updated
     * first and the callback then receives the raw bundles.
     */
    public void updateSDKDeviceList(final MSmartDataCallback<List<Bundle>> mSmartDataCallback) {
        if(!isLogin()){
            return;
        }
        MSmartSDKHelper.getUserDeviceManager().
                getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {

                    @Override
                    public void onComplete(List<Bundle> mSmartBundles) {
                        List<ApplianceInfo> deviceInfos = new ArrayList<>();
                        List<Device> deviceList  = new ArrayList<>();
                        // Each bundle is mapped twice: into a new ApplianceInfo for deviceInfos
                        // and onto the Device that getDeviceById returns for the same deviceID.
                        for (Bundle b : mSmartBundles) {

                            ApplianceInfo applianceInfo = new ApplianceInfo();
                            applianceInfo.setApplianceId(b.getString("deviceID"));
                            applianceInfo.setName(b.getString("deviceName"));
                            applianceInfo.setOnlineStatus(b.getBoolean("isOnline"));
                            applianceInfo.setApplianceType(b.getString("deviceType"));
                            applianceInfo.setApplianceSN(b.getString("deviceSN"));
                            applianceInfo.setActiveStatus(b.getBoolean("isActivated"));
                            applianceInfo.setDeviceOwner(b.getBoolean("isDeviceOwner"));
                            deviceInfos.add(applianceInfo);

                            Device mDevice = getDeviceById(applianceInfo.getApplianceId());
                            mDevice.setDeviceId(b.getString("deviceID"));
                            mDevice.setName(b.getString("deviceName"));
                            mDevice.setOnline(b.getBoolean("isOnline"));
                            mDevice.setType(b.getString("deviceType"));
                            mDevice.setSn(b.getString("deviceSN"));
                            mDevice.setActive(b.getBoolean("isActivated"));
                            mDevice.setOwner(b.getBoolean("isDeviceOwner"));
                            // A Device's first ApplianceInfo is attached as is. Later refreshes
                            // copy fields into the attached object, so holders of that reference
                            // see new values. Afterwards it is a different object from the entry
                            // just added to deviceInfos.
                            if (mDevice.getApplianceInfo() == null) {
                                mDevice.setApplianceInfo(applianceInfo);
                            } else {
                                ApplianceInfo existingInfo = mDevice.getApplianceInfo();
                                existingInfo.setApplianceId(applianceInfo.getApplianceId());
                                existingInfo.setName(applianceInfo.getName());
                                existingInfo.setOnlineStatus(applianceInfo.isOnlineStatus());
                                existingInfo.setApplianceType(applianceInfo.getApplianceType());
                                existingInfo.setApplianceSN(applianceInfo.getApplianceSN());
                                existingInfo.setActiveStatus(applianceInfo.isActiveStatus());
                                existingInfo.setDeviceOwner(applianceInfo.isDeviceOwner());
                            }
                            // Offline devices get no queries. Here B5 is requested only when
                            // status data already exists, while express, DM and firmware data are
                            // requested on every pass.
                            if (mDevice.isOnline()) {
                                if (mDevice.getStatus() == null) {//没有拿到数据，再去拿一次。
                                    mDevice.queryStatusData();//去获取状态属性
                                } else if (mDevice.getB5() == null) {
                                    mDevice.queryB5Data();
                                }
                                mDevice.queryExpress();
                                mDevice.queryDMData();
                                mDevice.queryFirmwareVersion();
                            }
                            deviceList.add(mDevice);
                        }
                        // The caches are written before the callback runs, so the callback can
                        // read getDeviceInfos and the device list and see this fetch.
                        // Content.device_size equals the bundle count, so an empty list sets it to
                        // 0.
                        setDeviceInfos(deviceInfos);
                        updateDeviceList(deviceList);
                        Content.device_size = deviceInfos.size();

                        if (mSmartDataCallback != null) {
                            mSmartDataCallback.onComplete(mSmartBundles);
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        if(mSmartDataCallback !=null) {
                            mSmartDataCallback.onError(mSmartErrorMessage);
                        }
                    }
                });
    }

    /**
     * Timer-driven variant with no callback. Errors are dropped, so a failed fetch leaves the
     * previous caches and device_size untouched until the next 30 s tick.
     */
    private void updateSDKDeviceList() {
        if(!isLogin()){
            return;
        }

        MSmartSDKHelper.getUserDeviceManager().
                getAllDeviceList(new MSmartDataCallback<List<Bundle>>() {

                    @Override
                    public void onComplete(List<Bundle> mSmartBundles) {
                        List<ApplianceInfo> deviceInfos = new ArrayList<>();
                        List<Device> deviceList  = new ArrayList<>();
                        for (Bundle b : mSmartBundles) {

                            ApplianceInfo applianceInfo = new ApplianceInfo();
                            applianceInfo.setApplianceId(b.getString("deviceID"));
                            applianceInfo.setName(b.getString("deviceName"));
                            applianceInfo.setOnlineStatus(b.getBoolean("isOnline"));
                            applianceInfo.setApplianceType(b.getString("deviceType"));
                            applianceInfo.setApplianceSN(b.getString("deviceSN"));
                            applianceInfo.setActiveStatus(b.getBoolean("isActivated"));
                            applianceInfo.setDeviceOwner(b.getBoolean("isDeviceOwner"));
                            deviceInfos.add(applianceInfo);

                            Device mDevice = getDeviceById(applianceInfo.getApplianceId());
                            mDevice.setDeviceId(b.getString("deviceID"));
                            mDevice.setName(b.getString("deviceName"));
                            mDevice.setOnline(b.getBoolean("isOnline"));
                            mDevice.setType(b.getString("deviceType"));
                            mDevice.setSn(b.getString("deviceSN"));
                            mDevice.setActive(b.getBoolean("isActivated"));
                            mDevice.setOwner(b.getBoolean("isDeviceOwner"));
                            if (mDevice.getApplianceInfo() == null) {
                                mDevice.setApplianceInfo(applianceInfo);
                            } else {
                                ApplianceInfo existingInfo = mDevice.getApplianceInfo();
                                existingInfo.setApplianceId(applianceInfo.getApplianceId());
                                existingInfo.setName(applianceInfo.getName());
                                existingInfo.setOnlineStatus(applianceInfo.isOnlineStatus());
                                existingInfo.setApplianceType(applianceInfo.getApplianceType());
                                existingInfo.setApplianceSN(applianceInfo.getApplianceSN());
                                existingInfo.setActiveStatus(applianceInfo.isActiveStatus());
                                existingInfo.setDeviceOwner(applianceInfo.isDeviceOwner());
                            }
                            // Unlike the public variant, each piece is fetched only when missing,
                            // and B1 is included. For example, an online device with status and B5
                            // cached but no firmware gets B1 (if null), express (if null), DM and
                            // firmware queries. DM is always requested.
                            if (mDevice.isOnline()) {
                                if (mDevice.getStatus() == null) {//没有拿到数据，再去拿一次。
                                    mDevice.queryStatusData();//去获取状态属性
                                }
                                if (mDevice.getB5() == null) {
                                    mDevice.queryB5Data();
                                }
                                if (mDevice.getB1() == null) {
                                    mDevice.queryStatusDataB1();
                                }
                                if (mDevice.getExpress() == null) {
                                    mDevice.queryExpress();
                                }
                                mDevice.queryDMData();
                                if (mDevice.getFirmware() == null) {
                                    mDevice.queryFirmwareVersion();
                                }
                            }
                            deviceList.add(mDevice);
                        }
                        setDeviceInfos(deviceInfos);
                        updateDeviceList(deviceList);
                        Content.device_size = deviceInfos.size();
                    }

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {

                    }
                });
    }
    
    /**
     * Copies the app ID, key and source from resources into Constant before initialising the SDK.
     * If init throws, the error is logged and the logging, email-activation and SSID-prefix
     * settings below are still applied.
     */
    public void initSlk() {
        Constant.APPID = getResources().getString(R.string.appId);
        Constant.APPKEY = getResources().getString(R.string.appKey);
        Constant.SRC = getResources().getString(R.string.src);
        try {
            MSmartSDK.getInstance().initSDKWithAppID(getApplicationContext(),
                    Constant.APPID, Constant.APPKEY, Constant.SRC);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("initSlk", e);
        }

        MSmartSDK.getInstance().enableLog(false);
        MSmartSDK.getInstance().setNeedActiveEmail(true);
        MSmartSDK.getInstance().setSSIDPrefix("net");
    }

    public static App getInstance() {
        return instance;
    }

    public void setDeviceInfos(List<ApplianceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public List<ApplianceInfo> getDeviceInfos() {
        return deviceInfos;
    }


    /**
     * Overrides the superclass handler to log only the thread name and exception message.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.i("ExceptionLog", "uncaughtException thread=" + thread.getName() + ",ex=" + ex.getMessage());
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The runnables call getHandler on every tick, so after a swap their next post and message go
     * to the new handler. That handler's own handleMessage decides whether handleMsg runs.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Runs on the handler's thread. The list code reloads the whole list, while the status code
     * polls only the current device.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case ACTION_REFRESH_DEVICE_LIST:
                updateSDKDeviceList();
                break;
            case ACTION_REFRESH_DEVICE_STATUS:
                // Returns before the broadcast when there is no device list, so no red-point
                // update is sent on that tick.
                if(getDeviceList() ==null) {
                    return;
                }
                for(Device mDevice:getDeviceList()){
                    // Compares by reference, so only the exact object returned by getCurrentDevice
                    // is polled. Polling is skipped while isControlling() is true or the device is
                    // offline.
                    if(mDevice== getCurrentDevice()) {
                        if (mDevice != null && mDevice.isOnline() && !isControlling()) {
                            // Status data is re-queried on every tick. B1 and DM are queried only
                            // when the device says they apply, and B5, express and firmware only
                            // while still missing.
                            mDevice.queryStatusData();
                            if (mDevice.needQueryB1()) {
                                mDevice.queryStatusDataB1();
                            }
                            if (mDevice.isDM()) {
                                mDevice.queryDMData();
                            }
                            if (mDevice.getB5() == null) {
                                mDevice.queryB5Data();
                            }
                            if (mDevice.getExpress() == null) {
                                mDevice.queryExpress();
                            }
                            if(mDevice.getFirmware() ==null) {
                                mDevice.queryFirmwareVersion();
                            }
                        }
                    }
                }
                // The broadcast is sent on every status tick that reaches here, whether or not any
                // device was queried, so receivers re-check firmware reminders every 10 s.
                L.i("JUNE", "isHaveFirmwareUpdateVersion=" + isHaveFirmwareUpdateVersion());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_RED_POINT_UPDATE"));
                break;

        }

    }


    /**
     * The isTimerStarted guard keeps each runnable chain single. Without it, every queryDeviceList
     * call would start another pair of chains and the refresh rate would multiply.
     */
    private void startTimerToRefreshDeviceList() {
        if (isTimerStarted) {
            return;
        }
        // Removes only a pending list runnable; a pending status runnable is left in the queue
        // before both are posted again.
        stopTimerToRefreshDeviceList();
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_DEVICE_LIST_PER_TIME);
            getHandler().postDelayed(mStatusRunnable, ACTION_REFRESH_DEVICE_STATUS_PER_TIME);
        }
        isTimerStarted = true;
    }

    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    /**
     * Re-posts the list runnable 30 s ahead; mRunnable calls this on each run to keep its chain
     * going.
     */
    private void refreshDeviceDisplay() {
        if (getHandler() != null) {

            getHandler().postDelayed(mRunnable, ACTION_REFRESH_DEVICE_LIST_PER_TIME);
        }
    }

    /**
     * Re-posts the status runnable 10 s ahead, forming the second, faster chain.
     */
    private void refreshDeviceStatus() {
        if (getHandler() != null) {

            getHandler().postDelayed(mStatusRunnable, ACTION_REFRESH_DEVICE_STATUS_PER_TIME);
        }
    }

    /**
     * Reschedules before sending the message, so the chain keeps going even if a refresh fails.
     * Started at time t, list messages arrive at t+30 s, t+60 s, t+90 s and so on.
     */
    Runnable mRunnable = () -> {
        refreshDeviceDisplay();
        getHandler().sendEmptyMessage(ACTION_REFRESH_DEVICE_LIST);
    };

    /**
     * Same pattern as the list chain on a 10 s period: messages at t+10 s, t+20 s, t+30 s, so
     * every third status tick lines up with a list tick.
     */
    Runnable mStatusRunnable = () -> {
        refreshDeviceStatus();
        getHandler().sendEmptyMessage(ACTION_REFRESH_DEVICE_STATUS);
    };

    /**
     * Synchronized on the App instance and returns true at the first non-null device that needs a
     * firmware reminder. A null or empty list, or a list of only null entries, yields false.
     */
    public synchronized boolean isHaveFirmwareUpdateVersion(){
        if(getDeviceList() ==null||getDeviceList().isEmpty()){
            return false;
        }
        for(Device device:getDeviceList()){
            if(device!=null && device.isFirmwareUpdateNeedRemind()){
                return true;
            }
        }
        return false;
    }

}
