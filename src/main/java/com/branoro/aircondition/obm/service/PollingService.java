/*
 * Listens for SDK events and turns them into in-app broadcasts, notifications or a return to
 * sign-in, and separately keeps the user session refreshed. onCreate registers one listener that
 * dispatches on the event code. Device status and id changes go out as package-limited broadcasts,
 * share requests and responses go through LocalBroadcastManager, and push content becomes a
 * notification. The session loop runs on a Handler: onStartCommand starts or stops it, each
 * refresh queues the next one after 10 seconds unless a sign-in error ends it, and onDestroy drops
 * the listener and sets the destroyed flag.
 */
package com.branoro.aircondition.obm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.beans.ShareApplyData;
import com.branoro.aircondition.obm.beans.ShareApplyResponse;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;
import com.branoro.util.L;

public class PollingService extends Service {
  /**
   * These action strings are built from App.getInstance() during class initialization, so the App
   * instance must exist before this class is first used; the package prefix keeps the actions
   * distinct for each app.
   */
  public static final String ACTION = App.getInstance().getPackageName() + ".service.pollingservice";
  public static final String APPLIANCE_INFO_KEY = "applianceInfo";
  public static final String CODE_KEY = "code";
  public static final String TAG = "JUNE";
  public static final String SDK_UPDATE = App.getInstance().getPackageName() + ".sdkupdate";
  public static final String SDK_DEVICE_SHARE_APPLICATION =
          App.getInstance().getPackageName() + ".apply_device";
  public static final String SHARE_APPLY_KEY = "ShareApplyData";

  public static final String SDK_DEVICE_SHARE_APPLICATION_RESPONSE =
          App.getInstance().getPackageName() + ".apply_device_response";
  public static final String SHARE_APPLY_RESPONSE_KEY = "ShareApplyResponse";

  /**
   * Command values are read from the COMMAND_KEY extra by onStartCommand; UPDATE_USER_SESSION is
   * the Handler message that drives the refresh loop.
   */
  public static final int START_UPDATE_USER_SESSION = 2110;
  public static final int STOP_UPDATE_USER_SESSION = 2111;
  public static final int UPDATE_USER_SESSION = 1112;

  public static final String COMMAND_KEY = "Command";

  /**
   * Notifications use one fixed id, so each new push message replaces the previous notification on
   * screen instead of adding another.
   */
  private static final String CHANNEL_ID = "505";
  private static final int NOTIFICATION_ID = 505;



  /**
   * Builds and posts the notification for push messages; on API 26+ the channel is created first,
   * which may be repeated with the same id on every call. Tapping the notification opens
   * HomeActivity, and because auto cancel is set, it also dismisses the notification.
   */
  private void sendNotification(String message) {
    NotificationCompat.Builder builder;
    NotificationManager notificationManager =
            (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
              new NotificationChannel(CHANNEL_ID,
                      getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
      builder = new NotificationCompat.Builder(this , CHANNEL_ID);
    } else {
      builder = new NotificationCompat.Builder(this);
    }

    builder.setTicker("");
    builder.setContentTitle("");
    builder.setContentText(message);
    builder.setSubText("");
    builder.setContentInfo("");
    builder.setNumber(2);
    builder.setAutoCancel(true);
    builder.setWhen(System.currentTimeMillis());
    builder.setSmallIcon(R.drawable.obm_icon);

    // The large icon is decoded again from the drawable on every notification.
    Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.obm_icon);
    builder.setLargeIcon(bm);

    Intent intent = new Intent(this, HomeActivity.class);
    // From Android 12 on, a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE is refused.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    builder.setContentIntent(pendingIntent);
    builder.setDefaults(Notification.DEFAULT_ALL);
    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  /**
   * Runs registerSDKUpdate on its own thread; registering only adds an SDK listener.
   */
  private class PollingThread extends Thread {
    @Override
    public void run() {
      L.i(TAG, "PollingService PollingThread polling ------------------");
      registerSDKUpdate();
    }
  }

  @Override
  public void onCreate() {
    L.i(TAG, "PollingService onCreate ------------------");
    // Registration happens once per service creation, so events arrive as soon as the service
    // exists, whether or not a start command is ever sent.
    registerSDKUpdate();
  }

  private MSmartEventListener mEventListener;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or one without COMMAND_KEY, leaves the session loop untouched.
    if ((intent != null) && (intent.getIntExtra(COMMAND_KEY, -1) != -1)) {
      int command = intent.getIntExtra(COMMAND_KEY, -1);
      if (command == START_UPDATE_USER_SESSION) {
        // Pending refreshes are removed before one is sent at once, so repeated START commands do
        // not leave several refreshes queued.
        mHandler.removeMessages(UPDATE_USER_SESSION);
        mHandler.sendEmptyMessage(UPDATE_USER_SESSION);
      } else {
        if (command == STOP_UPDATE_USER_SESSION) {
          // 停止更新session
          mHandler.removeMessages(UPDATE_USER_SESSION);
        }
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Each call builds a new listener and stores it in mEventListener; onDestroy removes whichever
   * listener the field holds at that time. Events with codes not listed below are only logged.
   */
  public void registerSDKUpdate() {
    L.i(TAG, "PollingService registerSDKUpdate ----------");
    mEventListener = (MSmartEvent event) -> {
      int code = event.getEventCode();
      String eventMessage = event.getEventMessage();
      L.i(TAG, "PollingService code = " + code
              + " EventMessage = " + eventMessage);

      Bundle extraData = event.getExtraData();
      L.i(TAG, "PollingService code = " + code
              + " extraData = " + extraData);

      // Both status branches copy the id, name, type and online flag into an ApplianceInfo with an
      // empty old id, then broadcast it with the code; setPackage limits delivery to receivers in
      // this app.
      if (code == 4100) {
        L.i(TAG, "PollingService RUNNING_STATUS_REPORT------");
        ApplianceInfo info = new ApplianceInfo();
        info.setApplianceId(extraData.getString("deviceID"));
        info.setName(extraData.getString("deviceName"));
        info.setApplianceType(extraData.getString("deviceType"));
        info.setOnlineStatus(extraData.getBoolean("isOnline"));
        info.setOldApplianceId("");
        Intent callSdkUpdate = new Intent(SDK_UPDATE);
        callSdkUpdate.putExtra(CODE_KEY, code);
        callSdkUpdate.putExtra(APPLIANCE_INFO_KEY, info);

        callSdkUpdate.setPackage(getPackageName());
        sendBroadcast(callSdkUpdate);

      } else if (code == 4101) {

        L.i(TAG, "PollingService online ----  offline ------");

        ApplianceInfo info = new ApplianceInfo();
        info.setApplianceId(extraData.getString("deviceID"));
        info.setName(extraData.getString("deviceName"));
        info.setApplianceType(extraData.getString("deviceType"));
        info.setOnlineStatus(extraData.getBoolean("isOnline"));
        info.setOldApplianceId("");
        Intent callSdkUpdate = new Intent(SDK_UPDATE);
        callSdkUpdate.putExtra(CODE_KEY, code);
        callSdkUpdate.putExtra(APPLIANCE_INFO_KEY, info);

        callSdkUpdate.setPackage(getPackageName());
        sendBroadcast(callSdkUpdate);

      } else if (code == 4104) {

        L.i(TAG, "PollingService update id ----   ------");

        // Only the old and new ids are filled for this code, so name, type and online status stay
        // unset in the broadcast object.
        ApplianceInfo info = new ApplianceInfo();
        info.setOldApplianceId(extraData.getString("preDeviceId"));
        info.setApplianceId(extraData.getString("curDeviceId"));
        Intent callSdkUpdate = new Intent(SDK_UPDATE);
        callSdkUpdate.putExtra(CODE_KEY, code);
        callSdkUpdate.putExtra(APPLIANCE_INFO_KEY, info);

        callSdkUpdate.setPackage(getPackageName());
        sendBroadcast(callSdkUpdate);

      }
      else if (code == 4099) {
        L.i(TAG, "PollingService user_multiple_login ----   ------");

        // this inside the lambda is the PollingService, so the sign-in screen is launched from the
        // service context.
        ToastUtil.show(getBaseContext(), StringUtils.errorCodeToString(code));
        LoginActivity.toSignInActivityByService(this);

      } else if (code == 12291) {
        L.i(TAG, "PollingService SHARE_APPLICATION ----   ------");
        // Share requests and responses go through LocalBroadcastManager, so they reach only
        // receivers registered in this process, unlike the status broadcasts above.
        ShareApplyData shareApplyData = new ShareApplyData();
        shareApplyData.setUserAccount(extraData.getString("userAccount"));
        shareApplyData.setUserID(extraData.getString("userID"));
        shareApplyData.setTips(extraData.getString("tips"));
        shareApplyData.setDeviceDes(extraData.getString("deviceDes"));
        shareApplyData.setDeviceName(extraData.getString("deviceName"));
        shareApplyData.setDeviceType(extraData.getString("deviceType"));
        shareApplyData.setDeviceID(extraData.getString("deviceID"));
        shareApplyData.setDeviceSN(extraData.getString("deviceSN"));
        shareApplyData.setDeviceSubType(extraData.getString("deviceSubType"));
        Intent callSdkUpdate = new Intent(SDK_DEVICE_SHARE_APPLICATION);
        callSdkUpdate.putExtra(SHARE_APPLY_KEY, shareApplyData);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(callSdkUpdate);
      } else if (code == 12292) {
        L.i(TAG, "PollingService SHARE_APPLICATION_RESPONSE ----   ------");

        ShareApplyResponse shareApplyResponse = new ShareApplyResponse();

        shareApplyResponse.setOwnerAccount(extraData.getString("ownerAccount"));
        shareApplyResponse.setOwnerID(extraData.getString("ownerID"));
        shareApplyResponse.setTips(extraData.getString("tips"));
        shareApplyResponse.setDeviceDes(extraData.getString("deviceDes"));
        shareApplyResponse.setDeviceName(extraData.getString("deviceName"));
        shareApplyResponse.setDeviceType(extraData.getString("deviceType"));
        shareApplyResponse.setDeviceID(extraData.getString("deviceID"));
        shareApplyResponse.setDeviceSN(extraData.getString("deviceSN"));
        shareApplyResponse.setDeviceSubType(extraData.getString("deviceSubType"));
        shareApplyResponse.setAccept(extraData.getBoolean("accept"));
        Intent callSdkUpdate = new Intent(SDK_DEVICE_SHARE_APPLICATION_RESPONSE);
        callSdkUpdate.putExtra(SHARE_APPLY_RESPONSE_KEY, shareApplyResponse);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(callSdkUpdate);
      } else if (code == 4103) {
        // The event message is a fixed text; the server's message is the pushContent extra.
        eventMessage = extraData.getString("pushContent");
        // A null or empty pushContent produces nothing.
        if (StringUtils.isNotEmpty(eventMessage)){
          L.i(TAG, "MSG = " + eventMessage);
          try {
            // pushContent is JSON for a Message; its message field is split on semicolons and the
            // third part is parsed as Content. For a message shaped like a;b;{json}, the Content
            // comes from {json}; fewer than three parts, or bad JSON, throws and is caught below,
            // so no notification is shown.
            com.branoro.ac.oversea.beans.Message msg =
                    JSON.parseObject(eventMessage, com.branoro.ac.oversea.beans.Message.class);
            com.branoro.ac.oversea.beans.Message.Content content = JSON.parseObject(msg.getMessage().split(";")[2],
                    com.branoro.ac.oversea.beans.Message.Content.class);
            msg.setContent(content);
            String tips = msg.getContent().getTips();
            L.i(TAG, "tips = " + tips);

            // Square brackets are stripped before display; for example, [Filter due] becomes
            // Filter due.
            if (StringUtils.isNotEmpty(tips)) {
              if (tips.contains("[")) {
                tips = tips.replace("[", "");
              }
              if (tips.contains("]")) {
                tips = tips.replace("]", "");
              }
              sendNotification(tips);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

      }
    };


    MSmartSDK.getInstance().registerSDKEventListener(mEventListener);
  }

  private boolean destroyed;

  /**
   * A Handler built with no Looper argument uses the Looper of the thread that creates the
   * service, so handleMessage and every refresh start run on that thread.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Only the refresh message is acted on, and only while the service is not destroyed.
      if (msg.what == UPDATE_USER_SESSION && !destroyed) {
        updateUserSession();
      }
    }
  };


  /**
   * Each successful refresh queues the next one 10 * 1000 = 10,000 ms later, so the loop runs
   * until a STOP command, onDestroy, or one of the sign-in errors ends it.
   */
  public void updateUserSession() {
    MSmartSDKHelper.getUserManager().updateUserSession(new MSmartCallback() {
      @Override
      public void onComplete() {
        mHandler.sendEmptyMessageDelayed(UPDATE_USER_SESSION, 10 * 1000);
      }

      @Override
      public void onError(MSmartErrorMessage errorMessage) {
        // Sub-error codes 3106, 3105 and 4353 show their message, send the user to sign in, and
        // end the loop because nothing is rescheduled; any other error retries after 10 seconds.
        if (errorMessage.getSubErrorCode() == 3106) {
          ToastUtil.show(PollingService.this,
                  StringUtils.errorCodeToString(errorMessage.getSubErrorCode()));
          LoginActivity.toSignInActivityByService(PollingService.this);
        } else if (errorMessage.getSubErrorCode() == 3105) {
          ToastUtil.show(PollingService.this,
                  StringUtils.errorCodeToString(errorMessage.getSubErrorCode()));
          LoginActivity.toSignInActivityByService(PollingService.this);
        } else if (errorMessage.getSubErrorCode() == 4353) {
          ToastUtil.show(PollingService.this,
                  StringUtils.errorCodeToString(errorMessage.getSubErrorCode()));
          LoginActivity.toSignInActivityByService(PollingService.this);
        } else {
          // 继续请求
          mHandler.sendEmptyMessageDelayed(UPDATE_USER_SESSION, 10 * 1000);
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    // Removed before super.onDestroy so that events stop reaching a service being destroyed; a
    // queued session refresh is dropped with it, and one that a request in flight queues later
    // does not run.
    MSmartSDK.getInstance().removeSDKEventListener(mEventListener);
    destroyed = true;
    mHandler.removeMessages(UPDATE_USER_SESSION);
    super.onDestroy();
    L.i(TAG, "PollingService:onDestroy ------------------");
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
