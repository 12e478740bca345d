/*
 * HomeActivity is the home screen: a pager of two or three fragments whose bottom tab icons and
 * labels are recoloured to mark the current page. onCreate runs loadData, then initView, then
 * starts the polling service. loadData may send a privacy-agreement request, whose reply arrives
 * in onSucceed and can open GdprWebActivity. It also refreshes the device list when it is empty.
 * onResume and onNewIntent ask ActivityUtils to drop the ConfigNet activities by simple name. The
 * red point on the "me" tab follows App's firmware-update flag, checked on resume and on each
 * ACTION_RED_POINT_UPDATE broadcast.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.common.MideaMeiSDK;
import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.UserBean;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseFragmentActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.activity.net.ConfigNet1;
import com.branoro.aircondition.obm.activity.net.ConfigNet2;
import com.branoro.aircondition.obm.activity.net.ConfigNet3;
import com.branoro.aircondition.obm.activity.net.ConfigNet3_1;
import com.branoro.aircondition.obm.activity.net.ConfigNet3_2;
import com.branoro.aircondition.obm.activity.net.ConfigNet4;
import com.branoro.aircondition.obm.adapter.FragmentPagerAdapterOfMideaActivity;
import com.branoro.aircondition.obm.fragment.MeFragment;
import com.branoro.aircondition.obm.newversion.fragment.DiscoverFragment;
import com.branoro.aircondition.obm.newversion.fragment.MainFragment;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.Constant;
import com.branoro.aircondition.obm.tools.PollingUtils;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.Utils;
import com.branoro.aircondition.obm.view.ViewPagerSlide;
import com.branoro.cons.Content;

import java.util.Objects;

public class HomeActivity extends JBaseFragmentActivity{
	private TextView tv_conditioner;		// text label
	private TextView tv_discover;
	private TextView tv_me;

	private ImageView iv_conditioner;		// icon label
	private ImageView iv_discover;
	private ImageView iv_me;

	private ViewPagerSlide mViewPager;

	/**
	 * Page count, defaulting to three. initView overwrites it from isDiscoverPageEnable, and
	 * onClick and the page listener read it to map a position to a tab.
	 */
	private static final int TWO_PAGES = 2;
	private static final int THREE_PAGES = 3;
	int mCount = THREE_PAGES;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midea);
		loadData();
		initView();
		Utils utils = new Utils(this);
		utils.getMetric();
		//开启轮询服务
		PollingUtils.startUpdateSession(this);

	}

	@Override
	public void loadData() {
		super.loadData();
		// The privacy check is gated by a boolean resource, so builds with it off send no request.
		if (getResources().getBoolean(R.bool.isGdprEnable)){
			queryPrivacyStatus();
		}

		// 更新用户设备列表
        if(App.getInstance().getDeviceList() == null
                || App.getInstance().getDeviceList().isEmpty()){
            App.getInstance().queryDeviceList();
        }
	}

	private void queryPrivacyStatus() {
        // Reads the stored login name under the key "userLogin", with "0" returned when nothing is
        // stored.
        String username = SharedPreferencesTool.getStringBySharedPreferences(getApplicationContext(), "userLogin", "0");
        printLog("mGdpr.username=" + username);
        if (StringUtils.isNotEmpty(username)) {
            GDPR gdprReq = new GDPR();
            gdprReq.setUserName(username);
            gdprReq.setAppId(Constant.APPID);
            gdprReq.setPrivacyVersion("2.0");
            // Passes this activity as the callback, so the server's answer comes back through
            // onSucceed.
            RequestUtils.request("/privacy/queryAgree", gdprReq, this);
        }
    }

	@Override
	public void onSucceed(String tag, ResultModel model) {
		super.onSucceed(tag, model);
		// Every successful response reaching this activity is parsed as GDPR. Only an isAgree of
		// exactly "1" counts as agreed, so a null or any other value opens the consent page.
		GDPR gdpr = JSON.parseObject(model.getResult(), GDPR.class);
		if (gdpr != null) {
			printLog("mGdpr.getIsAgree()=" + gdpr.getIsAgree());
			if (!"1".equals(gdpr.getIsAgree())) {
				Intent intent = new Intent(HomeActivity.this, GdprWebActivity.class);
				// Tells the consent page that the user is already logged in and has not yet
				// accepted.
				intent.putExtra("has_login", true);
				intent.putExtra("has_accept", false);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// index_page arrives as a string and is parsed here without a catch, so a non-numeric
		// value throws. Changing the page fires the listener set in initView, which restyles the
		// tabs.
		if(intent.getStringExtra("index_page") != null){
			int page = Integer.parseInt(intent.getStringExtra("index_page"));
			mViewPager.setCurrentItem(page);
		}
		// Same ConfigNet clean-up as onResume, applied when an existing instance is brought back
		// with a new intent.
		ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
	}

	@Override
	public void initView() {
		boolean isDiscoverPageEnable = getResources().getBoolean(R.bool.isDiscoverPageEnable);
		// Example: with isDiscoverPageEnable false, mCount becomes 2 and only the main and me
		// pages exist.
		mCount = isDiscoverPageEnable ? THREE_PAGES: TWO_PAGES;
		// intialize controls
		iv_conditioner = (ImageView) findViewById(R.id.iv_conditioner);
		iv_discover = (ImageView) findViewById(R.id.iv_discover);
		iv_me = (ImageView) findViewById(R.id.iv_me);

		tv_conditioner = (TextView) findViewById(R.id.tv_conditioner);
		tv_discover = (TextView) findViewById(R.id.tv_discover);
		tv_me = (TextView) findViewById(R.id.tv_me);

		mViewPager = (ViewPagerSlide) findViewById(R.id.vp);

		//new adapter class object
		Fragment[] fragments = new Fragment[mCount];
		// For the two matching package names, the MainFragment from the older fragment package is
		// used instead of the newversion one.
		if(getPackageName().contains("com.branoro.toshiba") || getPackageName().contains("com.arcticking.ac")){
			fragments[0] = new com.branoro.aircondition.obm.fragment.MainFragment();
		} else {
			fragments[0] = new MainFragment();
		}
		if (TWO_PAGES == mCount){
			fragments[1] = new MeFragment();
		} else {
			fragments[1] = new DiscoverFragment();
			fragments[2] = new MeFragment();
		}
		FragmentPagerAdapterOfMideaActivity adapter = new FragmentPagerAdapterOfMideaActivity(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setSlide(false);

		// Page defaults to 0. A missing extra makes requireNonNull throw and a bad number makes
		// parseInt throw; both are caught, leaving 0.
		int page = 0;
		Intent intent = getIntent();
		try {
			page = Integer.parseInt(Objects.requireNonNull(intent.getStringExtra("index_page")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewPager.setCurrentItem(page);
		// The tabs are styled here directly because the page-change listener is only registered
		// further down, so it does not fire for this first selection.
		switch (page) {
			// Position 1 is the me tab when there are two pages and the discover tab when there
			// are three. Example: mCount 2 and page 1 highlights me.
			case 1:
				if (mCount == TWO_PAGES) {
					iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
					iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
					iv_me.setImageResource(R.drawable.ac_tab_bar_me_on);

					// Unselected labels are grey (0x80,0x80,0x80); the selected one is blue
					// (0x00,0xaa,0xff).
					tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
					tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
					tv_me.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
				} else {
					iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
					iv_discover.setImageResource(R.drawable.ac_tab_bar_discover_on);
					iv_me.setImageResource(R.drawable.ac_tab_bar_me);

					tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
					tv_discover.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
					tv_me.setTextColor(Color.rgb(0x80, 0x80, 0x80));
				}
				break;

			// Position 2 exists only with three pages and is always the me tab.
			case 2:
				iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
				iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
				iv_me.setImageResource(R.drawable.ac_tab_bar_me_on);

				tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
				tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
				tv_me.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
				break;

			case 0:
				iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance_on);
				iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
				iv_me.setImageResource(R.drawable.ac_tab_bar_me);

				tv_conditioner.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
				tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
				tv_me.setTextColor(Color.rgb(0x80, 0x80, 0x80));
				break;
		}

		//set the change listener of ViewPager
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 1:
						if (mCount == TWO_PAGES) {
							iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
							iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
							iv_me.setImageResource(R.drawable.ac_tab_bar_me_on);

							tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
							tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
							tv_me.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
						} else {
							iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
							iv_discover.setImageResource(R.drawable.ac_tab_bar_discover_on);
							iv_me.setImageResource(R.drawable.ac_tab_bar_me);

							tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
							tv_discover.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
							tv_me.setTextColor(Color.rgb(0x80, 0x80, 0x80));
						}
						break;

					case 2:
						iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance);
						iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
						iv_me.setImageResource(R.drawable.ac_tab_bar_me_on);

						tv_conditioner.setTextColor(Color.rgb(0x80, 0x80, 0x80));
						tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
						tv_me.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
						break;

					case 0:
						iv_conditioner.setImageResource(R.drawable.ac_tab_bar_appliance_on);
						iv_discover.setImageResource(R.drawable.ac_tab_bar_discover);
						iv_me.setImageResource(R.drawable.ac_tab_bar_me);

						tv_conditioner.setTextColor(Color.rgb(0x00, 0xaa, 0xff));
						tv_discover.setTextColor(Color.rgb(0x80, 0x80, 0x80));
						tv_me.setTextColor(Color.rgb(0x80, 0x80, 0x80));
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// register Listener
		LinearLayout layout_conditioner = (LinearLayout) findViewById(R.id.layout_conditioner);
		LinearLayout layout_discover = (LinearLayout) findViewById(R.id.layout_discover);
		LinearLayout layout_me = (LinearLayout) findViewById(R.id.layout_me);

		layout_conditioner.setOnClickListener(this);
		layout_me.setOnClickListener(this);
		// With discover disabled, its tab is both hidden and given no click listener, so position
		// 1 is never requested through it.
		layout_discover.setOnClickListener(isDiscoverPageEnable ? this : null);
		layout_discover.setVisibility( isDiscoverPageEnable ? View.VISIBLE : View.GONE);
		// The voice tab is shown and made clickable only when isMeiChatEnable is set; otherwise
		// the layout's own visibility stands.
		if (getResources().getBoolean(R.bool.isMeiChatEnable)){
			findViewById(R.id.layout_voice).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_voice).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_conditioner:
				mViewPager.setCurrentItem(0);
				break;

			// Discover is always index 1; this case is only reachable when the discover tab is
			// enabled.
			case R.id.layout_discover:
				mViewPager.setCurrentItem(1);
				break;

			// The me tab's index depends on the page count: 1 with two pages, 2 with three.
			case R.id.layout_me:
				if (mCount == TWO_PAGES){
					mViewPager.setCurrentItem(1);
				} else {
					mViewPager.setCurrentItem(2);
				}
				break;
			// This case has no break, but it falls into default, which only breaks, so nothing
			// extra runs.
			case R.id.layout_voice:
				startVoiceActivity();
			default:
				break;

		}
	}

	private void startVoiceActivity(){
		// 在美视集成界面加上
		if (Content.userInfo != null) {
			UserBean userInfo = new UserBean();
			userInfo.setUserId(Content.userInfo.getId());
			userInfo.setUserPicUrl(Content.userInfo.getProfilePicUrl());
			// 家庭信息
			FamilyBean familyInfo = new FamilyBean();
			// A fixed family id "0" and a fixed city string are passed to the SDK along with the
			// user's id and picture URL.
			familyInfo.setFamilyId("0");

			MideaMeiSDK.getInstance().setupWithUserInfo(userInfo, familyInfo, "佛山");
			navigate(ChatActivityNew.class);
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes this activity directly rather than calling the superclass handler.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dropped on every resume, so returning here after network setup asks ActivityUtils to
		// clear those screens by name.
		ActivityUtils.getInstance().delActivity(ConfigNet1.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
		ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
		// The red point is re-evaluated on each resume, because the firmware flag may have changed
		// while another screen was shown.
		displayReadPoint(App.getInstance().isHaveFirmwareUpdateVersion());
	}

	private void displayReadPoint(boolean isShow) {
		findViewById(R.id.red_point_me).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh() {
		super.refresh();
		displayReadPoint(App.getInstance().isHaveFirmwareUpdateVersion());
	}

	@Override
	protected void handleAction(String action, Intent intent) {
		super.handleAction(action, intent);
		// Matches on the intent's own action rather than the action parameter, then re-reads the
		// firmware flag through refresh.
		if ("ACTION_RED_POINT_UPDATE".equals(intent.getAction())){
			refresh();
		}
	}

	@Override
	protected IntentFilter makeIntentFilter() {
		// Extends the base class's filter so this broadcast action reaches handleAction along with
		// the base class's own actions.
		IntentFilter filter = super.makeIntentFilter();
		filter.addAction("ACTION_RED_POINT_UPDATE");
		return filter;
	}
}
