/*
 * Shows and controls one dehumidifier. loadData binds a Device from the app-wide list, initView
 * looks up the views and wires the seek bar, and refresh redraws the screen from the device's
 * DeHumidification status and DeHumiFunctions capability record. Taps and drags change that status
 * object in place, then sendCmd or sendCmdDelay posts a runnable that calls sendControlCmd on the
 * device. The App controlling flag is raised during a change so that refresh skips the
 * status-driven controls. A self-reposting handler runnable, device status-change callbacks and
 * command responses all lead back to refresh.
 */
package com.branoro.aircondition.obm.newversion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.newversion.beans.OnStatusChangeListener;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.view.CylinderView;
import com.branoro.aircondition.obm.view.DMSeekBar;
import com.branoro.aircondition.obm.view.DmWaterFullDialog;
import com.branoro.aircondition.obm.view.DmWaterLevelDialog;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.bean.base.DeviceBean;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Implements OnStatusChangeListener so the bound device can trigger refresh, and DMListener so the
 * water level dialog can report a chosen warning level through onCallback.
 */
public class DMActivity extends JBaseActivity implements OnStatusChangeListener, DMListener {

    private Device mDevice;
    private static final int ACTION_ANIMATION_DURATION = 200;//动画时间
    /**
     * Period, in milliseconds, between passes of the polling runnable mRunnable.
     */
    private static final int ACTION_REFRESH_UI_TIME = 10000;//刷新UI延时时间
    /**
     * Message code sent by mRunnable and handled in handleMsg, which then refreshes unless a
     * control change is in progress.
     */
    private static final int ACTION_REFRESH_UI = 103;

    private ImageView mBtnOpen;
    private View mCloseBg;

    ImageView mModeImg1;
    ImageView mModeImg2;
    ImageView mModeImg3;
    ImageView mModeImg4;

    TextView mModeTxt1;
    TextView mModeTxt2;
    TextView mModeTxt3;
    TextView mModeTxt4;

    View mMode1;
    View mMode2;
    View mMode3;
    View mMode4;

    DMSeekBar mSeekBar;

    /**
     * 风速UI
     */
    private TextView mFanHigh;
    private TextView mFanMed;
    private TextView mFanLow;

    /**
     * 湿度UI
     */
    private TextView mRoomHumidity;
    private CylinderView mCylinderView;
    private RelativeLayout mWaterLevelLayout;
    private DmWaterLevelDialog mDmWaterLevelDialog;

    /**
     * 场景UI
     */
    private ImageView mIconSleep;
    private ImageView mIconStorage;
    private ImageView mIconLiving;

    private RelativeLayout mSleepView;
    private RelativeLayout mStorageView;
    private RelativeLayout mLivingView;
    private DmWaterFullDialog mDmWaterFullDialog;

    /**
     * 场景按钮状态
     */
    private Boolean isSleepOn = false;
    private Boolean isLivingOn = false;
    private Boolean isStorageOn = false;

    TextView mCurrentWaterTxt;
    TextView mFullTimeTxt;

    /**
     * Set only between onStartTrackingTouch and onStopTrackingTouch.
     */
    boolean isStartTrackingTouch = false;
    /**
     * Target humidity when the drag began. Release compares against it to decide whether the
     * controlling flag can be lowered.
     */
    int mTouchStartHumidity;

    /**
     * 水箱水位
     */
    int mCurrentWaterLevel = 0;
    /**
     * Warning mark in tank steps: tankWaringLevel / 25. setWaringLevel converts it back by
     * multiplying by 25.
     */
    int mWaringLevel = 1;
    private static final boolean isTYPE_1 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dehumidifier_dm_new);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up all views and wires the seek bar. Shows the medium fan option only for MotorType 7,
     * and closes the screen when no device is bound.
     */
    @Override
    public void initView() {
        super.initView();

        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user count. Programmatic setProgress from refreshSeekBar
                // arrives with fromUser false and is ignored, so a redraw never sends a command.
                if (fromUser) {
                    printLog("onProgressChanged progress = " + progress);
                    // Progress is clamped to 1..11. Below, (progress + 6) * 5 maps this to a
                    // 35..85 % target: progress 5 gives (5 + 6) * 5 = 55 %.
                    if (progress < 1) {
                        seekBar.setProgress(1);
                        progress = 1;
                    } else if (progress > 11) {
                        seekBar.setProgress(11);
                        progress = 11;
                    }

                    int before = getStatus().humidity_set;
                    int value = (progress + 6) * 5;
                    // Only a real change switches to manual mode 1 and schedules a delayed send.
                    // sendCmdDelay also raises the controlling flag. A drag that lands on the same
                    // value lowers the flag instead.
                    if (before != value) {
                        getStatus().humidity_set = value;
                        getStatus().setMode = 1;//手动模式
                        sendCmdDelay();
                        refresh();
                    } else {
                        App.getInstance().setControlling(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                printLog("onStartTrackingTouch ");
                // Raised for the whole drag, so refresh() leaves the controls alone while the
                // finger is down. A touch that leaves the target as it was lowers it on release.
                App.getInstance().setControlling(true);
                isStartTrackingTouch = true;
                mTouchStartHumidity = getStatus().humidity_set;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isStartTrackingTouch = false;
                printLog("onStopTrackingTouch ");
                // If the target changed, the flag stays raised here because sendCmdDelay set it.
                if (getStatus().humidity_set == mTouchStartHumidity) {
                    App.getInstance().setControlling(false);
                }
            }
        });

        mMode1 = findViewById(R.id.dm_icon_1_parent);
        mMode2 = findViewById(R.id.dm_icon_2_parent);
        mMode3 = findViewById(R.id.dm_icon_3_parent);
        mMode4 = findViewById(R.id.dm_icon_4_parent);

        mModeImg1 = findViewById(R.id.dm_icon_1_icon);
        mModeImg2 = findViewById(R.id.dm_icon_2_icon);
        mModeImg3 = findViewById(R.id.dm_icon_3_icon);
        mModeImg4 = findViewById(R.id.dm_icon_4_icon);

        mModeTxt1 = findViewById(R.id.dm_icon_1_text);
        mModeTxt2 = findViewById(R.id.dm_icon_2_text);
        mModeTxt3 = findViewById(R.id.dm_icon_3_text);
        mModeTxt4 = findViewById(R.id.dm_icon_4_text);

        mBtnOpen = findViewById(R.id.open_btn);
        mCloseBg = findViewById(R.id.close_bg);

        // The overlay consumes every touch, so controls under it cannot be tapped. refresh shows
        // it whenever powerMode is not 1.
        mCloseBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mRoomHumidity = findViewById(R.id.tv_current_hum);
        mCylinderView = findViewById(R.id.cylinderView);
        mWaterLevelLayout = findViewById(R.id.rlt_dialog);

        /**
         * 风速UI
         */
        mFanHigh = findViewById(R.id.tv_fan_high);
        mFanMed = findViewById(R.id.tv_fan_Med);
        mFanLow = findViewById(R.id.tv_fan_low);

        /**
         * 场景UI
         */
        mIconSleep = findViewById(R.id.icon_bedroom);
        mIconLiving = findViewById(R.id.icon_livingroom);
        mIconStorage = findViewById(R.id.icon_waterbar);

        mSleepView = findViewById(R.id.rlt_bedroom);
        mLivingView = findViewById(R.id.rlt_livingroom);
        mStorageView = findViewById(R.id.rlt_waterbar);

        mDmWaterLevelDialog = new DmWaterLevelDialog(this);

        mCurrentWaterTxt = findViewById(R.id.current_water_txt);
        mFullTimeTxt = findViewById(R.id.water_level_reminder);

        if (getB5() != null) {
            // Medium fan is offered only for MotorType 7. Otherwise only the low and high speeds
            // (40 and 80) can be picked.
            findViewById(R.id.tv_fan_Med_parent).setVisibility(getB5().MotorType == 7 ? View.VISIBLE : View.GONE);
        }

        // With no device bound the screen finishes. Otherwise the mode menu is fitted to the
        // device's capabilities.
        if (getDevice() == null) {
            finish();
        } else {
            if (getB5() != null) {
                initMenuData();
            }
        }
    }

    /**
     * Fits the mode menu to the capability record: slot 1 needs DryClothes, slot 3 needs
     * AutoDehumi, and slot 4 needs Anion or Pumb. Slot 2 keeps its layout visibility.
     */
    private void initMenuData() {
        if (getB5() != null) {
            printLog("mFunctions = " + getB5());

            if (mMode1 != null) {
                mMode1.setVisibility(getB5().DryClothes ? View.VISIBLE : View.GONE);
            }
            if (mMode3 != null) {
                mMode3.setVisibility(getB5().AutoDehumi ? View.VISIBLE : View.GONE);
            }

            if (mMode4 != null && mModeTxt4!=null) {
                // When both Pumb and Anion are set, slot 4 becomes the pump switch. refreshMode
                // and onClick give Pumb the same precedence.
                if (getB5().Pumb) {
                    mModeImg4.setImageResource(R.drawable.dm_icon_pumb_off);
                    mModeTxt4.setText("Pump");
                }
                mMode4.setVisibility(getB5().Anion || getB5().Pumb ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        if(mModeTxt1 != null && getDevice() != null && getDevice().getDMBean() != null
                && getDevice().getDMBean().getLocation() != null && StringUtils.isNotEmpty(getDevice().getDMBean().getLocation())){
            // Location compared case-insensitively: "us" or "US" labels slot 1 "Max", any other
            // non-empty location labels it "Dryer".
            mModeTxt1.setText("us".toUpperCase().equals(getDevice().getDMBean().getLocation().toUpperCase())?"Max":"Dryer");
        }

        if (getDeviceStatus() != null && mRoomHumidity != null) {
            mRoomHumidity.setText(getString(R.string.Room_Humidity) + getDeviceStatus().humidity + "%");
        }

        if(getStatus() != null && mBtnOpen != null){
            mBtnOpen.setImageResource(getStatus().powerMode == 1 ?
                    R.drawable.icon_dm_on : R.drawable.icon_dm_off);
            mCloseBg.setVisibility(getStatus().powerMode == 1 ?
                    View.GONE : View.VISIBLE);
        }

        if (!App.getInstance().isControlling()) {
            refreshUI();
        }

        showWaterFullDialog();//是否显示水满对话框

        /**
         * 是否弹出滤网清洁提醒
         */
        showNestCheckReminder();
    }

    /**
     * Unlike refresh, this path does not null-check the status or capability record before the
     * sub-steps dereference them.
     */
    public void refreshUI() {
        refreshFanUI();
        refreshMode();
        refreshScene();
        refreshSeekBar();
        refreshWaterLevel();
    }

    /**
     * Wind speed 40, 60 and 80 mark low, medium and high. The matching label is drawn at 18 bold
     * and the rest at 12 normal. Any other speed leaves all three at 12.
     */
    private void refreshFanUI() {
        if (mFanHigh == null || mFanMed == null || mFanLow == null) {
            return;
        }

        mFanLow.setTextSize(getStatus().windSpeed == 40 ? 18 : 12);
        mFanLow.setTypeface(Typeface.defaultFromStyle(getStatus().windSpeed == 40 ? Typeface.BOLD : Typeface.NORMAL));

        mFanMed.setTextSize(getStatus().windSpeed == 60 ? 18 : 12);
        mFanMed.setTypeface(Typeface.defaultFromStyle(getStatus().windSpeed == 60 ? Typeface.BOLD : Typeface.NORMAL));

        mFanHigh.setTextSize(getStatus().windSpeed == 80 ? 18 : 12);
        mFanHigh.setTypeface(Typeface.defaultFromStyle(getStatus().windSpeed == 80 ? Typeface.BOLD : Typeface.NORMAL));
    }

    private void refreshSeekBar() {
        if (mSeekBar != null) {
            // Inverse of the seek bar mapping with integer division: humidity_set 55 gives 55 / 5
            // - 6 = 5, and 57 also gives 5.
            mSeekBar.setProgress(getStatus().humidity_set / 5 - 6);
        }
    }

    /**
     * 更新满水状态
     */
    private void refreshWaterLevel() {
        // Without water level data, placeholders are shown and the full-time group is hidden.
        if (getDevice() == null || getDevice().getDMWaterLevel() == null) {
            mCurrentWaterTxt.setText("--");
            mFullTimeTxt.setText("--h");
            findViewById(R.id.current_water_full_parent).setVisibility(View.INVISIBLE);
            findViewById(R.id.water_full_tip).setVisibility(View.VISIBLE);
        } else if (getB5() != null && getB5().Pumb && getStatus() != null
                && getStatus().pumbMode == 1) {
            //如果开启了排水则不显示满水需要的时间
            findViewById(R.id.current_water_full_parent).setVisibility(View.INVISIBLE);
            findViewById(R.id.water_full_tip).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.current_water_txt_parent).setVisibility(View.VISIBLE);
            findViewById(R.id.current_water_full_parent).setVisibility(View.VISIBLE);
            findViewById(R.id.water_full_tip).setVisibility(View.INVISIBLE);
            // Both values arrive as strings and are parsed as floats. A non-numeric string throws
            // NumberFormatException here. "42.6" is shown as ": 43%" and a full time of "5.4" as
            // "5h".
            float currentWater = Float.parseFloat(getDevice().getDMWaterLevel().getWaterLevel());
            float time = Float.parseFloat(getDevice().getDMWaterLevel().getFullTime());
            mCurrentWaterTxt.setText(String.format(": %.0f", currentWater)+"%");
            mFullTimeTxt.setText(String.format("%.0fh", time));
            findViewById(R.id.current_water_txt_parent).setVisibility(View.VISIBLE);
            findViewById(R.id.current_water_full_parent).setVisibility(View.VISIBLE);
            findViewById(R.id.water_full_tip).setVisibility(View.INVISIBLE);
        }

        // Buckets the absolute level into tank steps 0..16 for the cylinder. Bounds are 7 apart up
        // to 42, then 50, then 5 apart to 75, then 82, 88, 94 and 100. The value is truncated
        // first, so 6.9 becomes 6 and lands in step 0. A level of 63 lands in step 9, and 100 or
        // more in step 16.
        if (getDevice() != null
                && getDevice().getDMWaterLevel() != null) {
            String absoluteWaterLevel = getDevice().getDMWaterLevel().getAbsoluteWaterLevel();
            int currentWater = (int) Float.parseFloat(absoluteWaterLevel);

            if (currentWater < 7) {
                mCurrentWaterLevel = 0;
            } else if (currentWater < 14) {
                mCurrentWaterLevel = 1;
            } else if (currentWater < 21) {
                mCurrentWaterLevel = 2;
            } else if (currentWater < 28) {
                mCurrentWaterLevel = 3;
            } else if (currentWater < 35) {
                mCurrentWaterLevel = 4;
            } else if (currentWater < 42) {
                mCurrentWaterLevel = 5;
            } else if (currentWater < 50) {
                mCurrentWaterLevel = 6;
            } else if (currentWater < 55) {
                mCurrentWaterLevel = 7;
            } else if (currentWater < 60) {
                mCurrentWaterLevel = 8;
            } else if (currentWater < 65) {
                mCurrentWaterLevel = 9;
            } else if (currentWater < 70) {
                mCurrentWaterLevel = 10;
            } else if (currentWater < 75) {
                mCurrentWaterLevel = 11;
            } else if (currentWater < 82) {
                mCurrentWaterLevel = 12;
            } else if (currentWater < 88) {
                mCurrentWaterLevel = 13;
            } else if (currentWater < 94) {
                mCurrentWaterLevel = 14;
            } else if (currentWater < 100) {
                mCurrentWaterLevel = 15;
            } else {
                mCurrentWaterLevel = 16;
            }
        }

        if (getStatus() != null) {
            // Integer division: a tankWaringLevel of 75 gives step 3, and 60 also gives step 2.
            mWaringLevel = getStatus().tankWaringLevel / 25;
        }

        if (mCylinderView != null) {
            mCylinderView.setCurrentWater(mCurrentWaterLevel);
            mCylinderView.setWarningWater(String.valueOf(mWaringLevel));
            mCylinderView.invalidate();
        }
    }


    /**
     * Mode 4 is dry, 2 is continuous and 3 is smart. When powered off every icon shows its off
     * image regardless of mode. A filter toast is also shown on each call while filterScreen and
     * filterShow are both set.
     */
    private void refreshMode() {
        if (getB5().filterScreen) {
            if (getDeviceStatus().filterShow) {
                Toast.makeText(this, "滤网清洗提醒", Toast.LENGTH_LONG).show();
            }
        }

        if (isPowerOn()) {
            mModeImg1.setImageResource(getDeviceStatus().setMode == 4 ?
                    R.drawable.dm_icon_dry_on : R.drawable.dm_icon_dry_off);
            mModeImg2.setImageResource(getDeviceStatus().setMode == 2 ?
                    R.drawable.dm_icon_continue_on : R.drawable.dm_icon_continue_off);
            mModeImg3.setImageResource(getDeviceStatus().setMode == 3 ?
                    R.drawable.dm_icon_smart_on : R.drawable.dm_icon_smart_off);

            if (getB5().Anion && !getB5().Pumb) {
                mModeImg4.setImageResource(getDeviceStatus().ionSetSwitch == 1 ?
                        R.drawable.dm_icon_negative_on : R.drawable.dm_icon_negative_off);
            } else if (getB5().Pumb) {
                mModeImg4.setImageResource(getDeviceStatus().pumpSwitch == 1 ?
                        R.drawable.dm_icon_pumb_on : R.drawable.dm_icon_pumb_off);
            }
        } else {
            mModeImg1.setImageResource(R.drawable.dm_icon_dry_off);
            mModeImg2.setImageResource(R.drawable.dm_icon_continue_off);
            mModeImg3.setImageResource(R.drawable.dm_icon_smart_off);

            if (getB5().Anion && !getB5().Pumb) {
                mModeImg4.setImageResource(R.drawable.dm_icon_negative_off);
            } else if (getB5().Pumb) {
                mModeImg4.setImageResource(R.drawable.dm_icon_pumb_off);
            }
        }
    }

    private void refreshScene() {
        // Scene flags are rebuilt from the status on each refresh and match in mode 1 at the
        // humidity and wind speed each scene sets: sleep 50 % at 40, living room 60 % and storage
        // 55 % at 80. onClick uses them to ignore a tap on the scene that is already active.
        isSleepOn = false;
        isLivingOn = false;
        isStorageOn = false;

        if (getStatus().setMode == 1) {
            if (getStatus().humidity_set == 50 && getStatus().windSpeed == 40) {//睡眠时的湿度
                isSleepOn = true;
            } else if (getStatus().humidity_set == 60 && getStatus().windSpeed == 80) {//客厅时的湿度
                isLivingOn = true;
            } else if (getStatus().humidity_set == 55 && getStatus().windSpeed == 80) {//储藏室的湿度
                isStorageOn = true;
            }
        }

        // Scene icons are redrawn only while powered on. When off they keep whatever state they
        // last had.
        if (isPowerOn()) {
            mIconSleep.setImageResource(isSleepOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
            mIconLiving.setImageResource(isLivingOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
            mIconStorage.setImageResource(isStorageOn ? R.drawable.icon_basement_select : R.drawable.icon_basement_unselect);
        }
    }

    @Override
    protected void onResume() {
        // Starts the polling loop and clears the controlling flag, so the refresh below redraws
        // every control from the current status.
        super.onResume();

        //轮询刷新设备状态
        startTimerToRefreshDeviceStatus();
        App.getInstance().setControlling(false);
        refresh();
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("DEVICE_INDEX_KEY")) {
            int currIndex = getIntent().getIntExtra("DEVICE_INDEX_KEY", 0);
            printLog("index=" + currIndex);
            // An index at or past the list size leaves the device unbound, and the screen then
            // finishes below.
            if (currIndex < App.getInstance().getDeviceList().size()) {//对Index做特殊处理，防止出现越界问题
                setDevice(App.getInstance().getDeviceList().get(currIndex));
            }
            if (getDevice() != null) {
                getDevice().addStatusChangeListener(this);//注册监听
                if(getDevice().getStatus() != null && getDevice().getStatus() instanceof DeHumidification){
                    setStatus((DeHumidification) getDevice().getStatus());
                }
                if(getDevice().getB5() != null && getDevice().getB5() instanceof DeHumidification){
                    setB5((DeHumiFunctions) getDevice().getB5());
                }
                printLog(getDevice().toString());
            }
        }

        if (getDevice() == null) {//兼容性处理
            finish();
        } else {
            if (getB5() != null) {
                initMenuData();
            }
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.dm_back);
        initTopRight(true, 0, R.drawable.icon_dm_more);
        // Falls back to a fixed title when no device is bound.
        initTitle(getDevice() != null ? getDevice().getName() : "Dehumidifier");
        TextView tvTitle = findViewById(R.id.layout_top_title);
        tvTitle.setTextColor(Color.BLACK);

        View actionBar = findViewById(R.id.action_bar);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_top_left:
                return;
            case R.id.layout_top_right_icon:
                navigate(DMMoreActivity.class);//更多页面
                return;

            case R.id.open_btn:
                // Any powerMode other than 1 is treated as off and switches to 1.
                if(getStatus().powerMode == 1){
                    getStatus().powerMode = 0;
                }else{
                    getStatus().powerMode = 1;
                }
                refreshUI();
                sendCmdDelay();
                refresh();
                return;
        }

        if (isPowerOn()) {
            switch (v.getId()) {
                case R.id.dm_icon_1_parent:
                    if (getStatus().setMode != 4) {
                        getStatus().setMode = 4;
                        break;
                    }else{
                        return;
                    }

                case R.id.dm_icon_2_parent:
                    if (getStatus().setMode != 2) {//连续
                        getStatus().setMode = 2;
                        break;
                    }else{
                        return;
                    }

                case R.id.dm_icon_3_parent:
                    if (getStatus().setMode != 3) {//智能
                        getStatus().setMode = 3;
                        break;
                    }else{
                        return;
                    }

                case R.id.dm_icon_4_parent:
                    // Pumb takes precedence over Anion, matching the menu setup. A pump toggle
                    // also sets pumpSwitch_flag to 1 alongside the new state.
                    if (getB5().Pumb) {
                        if (getStatus().pumpSwitch != 1) {
                            getStatus().pumpSwitch = 1;
                        } else {
                            getStatus().pumpSwitch = 0;
                        }
                        getStatus().pumpSwitch_flag = 1;
                    } else if (getB5().Anion) {
                        if (getStatus().ionSetSwitch != 1) {
                            getStatus().ionSetSwitch = 1;
                        } else {
                            getStatus().ionSetSwitch = 0;
                        }
                    }
                    break;

                case R.id.rlt_bedroom://睡眠
                    // isSleepOn comes from the last refreshScene. Tapping the active scene returns
                    // without sending.
                    if (!isSleepOn) {
                        getStatus().humidity_set = 50;
                        getStatus().setMode = 1;
                        getStatus().windSpeed = 40;
                        showToast(R.string.succeed);
                        printLog("rlt_bedroom");
                        break;
                    }else {
                        return;
                    }


                case R.id.rlt_livingroom://客厅
                    if (!isLivingOn) {
                        getStatus().humidity_set = 60;
                        getStatus().setMode = 1;
                        getStatus().windSpeed = 80;
                        showToast(R.string.succeed);
                        printLog("rlt_livingroom");
                        break;
                    }else {
                        return;
                    }


                case R.id.rlt_waterbar://储藏
                    if (!isStorageOn) {
                        getStatus().humidity_set = 55;
                        getStatus().setMode = 1;
                        getStatus().windSpeed = 80;
                        showToast(R.string.succeed);
                        printLog("rlt_waterbar");
                        break;
                    }else {
                        return;
                    }


                case R.id.rlt_dialog:
                    // While the pump drains (Pumb with pumbMode 1) the dialog is refused.
                    // Otherwise it opens with the current fill step and warning step, and reports
                    // a choice back to onCallback.
                    if (getB5().Pumb && getStatus().pumbMode == 1) {
                        showToast("Currently in the water pump function, the water level cannot be adjusted.");
                    } else {
                        if (mDmWaterLevelDialog != null) {
                            mDmWaterLevelDialog.setCurrentValue(mCurrentWaterLevel);
                            mDmWaterLevelDialog.setWaringLevel(mWaringLevel);
                            mDmWaterLevelDialog.setDMListener(this);
                            mDmWaterLevelDialog.builder().show();
                        }
                    }
                    return;
                case R.id.tv_fan_low_parent:  //弱风
                    // Fan changes are sent at once through sendCmd, without the 300 ms delay and
                    // without raising the controlling flag.
                    if (checkFanSpeed()) {
                        getStatus().windSpeed = 40;
                        printLog("tv_fan_low_parent");
                        refreshFanUI();
                        refreshUI();
                        sendCmd();
                        refresh();
                    }
                    return;
                case R.id.tv_fan_Med_parent://中风
                    if (checkFanSpeed()) {
                        getStatus().windSpeed = 60;
                        printLog("tv_fan_Med_parent");
                        refreshFanUI();
                        refreshUI();
                        sendCmd();
                        refresh();
                    }
                    return;
                case R.id.tv_fan_high_parent://高风
                    if (checkFanSpeed()) {
                        getStatus().windSpeed = 80;
                        printLog("tv_fan_high_parent");
                        refreshFanUI();
                        refreshUI();
                        sendCmd();
                        refresh();
                    }
                    return;
                default:
                    break;
            }
            // Shared tail for the cases that break: redraw from the edited status, schedule the
            // send, then refresh. The refresh skips refreshUI because sendCmdDelay has raised the
            // controlling flag.
            refreshUI();
            sendCmdDelay();
            refresh();
        }
    }

    /**
     * Mode 4, 7 and 6 block wind speed changes, each with its own toast. Any other mode allows
     * them.
     */
    private boolean checkFanSpeed() {
        boolean isOk = true;
        if (getStatus().setMode == 4) {
            showToast(R.string.windspeed_is_not_adjustable_under_dryer_mode);
            isOk = false;
        } else if (getStatus().setMode == 7) {
            showToast(R.string.windspeed_is_not_adjustable_under_anti_mode);
            isOk = false;
        }else if(getStatus().setMode == 6){
            showToast(R.string.windspeed_is_not_adjustable_under_purifier_mode);
            isOk = false;
        }
        return isOk;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * Returns null when no device is bound or its status is not a DeHumidification. Many callers
     * in this class dereference the result without a check.
     */
    public DeHumidification getStatus() {
        return (getDevice() != null && getDevice().getStatus() != null && getDevice().getStatus() instanceof DeHumidification)
                ? (DeHumidification) getDevice().getStatus() : null;
    }

    public void setStatus(DeHumidification status) {
        if (getDevice() != null) {
            getDevice().setStatus(status);
        }
    }

    /**
     * Returns null when no device is bound or its capability record is not a DeHumiFunctions.
     */
    public DeHumiFunctions getB5() {
        return (getDevice() != null && getDevice().getB5() instanceof DeHumiFunctions)
                ? (DeHumiFunctions) getDevice().getB5() : null;
    }

    public void setB5(DeHumiFunctions b5) {
        if (getDevice() != null) {
            getDevice().setB5(b5);
        }
    }

    private void sendRequest(boolean isBlock, FactoryDataBody body) {
        if (isBlock) {
            showLoad();
        }
        if (body == null) {
            body = FactoryDataBody.queryRequest((byte) 0xA1);
        }
        if (Content.currDevice != null) {
            RequestUtils.send(Content.currDevice.getApplianceId(), body, this);
        }
    }

    private void sendRequest(FactoryDataBody body) {
        sendRequest(false, body);
    }

    @Override
    public void onCmdComplete(byte[] data) {
        super.onCmdComplete(data);
        hideLoad();
        if (data != null && data.length > 10) {
            if (data[10] == (byte) 200) {
                DeHumidification status = (DeHumidification) FactoryDataBody.cmdResponse((byte) 0xA1, 0).toObject(data);
                if (status != null) {
                    Content.currdeHumi = status;
                    setDeviceStatus(status);
                    printLog(getDeviceStatus().toString());
                    refresh();
                }
            }
        }
    }

    @Override
    public void onError(MSmartErrorMessage msg) {
        super.onError(msg);
        hideLoad();
    }

    /**
     * Removes any pending pass before posting, so repeated onResume calls do not stack parallel
     * polling loops on the handler.
     */
    private void startTimerToRefreshDeviceStatus() {
        stopTimerToRefreshDeviceList();
        if (getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    /**
     * Each pass reposts itself with a 10 s delay first, then sends ACTION_REFRESH_UI. The loop
     * runs until its callbacks are removed from the handler.
     */
    private Runnable mRunnable = () -> {//定时刷新界面
        refreshDeviceStatus();
        getHandler().sendEmptyMessage(ACTION_REFRESH_UI);
    };

    private void refreshDeviceStatus() {
        if (getHandler() != null) {
            getHandler().postDelayed(mRunnable, ACTION_REFRESH_UI_TIME);
        }
    }

    private void stopTimerToRefreshDeviceList() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    public DeHumidification getDeviceStatus() {
        return getStatus();
    }

    public void setDeviceStatus(DeHumidification status) {
        setStatus(status);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index_page", "0");
        startActivity(intent);
        finish();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg.what == ACTION_REFRESH_UI) {//控制过程中不刷新界面
            if (!App.getInstance().isControlling()) {
                refresh();
            }
        }
        if (msg.what == 2) {
            String message = (String) msg.obj;
            postShowToast(message);
        }
    }

    /**
     * The single command runnable shared by sendCmd and sendCmdDelay. Removing it by identity
     * cancels any send still waiting.
     */
    Runnable mSendCmdRunnable = () -> {
        if (getDevice() != null) {
            getDevice().sendControlCmd();
        }
    };

    /**
     * Cancels a delayed send still waiting and sends at once, so a pending and an immediate send
     * never both go out for the same status.
     */
    private void sendCmd() {
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().post(mSendCmdRunnable);
    }

    private void sendCmdDelay() {
        sendCmdDelay(300);
    }

    /**
     * Debounces sends: each call cancels the waiting send and restarts the delay. A drag that
     * changes the target several times within 300 ms therefore sends once, 300 ms after the last
     * change. Raising the controlling flag keeps refresh from redrawing controls meanwhile.
     */
    private void sendCmdDelay(long delay) {
        printLog("sendCmdDelay=" + delay);
        App.getInstance().setControlling(true);
        getHandler().removeCallbacks(mSendCmdRunnable);
        getHandler().postDelayed(mSendCmdRunnable, delay);
    }

    /**
     * 通知设备状态改变
     *
     * @param device
     */
    @Override
    public void onStatusChange(DeviceBean device) {
        refresh();
    }

    private boolean isPowerOn() {
        // Off when no status is bound. Any powerMode other than 1 counts as off.
        return getStatus() != null && getStatus().powerMode == 1;
    }

    @Override
    public void onCallback(String waringLevel) {

        setWaringLevel(Integer.parseInt(waringLevel));

        if (mCylinderView != null) {
            mCylinderView.setCurrentWater(mCurrentWaterLevel);
            mCylinderView.setWarningWater(String.valueOf(mWaringLevel));
            mCylinderView.invalidate();
        }

        sendCmdDelay();
    }

    public int getCurrentWaterLevel() {
        return mCurrentWaterLevel;
    }

    public void setCurrentWaterLevel(int mCurrentWaterLevel) {
        this.mCurrentWaterLevel = mCurrentWaterLevel;
    }

    public int getWaringLevel() {
        return mWaringLevel;
    }

    /**
     * Keeps the step and the status value in sync: step 3 writes 75. The status is only updated
     * when one is bound.
     */
    public void setWaringLevel(int mWaringLevel) {
        this.mWaringLevel = mWaringLevel;
        if (getStatus() != null) {
            getStatus().tankWaringLevel = mWaringLevel * 25;
        }
    }

    /**
     * Skipped once the activity is destroyed, since handler messages and status callbacks can
     * still call refresh. The dialog is built once and reused, then shown on every refresh while
     * tankShow is set.
     */
    private void showWaterFullDialog() {
        if (isDestroyed()) {
            return;
        }
        if (mDmWaterFullDialog == null) {
            mDmWaterFullDialog = new DmWaterFullDialog(this);
            mDmWaterFullDialog = mDmWaterFullDialog.builder();
        }
        if (mDmWaterFullDialog != null && getStatus() != null) {
            if (getStatus().tankShow) {
                mDmWaterFullDialog.show();
            }
        }
    }

    /**
     * Makes the filter reminder possible only on the first refresh of this activity instance. The
     * flag is cleared even when no reminder is shown, so a filterShow that turns on later does not
     * raise the dialog here.
     */
    private boolean isFirstShow = true;

    private void showNestCheckReminder() {
        if (isFirstShow) {
            if (getB5() != null && getStatus() != null
                    && getStatus().filterShow) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.pleasecleanthefilter);
                // Cleaning clears filterShow, sets filterClean to 1 and sends at once. Cancel only
                // closes the dialog and leaves the status unchanged.
                builder.setPositiveButton(R.string.Clean, (dialog, which) -> {
                    //更新状态机
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    getStatus().filterShow = false;
                    getStatus().filterClean = 1;
                    sendCmd();
                });
                builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
            isFirstShow = false;
        }
    }

}
