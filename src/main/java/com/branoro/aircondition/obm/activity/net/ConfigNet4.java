/*
 * Collects the home router's Wi-Fi name and password for the device setup flow, and enables the
 * next step only when both are present. The router SSID and the password live in the DataBase
 * config bean. refresh shows the SSID and fills in the password saved for it. A connectivity
 * receiver registered in loadData sets the SSID whenever the phone joins a network that is not the
 * device access point. Typing updates the stored password and the button state, and a click saves
 * the password under the SSID before opening ConfigNet5. Titles and instruction text come from the
 * type and subtype in Content.mNetBean.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.config.fragment.DataBase;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.AppUtil;
import com.branoro.aircondition.obm.tools.DeviceConnectUtil;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.cons.Content;

public class ConfigNet4 extends JBaseActivity {

	Button mButton;

	String mType;
	int mSubType;

	TextView mCautionTxt, mSSIDTxt, mContentTxt;
	ImageView mArrowImg;
	EditText mPasswordTxt;
	ImageView mEyeIcon;

	/**
	 * Tracks which text transformation the eye icon last applied; each tap on the icon flips it.
	 */
	private Boolean mShowPassword = false;

	/**
	 * Created and registered in loadData and unregistered in onDestroy. loadData must therefore
	 * run before the activity is destroyed, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver mWifiChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_config_layout_4);
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().addActivity(this.getClass().getSimpleName(), this);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {// Android 6.0: reset the stored router SSID
			// With the SSID cleared, the next step stays disabled until a router SSID is stored
			// again.
			DataBase.getInstance().getDeviceConfigBean().setRouterSSID("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh runs on every resume, so a router SSID stored while this screen was hidden is
		// shown on return.
		refresh();
	}

	@Override
	public void loadData() {
		super.loadData();

		mType = Content.mNetBean.getDeviceType();
		mSubType = Content.mNetBean.getDeviceSubType();

		// 检测到 WIFI 变化后更新密码
		mWifiChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
					// Only a network that is not the device's own access point is taken as the
					// router. Joining the device AP leaves the stored router SSID unchanged.
					boolean isDeviceAp = DeviceConnectUtil.isMideaAP(DeviceConnectUtil.getCurrentSSID(getApplicationContext()));
					if (!isDeviceAp) {
						DataBase.getInstance().getDeviceConfigBean().setRouterSSID(DeviceConnectUtil.getCurrentSSID(getApplicationContext()));
						refresh();
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		registerReceiver(mWifiChangeReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mWifiChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void initBar() {
		super.initBar();

		initTopLeft(true, R.drawable.icon_back);
		initTopRight(true, 1, R.string.action_bar_quit);

		mCautionTxt = (TextView) findViewById(R.id.caution);
		mContentTxt = (TextView) findViewById(R.id.content);

		// Each branch sets both the title and the matching instruction text. Subtype 4 and any
		// unlisted subtype share the split-type instruction text.
		if ("0xFD".equals(mType)) {
			initTitle(R.string.air_device_humidifier);
			setText(mContentTxt, R.string.net_content_humidifier_4);
		} else if ("0xA1".equals(mType)) {
			initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
			setText(mContentTxt, R.string.net_content_dehumidifier_4);
		} else {
			if (mSubType == 3) {
				initTitle(R.string.air_device_window_ac);
				setText(mContentTxt, R.string.net_content_window_4);
			} else if (mSubType == 2) {
				initTitle(R.string.air_device_portable_ac);
				setText(mContentTxt, R.string.net_content_portable_4);
			} else {
				if (mSubType == 4) {
					initTitle(R.string.air_device_humidifier);
				} else
					initTitle(R.string.air_device_split_type_ac);
				setText(mContentTxt, R.string.net_content_split_4);
			}
		}
	}

	@Override
	public void initView() {
		super.initView();

		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(this);

		mSSIDTxt = (TextView) findViewById(R.id.wifi_name);
		mPasswordTxt = (EditText) findViewById(R.id.edit_password);
		mArrowImg = (ImageView) findViewById(R.id.click_set_wifi);

		findViewById(R.id.layout_select_wifi).setOnClickListener(this);
		mPasswordTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Writes to the bean on every keystroke, so the stored password and the button
				// state keep up with the field.
				DataBase.getInstance().getDeviceConfigBean().setWifiPd(mPasswordTxt.getText().toString());
				updateNextStepText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Touching the empty layout hides the keyboard and rechecks the button. Returning true
		// consumes the touch.
		findViewById(R.id.net_4_layout).setOnTouchListener((v, event) -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), 0);
			updateNextStepText();
			return true;
		});

		mEyeIcon = (ImageView) findViewById(R.id.password_visibility);
		mEyeIcon.setOnClickListener(this);
	}

	@Override
	public void refresh() {
		super.refresh();

		String routerWifi = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
		if (StringUtils.isNotEmpty(routerWifi)) {
			if (mCautionTxt != null) {
				mCautionTxt.setText(R.string.text_5g_error);
				mCautionTxt.setVisibility(View.GONE);
				mCautionTxt.setTextColor(0xff000000);
			}
			mSSIDTxt.setTextColor(0xff000000);
			mSSIDTxt.setText(routerWifi);
			mArrowImg.setImageResource(R.drawable.air_more_arrow);

			// A click on the button stores the password under its SSID, so returning to a known
			// network refills the field. Setting the text fires the watcher, which copies the
			// password into the bean.
			String savedPassword = SharedPreferencesTool.get(getApplicationContext(), routerWifi);

			mPasswordTxt.setText(savedPassword);
		} else {
			// With no router SSID, a prompt is shown in place of the name, and the password field
			// is left as it is.
			mSSIDTxt.setText(getString(R.string.config_four_content2));

			mArrowImg.setImageResource(R.drawable.air_more_arrow_click);
		}
		updateNextStepText();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button:
			// The button is enabled only when updateNextStepText found both an SSID and a
			// password.
			if (mButton.isEnabled()) {
				if (mPasswordTxt != null) {
					DataBase.getInstance().getDeviceConfigBean().setWifiPd(mPasswordTxt.getText().toString());
					String routerWifi = DataBase.getInstance().getDeviceConfigBean().getRouterSSID();
					String password = DataBase.getInstance().getDeviceConfigBean().getWifiPd();
					// Saved under the router SSID, which refresh reads back on a later visit.
					SharedPreferencesTool.put(this.getApplicationContext(), routerWifi, password);
				}
				AppUtil.setDataConnectionState(this);
				navigate(ConfigNet5.class);
			} else {
				showToast(R.string.please_enter_password);
			}
			break;
		case R.id.layout_top_right_text:
			navigate(HomeActivity.class);
			finish();
			break;
		case R.id.password_visibility:
			// The flag and the transformation swap on each tap. The cursor is then placed at the
			// end of the text.
			if (mShowPassword) {
				mEyeIcon.setImageResource(R.drawable.password_plain);
				mPasswordTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mShowPassword = false;
			} else {
				mEyeIcon.setImageResource(R.drawable.password_hide);
				mPasswordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mShowPassword = true;
			}
			mPasswordTxt.postInvalidate();
			mPasswordTxt.setSelection(mPasswordTxt.getText().length());
			break;
		case R.id.layout_select_wifi:
			navigate(WifiListActivity.class);
			break;
		}
	}

	private void updateNextStepText() {
		// Example: SSID "Home" with password "" disables the button, while SSID "Home" with "abc"
		// enables it.
		boolean canGoOn = StringUtils.isNotEmpty(DataBase.getInstance().getDeviceConfigBean().getRouterSSID())
				&& (StringUtils.isNotEmpty(DataBase.getInstance().getDeviceConfigBean().getWifiPd())
				&& DataBase.getInstance().getDeviceConfigBean().getWifiPd().length() > 0);
		if (canGoOn) {
			mButton.setEnabled(true);
		} else {
			mButton.setEnabled(false);
		}
	}
}
