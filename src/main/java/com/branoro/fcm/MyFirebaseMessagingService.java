package com.branoro.fcm;

import android.text.TextUtils;

import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;
import com.branoro.util.L;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's push receiver. A push carries the SDK's message in its data: "pushType" (e.g.
 * "appliance/add"), "userID" (the user it is addressed to) and "pushContent" (the JSON payload).
 * It is handed to the SDK, which updates its tables and posts the matching event. A new push
 * token is sent to the cloud for the signed-in user.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        L.i(TAG, "From: " + remoteMessage.getFrom() + " data: " + data);
        String pushType = data.get(MSmartKeyDefine.KEY_PUSH_TYPE);
        if (TextUtils.isEmpty(pushType)) {
            // A notification-only message has nothing for the SDK.
            return;
        }
        MSmartSDK.getInstance().handlePushMessage(pushType,
                data.get(MSmartKeyDefine.KEY_USER_ID),
                data.get(MSmartKeyDefine.KEY_PUSH_CONTENT));
    }

    @Override
    public void onNewToken(String token) {
        L.i(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Sends the push token to the cloud for the signed-in user. Without a signed-in user nothing is
     * sent: the sign-in request itself carries the token ("pushToken").
     */
    public static void sendRegistrationToServer(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        MSmartUserManager userManager = MSmartSDKHelper.getUserManager();
        if (userManager == null || TextUtils.isEmpty(userManager.getUserID())) {
            L.i(TAG, "no user signed in, push token kept for the next sign-in");
            return;
        }
        userManager.updatePushToken(token, new MSmartCallback() {
            @Override
            public void onComplete() {
                L.i(TAG, "push token sent");
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                L.e(TAG, "push token not sent: " + errorMessage);
            }
        });
    }
}
