/*
 * Shows the second setup step. It uses the same type and subtype branching from Content.mNetBean
 * as the first step and adds an illustration loaded with Glide into the top image. The button
 * opens ConfigNet3, and quit returns home. The screen registers itself in ActivityUtils, so
 * earlier steps can remove it from the registry.
 */
package com.branoro.aircondition.obm.activity.net;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.cons.Content;

public class ConfigNet2 extends JBaseActivity {
    TextView mCautionTxt, mContentTxt;
    ImageView mTopImg;
    String mType;
    int mSubType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_2);
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(), this);
    }

    @Override
    public void loadData() {
        super.loadData();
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
        mTopImg = (ImageView) findViewById(R.id.top_img);
        int caution, content, drawable;
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
            caution = R.string.net_caution_humidifier_2;
            content = R.string.net_content_humidifier_2;
            drawable = R.drawable.add_device_config_humi_two;
        } else if ("0xA1".equals(mType)) {
            initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
            // For dm (subtype 1), the caution text is the split AC step-two string and the image
            // and content are dm-specific. Other "0xA1" subtypes use the dehumidifier set.
            caution = mSubType == 1 ? R.string.net_caution_split_2 : R.string.net_caution_dehumidifier_2;
            drawable = mSubType == 1 ? R.drawable.add_device_config_dm_two : R.drawable.add_device_config_dehu_two;
            content = mSubType == 1 ? R.string.net_content_dm_2 : R.string.net_content_dehumidifier_2;
        } else {
            if (mSubType == 3) {
                initTitle(R.string.air_device_window_ac);
                caution = R.string.net_caution_window_2;
                content = R.string.net_content_window_2;
                drawable = R.drawable.add_device_config_window_airc_two;
            } else if (mSubType == 2) {
                initTitle(R.string.air_device_portable_ac);
                caution = R.string.net_caution_portable_2;
                content = R.string.net_content_portable_2;
                drawable = R.drawable.add_device_config_portable_airc_two;
            } else {
                initTitle(mSubType == 4 ? R.string.air_device_humidifier : R.string.air_device_split_type_ac);
                caution = R.string.net_caution_split_2;
                content = R.string.net_content_split_2;
                drawable = R.drawable.add_device_config_split_two;
            }
        }

        setText(mCautionTxt, caution);
        setText(mContentTxt, content);
        // Only "0xAC" with subtype 1 (the split entry) loads its image as an animated GIF, caching
        // the source on disk. Every other case, such as dm ("0xA1", 1) or the humidifier entry
        // ("0xAC", 4), gets a static centre-cropped image.
        if ("0xAC".equals(mType) && mSubType == 1) {
            Glide.with(this).load(drawable).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mTopImg);

        } else {
            Glide.with(this).load(drawable).centerCrop().into(mTopImg);
        }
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
            navigate(ConfigNet3.class);
        } else if (id == R.id.layout_top_right_text) {
            navigate(HomeActivity.class);
            finish();
        }
    }
}
