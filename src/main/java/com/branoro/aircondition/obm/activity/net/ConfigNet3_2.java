/*
 * Shows the step that tells the user which device network to join, naming the SSID stored in
 * Content.mNetBean in both text lines, and decides whether they may move on. isDeviceWifiOk checks
 * the SSID in the DataBase config bean against a prefix chosen from that bean's device type.
 * onResume uses the check to label the button, and onClick uses it again to open either ConfigNet4
 * or WifiListActivity. Tapping the caution text goes back to ConfigNet1 and the top-right action
 * returns home; both also close this screen.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.cons.Content;

public class ConfigNet3_2 extends JBaseActivity {

	TextView mCautionTxt, mContentTxt;

	Button mButton;

	String mType;
	int mSubType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_config_layout_3_2);
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().addActivity(this.getClass().getSimpleName(), this);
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

		// These views are looked up here because initView attaches a listener to mCautionTxt, so
		// initBar has to run before initView.
		mCautionTxt = (TextView) findViewById(R.id.caution);
		mContentTxt = (TextView) findViewById(R.id.content);

		if ("0xFD".equals(mType)) {
			initTitle(R.string.air_device_humidifier);
		} else if ("0xA1".equals(mType)) {
			initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
		} else {
			// Any type other than 0xFD and 0xA1, including an unset one, falls through to these
			// air-conditioner titles.
			if (mSubType == 3)
				initTitle(R.string.air_device_window_ac);
			else if (mSubType == 2)
				initTitle(R.string.air_device_portable_ac);
			else if (mSubType == 4) {
				initTitle(R.string.air_device_humidifier);
			} else
				initTitle(R.string.air_device_split_type_ac);
		}

		// Each format string takes the stored device SSID as its argument.
		setText(mCautionTxt, String.format(getString(R.string.net_caution_common_device_3), Content.mNetBean.getDeviceSSID()));
		setText(mContentTxt, String.format(getString(R.string.net_content_common_device_3), Content.mNetBean.getDeviceSSID()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNextStepText();
	}

	@Override
	public void initView() {
		super.initView();

		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(this);
		mCautionTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int vid = view.getId();
		switch (vid) {
		case R.id.button:
			try {
				// The check runs again on click, so the choice follows the current SSID even if it
				// has changed since onResume set the button label.
				if (isDeviceWifiOk()) {
					navigate(ConfigNet4.class);
				} else {
					Intent intent = new Intent(ConfigNet3_2.this, WifiListActivity.class);
					intent.putExtra("type", "MIDEA");
					String deviceType = DataBase.getInstance().getDeviceConfigBean().getDeviceType();
					// This uses the same type-to-prefix mapping as isDeviceWifiOk, so the Wi-Fi
					// list and the check agree on how a device network is named.
					String deviceSubType = "net_ac_";
					if (StringUtils.isNotEmpty(deviceType) && "0xA1".toUpperCase().equals(deviceType.toUpperCase())) {
						deviceSubType = "net_a1_";
					} else if (StringUtils.isNotEmpty(deviceType) && "0xC3".toUpperCase().equals(deviceType.toUpperCase())) {
						deviceSubType = "net_c3_";
					}
					intent.putExtra("sub_type", deviceSubType);

					navigate(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.caution:
			navigate(ConfigNet1.class);
			finish();
			break;
		case R.id.layout_top_right_text:
			navigate(HomeActivity.class);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Example: type "0xa1" gives prefix net_a1_. SSID "net_a1_1234" passes, "net_a1_xxxx" fails on
	 * the XXXX ending, and "net_c3_1234" fails the prefix. Both values must be non-empty per
	 * StringUtils.isNotEmpty, and every comparison ignores case.
	 */
	private boolean isDeviceWifiOk() {
		String deviceWifi = DataBase.getInstance().getDeviceConfigBean().getDeviceSSID();
		String type = DataBase.getInstance().getDeviceConfigBean().getDeviceType();

		String deviceSubType = "net_ac_";
		try {
			if (StringUtils.isNotEmpty(type) && "0xA1".toUpperCase().equals(type.toUpperCase())) {
				deviceSubType = "net_a1_";
			} else if (StringUtils.isNotEmpty(type) && "0xC3".toUpperCase().equals(type.toUpperCase())) {
				deviceSubType = "net_c3_";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (StringUtils.isNotEmpty(deviceWifi) && StringUtils.isNotEmpty(type))
				&& !deviceWifi.toUpperCase().endsWith("XXXX".toUpperCase())
				&& deviceWifi.toUpperCase().startsWith(deviceSubType.toUpperCase());
	}

	private void updateNextStepText() {
		// If the check throws, the label falls back to the next-step text.
		boolean isWifiOk = true;

		try {
			isWifiOk = isDeviceWifiOk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Skips setting the label when the button has not been looked up yet.
		if (mButton == null)
			return;
		if (isWifiOk) {
			mButton.setText(R.string.next);
		} else {
			mButton.setText(R.string.go_to_wifi_list);
		}
	}
}
