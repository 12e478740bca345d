package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Locale;

/**
 * Appointment times as the phone shows time: an appointment keeps its time as 24-hour "HH:mm";
 * on a phone set to 12-hour time it reads "h:mm AM/PM".
 */
public class TimerHelper {

    public static String formatTimeByTimeType(Context context, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        String[] parts = time.trim().split(":");
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(parts[0].trim());
            minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        } catch (NumberFormatException e) {
            return time;
        }
        if (context == null || DateFormat.is24HourFormat(context)) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        String amPm = hour < 12 ? "AM" : "PM";
        int h12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h12, minute, amPm);
    }
}
