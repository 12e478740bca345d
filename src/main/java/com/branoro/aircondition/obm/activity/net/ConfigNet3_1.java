/*
 * Shows one device-setup step whose title depends on the SCALE_TYPE extra: either a QR code title
 * or a title for the device kind held in the shared Content.mNetBean. Type and subtype are read
 * from that bean in loadData and read again in onNewIntent. onNewIntent also rebuilds the bar and
 * the view, so a reused instance shows the new extra. The base class reports the outcome through
 * jumpSuc, which records the SSID and opens ConfigNet4, or through jumpFai, which shows a toast
 * and closes this screen.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.BaseCaptureActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.cons.Content;

public class ConfigNet3_1 extends BaseCaptureActivity {

	ImageView mHintImg;

	String mType;
	int mSubType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base
		// onCreate runs.
		setContentView(R.layout.activity_config_layout_3_1);
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().addActivity(this.getClass().getSimpleName(), this);
	}

	@Override
	public void loadData() {
		super.loadData();

		mType = Content.mNetBean.getDeviceType();
		mSubType = Content.mNetBean.getDeviceSubType();

		Intent intent = getIntent();
		if (intent != null) {
			// mScaleType is inherited from the base class. A missing extra gives 0, which selects
			// the device-kind title and leaves the hint image visible.
			mScaleType = intent.getIntExtra("SCALE_TYPE", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mType = Content.mNetBean.getDeviceType();
		mSubType = Content.mNetBean.getDeviceSubType();

		if (intent != null) {
			mScaleType = intent.getIntExtra("SCALE_TYPE", 0);

			initBar();
			initView();
		}
	}

	@Override
	public void initBar() {
		super.initBar();

		initTopLeft(true, R.drawable.icon_back);

		if (mScaleType == 1) {
			initTitle(R.string.qr_code);
		} else {
			// Type codes are compared case-sensitively, and a type other than the three listed
			// sets no title here. Under 0xAC, subtypes 3, 2 and 4 pick their own titles, and any
			// other subtype falls back to the split-type title.
			if ("0xFD".equals(mType)) {
				initTitle(R.string.air_device_humidifier);
			} else if ("0xA1".equals(mType)) {
				initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
			} else if ("0xAC".equals(mType)) {
				if (mSubType == 3)
					initTitle(R.string.air_device_window_ac);
				else if (mSubType == 2)
					initTitle(R.string.air_device_portable_ac);
				else if (mSubType == 4) {
					initTitle(R.string.air_device_humidifier);
				} else
					initTitle(R.string.air_device_split_type_ac);
			}
		}
	}

	@Override
	public void initView() {
		super.initView();

		mHintImg = (ImageView) findViewById(R.id.add_device_hint_img);

		if (mScaleType == 1) {
			mHintImg.setVisibility(View.GONE);
		} else {
			mHintImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int vid = view.getId();
		switch (vid) {
		case R.id.layout_top_right_text:
			navigate(HomeActivity.class);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void jumpSuc(String ssid) {

		// The SSID is put into the shared bean so that later steps can read it from there.
		Content.mNetBean.setDeviceSSID(ssid);

		navigate(ConfigNet4.class);
	}

	/**
	 * 获取连接WIFI名称失败的补救方法
	 */
	@Override
	public void jumpFai() {

		postShowToast(R.string.the_device_is_not_in_ap_mode);

		finish();
	}
}
