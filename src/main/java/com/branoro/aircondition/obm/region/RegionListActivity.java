/*
 * Shows the region list from the region service as a single-choice list and returns the picked
 * region to the caller. loadData reads the intent extras and starts the list request. Both this
 * request and the set request answer through RegionResponse, which tags each answer with its path
 * and routes it into onSucceed or onError. mRegions and the adapter hold the same regions in the
 * same order, so a clicked position indexes mRegions. In modify mode, picking a new region sets
 * mPendingRegion and sends the signed set request. Only success of that request sets
 * Content.mRegion and finishes; any failure clears mPendingRegion so the user can pick again.
 */
package com.branoro.aircondition.obm.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.beans.Region;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.EncryptUtil;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.cons.Content;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.message.ServerPath;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Region picker. The list comes from the region service (RegionHelper.REGION_HOST +
 * ServerPath.URL_GET_REGION_LIST); the region given in KEY_REGION_CODE is shown checked.
 * <ul>
 * <li>KEY_REGION_MODIFY false (sign-up): the pick is only handed back; the caller sets it up for
 * the new account.</li>
 * <li>KEY_REGION_MODIFY true (Me tab, signed in): the pick is first stored for the user on the
 * region service (ServerPath.URL_SETUP_USER_REGION, signed like SignUpActivity's set) and becomes
 * Content.mRegion.</li>
 * </ul>
 * The result (RESULT_OK) carries KEY_REGION_CODE and KEY_REGION_NAME. Back returns no data.
 */
public class RegionListActivity extends JBaseActivity implements AdapterView.OnItemClickListener {

    public static final String KEY_REGION_MODIFY = "KEY_REGION_MODIFY";
    public static final String KEY_REGION_CODE = "KEY_REGION_CODE";
    public static final String KEY_REGION_NAME = "KEY_REGION_NAME";

    /**
     * Read from KEY_REGION_MODIFY; false when the extra is absent, which means the sign-up flow.
     */
    private boolean mIsModify;
    /**
     * May be null. Then no row is checked, and in modify mode every pick goes to the server.
     */
    private String mCurrentCode;
    /**
     * Kept parallel to the adapter's labels: the same order and the same count.
     */
    private final List<Region> mRegions = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    /** The region being stored on the server, while that request runs. */
    private Region mPendingRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_region_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        mIsModify = getIntent().getBooleanExtra(KEY_REGION_MODIFY, false);
        mCurrentCode = getIntent().getStringExtra(KEY_REGION_CODE);
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        showLoad();
        // The list request carries no headers and a body with appId only. Its answer is tagged
        // with the list path so onSucceed fills the list.
        BaseRequestUtils.request(this, RegionHelper.REGION_HOST + ServerPath.URL_GET_REGION_LIST, null,
                JSON.toJSONString(params), new RegionResponse(ServerPath.URL_GET_REGION_LIST));
    }

    /** Hands the region service's answer to onSucceed / onError(String, Exception) by path. */
    private class RegionResponse implements ResponseIncludeErrorHandler {
        /**
         * Lets onSucceed and onError tell which of the two requests answered.
         */
        private final String path;

        RegionResponse(String path) {
            this.path = path;
        }

        @Override
        public void DataReceive(String s) {
            ResultModel resultModel;
            try {
                // fastjson throws a RuntimeException on malformed text; this is reported as an
                // error of that request.
                resultModel = JSON.parseObject(s, ResultModel.class);
            } catch (RuntimeException e) {
                RegionListActivity.this.onError(path, e);
                return;
            }
            if (resultModel == null) {
                // A body that parses to nothing is reported as a network error.
                RegionListActivity.this.onError(path, new Exception(getString(R.string.network_error)));
                return;
            }
            onSucceed(path, resultModel);
        }

        @Override
        public void onError(String errorMsg) {
            RegionListActivity.this.onError(path, new Exception(errorMsg));
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.region);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.lv_region);
        // Single choice, so setItemChecked in showRegions leaves exactly one row checked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts empty; showRegions fills it once the list arrives.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        hideLoad();
        if (resultModel == null) {
            return;
        }
        // A refused answer to either request clears the pending pick, so rows can be clicked
        // again. The server's message is shown only when it has one.
        if (!resultModel.isSuccess()) {
            mPendingRegion = null;
            if (StringUtils.isNotEmpty(resultModel.getErrMsg())) {
                showToast(resultModel.getErrMsg());
            }
            return;
        }
        // A set answer counts only while a pick is pending. The new region becomes Content.mRegion
        // before the screen closes.
        if (ServerPath.URL_SETUP_USER_REGION.equals(url) && mPendingRegion != null) {
            Content.mRegion = mPendingRegion;
            finishWithRegion(mPendingRegion);
        } else if (ServerPath.URL_GET_REGION_LIST.equals(url)) {
            showRegions(resultModel.getResult());
        }
    }

    @Override
    public void onError(String url, Exception e) {
        super.onError(url, e);
        // Any failure of either request clears the pending pick, unlocking further clicks.
        mPendingRegion = null;
        showToast(e.getMessage() != null ? e.getMessage() : getString(R.string.network_error));
    }

    private void showRegions(String json) {
        // A null or empty result shows an empty list.
        List<Region> regions = StringUtils.isNotEmpty(json) ? JSON.parseArray(json, Region.class) : null;
        // Both holders are cleared together so positions stay aligned.
        mRegions.clear();
        mAdapter.clear();
        if (regions == null) {
            return;
        }
        for (Region region : regions) {
            // Entries without a code are skipped. Every kept region therefore has a code, which
            // the equals calls here and in onItemClick rely on.
            if (region == null || StringUtils.isNullOrEmpty(region.getRegionCode())) {
                continue;
            }
            mRegions.add(region);
            // The label is the region name, or its code when the name is empty.
            mAdapter.add(StringUtils.isNotEmpty(region.getRegionName()) ? region.getRegionName() : region.getRegionCode());
        }
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mRegions.size(); i++) {
            // The first region matching mCurrentCode is checked and scrolled to. No row is checked
            // when nothing matches.
            if (mRegions.get(i).getRegionCode().equals(mCurrentCode)) {
                mListView.setItemChecked(i, true);
                mListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores out-of-range positions, and all clicks while a set request is pending, so only
        // one set request runs at a time.
        if (position < 0 || position >= mRegions.size() || mPendingRegion != null) {
            return;
        }
        Region region = mRegions.get(position);
        // Sign-up flow: the pick is returned at once without any server call.
        if (!mIsModify) {
            finishWithRegion(region);
            return;
        }
        if (region.getRegionCode().equals(mCurrentCode)) {
            // Nothing changes on the server when the user picks the region already set.
            finishWithRegion(region);
            return;
        }
        // Set before the request is sent, so further clicks are ignored until it answers.
        mPendingRegion = region;
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("regionCode", region.getRegionCode());
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        // The e-mail comes from the "userLogin" preference, with "0" when it is missing.
        params.put("userEmail", SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0"));
        // Keys are sorted so the signed text equals the sent body. The signature header is
        // EncryptUtil.sha of that exact string.
        String content = JSON.toJSONString(params, SerializerFeature.MapSortField);
        BasicHeader[] headers = {new BasicHeader("signature", EncryptUtil.sha(content))};
        showLoad();
        BaseRequestUtils.request(this, RegionHelper.REGION_HOST + ServerPath.URL_SETUP_USER_REGION, headers,
                content, new RegionResponse(ServerPath.URL_SETUP_USER_REGION));
    }

    private void finishWithRegion(Region region) {
        Intent data = new Intent();
        data.putExtra(KEY_REGION_CODE, region.getRegionCode());
        // The name may be null when the service gave none.
        data.putExtra(KEY_REGION_NAME, region.getRegionName());
        setResult(RESULT_OK, data);
        finish();
    }
}
