/*
 * Shows the first instruction step of manual network setup for the device chosen in
 * ChooseMethodActivity. It reads the type and subtype from Content.mNetBean and picks a matching
 * title, caution text and instruction text. The button opens ConfigNet2, and the top-right quit
 * returns home. The screen registers itself by simple name in ActivityUtils. On resume or a new
 * intent it removes the later step screens from that registry.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.cons.Content;

public class ConfigNet1 extends JBaseActivity {
    TextView mCautionTxt, mContentTxt;
    String mType;
    int mSubType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_1);
        super.onCreate(savedInstanceState);
        // Registering by simple name lets ChooseMethodActivity remove this screen from the
        // registry when the user returns there.
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(), this);
        AppUtil.setDataConnectionState(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // initBar branches on these two values to choose its title and texts.
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, 1, R.string.action_bar_quit);
        mCautionTxt = (TextView) findViewById(R.id.caution);
        mContentTxt = (TextView) findViewById(R.id.content);
        int caution, content;
        // "0xFD" gets the humidifier texts. "0xA1" gets the dehumidifier texts, with subtype 1
        // changing only the title. Any other type counts as the AC family and is split by subtype:
        // 3 is window, 2 is portable, and anything else is split. For example, the humidifier
        // entry sends "0xAC" with subtype 4, which shows the split texts under the humidifier
        // title.
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
            caution = R.string.net_caution_humidifier_1;
            content = R.string.net_content_humidifier_1;
        } else if ("0xA1".equals(mType)) {
            initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
            caution = R.string.net_caution_dehumidifier_1;
            content = R.string.net_content_dehumidifier_1;
        } else {
            if (mSubType == 3) {
                initTitle(R.string.air_device_window_ac);
                caution = R.string.net_caution_window_1;
                content = R.string.net_content_window_1;
            } else if (mSubType == 2) {
                initTitle(R.string.air_device_portable_ac);
                caution = R.string.net_caution_portable_1;
                content = R.string.net_content_portable_1;
            } else {
                initTitle(mSubType == 4 ? R.string.air_device_humidifier : R.string.air_device_split_type_ac);
                caution = R.string.net_caution_split_1;
                content = R.string.net_content_split_1;
            }
        }
        setText(mCautionTxt, caution);
        setText(mContentTxt, content);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button) {
            navigate(ConfigNet2.class);
        } else if (id == R.id.layout_top_right_text) {
            navigate(HomeActivity.class);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning to this step clears the registry entries of every step after it.
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
    }
}
