package com.branoro.aircondition.obm.region;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.cons.Content;
import com.branoro.message.ServerPath;

import java.util.HashMap;
import java.util.Map;

/**
 * Rebate program page of the Me tab (shown for users in the United States region). It explains
 * the program and lets the user ask the server whether the account qualifies
 * (ServerPath.URL_REBATE_CHECK). Opening it once marks the program as seen for this user
 * ("has_enter_rebate_program" + user id), which hides the Me tab's red point.
 */
public class RebateProgramActivity extends JBaseActivity {

    public static final String HAS_ENTER_REBATE_PROGRAM_KEY = "has_enter_rebate_program";

    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rebate_program);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (Content.userInfo != null) {
            SharedPreferencesTool.saveBooleanBySharedPreferences(getApplicationContext(),
                    HAS_ENTER_REBATE_PROGRAM_KEY + Content.userInfo.getId(), true);
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.rebate_program);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mResultText = (TextView) findViewById(R.id.tv_rebate_result);
        findViewById(R.id.btn_rebate_check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_rebate_check) {
            checkRebate();
        }
    }

    private void checkRebate() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("userId", Content.userInfo == null ? "" : Content.userInfo.getId());
        params.put("userEmail", SharedPreferencesTool.getStringBySharedPreferences(this, "userLogin", "0"));
        params.put("regionCode", Content.mRegion == null ? "" : Content.mRegion.getRegionCode());
        showLoad();
        setUrl(ServerPath.URL_REBATE_CHECK);
        RequestUtils.request(ServerPath.URL_REBATE_CHECK, params, this);
    }

    /** errCode "0" means the account qualifies; otherwise the server's message says why not. */
    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        hideLoad();
        if (resultModel == null) {
            return;
        }
        if (resultModel.isSuccess()) {
            mResultText.setText(R.string.rebate_qualified);
        } else if (StringUtils.isNotEmpty(resultModel.getErrMsg())) {
            mResultText.setText(resultModel.getErrMsg());
        } else {
            mResultText.setText(R.string.rebate_not_qualified);
        }
        mResultText.setVisibility(View.VISIBLE);
    }
}
