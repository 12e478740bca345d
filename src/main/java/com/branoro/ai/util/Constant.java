/*
 * Converts sizes from a 1080×1920 design layout into pixels for the real screen, and keeps shared
 * static screen state: real width and height, status bar and navigation bar heights, a full-screen
 * flag and loaded typefaces. initData or initMetrics must run first. Until then the real size
 * equals the design size, so every conversion returns its input unchanged. Bar heights are cached
 * after their first positive result and reused on later calls.
 */
package com.branoro.ai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Constant {
    /**
     * Design reference size. Conversions scale from these values to sRealWidth and sRealHeight.
     */
    public static final int S_DEFAULT_WIDTH = 1080;
    public static final int S_DEFAULT_HEIGHT = 1920;
    /**
     * Overwritten by initMetrics, where sRealHeight ends up without the status bar.
     */
    public static int sRealWidth = S_DEFAULT_WIDTH;
    public static int sRealHeight = S_DEFAULT_HEIGHT;
    public static int sStatusBarHeight;
    public static int sNavBarHeight;
    public static boolean mIsFullScreen;
    public static float sScaleX = 1;
    public static float sScaleY = 1;
    public static Typeface sTypefaceNum;
    public static Typeface sTypeface;
    public static Typeface sTypefaceTime;
    /**
     * Date pattern whose literal CJK characters follow the year, month and day fields.
     */
    public static String sDateFormat = "yyyy年MM月dd日";

    /**
     * Multiplies before dividing so small values keep precision: with sRealHeight 1794, 96 becomes
     * 96*1794/1920 = 89.
     */
    public static int toPixByHeight(int val) {
        return val * sRealHeight / S_DEFAULT_HEIGHT;
    }

    public static int toPix(boolean isWidth, int val) {
        return isWidth ? toPix(val) : toPixByHeight(val);
    }

    /**
     * Example: with sRealWidth 720, 540 becomes 540*720/1080 = 360.
     */
    public static int toPix(int val) {
        return val * sRealWidth / S_DEFAULT_WIDTH;
    }

    public static float toPixByHeightf(int val) {
        return  val * sRealHeight / S_DEFAULT_HEIGHT;
    }

    public static float toPixf(int val) {
        return val * sRealWidth / S_DEFAULT_WIDTH;
    }

    public static void initMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sRealHeight = dm.heightPixels;
        sRealWidth = dm.widthPixels;
        getStatusBarHeight(context);
        // Must run while sRealHeight still holds the full heightPixels, before the status bar is
        // subtracted below. Otherwise the cached navigation bar height would also include the
        // status bar.
        getNavBarHeight(context);
        sRealHeight -= sStatusBarHeight;
        // When this returns true, the navigation bar height is added back, using the value already
        // cached above.
        if(Machine.isHuaweiAndOS4_4()){
            sRealHeight+=getNavBarHeight(context);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // A zero result is not cached, so a failed lookup is retried on the next call.
        if (sStatusBarHeight > 0){
            return sStatusBarHeight;
        }
        try {
            // Reads the internal dimension resource id through reflection. Any failure is printed
            // and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            sStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sStatusBarHeight;
    }

    public static int getNavBarHeight(Context context){
        if (sNavBarHeight > 0){
            return sNavBarHeight;
        }
        sNavBarHeight = getRealNavBarHeight(context);
        return sNavBarHeight;
    }

    public static  int getRealNavBarHeight( Context context) {
        // 如果上下左右不相等，则说明存在虚拟按键栏，反之，则不存在虚拟安卓按键栏，高度为0
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            try {
                Class<?> c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealSize", Point.class);
                Point parameter = new Point();
                method.invoke(display, parameter);
                // Example: a getRealSize height of 1920 with sRealHeight 1794 gives 126. Any
                // reflection failure falls through to 0.
                return parameter.y - sRealHeight;
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static int getTopMargin() {
        // The status bar height is the top margin only when initData set full screen; otherwise
        // the margin is 0.
        return mIsFullScreen ? sStatusBarHeight : 0;
    }

    public static String getVersionName(Context context) {
        // Fallback returned when the package lookup throws.
        String version = "1.1.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context){
        int version = 100;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void initData(Context context, boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        initMetrics(context);
        // The number typeface is loaded from assets once and later calls keep that instance, while
        // metrics are re-read on each call.
        if (sTypefaceNum == null) {
            sTypefaceNum = Typeface.createFromAsset(context.getResources().getAssets(), "font/a.ttf");
        }
    }
}
