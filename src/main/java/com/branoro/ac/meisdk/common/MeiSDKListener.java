package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What the chat module hands back to the host app: taps it cannot serve itself (customer service,
 * sharing, special links), the unread notification count and reminders.
 */
public interface MeiSDKListener {

    void onCustomServiceClicked(Context context);

    void onShareClicked(String content, String title, String desc, String imgUrl, Bitmap bitmap, Context context);

    void onSpecialUrlClicked(Context context, String url);

    void onUnreadNotificationCountChanged(int count);

    void onAlarmReceive(Context context, String message);
}
