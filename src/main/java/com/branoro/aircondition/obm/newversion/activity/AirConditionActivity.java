/*
 * Runs the control screen for one air conditioner taken from the App device list. It reads the
 * device's DeviceStatus, CmdB5 and B1Status records and draws power, mode, set temperature, fan
 * speed, room readings and a grid of feature menus. Taps, drags and dialog choices edit those
 * records. Most edits change the shared DeviceStatus in place and then call sendCmdDelay, which
 * waits 300 ms and sends one control command for any burst of edits. Feature toggles kept in
 * B1Status go out at once through sendB0commend, and its replies come back to handleMsg. A
 * 10-second handler loop and the device's status listener both call refresh, which leaves the
 * temperature dial alone while App reports that a control is in progress.
 */
package com.branoro.aircondition.obm.newversion.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.FunctionActivity;
import com.branoro.aircondition.obm.newversion.action.OnTouchImpl;
import com.branoro.aircondition.obm.newversion.adapter.MenuAdapter;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.newversion.beans.Menu;
import com.branoro.aircondition.obm.newversion.beans.OnStatusChangeListener;
import com.branoro.aircondition.obm.newversion.view.CirqueProgressView;
import com.branoro.aircondition.obm.newversion.view.MideaGridView;
import com.branoro.aircondition.obm.newversion.view.utils.DensityUtils;
import com.branoro.aircondition.obm.region.RegionHelper;
import com.branoro.aircondition.obm.timer.ScheduleListActivity;
import com.branoro.aircondition.obm.tools.ActionSheetDialog;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.MineDialog;
import com.branoro.aircondition.obm.tools.Utils;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.model.CurveSleep;
import com.branoro.api.response.GetSleepCurveStatusResponse;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.cons.Content;
import com.branoro.util.TemperatureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadData registers the activity as the device's status listener and onDestroy removes it; every
 * status change it is told about triggers a full refresh.
 */
public class AirConditionActivity extends JBaseActivity implements OnStatusChangeListener {

    /**
     * Created at the start of loadData. It holds the locally saved sleep flag and sleep curve that
     * the sleep logic reads and writes, so the methods that use it expect loadData to have run
     * first.
     */
    private Utils mUtils = null;

    /**
     * Measured in dp. adjustMenuPosition(boolean) adds it to mFullMargin to get the menu panel's
     * total height, so this part stays visible even when the panel is collapsed.
     */
    private static final float LINE_START_HEIGHT = 116.0f;//拉动后显示的高度
    /**
     * Height in dp of one row of four menu icons. It is multiplied by the number of rows that can
     * be hidden to give mFullMargin.
     */
    private static final float LINE_HEIGHT = 102.0f;//一行显示的高度
    /**
     * Duration in milliseconds shared by the slide animation and the fade animation in
     * inMenuAnimation and outMenuAnimation, so the two finish together.
     */
    private static final int ACTION_ANIMATION_DURATION = 200;//动画持续时间

    /**
     * The device this screen controls, looked up by index in loadData. Every status getter below
     * returns null while it is unset.
     */
    private Device mDevice;
    /**
     * Built once by initMenuData. The grid's click handler looks items up here by the clicked
     * position, so list order is display order.
     */
    private List<Menu> mMenus;
    private ImageView mBgView;

    private CirqueProgressView mSeekView;
    private MideaGridView mMenuView;//菜单栏显示的控件
    private ViewPager mMenuVp;
    private View mACenterView;//中间的View

    private TextView      mTempTxtInt;
    private TextView      mTempTxtDot;
    private TextView      mTempTxtAfterDot;
    private View          mAddTempBtn;
    private View          mReduceTempBtn;
    private View          mPowerBtn;
    private View          mModeAuto;
    private View          mModeDry;
    private View          mModeCool;
    private View          mModeHeat;
    private View          mModeFan;
    private TextView      mFunSpeedTxt;
    private View          mMenuLayout;
    private TextView      mIndoorText;
    private TextView      mOutdoorText;
    private MenuAdapter   mMenuAdapter;
    private View          mOpenPage;
    private View          mClosePage;
    private TextView      mHumidityTxt;
    private View          mHumiParent;
    private View          mOutParent;
    private View          mInParent;
    private TextView      mTempUnit;
    private View          mModeLayout;
    private View          mPowerBtnClose;//下部已经扩展，上部的关机按钮
    /**
     * Layout params of the menu panel and of the centre view. They stay null until
     * adjustMenuPosition(boolean) first reads them from the views, and the drag handler then edits
     * the same objects in place.
     */
    private RelativeLayout.LayoutParams mMenuLPs;
    private RelativeLayout.LayoutParams mACenterLPs;

    /**
     * Read from the 80dp dimension resource. The centre view's top margin is kept between 0 and
     * this value while the menu is dragged.
     */
    private int mACFullMargin;//中心的View content部分，向上全部移出的高度
    /**
     * Pixel distance the menu panel is pushed below its resting place when collapsed. It is 0 when
     * all menus fit in one row; see adjustMenuPosition(boolean).
     */
    private int mFullMargin = 0;//菜单栏全部拉出的高度
    /**
     * Starts true so that the first adjustMenuPosition(false) call from initView gets past the
     * guard that returns when the state is unchanged, and actually lays the panel out collapsed.
     */
    private boolean isMenuFullDisplay = true;//菜单是否完全显示
    private TextView mWaterFull;
    private MineDialog mMineDialog = null;//对话框

    /**
     * Fahrenheit dial limits for each mode group. upDownLimitTempC2F overwrites them from the
     * CmdB5 Celsius limits; they keep these defaults only when the matching Celsius limit is 0.
     */
    private int cool_down_F = 62;
    private int cool_up_F = 88;
    private int auto_down_F = 62;
    private int auto_up_F = 88;
    private int hot_down_F = 62;
    private int hot_up_F = 88;

    /**
     * Message codes for handleMsg. The B1 code redraws unconditionally, and the B0 code is posted
     * by every sendB0commend reply.
     */
    private static final int DEVICE_RESULT_B1 = 3;
    private static final int DEVICE_RESULT_B0 = 4;//执行命令
    /**
     * Posted by mRefreshRunnable on each tick. handleMsg redraws for it only while App is not
     * controlling.
     */
    private static final int ACTION_REFRESH_UI = 103;
    /**
     * Refresh period in milliseconds; mRefreshRunnable reschedules itself with this delay, giving
     * one tick every 10 seconds.
     */
    private static final int ACTION_REFRESH_UI_TIME = 10000;
    /**
     * Lets the filter-clean reminder be checked only on the first refresh. It is cleared after
     * that check whether or not a dialog was shown.
     */
    private boolean isFirstShow = true;
    /**
     * Local sleep state. It is seeded from the saved flag in loadData, may be replaced by the
     * server curve reply, and is flipped by the sleep menu. mSleepRunnable reads it when it
     * finally runs.
     */
    private boolean isSleepOn = false;
    /**
     * handleMsg shows msg.obj as a toast for this code, so a sender must put a String in obj.
     */
    public static final int TOAST_MESSAGE = 2;
    /**
     * Blowing and avoid states shown on their menu items. handleMsg reloads both from B1 after
     * each B0 reply. Turning one on through the menu clears the other.
     */
    private boolean isBlowing = false;//风吹人
    private boolean isAvoid = false;//风避人


    /**
     * Runs on the activity handler. ACTION_REFRESH_UI redraws only when no control is in progress,
     * DEVICE_RESULT_B1 always redraws, and DEVICE_RESULT_B0 re-reads the blowing and avoid flags
     * without redrawing, so the next refresh shows them.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if(msg.what == ACTION_REFRESH_UI&&!App.getInstance().isControlling()) {
            refresh();
        }
        if(msg.what == DEVICE_RESULT_B1) {
            refresh();
        } else if(msg.what == DEVICE_RESULT_B0) {
            // The flags come from whatever B1 record the device holds when this runs. The
            // sendB0commend reply handler stores its reply there before posting this message.
            if(getDevice()!=null){
                getDevice().queryStatusDataB1();
                if(getDevice().getB1().isBlowingPeopleOn){
                    Log.d("lqi", "handleMsg:风吹人 "+getDevice().getB1().isBlowingPeopleOn);
                    isBlowing=true;
                }else {
                    isBlowing=false;
                }
                if(getDevice().getB1().isAvoidPeopleOn){
                    Log.d("lqi", "handleMsg: 风避人"+getDevice().getB1().isAvoidPeopleOn);
                    isAvoid=true;
                }else {
                    isAvoid=false;
                }
            }

        } else if(msg.what == TOAST_MESSAGE) {
            // A non-String obj would fail this cast, so TOAST_MESSAGE senders must pass text.
            postShowToast((String)msg.obj);
        }
    }

    /**
     * setContentView and initTopLeft run before super.onCreate, so the layout and the back icon
     * already exist while the base class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aircondition_new);
        initTopLeft(true, R.drawable.icon_back);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        mUtils = new Utils(this);
        Intent intent = getIntent();
        // The device comes from the App list by DEVICE_INDEX_KEY. An index out of range or a
        // failed lookup leaves no device, and the activity finishes below.
        if(intent!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("DEVICE_INDEX_KEY")) {
            int index = getIntent().getIntExtra("DEVICE_INDEX_KEY", 0);
            printLog("index="+index);
            // A negative index passes this size check, but get then throws, and the catch below
            // leaves the device unset so the activity finishes.
            if(index < App.getInstance().getDeviceList().size())
                try {
                    setDevice(App.getInstance().getDeviceList().get(index));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            if(getDevice() != null) {
                getDevice().addStatusChangeListener(this);
                if(getDevice().getStatus() != null&&getDevice().getStatus() instanceof DeviceStatus) {
                    setStatus((DeviceStatus)getDevice().getStatus());
                }
                if(getDevice().getB5() != null&&getDevice().getB5() instanceof CmdB5) {
                    setB5((CmdB5)getDevice().getB5());
                }
                printLog(getDevice().toString());
            }
        }

        if(getDevice() == null) {
            finish();
        } else {
            getSleepCurveStatus();
            // Express data is fetched only when none is cached. The express menu asks again with a
            // callback when it is tapped.
            if(getDevice().getExpress() == null) {
                getDevice().queryExpress();
            }

            if(getDevice().getB1() == null&&getDevice().needQueryB1())
                getDevice().queryStatusDataB1();

            // Menus and Fahrenheit limits both need CmdB5. Without it the menu list stays unset
            // and the F limits keep their defaults.
            if(getB5() != null) {
                initMenuData();
                upDownLimitTempC2F();
            }
        }
        isSleepOn = mUtils!=null&&mUtils.getSleepStatus();
    }

    /**
     * 华氏温度转换
     */
    public void upDownLimitTempC2F() {
        // Clamps the Celsius limits in the shared CmdB5 in place, so updateSeekView reads the
        // clamped values, and then converts each to whole Fahrenheit by passing text such as
        // "16.0". The result must parse as an integer. cool_down_F has no zero check because every
        // down limit has just been raised to at least 16. The cool up limit is forced into 15..30,
        // but the heat and auto up limits are only capped, so a 0 there keeps the 88 default.
        CmdB5 b5 = getB5();
        // 摄氏度边界值修正
        if(b5.cool_adjust_up_temp > 30) {
            b5.cool_adjust_up_temp = 30;
        } else if(b5.cool_adjust_up_temp < 15) {
            b5.cool_adjust_up_temp = 15;
        }
        if(b5.cool_adjust_down_temp < 16) b5.cool_adjust_down_temp = 16;

        if(b5.hot_adjust_up_temp > 30) b5.hot_adjust_up_temp = 30;
        if(b5.hot_adjust_down_temp < 16) b5.hot_adjust_down_temp = 16;

        if(b5.auto_adjust_up_temp > 30) b5.auto_adjust_up_temp = 30;
        if(b5.auto_adjust_down_temp < 16) b5.auto_adjust_down_temp = 16;

        // 取整数位，转华氏度
        cool_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.cool_adjust_down_temp + ".0"));
        // After the clamps above, the down-limit checks always pass. Only the hot and auto up
        // limits can still be 0 and skip conversion.
        if(b5.cool_adjust_up_temp != 0) {
            cool_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.cool_adjust_up_temp + ".0"));
        }
        if(b5.auto_adjust_down_temp != 0) {
            auto_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.auto_adjust_down_temp + ".0"));
        }
        if(b5.auto_adjust_up_temp != 0) {
            auto_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.auto_adjust_up_temp + ".0"));
        }
        if(b5.hot_adjust_down_temp != 0) {
            hot_down_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.hot_adjust_down_temp + ".0"));
        }
        if(b5.hot_adjust_up_temp != 0) {
            hot_up_F = Integer.parseInt(TemperatureUtil.centigrade2Fahrenheit(b5.hot_adjust_up_temp + ".0"));
        }

    }

    /**
     * 初始化菜单数据
     */
    private void initMenuData() {
        // Builds one Menu per feature. Each gets its drawable id, which is also the switch key in
        // updateMenuUI and sendMenuCmd, plus a type string. The grid's click handler checks the
        // type string "clean". Items are appended in a fixed order: fan and express first, the
        // CmdB5-gated features next, sleep always, schedule last. An existing list is reused
        // rather than cleared, so a second call would append a second set.
        if(getMenus() == null) {
            setMenus(new ArrayList<Menu>());
        }
        // The only caller, loadData, checks that getB5() is non-null first; the flag reads below
        // depend on that even though the null check here only guards logging.
        CmdB5 b5 = getB5();
        if(b5 != null)
            printLog(b5.toString());
        Menu eye = new Menu();
        eye.setId(R.drawable.ac_menu_eye);
        eye.setTypeStr("eye");
        eye.tagTxt = getResources().getString(R.string.smart_eye);

        Menu menu_silky = new Menu();
        menu_silky.setId(R.drawable.ac_menu_silky);
        menu_silky.setTypeStr("silky");
        menu_silky.tagTxt = getResources().getString(R.string.naturalflow);

        Menu menu_wind_direction = new Menu();
        menu_wind_direction.setId(R.drawable.ac_menu_wind_direction);
        menu_wind_direction.setTypeStr("wind_direction");
        menu_wind_direction.tagTxt = getResources().getString(R.string.direction);

        Menu menu_wind_four_direction = new Menu();
        menu_wind_four_direction.setId(R.drawable.ac_menu_wind_four_direction);
        menu_wind_four_direction.setTypeStr("wind_four_direction");
        menu_wind_four_direction.tagTxt = getResources().getString(R.string.direction_four);

        Menu menu_swing = new Menu();
        menu_swing.setId(R.drawable.ac_menu_vswing);
        menu_swing.setTypeStr("vswing");
        menu_swing.tagTxt = getResources().getString(R.string.swing);

        Menu menu_luffing = new Menu();
        menu_luffing.setId(R.drawable.ac_menu_hswing);
        menu_luffing.setTypeStr("hswing");
        menu_luffing.tagTxt = getResources().getString(R.string.luffing);

        Menu menu_eco = new Menu();
        menu_eco.setId(R.drawable.ac_menu_eco);
        menu_eco.setTypeStr("eco");
        menu_eco.tagTxt = getResources().getString(R.string.eco);
        Menu menu_sleep = new Menu();
        menu_sleep.setId(R.drawable.ac_menu_sleep);
        menu_sleep.setTypeStr("sleep");
        menu_sleep.tagTxt = getResources().getString(R.string.sleep);
        Menu menu_turbo = new Menu();
        menu_turbo.setId(R.drawable.ac_menu_turbo);
        menu_turbo.setTypeStr("turbo");
        menu_turbo.tagTxt = getResources().getString(R.string.turbo);
        Menu menu_8heat = new Menu();
        menu_8heat.setId(R.drawable.ac_menu_8heat);
        menu_8heat.setTypeStr("8heat");
        menu_8heat.tagTxt = getResources().getString(R.string.heat_8);
        Menu menu_personality_pumping = new Menu();
        menu_personality_pumping.setId(R.drawable.ac_menu_dry);
        menu_personality_pumping.setTypeStr("dry");
        menu_personality_pumping.tagTxt = getResources().getString(R.string.personality_pumping);

        //风吹人
        Menu menu_blowing_people = new Menu();
        menu_blowing_people.setId(R.drawable.ac_menu_windonme);
        menu_blowing_people.setTypeStr("windonme");
        menu_blowing_people.tagTxt = getString(R.string.blowingPeople);

        //风避人 ac_menu_windoffme
        Menu menu_avoid_people = new Menu();
        menu_avoid_people.setId(R.drawable.ac_menu_windoffme);
        menu_avoid_people.setTypeStr("windoffme");
        menu_avoid_people.tagTxt = getString(R.string.avoidPeople);

        //指示灯
        Menu menu_led_on = new Menu();
        menu_led_on.setId(R.drawable.ac_menu_light);
        menu_led_on.setTypeStr("light");
        menu_led_on.tagTxt = getString(R.string.LED);

        //蜂鸣器
        Menu menu_beep = new Menu();
        menu_beep.setId(R.drawable.ac_menu_beep);
        menu_beep.setTypeStr("beep");
        menu_beep.tagTxt = getString(R.string.Beep);

        Menu menu_clean = new Menu();
        menu_clean.setId(R.drawable.ac_menu_clean);
        menu_clean.setTypeStr("clean");
        menu_clean.tagTxt = getResources().getString(R.string.self_clean);

        Menu menu_bleezeless = new Menu();
        menu_bleezeless.setId(R.drawable.ac_menu_breezeless);
        menu_bleezeless.setTypeStr("bleezeless");
        menu_bleezeless.tagTxt = getResources().getString(R.string.breeze_less);

        Menu menu_bleezeawayonekey = new Menu();
        menu_bleezeawayonekey.setId(R.drawable.ac_menu_breezeawayonekey);
        menu_bleezeawayonekey.setTypeStr("bleezeawayonekey");
        menu_bleezeawayonekey.tagTxt = getResources().getString(R.string.breeze_away);

        Menu menu_fan = new Menu();
        // With onEnable false, updateMenuUI never evaluates this item's on flag, so fan, express
        // and schedule act as plain action buttons.
        menu_fan.setOnEnable(false);
        menu_fan.setId(R.drawable.ac_menu_fan);
        menu_fan.setTypeStr("fan");
        menu_fan.tagTxt = getResources().getString(R.string.wind);

        Menu menu_express = new Menu();
        menu_express.setOnEnable(false);
        menu_express.setId(R.drawable.ac_menu_express);
        menu_express.setTypeStr("express");
        menu_express.tagTxt = getResources().getString(R.string.express);

        Menu menu_schedule = new Menu();
        menu_schedule.setOnEnable(false);
        menu_schedule.setId(R.drawable.ac_menu_schedule);
        menu_schedule.setTypeStr("schedule");
        menu_schedule.tagTxt = getResources().getString(R.string.Schedule);

        // Fan and express always take the first two grid cells, and schedule is appended last, so
        // it always ends the grid.
        getMenus().add(menu_fan);
        getMenus().add(menu_express);
		/* 微风 */
        if(b5.hasBreeze)
            getMenus().add(menu_bleezeless);

		/* 壁挂机一体机的左右扫风 */
        if(b5.hasHorizontalWind || b5.hasVerticalWind)
            getMenus().add(menu_wind_direction);
		/* 双向吹 */
        if(b5.isTwins || b5.isFourDirection)
            getMenus().add(menu_wind_four_direction);

        if(b5.leftrightFan) {
            getMenus().add(menu_swing);
        }
        if(b5.updownFan) {
            getMenus().add(menu_luffing);
        }

		/* 无风感 */
        if(b5.hasNoWindFeel)
            getMenus().add(menu_silky);

		/* ECO */
        if(b5.eco || b5.special_eco)
            getMenus().add(menu_eco);
		/* 强劲模式 */
        if(b5.strongHot || b5.strongCool)
            getMenus().add(menu_turbo);
		/* 手动除湿 */
        if(b5.hasHandClearHumidity)
            getMenus().add(menu_personality_pumping);
        getMenus().add(menu_sleep);
		/* 8度加热 */
        if(b5.eightHot)
            getMenus().add(menu_8heat);

		/* hasBlowingPeople 风吹人 hasAvoidPeople 风避人 */
        if(b5.hasBlowingPeople) {
            // As soon as the device reports the blowing feature, a key-50 request goes out. Its
            // reply reaches handleMsg, which loads isBlowing and isAvoid from B1 before the menu
            // shows them.
            sendB0commend(50, (byte) 0x00, null, (byte) 0x00, (byte) 18);
            getMenus().add(menu_blowing_people);
        }

        if(b5.hasAvoidPeople) getMenus().add(menu_avoid_people);

		/* 指示灯 */
        if(b5.lightType != 0) getMenus().add(menu_led_on);

		/* 蜂鸣器 */
        if(b5.hasBuzzer) getMenus().add(menu_beep);

		/* 自清洁 */
        if(b5.hasSelfClean) getMenus().add(menu_clean);

		/* 一键无风感 */
        if(b5.hasOneKeyNoWindOnMe) getMenus().add(menu_bleezeawayonekey);

		/* 智能眼 */
        if(b5.hasSmartEye) getMenus().add(eye);

        getMenus().add(menu_schedule);

        // Every menu gets the current device, so an item can draw from the same records this
        // screen edits.
        if(getDevice() != null) {
            Iterator<Menu> iterator = getMenus().iterator();
            while (iterator.hasNext()){
                iterator.next().setDevice(getDevice());
            }
        }

        updateMenuUI();
    }

    /**
     * Recomputes each menu's on flag from DeviceStatus, B1 and the local flags, then redraws the
     * grid. With power on, every enabled item is evaluated. With power off, only self-clean is
     * evaluated and the others keep their last flag. With no status, nothing changes.
     */
    private void updateMenuUI() {

        Iterator<Menu> iterator = getMenus().iterator();
        while (iterator.hasNext()){
            Menu menu = iterator.next();
            // The device is set again on every pass, so items stay tied to mDevice even if it was
            // replaced.
            menu.setDevice(getDevice());
            if(menu.isOnEnable() && getStatus() != null && getStatus().powerStatus == 1) {
                switch(menu.getId()) {
                    case R.drawable.ac_menu_eye://智能眼控制
                        // B1-based items read false when no B1 record has arrived yet.
                        menu.setOn(getB1() != null && getB1().isSmartEyeOn);
                        break;
                    case R.drawable.ac_menu_eco:
                        menu.setOn(getStatus().eco == 1);
                        break;
                    case R.drawable.ac_menu_turbo:
                        menu.setOn(getStatus().tubro == 1);
                        break;
                    case R.drawable.ac_menu_silky:
                        menu.setOn(getB1() != null && getB1().isNoWindFeelOn);
                        break;
                    case R.drawable.ac_menu_vswing:
                        menu.setOn(getStatus().leftRightFan == 1);
                        break;
                    case R.drawable.ac_menu_hswing:
                        menu.setOn(getStatus().updownFan == 1);
                        break;
                    case R.drawable.ac_menu_sleep:
                        menu.setOn(isSleepOn);
                        break;
                    case R.drawable.ac_menu_8heat:
                        menu.setOn(getStatus().Eight_Hot == 1);
                        break;
                    case R.drawable.ac_menu_dry:
                        // The dry item is lit only for mode 6, which updateModeView also draws as
                        // dry. Plain mode 3 leaves this item off.
                        menu.setOn(getStatus().mode == 6);
                        break;
                    case R.drawable.ac_menu_wind_direction:
                        // Twin and four-direction units report their state through the
                        // four-direction check, and other units through the plain wind-direction
                        // check. This matches the split in sendWindDirection.
                        if (getB5()!=null&&(getB5().isTwins||getB5().isFourDirection)){
                            menu.setOn(getB1() != null && getB1().isFourWindDirectionOn());
                        }else {
                            menu.setOn(getB1() != null && getB1().isWindDirectionOn());
                        }
                        break;
                    case R.drawable.ac_menu_wind_four_direction:
                        menu.setOn(getB1() != null && getB1().isFourDirectionOn());
                        break;
                    case R.drawable.ac_menu_windonme:
                        // Each evaluation sends the key-50 request again. The flag shown is
                        // isBlowing as it stands now; handleMsg updates it when the reply is
                        // handled.
                        sendB0commend(50, (byte) 0x00, null, (byte) 0x00, (byte) 18);
                        menu.setOn(isBlowing);
                        break;
                    case R.drawable.ac_menu_windoffme:
                        sendB0commend(50, (byte) 0x00, null, (byte) 0x00, (byte) 18);
                        menu.setOn(isAvoid);
                        break;
                    case R.drawable.ac_menu_light:
                        // The light item counts as on when light is 0. Tapping it writes 7 when it
                        // was on and 0 when it was off, which makes it show the opposite state on
                        // the next pass.
                        menu.setOn(getStatus().light == 0);
                        break;
                    case R.drawable.ac_menu_beep:
                        menu.setOn(getB1() != null && getB1().isBuzzerOn);
                        break;
                    case R.drawable.ac_menu_breezeawayonekey:
                        menu.setOn(getB1() != null && getB1().isOneKeyNoWindOnMeOn);
                        break;
                    // breezeType picks the label: 2 gives breeze_away, 3 gives breeze_mild, 4 and
                    // any other value give breeze_less. When the combined breeze is off, the label
                    // goes back to breeze_away. The types match the values adjustBreeze sends.
                    case R.drawable.ac_menu_breezeless:
                        if(getB1() != null && getB1().isCombineBreezeOn) {
                            menu.setOn(true);
                            if(getB1().breezeType == 2) {
                                menu.setTagTxt(getResources().getString(R.string.breeze_away));
                            } else if(getB1().breezeType == 3) {
                                menu.setTagTxt(getResources().getString(R.string.breeze_mild));
                            } else if(getB1().breezeType == 4) {
                                menu.setTagTxt(getResources().getString(R.string.breeze_less));
                            } else {
                                menu.setTagTxt(getResources().getString(R.string.breeze_less));
                            }
                        } else {
                            menu.setOn(false);
                            menu.setTagTxt(getResources().getString(R.string.breeze_away));
                        }
                        break;
                    case R.drawable.ac_menu_clean:
                        menu.setOn(getB1() != null && getB1().isSelfCleanOn);
                        break;
                    default:
                        break;
                }
            } else if (menu.isOnEnable()&& getStatus() != null && getStatus().powerStatus != 1) {
                switch(menu.getId()) {
                    case R.drawable.ac_menu_clean:
                        menu.setOn(getB1() != null && getB1().isSelfCleanOn);
                        break;
                }
            }
        }
        if(mMenuAdapter != null)
            mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a tap on one menu item. Cases that return act on their own by sending a B0 command,
     * opening a dialog or navigating. Cases that break have edited DeviceStatus and drop to the
     * tail, which re-syncs the grid and schedules the debounced control send. Most refusals show a
     * toast and return before any change; blowing and avoid break instead, so the tail still runs.
     */
    private void sendMenuCmd(Menu menu) {
        if(menu == null) return;
        switch(menu.getId()) {
            case R.drawable.ac_menu_eye://智能眼控制
                if(getB1() != null) {
                    // Switching the smart eye off is always allowed. Switching it on is refused in
                    // modes 3, 5 and 6. The B1 flag is flipped before the command, so the byte
                    // sent is the new state.
                    if(getB1().isSmartEyeOn || (getStatus().mode != 3 && getStatus().mode != 6 && getStatus().mode != 5)) {
                        getB1().isSmartEyeOn = !getB1().isSmartEyeOn;
                        sendSmartEyeCmd(getB1().isSmartEyeOn? (byte) 1 : (byte) 0);
                    } else {
                        showToast(R.string.eco_eye_not_support_in_this_mode);
                    }
                    refresh();
                }
                return;
            case R.drawable.ac_menu_fan:
                // Fan speed is locked in modes 1, 3 and 6. Otherwise updateFanSpeed recomputes the
                // speed flags before the dialog is chosen. mMineDialog is created in initView, so
                // this needs the views to be set up.
                if(getStatus().mode == 1 || getStatus().mode == 3 || getStatus().mode == 6) {
                    showToast(R.string.WindSpeedcannotbechangedunderAutoDrymode);
                } else {
                    Content.currstatus = getStatus();
                    if(mMineDialog != null) {
                        updateFanSpeed();
                        mMineDialog.setFanTxt(speedStr);
                    }
                    // A stepless-speed unit gets the no-level dialog. Other units get the stepped
                    // dialog shaped by the auto, mid and one-speed flags worked out just above.
                    if(getB5() != null&&isNoLevelSpeed){
                        mMineDialog.builderNoWind(0);
                    }else {
                        mMineDialog.builderNaturalFlow(isNeedAuto, isNeedMid, isOneSpeed);
                    }
                }
                return;
            case R.drawable.ac_menu_express:
                if(getDevice() != null) {
                    // The express values are applied only in the callback, after the query
                    // returns. The temperature is taken in the current unit (tempUnit 1 means
                    // Fahrenheit) with its half-degree cleared, and mode and fan speed are copied,
                    // before the usual redraw and send.
                    getDevice().queryExpress(() -> {
                        if(getExpressBean() != null&&getStatus() != null) {
                            boolean isFahrenheit = getStatus().tempUnit == 1;
                            getStatus().setTemperature = getExpressBean().toTemperature(isFahrenheit);
                            getStatus().setTemperature_dot = 0;
                            getStatus().mode = getExpressBean().toMode();
                            getStatus().fanSpeed = getExpressBean().toFanSpeed();
                            getDevice().setStatus(getStatus());

                            updateSeekView(false);
                            updateTemp();

                            menu.setDevice(getDevice());
                            updateMenuUI();
                            sendCmdDelay();
                        }
                    });
                }
                return;
            case R.drawable.ac_menu_eco:
                // Two eco paths. On a plain eco unit in mode 2, switching on also clears 8-degree
                // heat and turbo and raises the set point to at least 24 °C or 75 °F; for example
                // 22.5 °C becomes 24.0. On a special-eco unit, eco toggles in modes 1, 2 and 3
                // with no other change. The new value is the opposite of the menu's on flag, so
                // updateMenuUI must have synced that flag.
                if(getB5().eco && getStatus().mode == 2) {
                    getStatus().eco = !menu.isOn()? (byte) 1 : (byte) 0;
                    if(getStatus().eco == 1) {
                        getStatus().Eight_Hot = 0;
                        getStatus().tubro = 0;
                        boolean isFahrenheit = getStatus().tempUnit == 1;
                        if(isFahrenheit) {
                            if(getStatus().setTemperature < 75) {
                                getStatus().setTemperature = 75;
                                getStatus().setTemperature_dot = 0;
                            }
                        } else if(getStatus().tempUnit == 0) {
                            if(getStatus().setTemperature < 24) {
                                getStatus().setTemperature = 24;
                                getStatus().setTemperature_dot = 0;
                            }
                        }
                    }
                } else if(getB5().special_eco && (getStatus().mode == 2 || getStatus().mode == 3 || getStatus().mode == 1)) {
                    getStatus().eco = !menu.isOn()? (byte) 1 : (byte) 0;
                } else {
                    showToast(R.string.ECOcanbeusedonlyundercoolmode);
                    return;
                }
                break;
            case R.drawable.ac_menu_turbo://强劲模式
                // Turbo needs mode 2 with strongCool or mode 4 with strongHot; any other
                // combination toasts and returns without change.
                if((getStatus().mode == 2 && getB5().strongCool)|| (getStatus().mode == 4 && getB5().strongHot)) {
                    getStatus().tubro = !menu.isOn()? (byte) 1 : (byte) 0;
                } else {
                    showToast(R.string.Strongisnotsupportedatthismode);
                    return;
                }
                break;
            case R.drawable.ac_menu_silky://无风感
                // The flag is flipped before setWindFeel, which picks its key from the new value:
                // 0x63 when it is now on, 0x64 when it is now off.
                if(getStatus().mode == 2) {
                    getB1().isNoWindFeelOn = !getB1().isNoWindFeelOn;
                    setWindFeel();
                    refresh();
                } else {
                    showToast(R.string.nowindcanbechangedundercool);
                }
                return;
            case R.drawable.ac_menu_breezeawayonekey://一键无风感
                if(getB1() != null) {
                    // Switching off is always allowed, and switching on is refused in modes 1 and
                    // 4. After the flip the byte sent is 2 when the feature is now on and 1 when
                    // it is now off.
                    if(getB1().isOneKeyNoWindOnMeOn || (getStatus().mode != 1 && getStatus().mode != 4)) {
                        getB1().isOneKeyNoWindOnMeOn = !getB1().isOneKeyNoWindOnMeOn;
                        setOneKeyNoWindOnMe(!getB1().isOneKeyNoWindOnMeOn? (byte) 1 : (byte) 2);
                    } else {
                        showToast(R.string.breeze_away_can_not_used_under_current_mode);
                    }
                    refresh();
                }
                return;
            case R.drawable.ac_menu_breezeless://微风
                // Only mode 2 opens the breeze sheet. The refresh here runs right away, before the
                // user picks anything; the pick is sent later by the sheet's callbacks.
                if(getStatus() != null&&getStatus().mode == 2) {
                    adjustBreeze();
                    refresh();
                } else {
                    showToast(R.string.functioncanbechangedundercool);
                }
                return;
            case R.drawable.ac_menu_clean://自清洁
                // The byte comes from the menu's current flag, and the flag is flipped locally
                // with an immediate grid redraw, so the item changes without waiting for B1. This
                // is the one item the grid allows while powered off.
                setSelfCleanOn(!menu.isOn()? (byte) 1 : (byte) 0);
                menu.setOn(!menu.isOn());
                if(mMenuAdapter != null)
                    mMenuAdapter.notifyDataSetChanged();
                refresh();
                return;
            case R.drawable.ac_menu_beep:
                // Nothing happens without a B1 record. Otherwise the buzzer flag is flipped and
                // its new value is sent as 1 or 0.
                if(getB1() != null) {
                    getB1().isBuzzerOn = !getB1().isBuzzerOn;
                    setBuzzer(getB1().isBuzzerOn? (byte) 1 : (byte) 0);
                    refresh();
                }
                return;
            case R.drawable.ac_menu_light://指示灯
                // Writes 7 or 0 from the current flag (see updateMenuUI) and sends
                // sendLightCommend's request. It returns without scheduling a control send.
                getStatus().light = menu.isOn()? (byte) 7 : (byte) 0;
                menu.setDevice(getDevice());
                refresh();
                sendLightCommend();//发送指示灯设置
                return;
            case R.drawable.ac_menu_sleep://睡眠
                // isSleepOn is flipped first. Turning off always schedules the stop request.
                // Turning on schedules the start only when powered, in cool or heat, and not
                // combined with 8-degree heat; otherwise the flag goes back off.
                isSleepOn = !isSleepOn;
                if(!isSleepOn) {
                    sendSleepCmdDelay();
                } else if(getStatus().powerStatus == 1) {//开启睡眠
                    if(getStatus().mode != 2 && getStatus().mode != 4) {
                        isSleepOn = false;
                        showToast(R.string.Sleepfunctioncanbeusedonlyundercoolandheatmode);
                        return;
                    }
                    if(getStatus().mode == 4 && getStatus().Eight_Hot == 1 && !menu.isOn()) {
                        isSleepOn = false;
                        showToast(R.string.Sleepfunctioncantbeusedunder8Heat);
                        return;
                    }
                    sendSleepCmdDelay();
                } else {
                    isSleepOn = false;
                }
                refresh();
                return;
            case R.drawable.ac_menu_8heat://8度制热
                // 8-degree heat needs a unit that supports both heat and 8-degree heat, heat mode
                // (4), and the saved sleep flag off. It checks mUtils' saved flag, not isSleepOn.
                if((getB5() != null && !getB5().hot)|| (getB5() != null && !getB5().eightHot)) {
                    showToast(R.string.EightHeatisnotsupportinthisdevice);
                    return;
                }
                if(getStatus().mode != 4) {
                    showToast(getString(R.string.this_function_can_only_be_used_in_heat_mode));
                    return;
                }
                if(mUtils.getSleepStatus()) {
                    showToast(getString(R.string.heat8_cant_be_used_under_sleep_function));
                    return;
                }
                getStatus().Eight_Hot = !menu.isOn()? (byte) 1 : (byte) 0;
                break;
            case R.drawable.ac_menu_dry:
                // Opens the humidity dialog seeded with the current humidity and mode.
                // initDialog's case 1 handles the confirmed choice.
                Content.currstatus = getStatus();
                if(mMineDialog != null)
                    mMineDialog.builderProgress(1, getStatus().humidity, getStatus().mode);
                return;
            case R.drawable.ac_menu_hswing://左右扫风
                // The hswing item writes updownFan and the vswing item writes leftRightFan.
                // updateMenuUI reads the same fields for the same ids, so the pairing must stay in
                // step in both places.
                getStatus().updownFan = !menu.isOn()? (byte) 1 : (byte) 0;
                break;
            case R.drawable.ac_menu_vswing://上下摆头
                getStatus().leftRightFan = !menu.isOn()? (byte) 1 : (byte) 0;
                break;
            case R.drawable.ac_menu_wind_direction://壁挂机一体机的左右扫风
                showPopupWindow4WindDirection();
                return;
            case R.drawable.ac_menu_wind_four_direction://双向吹或者四向吹
                showPopupWindow4FourWindDirection();
                return;
            case R.drawable.ac_menu_windonme://风吹人
                // Allowed only in modes 1, 2 and 4. Switching on also turns both swing fields on
                // and clears isAvoid; switching off only clears isBlowing. 8-degree heat is
                // cleared either way before the tail sends the status.
                if((getStatus().mode != 1 && getStatus().mode != 2 && getStatus().mode != 4)) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                    break;
                }
                Log.d("lqi", "sendMenuCmd风吹人: "+isBlowing);
                if(isBlowing){
                    sendWindBlowing((byte) 0x00);
                    isBlowing = false;
                }else {
                    sendWindBlowing((byte) 0x01);
                    getStatus().updownFan = 1;//风吹人下 自动开启上下摆风
                    getStatus().leftRightFan = 1;//自动开启左右摆风
                    isBlowing=true;
                    isAvoid = false;
                }
                getStatus().Eight_Hot = 0;
                break;
            case R.drawable.ac_menu_windoffme://风避人
                // Mirror of the blowing case: switching on turns both swing fields off and clears
                // isBlowing, and 8-degree heat is cleared either way.
                if((getStatus().mode != 1 && getStatus().mode != 2 && getStatus().mode != 4)) {
                    showToast(R.string.function_not_be_used_under_current_mode);
                    break;
                }
                if(isAvoid){
                    sendWindAvoid((byte) 0x00);
                    isAvoid = false;
                }else {
                    sendWindAvoid((byte) 0x01);
                    getStatus().updownFan = 0;//风避人下 自动关闭上下摆风
                    getStatus().leftRightFan = 0;//自动关闭左右摆风
                    isAvoid = true;
                    isBlowing = false;
                }
                getStatus().Eight_Hot = 0;
                break;
            case R.drawable.ac_menu_schedule://定时控制
                navigate(ScheduleListActivity.class);
                return;
        }
        // Shared tail for the break cases: re-attach the device, recompute every on flag from the
        // edited status, and start the 300 ms debounced control send.
        menu.setDevice(getDevice());
        updateMenuUI();
        sendCmdDelay();
    }

    @Override
    public void initBar() {
        super.initBar();

        if(getDevice() != null) {
            ((TextView)findViewById(R.id.layout_top_title)).setText(getDevice().getName());
            findViewById(R.id.layout_top_left).setOnClickListener(this);
            ((ImageView)findViewById(R.id.layout_top_right_icon)).setImageResource(R.drawable.icon_more);
            findViewById(R.id.layout_top_right_icon).setOnClickListener(this);
        }
    }

    @Override
    public void initView() {
        mACenterView = findViewById(R.id.layout_ac_center_parent);
        mOutParent = findViewById(R.id.outdoor_parent);
        mInParent = findViewById(R.id.indoor_parent);
        mHumiParent = findViewById(R.id.humidity_parent);
        mHumidityTxt = (TextView)findViewById(R.id.humidity);
        mOpenPage = findViewById(R.id.status_open);
        mClosePage = findViewById(R.id.status_closed);
        mModeLayout = findViewById(R.id.mode_parent);
        mBgView = (ImageView)findViewById(R.id.bg);
        mAddTempBtn = findViewById(R.id.ac_add_tem_btn);
        mReduceTempBtn = findViewById(R.id.ac_re_tem_btn);
        mBgView.setOnClickListener(this);
        mAddTempBtn.setOnClickListener(this);
        mReduceTempBtn.setOnClickListener(this);

        mMenuView = (MideaGridView)findViewById(R.id.layout_container);

        // While powered off, only the "clean" item reacts. Controlling is set before dispatch so
        // the periodic tick does not redraw over the change while it is pending.
        mMenuAdapter = new MenuAdapter(this, getMenus(), (v, position) -> {
            Menu menu = getMenus().get(position);
            if(menu != null && getStatus() != null) {
                //关机状态下只容许自清洁操作
                if(getStatus().powerStatus == 0 && !"clean".equals(menu.getTypeStr())) {
                    return;
                }
                App.getInstance().setControlling(true);
                sendMenuCmd(menu);
            }
        });
        mMenuView.setAdapter(mMenuAdapter);
        mMenuLayout = findViewById(R.id.menu_parent);
        mPowerBtn = findViewById(R.id.power_btn_open);
        mPowerBtnClose = findViewById(R.id.power_btn_close);
        // Each scroll event passes the total distance from the press point, with upward movement
        // positive. Controlling stays true for the whole drag.
        mMenuLayout.setOnTouchListener(new OnTouchImpl(this) {
            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                App.getInstance().setControlling(true);
                //滚动调整菜单显示
                adjustMenuPosition(downEvent.getY() - moveEvent.getY());
                return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
            }

            @Override
            public boolean onUp(MotionEvent event) {
                App.getInstance().setControlling(false);
                //菜单动画效果
                if(isMenuFullDisplay) {
                    inMenuAnimation();
                } else {
                    outMenuAnimation();
                }
                return super.onUp(event);
            }
        });
        // Lays the panel out collapsed at start-up. This works only because isMenuFullDisplay
        // starts true.
        adjustMenuPosition();
        mOutdoorText = (TextView)findViewById(R.id.outdoor);
        mIndoorText = (TextView)findViewById(R.id.indoor);
        initModeView();
        mFunSpeedTxt = (TextView)findViewById(R.id.fun_speed);

        mPowerBtn.setOnClickListener(this);
        mPowerBtnClose.setOnClickListener(this);
        mWaterFull = (TextView)findViewById(R.id.tv_water_full);
        mTempTxtInt = (TextView)findViewById(R.id.temp_main);
        mTempTxtDot = (TextView)findViewById(R.id.temp_dot);
        mTempUnit = (TextView)findViewById(R.id.temp_unit);
        mTempTxtAfterDot = (TextView)findViewById(R.id.temp_after_dot);
        mSeekView = (CirqueProgressView)findViewById(R.id.half_circular_scale_view);
        // onChange only previews the value in the text views, and onChangeEnd writes it to
        // DeviceStatus and sends. With half degrees, each progress step is 0.5: start 17, progress
        // 36 gives 17 + 19/2 = 26.5, which commits as setTemperature 26 with the dot flag 1.
        mSeekView.setOnCirqueProgressChangeListener(new CirqueProgressView.OnCirqueProgressChangeListener() {
            @Override
            public void onChange(int start, int max, int progress) {
                App.getInstance().setControlling(true);
                if(getStatus() != null&&getStatus().mode == 5) {
                    showOKDialog(AirConditionActivity.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
                    return;
                }
                float value = start+(progress-start)/(IS_HAVE_POINT? 2.0f : 1.0f);
                updateTempSetValue(value);
            }

            @Override
            public void onChangeEnd(int start, int max, int progress) {
                // In fan mode the drag was already answered by the dialog in onChange, so the
                // release is ignored; the dialog's OK button resets the dial.
                if(getStatus().mode == 5)
                    return;
                CURRENT_VALUE_TEMP = start+(progress-start)/(IS_HAVE_POINT? 2.0f : 1.0f);
                getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
                getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP)>0? (byte)1 : (byte)0;
                updateTemp();
                sendCmdDelay();
            }
        });
        // The dialog must exist before initDialog attaches its confirm listener, and before the
        // fan and dry menus use it.
        mMineDialog = new MineDialog(AirConditionActivity.this);
        initDialog();
    }

    /**
     * which -1 or 0 sets fan speed, with 102 meaning auto, as updateFanSpeed shows. which 1 is the
     * dry dialog: on units with manual dehumidify, the auto choice sets humidity in mode 6 and the
     * other choice switches to mode 3.
     */
    public void initDialog() {
        mMineDialog.setOnclickConfirm((which, isAuto, value) -> {
            switch(which){
                case -1:
                case 0:
                    setWindSpeed((byte) (isAuto ? 102 : value));
                    refresh();
                    break;
                case 1:
                    if(getB5() != null && getB5().hasHandClearHumidity) {
                        if(isAuto) {
                            adjustHumidity((byte) value, (byte) 6);
                        } else {
                            setMode((byte) 3);
                        }
                    } else {
                        showToast(R.string.CustomDryisnotsupportinthisdevice);
                    }
                    refresh();
                    break;
            }
        });
    }

    /**
     * 调节除湿值
     *
     * @param humidity
     * @param mode
     */
    public void adjustHumidity(byte humidity, byte mode) {
        // Sets the humidity target and auto fan (102). If the mode also changes, setMode does the
        // send. Otherwise the status is pushed and the send scheduled here, so exactly one send is
        // scheduled either way.
        if(getStatus() == null)
            return;
        getStatus().humidity = humidity;
        getStatus().fanSpeed = 102;
        if(getStatus().mode != mode) {
            setMode(mode);
        } else {
            getDevice().setStatus(getStatus());
            sendCmdDelay();
        }
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(byte mode) {
        // Does nothing when the mode is unchanged. A change clears turbo and 8-degree heat. Heat
        // (4) sets ptcAssis from the dianfure flag, and other modes leave ptcAssis as it was.
        // Leaving cool and heat stops a saved sleep curve, since sleep is allowed only in modes 2
        // and 4.
        if(getStatus().mode != mode) {
            getStatus().mode = mode;
            getStatus().tubro = 0;
            getStatus().Eight_Hot = 0;
            if(mode == 4) {
                if(getB5().dianfure) {
                    getStatus().ptcAssis = 1;
                } else {
                    getStatus().ptcAssis = 0;
                }
            }
            if(mode != 2 && mode != 4) {
                if(mUtils.getSleepStatus()) {
                    stopSleepFun();
                }
            }
            getDevice().setStatus(getStatus());
            sendCmdDelay();
        }
    }

    /**
     * 设置风速
     *
     * @param speed
     */
    public void setWindSpeed(byte speed) {
        // Any manual speed also clears sleepFunc, 8-degree heat and turbo in the same control
        // send.
        if(getStatus() == null)
            return;
        getStatus().fanSpeed = speed;
        getStatus().sleepFunc = 0;
        getStatus().Eight_Hot = 0;
        getStatus().tubro = 0;
        getDevice().setStatus(getStatus());
        sendCmdDelay();
    }

    /**
     * Built once with the first message. Later calls only swap the text, so the button listener
     * and context stay those of the first call.
     */
    AlertDialog mOkDialog;

    public synchronized void showOKDialog(Context context, String msg) {
        if(mOkDialog == null) {
            mOkDialog = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.ok), mOkDialogListener).create();

        } else {
            mOkDialog.setMessage(msg);
        }
        mOkDialog.show();
    }

    /**
     * OK on the fan-mode warning redraws the dial from DeviceStatus, undoing whatever the user
     * dragged.
     */
    private DialogInterface.OnClickListener mOkDialogListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                updateSeekView(false);
                mOkDialog.cancel();
            }
        }

    };

    /**
     * Static dial state shared by every instance. updateSeekView rewrites all four from the
     * current status. CURRENT_VALUE_TEMP is in the display unit and may carry a .5.
     */
    public static boolean IS_HAVE_POINT = false;//是否有小数点

    public static int START_VALUE_TEMP = 16;//起始位个温度值

    public static int END_VALUE_TEMP = 30;//结束位个温度值

    public static float CURRENT_VALUE_TEMP = 26.5f;//当前温度值

    /**
     * 按钮增加温度
     */
    private void addTemp() {
        // Steps by 0.5 on half-degree units, otherwise by 1. Example on a 17..30 half-degree
        // range: at 30.0 a tap gives 30.5, which is reset to 30, shows the limit toast and returns
        // without sending. A value below the start is raised silently and then sent.
        if(getStatus() != null&&getStatus().mode == 5) {
            showOKDialog(AirConditionActivity.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
            return;
        }
        CURRENT_VALUE_TEMP += (IS_HAVE_POINT? 0.5f : 1);
        printLog("CURRENT_VALUE_TEMP="+CURRENT_VALUE_TEMP);
        printLog("IS_HAVE_POINT="+IS_HAVE_POINT);
        printLog("START_VALUE_TEMP="+START_VALUE_TEMP);
        printLog("END_VALUE_TEMP="+END_VALUE_TEMP);
        if(CURRENT_VALUE_TEMP < START_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = START_VALUE_TEMP;
        } else if(CURRENT_VALUE_TEMP > END_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = END_VALUE_TEMP;
            showToast(R.string.up_limit);
            return;
        }
        if(getStatus() != null) {
            getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
            getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP)>0? (byte)1 : (byte)0;
        }
        updateSeekView(false);
        updateTemp();
        sendCmdDelay();
    }

    /**
     * 按钮减少温度
     */
    private void reduceTemp() {
        // Mirror of addTemp: going below the start resets to the start, shows the lower-limit
        // toast and returns without sending; going above the end is lowered silently and sent.
        if(getStatus() != null&&getStatus().mode == 5) {
            showOKDialog(AirConditionActivity.this, getString(R.string.TemperaturecanntbechangedunderFanmode));
            return;
        }
        CURRENT_VALUE_TEMP -= (IS_HAVE_POINT? 0.5f : 1);
        printLog("CURRENT_VALUE_TEMP="+CURRENT_VALUE_TEMP);
        printLog("IS_HAVE_POINT="+IS_HAVE_POINT);
        printLog("START_VALUE_TEMP="+START_VALUE_TEMP);
        printLog("END_VALUE_TEMP="+END_VALUE_TEMP);
        if(CURRENT_VALUE_TEMP < START_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = START_VALUE_TEMP;
            showToast(R.string.down_limit);
            return;
        } else if(CURRENT_VALUE_TEMP > END_VALUE_TEMP) {
            CURRENT_VALUE_TEMP = END_VALUE_TEMP;
        }
        if(getStatus() != null) {
            getStatus().setTemperature = getSettingTempInt(CURRENT_VALUE_TEMP);
            getStatus().setTemperature_dot = getSettingTempDot(CURRENT_VALUE_TEMP)>0? (byte)1 : (byte)0;
        }
        updateSeekView(false);
        updateTemp();
        sendCmdDelay();
    }

    /**
     * After redrawing, eco is switched off when the set point drops below 24 °C or 75 °F on units
     * without special eco. This is the same floor the eco menu raises to, judged on the integer
     * part; for example 23.5 °C clears eco.
     */
    private void updateTemp() {
        updateTempUI();
        if(getStatus() == null)
            return;
        float temperature = getStatus().setTemperature;
        //自动切换eco
        if(getStatus().tempUnit == 1) {
            if(getB5() != null && !getB5().special_eco) {
                if(temperature < 75) {
                    // F
                    getStatus().eco = 0;
                }
            }
        } else {
            if(getB5() != null && !getB5().special_eco) {
                if(temperature < 24) {
                    // C
                    getStatus().eco = 0;
                }
            }
        }
    }

    /**
     * Shows the integer part of the set point. Fahrenheit hides the decimal entirely, and Celsius
     * shows "5" or "0" after the dot only on half-degree units. Error code 38 shows the water-full
     * notice.
     */
    private void updateTempUI() {
        if(getStatus() == null)
            return;

        float temperature = getStatus().setTemperature;
        if(mTempTxtInt != null)
            mTempTxtInt.setText(""+(int)temperature);
        if(mWaterFull != null) {
            mWaterFull.setVisibility(getStatus().errInfo == 38? View.VISIBLE : View.GONE);
        }
        if(mTempUnit != null)
            mTempUnit.setText(getStatus().tempUnit == 1? "℉" : "℃");
        if(getStatus().tempUnit == 1) {
            if(mTempTxtDot != null) {
                mTempTxtDot.setVisibility(View.GONE);
            }
            if(mTempTxtAfterDot != null) {
                mTempTxtAfterDot.setVisibility(View.GONE);
            }
        } else {
            if(mTempTxtDot != null) {
                mTempTxtDot.setVisibility(getB5().isHavePoint? View.VISIBLE : View.GONE);
            }
            if(mTempTxtAfterDot != null) {
                mTempTxtAfterDot.setText(getStatus().setTemperature_dot == 1? "5" : "0");
                mTempTxtAfterDot.setVisibility(getB5().isHavePoint? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Preview only: nothing is written to status. Example: 26.5 gives "26" and "5".
     */
    private void updateTempSetValue(float value) {
        printLog(value+"");
        String intText = String.valueOf(getSettingTempInt(value));
        String dotText = String.valueOf(getSettingTempDot(value));
        if(mTempTxtInt != null)
            mTempTxtInt.setText(intText);
        if(mTempTxtAfterDot != null)
            mTempTxtAfterDot.setText(dotText);
    }

    public static int getSettingTempInt(float value) {
        return (int) value;
    }

    /**
     * Returns the first decimal digit: 26.5 gives 5 and 26.0 gives 0. Callers only test whether it
     * is above 0 to set the half-degree flag.
     */
    public static int getSettingTempDot(float value) {
        return (int) ((value-getSettingTempInt(value))*10);
    }

    /**
     * Labels all five mode buttons and hides those the CmdB5 flags rule out. Without CmdB5, all
     * keep their layout visibility.
     */
    private void initModeView() {
        mModeAuto = findViewById(R.id.mode_auto);
        mModeDry = findViewById(R.id.mode_dry);
        mModeCool = findViewById(R.id.mode_cool);
        mModeHeat = findViewById(R.id.mode_heat);
        mModeFan = findViewById(R.id.mode_fan);
        mModeDry.setOnClickListener(this);
        mModeFan.setOnClickListener(this);
        mModeAuto.setOnClickListener(this);
        mModeCool.setOnClickListener(this);
        mModeHeat.setOnClickListener(this);
        ((TextView)mModeDry.findViewById(R.id.txt)).setText(R.string.DRY);
        ((TextView)mModeFan.findViewById(R.id.txt)).setText(R.string.FAN);
        ((TextView)mModeAuto.findViewById(R.id.txt)).setText(R.string.AUTO);
        ((TextView)mModeCool.findViewById(R.id.txt)).setText(R.string.COOL);
        ((TextView)mModeHeat.findViewById(R.id.txt)).setText(R.string.HEAT);
        CmdB5 b5 = getB5();
        if(b5 != null) {
            mModeCool.setVisibility(b5.cool? View.VISIBLE : View.GONE);
            mModeAuto.setVisibility(b5.auto? View.VISIBLE : View.GONE);
            mModeDry.setVisibility(b5.dry? View.VISIBLE : View.GONE);
            mModeHeat.setVisibility(b5.hot? View.VISIBLE : View.GONE);
            mModeFan.setVisibility(b5.wind? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets every mode to its small icon with a hidden label, then enlarges the current one and
     * sets the matching background. Modes 3 and 6 both show as dry. Any other value highlights
     * nothing and leaves the background as it was.
     */
    private void updateModeView() {
        if(getStatus() == null)
            return;
        byte mode = getStatus().mode;
        ((ImageView)mModeDry.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_dry);
        ((ImageView)mModeFan.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_fan);
        ((ImageView)mModeAuto.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_auto);
        ((ImageView)mModeCool.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_cool);
        ((ImageView)mModeHeat.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_heat);

        mModeDry.findViewById(R.id.txt).setVisibility(View.GONE);
        mModeFan.findViewById(R.id.txt).setVisibility(View.GONE);
        mModeAuto.findViewById(R.id.txt).setVisibility(View.GONE);
        mModeCool.findViewById(R.id.txt).setVisibility(View.GONE);
        mModeHeat.findViewById(R.id.txt).setVisibility(View.GONE);
        switch(mode) {
            case 1:
                ((ImageView)mModeAuto.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_auto);
                mModeAuto.findViewById(R.id.txt).setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_auto);
                break;
            case 2:
                ((ImageView)mModeCool.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_cool);
                mModeCool.findViewById(R.id.txt).setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_cool);
                break;
            case 3:
            case 6:
                ((ImageView)mModeDry.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_dry);
                mModeDry.findViewById(R.id.txt).setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_dry);
                break;
            case 4:
                ((ImageView)mModeHeat.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_heat);
                mModeHeat.findViewById(R.id.txt).setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_heat);
                break;
            case 5:
                ((ImageView)mModeFan.findViewById(R.id.img)).setImageResource(R.drawable.ac_mode_big_fan);
                mModeFan.findViewById(R.id.txt).setVisibility(View.VISIBLE);
                mBgView.setBackgroundResource(R.drawable.ac_bg_fan);
                break;
        }
    }

    /**
     * Speed-shape flags set by updateFanSpeed and read by the fan menu when it picks a dialog.
     * isNoLevelSpeed is only ever set to true here, so it stays true for the rest of the
     * activity's life.
     */
    private boolean isNoLevelSpeed = false;
    private boolean isNeedAuto = false;//是否需要 自动档 这对左边风 和梳风感而言
    private boolean isNeedMid = false;//是否需要 中档 这对设置风速而言
    private boolean isOneSpeed = false;//是否是一档风速
    String speedStr = "";
    /**
     * Turns CmdB5's hasWindSpeed into the three flags. Values outside 0..7 leave them as they
     * were. The flags then choose how fanSpeed is labelled, and the label is also pushed to the
     * dialog.
     */
    private void updateFanSpeed() {
        if(getStatus() == null)
            return;
        Log.d("hasWindSpeed", "updateFanSpeed: "+getB5().hasWindSpeed);
        switch(getB5().hasWindSpeed) {
            case 0://无风速概念
                isNeedAuto = true;//梳风感的自动档
                isNeedMid = true;//设置风速的中档
                isOneSpeed = false;//不是一档风速
                break;
            case 1://无级调速
                isNoLevelSpeed = true;
                break;
            case 2://一档风速（自动、低风速）
                isNeedAuto = false;
                isNeedMid = false;
                isOneSpeed = true;
                break;
            case 3://高风速、低风速
                isNeedAuto = false;
                isNeedMid = false;
                isOneSpeed = false;
                break;
            case 4://自动、高风速、低风速
                isNeedAuto = true;
                isNeedMid = false;
                isOneSpeed = false;
                break;
            case 5://自动、商务模式、高风速、低风速
                isNeedAuto = true;
                isNeedMid = true;
                isOneSpeed = false;
                break;
            case 6://自用模式、高风速、商务模式、低风速
                isNeedAuto = true;
                isNeedMid = true;
                isOneSpeed = false;
                break;
            case 7://自动、商务模式 、低风速
                isNeedAuto = false;
                isNeedMid = true;
                isOneSpeed = false;
                break;
        }

        // A negative speed shows "--". Any speed from 0 up gets a label.
        int speed = getStatus().fanSpeed;
        if(speed >= 0) {

            speedStr = "";
            // Stepless units show a percentage, or Auto for 102: 55 shows "55%".
            if(getB5()!=null&&isNoLevelSpeed) {
                speedStr = "\t"+(speed == 102? getString(R.string.Auto): speed+"%");
                mFunSpeedTxt.setText(speedStr);
            }else {
                // Three steps plus auto: 40 is Low, 60 is Mid, 100 is High and 102 is Auto.
                if(isNeedMid && isNeedAuto) {
                    if(speed <= 40)
                        speedStr = getString(R.string.Low);
                    else if(speed < 80)
                        speedStr = getString(R.string.Mid);
                    else if(speed <= 100)
                        speedStr = getString(R.string.High);
                    else
                        speedStr = getString(R.string.Auto);
                } else if(isNeedMid && !isNeedAuto) {//商务档模式
                    // Three steps without auto: a speed above 100 matches no branch and leaves an
                    // empty label.
                    if(speed <= 40)
                        speedStr = getString(R.string.Low);
                    else if(speed < 80)
                        speedStr = getString(R.string.Mid);
                    else if(speed <= 100)
                        speedStr = getString(R.string.High);

                } else if(!isNeedMid && isNeedAuto) {//自动+两档风
                    // Two steps plus auto split at 50: 50 is Low, 80 is High and 102 is Auto.
                    if(speed <= 50)
                        speedStr = getString(R.string.Low);
                    else if(50 < speed && speed <= 100)
                        speedStr = getString(R.string.High);
                    if(speed > 100)
                        speedStr = getString(R.string.Auto);
                } else if(!isNeedMid && !isNeedAuto && !isOneSpeed) {
                    if(speed <= 50)
                        speedStr = getString(R.string.Low);
                    else if(speed > 50)
                        speedStr = getString(R.string.High);
                } else if(isOneSpeed) {
                    speedStr = getString(R.string.Low);
                }
                mFunSpeedTxt.setText("\t"+speedStr);


            }
            if(mMineDialog != null) {
                mMineDialog.setFanTxt(speedStr);
            }
            Log.d("hasWindSpeed", "speedStr: "+speedStr+"speed"+speed);
        } else {
            mFunSpeedTxt.setText("\t--");
        }
    }


    /**
     * Picks the dial range for the current mode and unit, then sets the dial unless a finger is on
     * the arc. Modes 2, 3, 5 and 6 use the cool limits, 1 the auto limits, 4 the heat limits, and
     * any other mode 17..30 °C or 62..86 °F. Users in the Egypt or UAE region always get 20..28 °C
     * or 68..82 °F.
     */
    private void updateSeekView(boolean animate) {
        if(getStatus() != null&&getB5() != null) {
            int minTemp = getStatus().tempUnit == 0? 17 : 62;
            int maxTemp = getStatus().tempUnit == 0? 30 : 86;
            if(getStatus().mode == 2 || getStatus().mode == 3 || getStatus().mode == 6 || getStatus().mode == 5) {
                minTemp = getStatus().tempUnit == 0? getB5().cool_adjust_down_temp : cool_down_F;
                maxTemp = getStatus().tempUnit == 0? getB5().cool_adjust_up_temp : cool_up_F;
            } else if(getStatus().mode == 1) {
                minTemp = getStatus().tempUnit == 0? getB5().auto_adjust_down_temp : auto_down_F;
                maxTemp = getStatus().tempUnit == 0? getB5().auto_adjust_up_temp : auto_up_F;
            } else if(getStatus().mode == 4) {
                minTemp = getStatus().tempUnit == 0? getB5().hot_adjust_down_temp : hot_down_F;
                maxTemp = getStatus().tempUnit == 0? getB5().hot_adjust_up_temp : hot_up_F;
            }
            // Half degrees apply only in Celsius, so a Fahrenheit dial always steps by whole
            // degrees.
            IS_HAVE_POINT = getB5().isHavePoint && getStatus().tempUnit == 0;
            if(RegionHelper.ifUserIsEgyptOrUAERegion()){
                START_VALUE_TEMP = getStatus().tempUnit == 0? 20 : 68;
                END_VALUE_TEMP = getStatus().tempUnit == 0? 28 : 82;
            }else {
                START_VALUE_TEMP = minTemp;
                END_VALUE_TEMP = maxTemp;
            }
            CURRENT_VALUE_TEMP = getStatus().setTemperature;
            if(IS_HAVE_POINT) {
                if(getStatus().setTemperature_dot == 1) {
                    CURRENT_VALUE_TEMP += 0.5f;
                }
            }
            printLog("IS_HAVE_POINT="+IS_HAVE_POINT);
            printLog("START_VALUE_TEMP="+START_VALUE_TEMP);
            printLog("END_VALUE_TEMP="+END_VALUE_TEMP);
            printLog("CURRENT_VALUE_TEMP="+CURRENT_VALUE_TEMP);

            // With half degrees the dial has two steps per degree: on 17..30 the progress runs
            // 17..43, and 26.5 maps to 17 + round(2 × 9.5) = 36. Without half degrees, progress
            // equals the temperature.
            if(mSeekView != null&&!mSeekView.isTouchOnArc()) {
                mSeekView.setProgressRange(START_VALUE_TEMP, (END_VALUE_TEMP-START_VALUE_TEMP)*(IS_HAVE_POINT? 2
                        : 1)+START_VALUE_TEMP);
                if(IS_HAVE_POINT) {
                    mSeekView.setProgress(START_VALUE_TEMP+Math.round(2.0f*(CURRENT_VALUE_TEMP-START_VALUE_TEMP)), animate);
                } else {
                    mSeekView.setProgress((int)CURRENT_VALUE_TEMP, animate);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimerToRefreshDeviceList();
        updateSeekView(true);
        refresh();
        App.getInstance().setControlling(false);
    }

    @Override
    protected void onDestroy() {
        // Clears the controlling flag and detaches the listener so the device stops calling
        // refresh on this screen.
        App.getInstance().setControlling(false);
        if(getDevice() != null)
            getDevice().removeStatusChangeListener(this);
        super.onDestroy();
    }


    /**
     * Removing any pending runnable first means repeated onResume calls never start a second loop.
     */
    private void startTimerToRefreshDeviceList() {
        stopTimerToRefreshDeviceList();
        if(getHandler() != null)
            getHandler().post(mRefreshRunnable);
    }

    /**
     * Each run schedules the next run 10 seconds later and then posts ACTION_REFRESH_UI, so the
     * loop ticks at once and then every 10 seconds until the callbacks are removed.
     */
    Runnable mRefreshRunnable = () -> {
        refreshDeviceStatus();
        getHandler().sendEmptyMessage(ACTION_REFRESH_UI);
    };

    private void refreshDeviceStatus() {
        if(getHandler() != null)
            getHandler().postDelayed(mRefreshRunnable, ACTION_REFRESH_UI_TIME);
    }

    private void stopTimerToRefreshDeviceList() {
        if(getHandler() != null) {
            getHandler().removeCallbacks(mRefreshRunnable);
        }
    }

    /**
     * 拉动菜单调整界面显示
     *
     * @param offsetHeight
     */
    private void adjustMenuPosition(float offsetHeight) {
        // Moves the menu down and the centre view up by the same amount, clamping the menu margin
        // to [-mFullMargin, 0] and the centre margin to [0, mACFullMargin]. Control opacity
        // follows how far the menu is pushed down: with mFullMargin 400 and a bottom margin of
        // -100, alpha is 0.25. mMenuLPs must already be set by adjustMenuPosition(boolean).
        mMenuLPs.bottomMargin += offsetHeight;//调节菜单的bottom边距
        mACenterLPs.topMargin -= offsetHeight;

        if(mMenuLPs.bottomMargin > 0) {
            mMenuLPs.bottomMargin = 0;
        } else if(mMenuLPs.bottomMargin < -mFullMargin) {
            mMenuLPs.bottomMargin = -mFullMargin;
        }

        if(mACenterLPs.topMargin < 0) {
            mACenterLPs.topMargin = 0;
        } else if(mACenterLPs.topMargin > mACFullMargin) {
            mACenterLPs.topMargin = mACFullMargin;
        }

        mMenuLayout.setLayoutParams(mMenuLPs);
        mACenterView.setLayoutParams(mACenterLPs);

        float alpha = (float)Math.abs(mMenuLPs.bottomMargin)/mFullMargin;

        mPowerBtnClose.setAlpha(alpha);
        mPowerBtn.setAlpha(alpha);
        mModeLayout.setAlpha(alpha);
        mAddTempBtn.setAlpha(alpha);
        mReduceTempBtn.setAlpha(alpha);

        // During a drag every control is made visible so the fade can be seen; the final state is
        // set when the release animation ends.
        mPowerBtn.setVisibility(View.VISIBLE);
        mPowerBtnClose.setVisibility(View.VISIBLE);
        mModeLayout.setVisibility(View.VISIBLE);
        mAddTempBtn.setVisibility(View.VISIBLE);
        mReduceTempBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 调整菜单高度
     *
     * @param isFullDisplay 是否完全显示
     */
    private void adjustMenuPosition(boolean isFullDisplay) {
        // Sizes the panel and snaps it to either state. Rows are counted four per row and capped
        // at 3, and one row always stays visible. Example: 11 menus give (10)/4+1 = 3 rows, so 2
        // can hide, and mFullMargin is 204 dp with a panel height of 204 + 116 dp. With four or
        // fewer menus, mFullMargin is 0.
        if(getMenus() == null || isMenuFullDisplay == isFullDisplay) {
            return;
        }
        mMenuLPs = (RelativeLayout.LayoutParams)mMenuLayout.getLayoutParams();
        mACenterLPs = (RelativeLayout.LayoutParams)mACenterView.getLayoutParams();
        int line = (getMenus().size() - 1)/4 + 1;//粗略的算出有几行，用于修改菜单显示高度
        if(line>3){
            line = 3;
        } 
        --line;//减去一行用于显示关机按钮
        mFullMargin = DensityUtils.dip2px(this, line*LINE_HEIGHT);

        mACFullMargin = (int)getResources().getDimension(R.dimen.height_80dp);

        mMenuLPs.height = mFullMargin+DensityUtils.dip2px(this, LINE_START_HEIGHT);
        // Fully shown means both margins are 0 and the power, mode and temperature controls are
        // hidden at alpha 0. Collapsed pushes the menu down by mFullMargin and the centre by
        // mACFullMargin, and shows those controls at full alpha.
        if(isFullDisplay) {
            mMenuLPs.bottomMargin = 0;
            mACenterLPs.topMargin = 0;
        } else {
            mMenuLPs.bottomMargin = -mFullMargin;
            mACenterLPs.topMargin = mACFullMargin;
        }

        mMenuLayout.setLayoutParams(mMenuLPs);
        mACenterView.setLayoutParams(mACenterLPs);
        isMenuFullDisplay = isFullDisplay;

        mPowerBtn.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);
        mPowerBtnClose.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);
        mModeLayout.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);
        mAddTempBtn.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);
        mReduceTempBtn.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);

        float alpha = isMenuFullDisplay? 0.0f : 1.0f;
        mPowerBtn.setAlpha(alpha);
        mPowerBtnClose.setAlpha(alpha);
        mModeLayout.setAlpha(alpha);
        mAddTempBtn.setAlpha(alpha);
        mReduceTempBtn.setAlpha(alpha);

        // The water notice depends on isMenuFullDisplay, so it is updated only after the new state
        // has been stored.
        updateWaterReminder();
    }

    private void adjustMenuPosition() {
        adjustMenuPosition(false);
    }

    /**
     * 移除菜单栏动画
     */
    private void outMenuAnimation() {
        // Expands the panel: it slides by the current bottom margin (negative, so upward) to reach
        // margin 0 while the controls fade to 0. fillAfter holds the end frame until
        // onAnimationEnd clears it and commits the layout through adjustMenuPosition(true).
        if(mMenuLayout != null&&mMenuLPs != null) {
            TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, mMenuLPs.bottomMargin);
            tAnim.setDuration(ACTION_ANIMATION_DURATION);
            tAnim.setFillAfter(true);
            tAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMenuLayout.clearAnimation();
                    //调整设置菜单高度
                    adjustMenuPosition(true);
                }
            });
            mMenuLayout.startAnimation(tAnim);


            float alpha = mPowerBtn.getAlpha();
            AlphaAnimation aAnim = new AlphaAnimation(alpha, 0.0f);
            aAnim.setDuration(ACTION_ANIMATION_DURATION);
            aAnim.setFillAfter(true);
            aAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPowerBtn.clearAnimation();
                    mPowerBtnClose.clearAnimation();
                    mModeLayout.clearAnimation();
                    mAddTempBtn.clearAnimation();
                    mReduceTempBtn.clearAnimation();
                }
            });
            // One AlphaAnimation instance drives all five views, and its end listener clears the
            // animation on each of them.
            mPowerBtn.startAnimation(aAnim);
            mPowerBtnClose.startAnimation(aAnim);
            mModeLayout.startAnimation(aAnim);
            mAddTempBtn.startAnimation(aAnim);
            mReduceTempBtn.startAnimation(aAnim);
            
        }
    }

    /**
     * 展开菜单栏动画
     */
    private void inMenuAnimation() {
        // Collapses the panel: from a margin of 0 with mFullMargin 400 it slides 400 px down while
        // the controls fade back to 1. Then adjustMenuPosition(false) commits the collapsed
        // layout.
        if(mMenuLayout != null&&mMenuLPs != null) {
            TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, mFullMargin+mMenuLPs.bottomMargin);
            tAnim.setDuration(ACTION_ANIMATION_DURATION);
            tAnim.setFillAfter(true);
            tAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMenuLayout.clearAnimation();
                    //调整设置菜单高度
                    adjustMenuPosition(false);
                }
            });
            mMenuLayout.startAnimation(tAnim);

            float alpha = mPowerBtn.getAlpha();
            AlphaAnimation aAnim = new AlphaAnimation(alpha, 1.0f);
            aAnim.setDuration(ACTION_ANIMATION_DURATION);
            aAnim.setFillAfter(true);
            aAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPowerBtn.clearAnimation();
                    mPowerBtnClose.clearAnimation();
                    mModeLayout.clearAnimation();
                    mAddTempBtn.clearAnimation();
                    mReduceTempBtn.clearAnimation();
                }
            });
            mPowerBtn.startAnimation(aAnim);
            mPowerBtnClose.startAnimation(aAnim);
            mModeLayout.startAnimation(aAnim);
            mAddTempBtn.startAnimation(aAnim);
            mReduceTempBtn.startAnimation(aAnim);

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        App.getInstance().setControlling(true);
        switch(view.getId()) {
            case R.id.bg:
                if(isMenuFullDisplay) {
                    inMenuAnimation();
                }
                break;
            case R.id.mode_auto:
                if(isPowerOn() && getStatus().mode != 1) {
                    setMode((byte) 1);
                }
                break;
            case R.id.mode_cool:
                if(isPowerOn() && getStatus().mode != 2) {
                    setMode((byte) 2);
                }
                break;
            case R.id.mode_dry:
                if(isPowerOn() && getStatus().mode != 3) {
                    setMode((byte) 3);
                }
                break;
            case R.id.mode_heat:
                if(isPowerOn() && getStatus().mode != 4) {
                    setMode((byte) 4);
                }
                break;
            case R.id.mode_fan:
                if(isPowerOn() && getStatus().mode != 5) {
                    setMode((byte) 5);
                }
                break;
            case R.id.ac_add_tem_btn:
                addTemp();
                break;
            case R.id.ac_re_tem_btn:
                reduceTemp();
                break;
            case R.id.power_btn_open://开关
            case R.id.power_btn_close:
                if(getStatus().powerStatus == 1) {
                    getStatus().powerStatus = 0;
                } else {
                    getStatus().powerStatus = 1;
                }
                getDevice().setStatus(getStatus());
                sendCmdDelay();
                break;
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_top_right_icon:
                // The device, CmdB5 and status are copied into the Content statics and App before
                // FunctionActivity opens, and the set temperature is passed as a string extra.
                Content.mCurrentDevice = getDevice();
                Content.currDevice = getDevice().getApplianceInfo();
                Content.currFuncs = getB5();
                Content.funcs = getB5();
                Content.currstatus = getStatus();
                App.getInstance().setCurrentDevice(getDevice());
                App.getInstance().setExpress(getExpressBean());
                Intent intent = new Intent(AirConditionActivity.this, FunctionActivity.class);
                intent.putExtra("temp", String.valueOf(getStatus().setTemperature));
                navigate(intent);
                break;
        }
        refresh();
    }

    @Override
    public void refresh() {
        if(getExpressBean() != null&&getStatus() != null){
            getExpressBean().toTemperature(getStatus().tempUnit == 1);
        }
        if(getStatus() != null) {
            mOpenPage.setVisibility(getStatus().powerStatus == 1? View.VISIBLE : View.GONE);
            mClosePage.setVisibility(getStatus().powerStatus == 1? View.GONE : View.VISIBLE);

            if(getStatus().powerStatus == 1) {
                outdoorTemp();
                indoorTemp();
                indoorHumidity();
                // updateInfoUI reads the visibility just set by the indoor, outdoor and humidity
                // calls, so it must run after them.
                updateInfoUI();
                updateModeView();
                updateFanSpeed();
                if(!App.getInstance().isControlling()) {
                    updateSeekView(false);
                    updateTempUI();
                }

            } else {
                mBgView.setBackgroundResource(R.drawable.ac_bg_close);
            }
            updateMenuUI();

            updateNestCheckReminder();
            updateWaterReminder();
        }
    }

    /**
     * 同步清理滤网提醒
     */
    private void updateNestCheckReminder() {
        // Checked once, on the first refresh that has a status. If the unit has filter checking
        // and reports dust full, Clean sets cleanFanTime to 1 and sends at once, without the 300
        // ms delay.
        if(isFirstShow) {
            if(getB5() != null && getB5().nestCheck) {
                if(getStatus() != null && getStatus().dusFull == 1) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage(R.string.pleasecleanthefilter);
                    builder.setPositiveButton(R.string.Clean, (dialog, which) -> {
                        if(dialog != null) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        getStatus().cleanFanTime = 1;
                        sendCmd();
                    });
                    builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        if(dialog != null) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
            isFirstShow = false;
        }
    }

    /**
     * 更新满水提醒状态
     */
    private void updateWaterReminder() {
        // The notice for error code 38 shows only while the menu is collapsed, so the expanded
        // panel never sits over it.
        if(mWaterFull != null && getStatus() != null) {
            boolean isWaterFull = getStatus().errInfo == 38;
            if(isWaterFull) {
                mWaterFull.setVisibility(isMenuFullDisplay? View.GONE : View.VISIBLE);
            } else {
                mWaterFull.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 内机温度显示控制
     */
    private void indoorTemp() {
        // Readings are shown in °F between 16 and 122, or in °C between -9 and 50. Outside that
        // range the row is hidden, though the clamped value is still written. Celsius keeps one
        // decimal and Fahrenheit none, so 23.46 °C shows "23.5℃".
        if(mIndoorText != null && mInParent != null) {
            if(getStatus().powerStatus == 1) {
                String unit = getStatus().tempUnit == 0? "℃" : "℉";
                double temp = getStatus().indoor_temp;

                if(getStatus().tempUnit == 1) {
                    if(temp < 16||temp > 122) {
                        if(temp < 32) temp = 32;
                        else if(temp > 122) temp = 122;
                        mInParent.setVisibility(View.GONE);
                    } else {
                        mInParent.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(temp < -9||temp > 50) {
                        if(temp < -9) temp = -9;
                        else if(temp > 50) temp = 50;
                        mInParent.setVisibility(View.GONE);
                    } else {
                        mInParent.setVisibility(View.VISIBLE);
                    }
                }
                mIndoorText.setText(Utils.format(((float)temp), getStatus().tempUnit == 1? 0 : 1)+unit);
                if(mInParent != null)
                    mInParent.findViewById(R.id.indoor_sep).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 外机温度显示控制
     */
    public void outdoorTemp() {
        // Same ranges and formatting as indoorTemp, applied to the outdoor reading and row.
        if(mOutdoorText != null && mOutParent != null) {
            if(getStatus().powerStatus == 1) {
                String unit = getStatus().tempUnit == 0? "℃" : "℉";
                double temp = getStatus().outdoor_temp;
                if(getStatus().tempUnit == 1) {
                    if(temp < 16||temp > 122) {
                        if(temp < 16) temp = 16;
                        else if(temp > 122) temp = 122;
                        mOutParent.setVisibility(View.GONE);
                    } else {
                        mOutParent.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(temp < -9||temp > 50) {
                        if(temp < -9) temp = -9;
                        else if(temp > 50) temp = 50;
                        mOutParent.setVisibility(View.GONE);
                    } else {
                        mOutParent.setVisibility(View.VISIBLE);
                    }
                }
                mOutdoorText.setText(Utils.format(((float)temp), getStatus().tempUnit == 1? 0 : 1)+unit);
                if(mOutParent != null)
                    mOutParent.findViewById(R.id.outdoor_sep).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 内机湿度显示控制 内机湿度功能为查询命令 需要根据查询结果显示 不建议持续查询
     */
    public void indoorHumidity() {
        // Humidity is shown only when the unit supports it and B1 has arrived, and only for 30..90
        // percent. The value is a byte, so a value above 127 reads as negative and is hidden by
        // the under-30 branch.
        if(mHumiParent != null && mHumidityTxt != null && getB1() != null && getB5() != null
                && getB5().hasIndoorHumidity) {
            if(mHumiParent != null)
                mHumiParent.setVisibility(View.VISIBLE);
            Log.d("indoorHumidity", "indoorHumidity: VISIBLE");
            byte humidity = getB1().indoorHumidity;
            if(humidity < 30) {
                if(mHumiParent != null)
                    mHumiParent.setVisibility(View.GONE);
            } else if(humidity > 90) {
                if(mHumiParent != null)
                    mHumiParent.setVisibility(View.GONE);
            } else {
                mHumidityTxt.setText(humidity+"%");
                mHumiParent.setVisibility(View.VISIBLE);
            }
        } else {
            if(mHumiParent != null)
                mHumiParent.setVisibility(View.GONE);
            Log.d("indoorHumidity", "mHumiParent: "+mHumiParent+
                    "mHumidityTxt"+mHumidityTxt+
                    "getB1()"+getB1()+
                    "getB5()"+getB5());
            Log.d("indoorHumidity", "indoorHumidity: GONE");
        }
    }

    /**
     * 根据用户使用情况和机型灵活设置内外机的显示与否
     */
    public void updateInfoUI() {
        // With humidity hidden, the last visible item should not end in a separator: the indoor
        // separator is hidden when indoor shows, otherwise the outdoor separator.
        if(mHumiParent != null && mHumiParent.getVisibility() == View.GONE) {
            if(mInParent != null) {//如果内机显示 则内机分隔符消失 否则 外机分隔符消失
                if(mInParent.getVisibility() == View.VISIBLE) {
                    mInParent.findViewById(R.id.indoor_sep).setVisibility(View.GONE);
                } else if(mOutParent != null && mOutParent.getVisibility() == View.VISIBLE) {
                    mOutParent.findViewById(R.id.outdoor_sep).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The single send target: every path that changes DeviceStatus sends the device's current
     * status through this runnable.
     */
    Runnable mSendCmdRunnable = () -> {
        if(getDevice() != null)
            getDevice().sendControlCmd();
    };

    /**
     * Sends on the next handler turn and cancels any pending delayed send, so one send goes out.
     */
    private void sendCmd() {
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().post(mSendCmdRunnable);
    }

    /**
     * Debounces control sends: each call cancels the pending send and schedules another 300 ms
     * later, so five taps within that time produce one send with the final status. It also marks
     * controlling; in this class only onUp, onResume and onDestroy clear that flag.
     */
    private void sendCmdDelay() {
        sendCmdDelay(300);
    }

    private void sendCmdDelay(long delayTime) {
        App.getInstance().setControlling(true);
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().postDelayed(mSendCmdRunnable, delayTime);
    }

    /**
     * 微风
     */
    public void adjustBreeze() {
        // The three sheet items send breeze types 2, 3 and 4 on key 0x43, the values updateMenuUI
        // turns into labels. Cancelling sends type 1 and closes the sheet.
        if(getStatus() != null) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(AirConditionActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
            actionSheetDialog.addSheetItem(getResources().getString(R.string.breeze_away), ActionSheetDialog.SheetItemColor.Blue,
                    (which) -> setBreeze((byte) 2));
            actionSheetDialog.addSheetItem(getResources().getString(R.string.breeze_mild), ActionSheetDialog.SheetItemColor.Blue,
                    (which) -> setBreeze((byte) 3));
            actionSheetDialog.addSheetItem(getResources().getString(R.string.breeze_less), ActionSheetDialog.SheetItemColor.Blue,
                    (which) -> setBreeze((byte) 4));
            actionSheetDialog.addCancelListener(v -> {
                setBreeze((byte) 1);
                actionSheetDialog.dismiss();
            });
            actionSheetDialog.show();
        }
    }

    /**
     * Goes through the three-byte overload, so key 0x15 is sent with key3 null and key4 and key5
     * both 0.
     */
    public void sendQueryIndoorHumidityCmd() {
        sendB0commend(0x15, (byte) 0x00, (byte) 0x00);
    }

    /**
     * The buzzer byte rides in key2, with key4 0 and key5 2.
     */
    public void setBuzzer(byte isBuzzerOn) {
        L.i("JUNE", "setBuzzer called value="+isBuzzerOn);
        sendB0commend(0x2C, isBuzzerOn, (byte) 0x00, (byte) 0x02);
    }

    public void sendSmartEyeCmd(byte isSmartEyeOn) {
        L.i("JUNE", "sendSmartEyeCmd called value="+isSmartEyeOn);
        sendB0commend(0x30, isSmartEyeOn, (byte) 0x00);
    }

    public void setOneKeyNoWindOnMe(byte isOneKeyNoWindOnMe) {
        L.i("JUNE", "setOneKeyNoWindOnMe called value="+isOneKeyNoWindOnMe);
        sendB0commend(0x42, isOneKeyNoWindOnMe, (byte) 0x00);
    }

    public void setSelfCleanOn(byte isSelfCleanOn) {
        L.i("JUNE", "setSelfCleanOn called value="+isSelfCleanOn);
        sendB0commend(0x39, isSelfCleanOn, (byte) 0x00);
    }

    /**
     * Through the two-argument overload, isNoWindType lands in key4 and key2 is 0. The key is 0x64
     * while no-wind feel is off and 0x63 while it is on; with no B1 record it is 0x63.
     */
    public void setWindFeel(byte isNoWindType) {
        sendB0commend((getB1() != null)&&!getB1().isNoWindFeelOn? 0x64 : 0x63, isNoWindType);
    }

    public void setWindFeel() {
        setWindFeel((byte) 1);
    }

    public void setBreeze(byte isBreezeOn) {
        L.i("JUNE", "setBreeze called value="+isBreezeOn);
        sendB0commend(0x43, isBreezeOn, (byte) 0x01);
    }

    /**
     * Sends one B0 request for this device. A reply is stored as the device's B1 record: B0Status
     * is checked first because setB1FromB0 takes it as a B1Status. Any reply is then posted to
     * handleMsg as DEVICE_RESULT_B0. Error replies are ignored.
     */
    public void sendB0commend(int key1, byte key2, byte[] key3, byte key4, byte key5) {
        BusinessApi.getInstance().transportCmdB0(getDevice().getApplianceInfo(), new CommandB0Response() {
            @Override
            public void notifyData(DeviceBean bean) {
                if(bean instanceof B0Status) {
                    setB1FromB0((B0Status)bean);
                } else if(bean instanceof B1Status) {
                    setB1((B1Status)bean);
                }
                // The message is posted even when the reply is neither type, so handleMsg re-reads
                // the flags after every successful reply.
                Message msg = Message.obtain();
                msg.what = DEVICE_RESULT_B0;
                msg.obj = bean;
                if(getHandler() != null)
                    getHandler().sendMessage(msg);
            }

            @Override
            public void notifyErrorData(BaseMessage message, DeviceBean device) {
            }

        }, key1, key2, key3, key4, key5);
    }

    /**
     * @param key1
     * @param key2
     * @param key4
     */
    public void sendB0commend(int key1, byte key2, byte key4) {
        // Convenience form with no byte array and key5 0.
        sendB0commend(key1, key2, null, key4, (byte) 0x00);
    }

    public void sendB0commend(int key1, byte key2, byte key4, byte key5) {
        sendB0commend(key1, key2, null, key4, key5);
    }

    /**
     * The single byte goes to key4, not key2; key2 is always 0 here.
     */
    public void sendB0commend(int key1, byte key2) {
        sendB0commend(key1, (byte) 0x00, key2);
    }

    /**
     * 当指示灯开启或者关闭时
     * 需要发送新的指示灯命令
     */
    private void sendLightCommend() {
        // Builds its own request body from FactoryDataBody and addresses it with
        // Content.currDevice rather than mDevice. The reply is not used and failures are only
        // printed.
        if(getDevice() == null) {
            showToast(R.string.Deviceisnotconnected);
            return;
        }
        try {
            FactoryDataBody request = FactoryDataBody.cmdLightRequest();
            byte[] req_body = request.toBytes();
            BusinessApi.getInstance().transportCmd41ForLight(req_body, Content.currDevice, new CommandC0Response() {
                @Override
                public void notifyData(DeviceBean bean) {
                    if(bean instanceof B1Status) {
                    }
                }

                @Override
                public void notifyErrorData(BaseMessage message, DeviceBean device) {

                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////睡眠逻辑开始//////////////////////////////////////////////////////////
    public static final byte OPEN = 0x66;//开启
    /**
     * OPEN and CLOSE are the per-slot values of the four-direction arrays; a slot shows as on only
     * when it equals OPEN.
     */
    public static final byte CLOSE = 0x00;//关闭
    /**
     * Direction values sent by the wind popup. Each falls in a different band of updatePopView: 1,
     * 25, 50, 75 and 100 light the first to fifth icon.
     */
    public static final byte D_1 = 0x01;//1%
    public static final byte D_2 = 0x19;//25%
    public static final byte D_3 = 0x32;//50%
    public static final byte D_4 = 0x4B;//75%
    public static final byte D_5 = 0x64;//100%

    /**
     * 功能描述：查询睡眠曲线状态
     */
    public void getSleepCurveStatus() {
        // Asks the server for the device's sleep curves with the argument 2. On code 0 with more
        // than three curves, the fourth becomes the current curve, is stored locally, and sets
        // isSleepOn when its status is 2. The menus pick that up on the next refresh.
        if(getDevice() != null) {
            try {
                BusinessApi.getInstance().getSleepCurveStatus(getDevice().getDeviceId(), 2, new GetSleepCurveStatusResponse() {
                    @Override
                    public void receiveData(BaseMessage baseMessage, CurveSleep[] curveSleeps) {
                        if(curveSleeps != null && baseMessage.getCode() == 0) {
                            if(curveSleeps.length > 3) {
                                Content.currCurve = curveSleeps[3];
                                mUtils.setLocalSleepCurve(Content.currCurve);
                                isSleepOn = Content.currCurve.getCurveStatus() == 2;
                                mUtils.saveSleepStatus(isSleepOn);
                            }
                        }
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounces sleep changes by one second. mSleepRunnable reads isSleepOn when it runs, so
     * switching on and then off within a second sends only the stop.
     */
    private void sendSleepCmdDelay() {
        App.getInstance().setControlling(true);
        sendSleepCmdDelay(1000);
    }

    private void sendSleepCmdDelay(long delayTime) {
        getHandler().removeCallbacks(mSleepRunnable);
        getHandler().postDelayed(mSleepRunnable, delayTime);
    }

    Runnable mSleepRunnable = () -> {
        if(getDevice() != null) {
            updateSleepFun();
        }
    };

    /**
     * 更新睡眠状态
     */
    private void updateSleepFun() {
        // Starts or stops the server sleep curve to match isSleepOn at the moment the delayed
        // runnable fires.
        if(isSleepOn) {
            startSleepFun();
        } else {
            stopSleepFun();
        }
    }

    /**
     * Sends the locally stored curve tagged with the current mode. The saved flag turns true only
     * when the reply's errCode is "0", and any exception is printed without changing the flag.
     */
    private void startSleepFun() {
        try {
            CurveSleep sleep = mUtils.getLocalSleepCurve();
            sleep.setCurveMode(getStatus().mode);
            BusinessApi.getInstance().startSleepCurve(Content.currDevice.getApplianceId(), sleep, response -> {
                if(!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        if(reply.has("errCode")) {
                            if("0".equals(reply.getString("errCode"))) {//设置成功
                                mUtils.saveSleepStatus(true);
                            }
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSleepFun() {
        // isSleepOn is cleared at once so the UI shows sleep off, but the saved flag becomes false
        // only after a reply with errCode "0".
        isSleepOn = false;
        BusinessApi.getInstance().stopSleepCurve(getDevice().getDeviceId(), response -> {
            if(!TextUtils.isEmpty(response)) {
                try {
                    JSONObject reply = new JSONObject(response);

                    if(reply.has("errCode")) {
                        if("0".equals(reply.getString("errCode"))) {//设置成功
                            mUtils.saveSleepStatus(false);
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * get/set
     *
     */
    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    public List<Menu> getMenus() {
        return mMenus;
    }

    public void setMenus(List<Menu> menus) {
        this.mMenus = menus;
    }

    public DeviceStatus getStatus() {
        // Returns null unless the device holds a DeviceStatus, so callers must test it before
        // reading fields.
        if(getDevice() != null
                && getDevice().getStatus() != null
                && getDevice().getStatus() instanceof DeviceStatus)
            return (DeviceStatus)getDevice().getStatus();

        return null;
    }

    public void setStatus(DeviceStatus status) {
        if(getDevice() != null)
            getDevice().setStatus(status);
    }

    public CmdB5 getB5() {
        // Returns null when no device is set or its record is not a CmdB5.
        if(getDevice() != null
                && getDevice().getB5() instanceof CmdB5)
            return (CmdB5)getDevice().getB5();

        return null;
    }

    public void setB5(CmdB5 b5) {
        if(getDevice() != null)
            getDevice().setB5(b5);
    }

    public B1Status getB1() {
        if(getDevice() != null
                && getDevice().getB1() != null) {
            return getDevice().getB1();
        }

        return null;
    }

    public void setB1(B1Status b1) {
        if(getDevice() != null)
            getDevice().setB1(b1);
    }

    public B0Status getB0() {
        if(getDevice() != null && getDevice().getB0() != null) {
            return getDevice().getB0();
        }
        return null;
    }

    public void setB1FromB0(B1Status b0) {
        if(getDevice() != null)
            getDevice().setB1(b0);
    }

    public Express getExpressBean() {
        // Each call converts the express temperature to the current unit as a side effect before
        // returning the bean, which is why refresh and the express callback read it after
        // conversion.
        if(getDevice() != null&&getDevice().getExpress() != null) {
            if(getStatus() != null)
                getDevice().getExpress().toTemperature(getStatus().tempUnit == 1);
            return getDevice().getExpress();
        }
        return null;
    }

    @Override
    public void onStatusChange(DeviceBean bean) {
        refresh();
    }
    /**
     *  壁挂机一体机的左右扫风
     */
    protected View mWindVP ;
    /**
     * Views of the wind-direction popup, filled once when it is first built and reused afterwards.
     */
    protected View mWindHP ;
    protected Dialog popupWindow4WindDirection;
    protected ImageView mWindH_1 ;
    protected ImageView mWindH_2 ;
    protected ImageView mWindH_3 ;
    protected ImageView mWindH_4 ;
    protected ImageView mWindH_5 ;
    protected ImageView mWindV_1 ;
    protected ImageView mWindV_2 ;
    protected ImageView mWindV_3 ;
    protected ImageView mWindV_4 ;
    protected ImageView mWindV_5 ;
    /**
     * Builds the bottom dialog once and reuses it. Each show redraws the icons from B1 and shows
     * only the vertical and horizontal rows the unit supports.
     */
    protected void showPopupWindow4WindDirection() {
        if (popupWindow4WindDirection == null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_window_wind_direction,null);
            popupWindow4WindDirection = new Dialog(this, R.style.ActionSheetDialogStyle);
            popupWindow4WindDirection.setContentView(view);
            Window window = popupWindow4WindDirection.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT ;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            popupWindow4WindDirection.setCancelable(true);
            popupWindow4WindDirection.setCanceledOnTouchOutside(true);
            mWindV_1=(ImageView)view.findViewById(R.id.wind_v_1);
            mWindV_1.setOnClickListener(mWindDirectionListener);
            mWindV_2=(ImageView)view.findViewById(R.id.wind_v_2);
            mWindV_2.setOnClickListener(mWindDirectionListener);
            mWindV_3=(ImageView)view.findViewById(R.id.wind_v_3);
            mWindV_3.setOnClickListener(mWindDirectionListener);
            mWindV_4=(ImageView)view.findViewById(R.id.wind_v_4);
            mWindV_4.setOnClickListener(mWindDirectionListener);
            mWindV_5=(ImageView)view.findViewById(R.id.wind_v_5);
            mWindV_5.setOnClickListener(mWindDirectionListener);

            mWindH_1=(ImageView)view.findViewById(R.id.wind_h_1);
            mWindH_1.setOnClickListener(mWindDirectionListener);
            mWindH_2=(ImageView)view.findViewById(R.id.wind_h_2);
            mWindH_2.setOnClickListener(mWindDirectionListener);
            mWindH_3=(ImageView)view.findViewById(R.id.wind_h_3);
            mWindH_3.setOnClickListener(mWindDirectionListener);
            mWindH_4=(ImageView)view.findViewById(R.id.wind_h_4);
            mWindH_4.setOnClickListener(mWindDirectionListener);
            mWindH_5=(ImageView)view.findViewById(R.id.wind_h_5);
            mWindH_5.setOnClickListener(mWindDirectionListener);


            mWindVP = view.findViewById(R.id.up_down_parent);
            mWindHP = view.findViewById(R.id.left_right_parent);

            view.findViewById(R.id.function_bt_ok).setOnClickListener(mWindDirectionListener);
        }
        updatePopView(getB1());
        if(getB5() != null) {
            mWindVP.setVisibility(getB5().hasVerticalWind ? View.VISIBLE : View.GONE);
            mWindHP.setVisibility(getB5().hasHorizontalWind ? View.VISIBLE : View.GONE);
        }
        popupWindow4WindDirection.show();
    }

    private void updatePopView(B1Status status) {
        if (status == null || popupWindow4WindDirection == null){
            return;
        }

        if (getB5()!=null&&(getB5().isTwins||getB5().isFourDirection)){//双向吹 和 四向吹显示vWindDirection 需要更新一下
            // For twin and four-direction units with four-direction on, the vertical value is
            // taken from the first master slot so the vertical row matches that mode.
            if (status.isFourWindDirectionOn()&&status.mMasterValues!=null&&status.mMasterValues.length > 0) {
                status.vWindDirection = getB1().mMasterValues[0];
            }
        }
        // All icons are reset first and at most one per row is lit. The bands are 1-24, 25-49,
        // 50-74, 75-99 and 100 up; a value of 0 or below lights none.
        offAllImg();
        if (status.hWindDirection >0&& status.hWindDirection <25){
            mWindH_1.setImageResource(R.drawable.icon_wind_h_1_on);
        }else if (status.hWindDirection>= 25 && status.hWindDirection <50){
            mWindH_2.setImageResource(R.drawable.icon_wind_h_2_on);
        }else if (status.hWindDirection>= 50 && status.hWindDirection <75){
            mWindH_3.setImageResource(R.drawable.icon_wind_h_3_on);
        }else if (status.hWindDirection>= 75 && status.hWindDirection <100){
            mWindH_4.setImageResource(R.drawable.icon_wind_h_4_on);
        }else if (status.hWindDirection>= 100 ){
            mWindH_5.setImageResource(R.drawable.icon_wind_h_5_on);
        }

        if (status.vWindDirection >0&& status.vWindDirection <25){
            mWindV_1.setImageResource(R.drawable.icon_wind_v_1_on);
        }else if (status.vWindDirection>= 25 && status.vWindDirection <50){
            mWindV_2.setImageResource(R.drawable.icon_wind_v_2_on);
        }else if (status.vWindDirection>= 50 && status.vWindDirection <75){
            mWindV_3.setImageResource(R.drawable.icon_wind_v_3_on);
        }else if (status.vWindDirection>= 75 && status.vWindDirection <100){
            mWindV_4.setImageResource(R.drawable.icon_wind_v_4_on);
        }else if (status.vWindDirection>= 100 ){
            mWindV_5.setImageResource(R.drawable.icon_wind_v_5_on);
        }
    }

    /**
     * Puts every direction icon back to its unlit image before updatePopView lights one per row.
     */
    private void offAllImg() {
        mWindH_1.setImageResource(R.drawable.icon_wind_h_1);
        mWindH_2.setImageResource(R.drawable.icon_wind_h_2);
        mWindH_3.setImageResource(R.drawable.icon_wind_h_3);
        mWindH_4.setImageResource(R.drawable.icon_wind_h_4);
        mWindH_5.setImageResource(R.drawable.icon_wind_h_5);

        mWindV_1.setImageResource(R.drawable.icon_wind_v_1);
        mWindV_2.setImageResource(R.drawable.icon_wind_v_2);
        mWindV_3.setImageResource(R.drawable.icon_wind_v_3);
        mWindV_4.setImageResource(R.drawable.icon_wind_v_4);
        mWindV_5.setImageResource(R.drawable.icon_wind_v_5);
    }

    /**
     * Vertical icons send index 0x09 and horizontal icons 0x0A, each with one of the D_ values. OK
     * only closes the dialog.
     */
    View.OnClickListener mWindDirectionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.function_bt_ok:
                    if(popupWindow4WindDirection!=null)
                        popupWindow4WindDirection.dismiss();
                    break;
                case R.id.wind_v_1:
                    sendWindDirection(0x09, D_1);
                    break;
                case R.id.wind_v_2:
                    sendWindDirection(0x09, D_2);
                    break;
                case R.id.wind_v_3:
                    sendWindDirection(0x09, D_3);
                    break;
                case R.id.wind_v_4:
                    sendWindDirection(0x09, D_4);
                    break;
                case R.id.wind_v_5:
                    sendWindDirection(0x09, D_5);
                    break;
                case R.id.wind_h_1:
                    sendWindDirection(0x0A, D_1);
                    break;
                case R.id.wind_h_2:
                    sendWindDirection(0x0A, D_2);
                    break;
                case R.id.wind_h_3:
                    sendWindDirection(0x0A, D_3);
                    break;
                case R.id.wind_h_4:
                    sendWindDirection(0x0A, D_4);
                    break;
                case R.id.wind_h_5:
                    sendWindDirection(0x0A, D_5);
                    break;

            } 
        }
    };

    /**
     * Nothing happens without B1. On twin and four-direction units, the chosen value is copied
     * into every master and slave slot and the whole master array is sent on key 0x30, and the
     * slave array on 0x31 for twins. Other units send the single value on the direction key.
     */
    public void sendWindDirection(int windIndex, byte value) {
        if(getB1() == null)
            return;
        if(getB5() != null && (getB5().isTwins||getB5().isFourDirection) ){
            if (windIndex == 9){
                getB1().vWindDirection = value;
            }else { 
                getB1().hWindDirection = value;
            }
            //风向值要全部是一样的
            if (getB1().mSlaveValues!=null)
                Arrays.fill(getB1().mSlaveValues,value);
            if (getB1().mMasterValues!=null)
                Arrays.fill(getB1().mMasterValues,value);
            updateFourPopView(getB1());
            updatePopView(getB1());
            // Master and slave arrays go with key4 1 and key5 2; sendFourWindDirection uses key4
            // 0.
            sendB0commend(0x30, (byte) 0x00, getB1().mMasterValues, (byte) 0x01, (byte) 0x02);
            if(getB5().isTwins) {
                sendB0commend(0x31, (byte) 0x00, getB1().mSlaveValues, (byte) 0x01, (byte) 0x02);
            }
        }else {
            if (windIndex == 9){
                getB1().vWindDirection = value;
            }else {
                getB1().hWindDirection = value;
            }
            sendB0commend(windIndex, value,(byte) 0x00);
            updatePopView(getB1());
        }
        refresh();
    }

    /**
     * Views of the four-direction popup. Its master slots use the wind_v ids and its slave slots
     * the wind_h ids.
     */
    protected View mWindUP ;
    protected View mWindDP ;
    protected Dialog popupWindow4FourWindDirection;
    protected ImageView mWindU_1;
    protected ImageView mWindU_2;
    protected ImageView mWindU_3;
    protected ImageView mWindU_4;
    protected ImageView mWindD_1;
    protected ImageView mWindD_2;
    protected ImageView mWindD_3;
    protected ImageView mWindD_4;
    protected ImageView mSwitchBtn;
    /**
     * Built once like the plain direction popup. The slave row is shown only for twin units, and
     * each show redraws from B1.
     */
    protected void showPopupWindow4FourWindDirection() {
        if (popupWindow4FourWindDirection == null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_window_four_wind_direction,null);
            popupWindow4FourWindDirection = new Dialog(this, R.style.ActionSheetDialogStyle);
            popupWindow4FourWindDirection.setContentView(view);
            Window window = popupWindow4FourWindDirection.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT ;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            popupWindow4FourWindDirection.setCancelable(true);
            popupWindow4FourWindDirection.setCanceledOnTouchOutside(true);
            mWindU_1=(ImageView)view.findViewById(R.id.wind_v_1);
            mWindU_1.setOnClickListener(mWindFourDirectionListener);
            mWindU_2=(ImageView)view.findViewById(R.id.wind_v_2);
            mWindU_2.setOnClickListener(mWindFourDirectionListener);
            mWindU_3=(ImageView)view.findViewById(R.id.wind_v_3);
            mWindU_3.setOnClickListener(mWindFourDirectionListener);
            mWindU_4=(ImageView)view.findViewById(R.id.wind_v_4);
            mWindU_4.setOnClickListener(mWindFourDirectionListener);

            mWindD_1=(ImageView)view.findViewById(R.id.wind_h_1);
            mWindD_1.setOnClickListener(mWindFourDirectionListener);
            mWindD_2=(ImageView)view.findViewById(R.id.wind_h_2);
            mWindD_2.setOnClickListener(mWindFourDirectionListener);
            mWindD_3=(ImageView)view.findViewById(R.id.wind_h_3);
            mWindD_3.setOnClickListener(mWindFourDirectionListener);
            mWindD_4=(ImageView)view.findViewById(R.id.wind_h_4);
            mWindD_4.setOnClickListener(mWindFourDirectionListener);

            mWindUP = view.findViewById(R.id.up_down_parent);
            mWindDP = view.findViewById(R.id.left_right_parent);
            mSwitchBtn = (ImageView)view.findViewById(R.id.switch_button);
            mSwitchBtn.setOnClickListener(mWindFourDirectionListener);

            view.findViewById(R.id.function_bt_ok).setOnClickListener(mWindFourDirectionListener);
        }
        updateFourPopView(getB1());
        if(getB5() != null) {
            if(getB5().isTwins) {
                mWindDP.setVisibility(View.VISIBLE);
            }else{
                mWindDP.setVisibility(View.GONE);
            }
        }
        popupWindow4FourWindDirection.show();
    }

    private void updateFourPopView(B1Status status) {
        if (status == null || popupWindow4FourWindDirection == null){
            return;
        }

        // Slots 0 to 3 map to the up, right, down and left icons. Arrays shorter than four leave
        // that row unchanged.
        if (status.mMasterValues!=null&&status.mMasterValues.length>3){
            mWindU_1.setImageResource(status.mMasterValues[0] == OPEN? R.drawable.icon_wind_u_on : R.drawable.icon_wind_u);
            mWindU_2.setImageResource(status.mMasterValues[1] == OPEN? R.drawable.icon_wind_r_on : R.drawable.icon_wind_r);
            mWindU_3.setImageResource(status.mMasterValues[2] == OPEN? R.drawable.icon_wind_d_on : R.drawable.icon_wind_d);
            mWindU_4.setImageResource(status.mMasterValues[3] == OPEN? R.drawable.icon_wind_l_on : R.drawable.icon_wind_l);
        }
        if (status.mSlaveValues!=null&&status.mSlaveValues.length>3){
            mWindD_1.setImageResource(status.mSlaveValues[0] == OPEN? R.drawable.icon_wind_u_on : R.drawable.icon_wind_u);
            mWindD_2.setImageResource(status.mSlaveValues[1] == OPEN? R.drawable.icon_wind_r_on : R.drawable.icon_wind_r);
            mWindD_3.setImageResource(status.mSlaveValues[2] == OPEN? R.drawable.icon_wind_d_on : R.drawable.icon_wind_d);
            mWindD_4.setImageResource(status.mSlaveValues[3] == OPEN? R.drawable.icon_wind_l_on : R.drawable.icon_wind_l);
        }
        mSwitchBtn.setImageResource(status.isFourDirectionOn() ? R.drawable.switch_new_on : R.drawable.switch_new_off);
    }

    /**
     * Each slot tap flips that slot between OPEN and CLOSE and sends its whole array. Any value
     * other than OPEN counts as closed, so a slot holding 50 becomes OPEN.
     */
    View.OnClickListener mWindFourDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.function_bt_ok:
                        if(popupWindow4FourWindDirection!=null)
                            popupWindow4FourWindDirection.dismiss();
                    break; 
                case R.id.wind_v_1:
                    if (getB1().mMasterValues!=null&&getB1().mMasterValues.length>0){
                        getB1().mMasterValues[0] = getB1().mMasterValues[0] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x30, getB1().mMasterValues);
                    }
                    break;
                case R.id.wind_v_2:
                    if (getB1().mMasterValues!=null&&getB1().mMasterValues.length>1){
                        getB1().mMasterValues[1] = getB1().mMasterValues[1] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x30, getB1().mMasterValues);
                    }
                    break;
                case R.id.wind_v_3:
                    if (getB1().mMasterValues!=null&&getB1().mMasterValues.length>2){
                        getB1().mMasterValues[2] = getB1().mMasterValues[2] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x30, getB1().mMasterValues);
                    }
                    break;
                case R.id.wind_v_4:
                    if (getB1().mMasterValues!=null&&getB1().mMasterValues.length>3){
                        getB1().mMasterValues[3] = getB1().mMasterValues[3] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x30, getB1().mMasterValues);
                    }
                    break;
                case R.id.wind_h_1:
                    if (getB1().mSlaveValues!=null&&getB1().mSlaveValues.length>0){
                        getB1().mSlaveValues[0] = getB1().mSlaveValues[0] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x31, getB1().mSlaveValues);
                    }
                    break;
                case R.id.wind_h_2:
                    if (getB1().mSlaveValues!=null&&getB1().mSlaveValues.length>1){
                        getB1().mSlaveValues[1] = getB1().mSlaveValues[1] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x31, getB1().mSlaveValues);
                    }
                    break;
                case R.id.wind_h_3:
                    if (getB1().mSlaveValues!=null&&getB1().mSlaveValues.length>2){
                        getB1().mSlaveValues[2] = getB1().mSlaveValues[2] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x31, getB1().mSlaveValues);
                    }
                    break;
                case R.id.wind_h_4:
                    if (getB1().mSlaveValues!=null&&getB1().mSlaveValues.length>3){
                        getB1().mSlaveValues[3] = getB1().mSlaveValues[3] == OPEN? CLOSE : OPEN;
                        sendFourWindDirection(0x31, getB1().mSlaveValues);
                    }
                    break;
                case R.id.switch_button:
                    // The switch sets all four slots to OPEN, or to CLOSE when four-direction is
                    // already on. Twins receive the same array object for both master and slave.
                    byte[] values = {OPEN, OPEN, OPEN, OPEN};
                    if (getB1()!=null&&getB1().isFourDirectionOn()){
                        values = new byte[]{CLOSE, CLOSE, CLOSE, CLOSE};
                    }
                    getB1().mMasterValues = values;
                    sendFourWindDirection(0x30, values);
                    if(getB5().isTwins) {
                        getB1().mSlaveValues = values;
                        sendFourWindDirection(0x31, values);
                    }
                    break;
            }
        }
    };

    /**
     * Key 0x30 stores the array as the master slots and any other key as the slave slots. The
     * popup is redrawn, then the array is sent with key4 0 and key5 2.
     */
    public void sendFourWindDirection(int windIndex, byte[] value) {
        if(getB1() == null)
            return;
        if (windIndex == 0x30){
            getB1().mMasterValues = value;
        }else {
            getB1().mSlaveValues = value;
        }
        updateFourPopView(getB1());
        sendB0commend(windIndex, (byte) 0x00, value, (byte)0x00 , (byte) 0x02);
        refresh();
    }
    /**
     * Used by the mode buttons so that mode changes are ignored while the unit is off.
     */
    private boolean isPowerOn() {
        return getStatus() != null && getStatus().powerStatus == 1;
    }

    /**
     * Key 0x32 with the open byte in key2; sendMenuCmd updates isBlowing itself rather than
     * waiting for the reply.
     */
    public void sendWindBlowing(byte isOpen) {
        sendB0commend(0x32, isOpen, null, (byte)0x00, (byte) 0x00);
    }

    /**
     * Key 0x33 with the open byte in key2; isAvoid is updated by sendMenuCmd.
     */
    public void sendWindAvoid(byte isOpen) {
        sendB0commend(0x33, isOpen, null, (byte)0x00, (byte) 0x00);
    }
}
