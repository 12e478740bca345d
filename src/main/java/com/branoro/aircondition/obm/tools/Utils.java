package com.branoro.aircondition.obm.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.api.model.CurveSleep;
import com.branoro.cons.Content;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Screen size, the air conditioner's sleep curve kept on the phone, number formatting and the
 * privacy agreement update.
 */
public class Utils {

    private static final String PREFS = "ac_utils";
    private static final String KEY_SLEEP_STATUS = "sleep_status_";
    private static final String KEY_SLEEP_CURVE = "sleep_curve_";
    private static final String PRIVACY_VERSION = "2.0";
    private static final String PATH_INSERT_AGREE = "/privacy/insertAgree";

    private final Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    /**
     * The screen's size and density; also keeps the size in com.branoro.ai.util.Constant, which the
     * drawing code scales by.
     */
    public DisplayMetrics getMetric() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = mContext instanceof Activity
                ? ((Activity) mContext).getWindowManager()
                : (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(mContext.getResources().getDisplayMetrics());
        }
        if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            com.branoro.ai.util.Constant.sRealWidth = metrics.widthPixels;
            com.branoro.ai.util.Constant.sRealHeight = metrics.heightPixels;
        }
        return metrics;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public int[] getWin() {
        DisplayMetrics metrics = getMetric();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Whether the sleep curve of the current air conditioner is running, as last saved.
     */
    public boolean getSleepStatus() {
        return prefs().getBoolean(KEY_SLEEP_STATUS + deviceKey(), false);
    }

    public void saveSleepStatus(boolean on) {
        prefs().edit().putBoolean(KEY_SLEEP_STATUS + deviceKey(), on).apply();
    }

    /**
     * The sleep curve last read from the cloud for the current air conditioner, or a new empty
     * curve when none is kept.
     */
    public CurveSleep getLocalSleepCurve() {
        String json = prefs().getString(KEY_SLEEP_CURVE + deviceKey(), null);
        CurveSleep curve = null;
        if (json != null) {
            try {
                curve = JSON.parseObject(json, CurveSleep.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return curve != null ? curve : new CurveSleep();
    }

    public void setLocalSleepCurve(CurveSleep curve) {
        if (curve == null) {
            prefs().edit().remove(KEY_SLEEP_CURVE + deviceKey()).apply();
        } else {
            prefs().edit().putString(KEY_SLEEP_CURVE + deviceKey(), JSON.toJSONString(curve)).apply();
        }
    }

    /**
     * value rounded half-up to decimals places, e.g. format(25.46f, 1) = "25.5", format(77f, 0) = "77".
     */
    public static String format(float value, int decimals) {
        if (decimals < 0) {
            decimals = 0;
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Records on the privacy service that the signed-in user agrees (or not) to the privacy
     * notice; the answer text (a ResponseData envelope) goes to handler.
     */
    public static void updatePrivacyAgree(Context context, boolean isAgree, final ResponseHandler handler) {
        GDPR gdpr = new GDPR();
        gdpr.setIsAgree(isAgree ? "1" : "2");
        gdpr.setAppId(Constant.APPID);
        gdpr.setUserName(SharedPreferencesTool.getStringBySharedPreferences(context, "userLogin", "0"));
        gdpr.setUserInfo(AppUtil.getAppName(context) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(context)
                + ", " + android.os.Build.MODEL + " " + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.DISPLAY);
        gdpr.setPrivacyVersion(PRIVACY_VERSION);
        RequestUtils.request(context, RequestUtils.getServiceBaseUrl() + PATH_INSERT_AGREE, JSON.toJSONString(gdpr),
                new ResponseIncludeErrorHandler() {
                    @Override
                    public void DataReceive(String s) {
                        if (handler != null) {
                            handler.DataReceive(s);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Answered in the same envelope, errCode -1 (network error).
                        if (handler != null) {
                            java.util.Map<String, Object> error = new java.util.HashMap<>();
                            error.put("errCode", -1);
                            error.put("errMsg", errorMsg);
                            handler.DataReceive(JSON.toJSONString(error));
                        }
                    }
                });
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String deviceKey() {
        return Content.currDevice != null && Content.currDevice.getApplianceId() != null
                ? Content.currDevice.getApplianceId() : "";
    }
}
