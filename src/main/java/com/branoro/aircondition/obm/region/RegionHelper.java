/*
 * Keeps the signed-in account's region in two places: the shared static Content.mRegion and a
 * private preferences file, keyed by the account's e-mail. fetchUserRegion first loads the stored
 * copy into memory, then sends a signed request; a successful answer replaces both copies. The
 * region checks read Content.mRegion first and fall back to the stored copy, so they still answer
 * while the request runs and after a restart. removeUserRegion clears both copies. The account is
 * the e-mail of Content.userInfo, or else the "userLogin" preference, where "0" means no account.
 */
package com.branoro.aircondition.obm.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.beans.Region;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.EncryptUtil;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.cons.Content;
import com.branoro.message.ServerPath;
import com.branoro.util.L;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The signed-in user's region: fetched from the region service after sign-in, kept in
 * Content.mRegion and in the preferences (per account), cleared when the account is deleted.
 * Some features depend on it (the rebate program in the United States, the fixed temperature range
 * in Egypt and the United Arab Emirates).
 */
public class RegionHelper {

    private static final String TAG = "RegionHelper";
    /** Same service as the region set at sign-up. */
    public static final String REGION_HOST = "https://api.vendor.example";
    /**
     * Region codes the checks below compare against, with case ignored.
     */
    public static final String REGION_US = "US";
    public static final String REGION_EGYPT = "EG";
    public static final String REGION_UAE = "AE";

    /**
     * Each account gets two keys here: its e-mail followed by KEY_CODE, and its e-mail followed by
     * KEY_NAME.
     */
    private static final String PREFS = "user_region";
    private static final String KEY_CODE = "_regionCode";
    private static final String KEY_NAME = "_regionName";

    /**
     * Asks the region service for the region of the signed-in account (its e-mail) and keeps the
     * answer. Until it comes, the region stored for that account is used.
     */
    public static void fetchUserRegion() {
        final Context ctx = App.getInstance();
        // Without an application context nothing is read, stored or requested.
        if (ctx == null) {
            return;
        }
        final String email = currentAccount(ctx);
        // With no account there is no e-mail to ask with and no key to store under, so the fetch
        // is skipped.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        Region stored = loadRegion(ctx, email);
        // Checks made while the request runs see the last known region. When nothing is stored,
        // Content.mRegion keeps whatever it already held.
        if (stored != null) {
            Content.mRegion = stored;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        params.put("userEmail", email);
        // MapSortField writes the keys in sorted order, so the text that is signed is exactly the
        // text that is sent. A HashMap alone gives no fixed order.
        String content = JSON.toJSONString(params, SerializerFeature.MapSortField);
        BasicHeader[] headers = {new BasicHeader("signature", EncryptUtil.sha(content))};
        BaseRequestUtils.request(ctx, REGION_HOST + ServerPath.URL_GET_USER_REGION, headers, content,
                new ResponseIncludeErrorHandler() {
                    @Override
                    public void DataReceive(String s) {
                        try {
                            ResultModel rm = JSON.parseObject(s, ResultModel.class);
                            // Only errCode "0" with a non-empty result counts. Any other answer
                            // leaves both the in-memory and the stored region as they were.
                            if (rm == null || !"0".equals(rm.getErrCode()) || TextUtils.isEmpty(rm.getResult())) {
                                L.i(TAG, "no region: " + s);
                                return;
                            }
                            Region region = JSON.parseObject(rm.getResult(), Region.class);
                            // A region without a code is dropped, so a stored region always has a
                            // non-empty code.
                            if (region != null && !TextUtils.isEmpty(region.getRegionCode())) {
                                Content.mRegion = region;
                                // The region is stored under the e-mail read when the request
                                // started.
                                saveRegion(ctx, email, region);
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the earlier region stays in place.
                            L.e(TAG, e);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        L.i(TAG, "fetch region failed: " + errorMsg);
                    }
                });
    }

    /**
     * Forgets the region of the signed-in account (in memory and stored).
     */
    public static void removeUserRegion() {
        // Memory is cleared before the context check, so it is cleared even when the preferences
        // can't be reached.
        Content.mRegion = null;
        Context ctx = App.getInstance();
        if (ctx == null) {
            return;
        }
        // With no account the e-mail is empty, and the removed keys are just the bare suffixes.
        String email = currentAccount(ctx);
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(email + KEY_CODE)
                .remove(email + KEY_NAME)
                .apply();
    }

    public static boolean ifUserIsUniteStateRegion() {
        // False when no region is known, because the code is then null.
        return ifUserIsUniteStateRegion(currentRegionCode());
    }

    public static boolean ifUserIsUniteStateRegion(String regionCode) {
        // equalsIgnoreCase returns false for null, so a null code is never the United States.
        return REGION_US.equalsIgnoreCase(regionCode);
    }

    public static boolean ifUserIsEgyptOrUAERegion() {
        String code = currentRegionCode();
        return REGION_EGYPT.equalsIgnoreCase(code) || REGION_UAE.equalsIgnoreCase(code);
    }

    /**
     * When Content.mRegion is set but its code is null, the result is null and the stored copy is
     * not consulted.
     */
    private static String currentRegionCode() {
        if (Content.mRegion != null) {
            return Content.mRegion.getRegionCode();
        }
        Context ctx = App.getInstance();
        if (ctx == null) {
            return null;
        }
        Region stored = loadRegion(ctx, currentAccount(ctx));
        return stored == null ? null : stored.getRegionCode();
    }

    private static String currentAccount(Context ctx) {
        if (Content.userInfo != null && !TextUtils.isEmpty(Content.userInfo.getEmail())) {
            return Content.userInfo.getEmail();
        }
        String login = SharedPreferencesTool.getStringBySharedPreferences(ctx, "userLogin", "0");
        // "0" is the preference's default, so a missing login also counts as no account.
        return "0".equals(login) ? "" : login;
    }

    private static Region loadRegion(Context ctx, String account) {
        // A region built here always has a non-empty code; its name may be null.
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String code = sp.getString(account + KEY_CODE, null);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        return new Region(code, sp.getString(account + KEY_NAME, null));
    }

    private static void saveRegion(Context ctx, String account, Region region) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(account + KEY_CODE, region.getRegionCode())
                .putString(account + KEY_NAME, region.getRegionName())
                .apply();
    }
}
