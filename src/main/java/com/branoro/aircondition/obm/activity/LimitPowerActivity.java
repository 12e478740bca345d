/*
 * Lets the user limit a device's energy use. Two wheels pick an hour count and a power value, and
 * BusinessApi starts or cancels the limit. On resume, query reads the server state, fills the
 * timer page with the remaining time and the consumed energy, and moves the pager to the picker
 * page (0) or the running page (1). It then takes the per-hour power range from the SpHelper
 * cache, or fetches it with queryLimitRange, which caches it and calls setPowerRange to rebuild
 * the power wheel. start and close call query again after their reply, and in virtual mode the
 * button only toggles the UI.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.BaseActivity;
import com.branoro.aircondition.obm.adapter.ViewPagerAdapter;
import com.branoro.aircondition.obm.tools.SpHelper;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.aircondition.obm.tools.ToastUtil;
import com.branoro.aircondition.obm.view.CustomViewPager;
import com.branoro.api.BusinessApi;
import com.branoro.cons.Content;
import com.branoro.util.L;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.FloatNumericWheelAdapter;
import com.branoro.widget.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitPowerActivity extends BaseActivity implements View.OnClickListener{

    private View layout_top_left;
    private Button btn_action;
    /**
     * Page 0 holds the hour and power wheels and page 1 holds the running timer and the consumed
     * energy; the pager adapter is set in initData from pagerViews.
     */
    private CustomViewPager customPager;

    private List<View> pagerViews;

    private View viewLimit,viewTimer;

    private WheelView wv_hour, wv_power;

    private TextView tv_time, tv_limit;

    /**
     * True while limiting runs, as reported by the last query or success reply, or as toggled in
     * virtual mode; onClick uses it to choose between start and close.
     */
    private boolean isStart;

    /**
     * Holds the power wheel's index until start() looks up the item text at that index, then holds
     * the parsed power value sent to the server.
     */
    private float currentLimit;
    private int endCode = 100;
    /**
     * Selected hour count (1..24), also the suffix of the cache key "applianceId_hours"; 0 means
     * nothing chosen yet, and query, start and setPowerRange turn it into 1.
     */
    private int currentTime = 0;
    private boolean timeScrolled=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the setup below still runs; initPagerViews
        // and the request methods check the device themselves.
        if (Content.currDevice == null) {
            finish();
        }
        setContentView(R.layout.activity_limit_power);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.limit_power);


        // initView must come first: it inflates the pages and finds the widgets that setListener
        // and initData use.
        initView();
        setListener();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Virtual mode has no server state, so only the local toggle in onClick drives the UI.
        if(!Content.isVirtual){
            query();
        }
    }


    /**
     *  【功能描述】取限电状态
     *
     *
     */
    private void query(){
        // The callback calls dismissLoadDialog first, so the dialog closes on every reply,
        // including error replies.
        if (Content.currDevice == null) {
            return;
        } 
        showLoadDialog();
        BusinessApi.getInstance().energyLimitQuery(
                Content.currDevice.getApplianceId(), json -> {
            dismissLoadDialog();
            L.i("li_y", "energyLimitQuery()  json = " + json);
            // A reply that is empty or has no "errMsg" is ignored, and the UI keeps its previous
            // state.
            if (!TextUtils.isEmpty(json) && json.contains("errMsg")) {
                try {
                    JSONObject object = new JSONObject(json);
                    // errCode is compared as the string "0"; any other code takes the error
                    // branch.
                    if (!TextUtils.isEmpty(object.getString("errCode")) && "0".equals(object.getString("errCode"))) {
                        JSONObject result = object.getJSONObject("result");
                        tv_limit.setText(getResources().getString(R.string.power)+"："+
                                result.getString("electricityConsumption")+
                                getResources().getString(R.string.unit_kwh2)); //设置已限电量
                        // time is scaled by 60, and the remainder after timeUsed by 60 again,
                        // before it is formatted as seconds; e.g. time 2 and timeUsed 30 give (120
                        // - 30) * 60 = 5400, shown as "01:30".
                        int totalTime = result.getInt("time")*60;
                        int usedTime=result.getInt("timeUsed");
                        int status=result.getInt("status");
                        // When usedTime is larger than totalTime, tv_time keeps its old text.
                        if(totalTime>=usedTime){
                            long remainingSeconds=(totalTime-usedTime)*60;
                            second2date(remainingSeconds);
                            tv_time.setText(second2date(remainingSeconds));
                        }

                        if(status==2){ //定时中 切换ui
                            isStart=true;
                            customPager.setCurrentItem(1);
                            btn_action.setText(R.string.Cancel);
                            btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                        }else{
                            isStart=false;
                            customPager.setCurrentItem(0);
                            btn_action.setText(R.string.start);
                            btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                        }

                        // Before the hour wheel reports a choice, the cache lookup uses hour 1.
                        if(currentTime == 0){
                            currentTime = 1;
                        }
                        // The cached range for this device and hour count is stored as "max,min"
                        // by queryLimitRange; if it is missing, the whole range list is fetched,
                        // otherwise the wheels are rebuilt from the cache.
                        String pr = SpHelper.init(LimitPowerActivity.this).getStringValue(Content.currDevice.getApplianceId() + "_" + currentTime , "");
                        if (TextUtils.isEmpty(pr)) {
                            queryLimitRange();
                        }else{
                            setPowerRange();
                        }

                    }else{
                       // These three codes send the user to sign-in and close this screen; the
                       // toast below is still shown.
                       if(object.getInt("errCode") == 3106 || object.getInt("errCode") == 3205 || object.getInt("errCode") == 4103){
                            LoginActivity.toSignInActivity(LimitPowerActivity.this);
                            finish();
                        }
                        Toast.makeText(LimitPowerActivity.this,
                                StringUtils.errorCodeToString(object.getInt("errCode")),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * 【功能说明】 数字转换为00:00格式字符
     *
     * @param time
     * @return
     */
    public static String second2date(long time){
        // An elapsed duration in any time zone, e.g. 5400 seconds gives "01:30". Durations of 24
        // hours or more wrap, because only hours and minutes are formatted.
        return String.format(java.util.Locale.US, "%02d:%02d", time / 3600 % 24, time / 60 % 60);
    }



    /**
     * 【功能描述】 查询限电范围
     */
    public void queryLimitRange(){
        if (Content.currDevice == null) {
            return;
        } 
        // The callback closes this with dismissLoadDialog, as the other requests do.
        showLimitLoadDialog();
        BusinessApi.getInstance().energyLimitQueryRange(
                Content.currDevice.getApplianceId(), json -> {
            dismissLoadDialog();
            L.i("li_y", "queryLimitRange()  json = " + json);
            if (!TextUtils.isEmpty(json) && json.contains("errMsg")) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (!TextUtils.isEmpty(object.getString("errCode")) && "0".equals(object.getString("errCode"))) {
                        // One entry per period; each is cached under "applianceId_period" as
                        // "maxPower,minPower", so an entry with a repeated period overwrites the
                        // earlier one.
                        JSONArray array = object.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int period = item.getInt("period");
                            String maxPower = item.getString("maxPower");
                            String minPower = item.getString("minPower");
                            L.i("li_y", "period = "+period + "maxPower= " + maxPower + " minPower=" + minPower);
                            String pr = maxPower + "," + minPower;
                            SpHelper spHelper = SpHelper.init(LimitPowerActivity.this);
                            spHelper.setStringValue(Content.currDevice.getApplianceId() + "_" + period, pr);
                        }
                        // The power wheel is rebuilt once, after all periods are cached.
                        setPowerRange();
                    }else{
                        if(object.getInt("errCode") == 3106 || object.getInt("errCode") == 3205 || object.getInt("errCode") == 4103){
                            LoginActivity.toSignInActivity(LimitPowerActivity.this);
                            finish();
                        }
                        Toast.makeText(LimitPowerActivity.this, 
                                StringUtils.errorCodeToString(object.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }



    /**
     *  【功能描述】 开始/改变 限电
     *
     */
    private void start(){
        if (Content.isVirtual) {
            return;
        } 
        if (Content.currDevice == null) {
            return;
        } 

        // currentLimit is still a wheel index here, set by setPowerRange or by the power wheel
        // listener; the text at that index is the power value to send.
        CharSequence cs = floatAdapter.getItemText((int)currentLimit);


        // Reset first, so a null item or a parse failure sends 0.
        currentLimit = 0;
        if (cs != null) {
            try {
                String item = cs.toString();
                // The "%.1f" wheel text can use a decimal comma in some locales, e.g. "2,5", which
                // becomes "2.5" before parsing.
                if(item.contains(",")){
                    item = item.replace(",", ".");
                }
                currentLimit = Float.parseFloat(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(currentTime == 0){
            currentTime = 1;
        } 
        showLoadDialog();
        // On success the running page is shown; on every reply, success or not, query runs again
        // to resync with the server.
        BusinessApi.getInstance().energyLimitOpen(Content.currDevice.getApplianceId(),currentLimit, currentTime, json -> {
            dismissLoadDialog();
            L.i("li_y", "energyLimitOpen()  json == " + json);
            if (!TextUtils.isEmpty(json) && json.contains("errMsg")) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (!TextUtils.isEmpty(object.getString("errCode")) && "0".equals(object.getString("errCode"))) {
                        //刷新UI
                        isStart=true;
                        customPager.setCurrentItem(1);
                        btn_action.setText(R.string.Cancel);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                    }else{
                        Toast.makeText(LimitPowerActivity.this, 
                                StringUtils.errorCodeToString(object.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // This runs even when the reply had no "errMsg" or failed to parse.
            if(!Content.isVirtual){
                query();
            }
        });
    }
    /**
     * 取消限电
     */
    private void close(){
        if (Content.isVirtual) {
            return;
        } 
        if (Content.currDevice == null) {
            return;
        } 
        showLoadDialog();
        BusinessApi.getInstance()
        .energyLimitClose(Content.currDevice.getApplianceId(), json -> {
            dismissLoadDialog();
            L.i("li_y", "energyLimitClose()  json = " + json);
            if (!TextUtils.isEmpty(json) && json.contains("errMsg")) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (!TextUtils.isEmpty(object.getString("errCode")) && "0".equals(object.getString("errCode"))) {
                        //刷新UI
                        isStart=false;
                        customPager.setCurrentItem(0);
                        btn_action.setText(R.string.start);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                    }else{
                        Toast.makeText(LimitPowerActivity.this, 
                                StringUtils.errorCodeToString(object.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if(!Content.isVirtual){
                query();
            }
        });
    }



    /**
     * Replaced each time a range is rebuilt, and start reads the current one; only the non-virtual
     * branches create it, and start returns before using it in virtual mode.
     */
    FloatNumericWheelAdapter floatAdapter;
    private void initView() {
        customPager = (CustomViewPager) findViewById(R.id.customPager);
        btn_action = (Button)findViewById(R.id.btn_action);
        layout_top_left = findViewById(R.id.layout_top_left);
        initPagerViews();
    }

    private void initData() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(pagerViews);
        customPager.setAdapter(adapter);
    }

    private void setListener() {
        layout_top_left.setOnClickListener(this);
        btn_action.setOnClickListener(this);

    }

    private void initPagerViews() {
        if (Content.currDevice == null) {
            return;
        } 
        // When the device is null, pagerViews stays null and the wheels stay unbound.
        pagerViews = new ArrayList<View>();

        viewLimit = View.inflate(this, R.layout.layout_limit_power, null);
        viewTimer = View.inflate(this, R.layout.layout_power_timer, null);


        pagerViews.add(viewLimit);
        pagerViews.add(viewTimer);

        wv_hour = (WheelView) viewLimit.findViewById(R.id.wv_hour);
        wv_power = (WheelView) viewLimit.findViewById(R.id.wv_power);


        tv_time = (TextView) viewTimer.findViewById(R.id.tv_time); //计时
        tv_limit= (TextView) viewTimer.findViewById(R.id.tv_limit);//已限电量


        // Virtual mode uses fixed integer wheels, 1..24 hours and 1..20 power, and its listeners
        // store the shown value (index + 1) directly.
        if (Content.isVirtual) {

            wv_hour.setViewAdapter(new NumericWheelAdapter(this, 1, 24, "%02d"));
            wv_hour.setCyclic(true);
            wv_power.setViewAdapter(new NumericWheelAdapter(this, 1, 20, "%02d"));
            wv_power.setCyclic(true);

            currentLimit = wv_power.getCurrentItem();
            currentTime  = wv_hour.getCurrentItem();

            wv_hour.addChangingListener((wheel, oldValue, newValue) -> currentTime = newValue + 1);

            wv_power.addChangingListener((wheel, oldValue, newValue) -> currentLimit = newValue + 1);

        }else{
            // currentTime is still 0 at this point, so the key is "applianceId_0"; with nothing
            // cached, the "0,0" default gives a 0..0 power range.
            String limit = SpHelper.init(this).getStringValue(
                    Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
            String[] rangeLimit = limit.split(",");
            // The cache holds "max,min", so index 0 is the maximum, and the adapter gets the
            // minimum first.
            float max = Float.parseFloat(!TextUtils.isEmpty(rangeLimit[0])?rangeLimit[0]:"0");
            float min = Float.parseFloat(!TextUtils.isEmpty(rangeLimit[1])?rangeLimit[1]:"0");


            wv_hour.setViewAdapter(new NumericWheelAdapter(this, 1, 24, "%02d"));
            wv_hour.setCyclic(true);

            floatAdapter = new FloatNumericWheelAdapter(this, min, max,"%.1f");
            wv_power.setViewAdapter(floatAdapter);
            wv_power.setCyclic(true);

        }
    }

    /**
     * 【功能描述】设置选择器的取值范围
     */
    public void setPowerRange() {
        if (Content.currDevice == null) {
            return;
        } 
        if(currentTime == 0){
            currentTime = 1;
        } 
        // Reads the cached range for currentTime, which is at least 1 here.
        String limit = SpHelper.init(this).getStringValue(
                Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
        String[] rangeLimit = limit.split(",");
        // Despite the names, index 0 is the cached maximum; the adapter gets (index 1, index 0),
        // the same stored minimum-first order that initPagerViews uses.
        float min = Float.parseFloat(!TextUtils.isEmpty(rangeLimit[0])?rangeLimit[0]:"0");
        float max = Float.parseFloat(!TextUtils.isEmpty(rangeLimit[1])?rangeLimit[1]:"0");

        wv_hour.setViewAdapter(new NumericWheelAdapter(this, 1, 24, "%02d"));
        wv_hour.setCyclic(true);

        floatAdapter = new FloatNumericWheelAdapter(LimitPowerActivity.this, max, min, "%.1f");
        wv_power.setViewAdapter(floatAdapter);
        wv_power.setCyclic(true);

        // The hour wheel shows 1..24 from a 0-based index.
        currentTime = wv_hour.getCurrentItem() + 1;
        // Stores an index, not a value; start() resolves it through floatAdapter.
        currentLimit = wv_power.getCurrentItem();
        floatAdapter.setItemValue(currentTime);

        // When the hour changes, the cached range for the new hour count is loaded and the power
        // wheel gets a new adapter, so the power choices follow the chosen duration; an uncached
        // hour falls back to "0,0".
        wv_hour.addChangingListener((wheel, oldValue, newValue) -> {
            currentTime = newValue + 1;
            String hourLimit = SpHelper.init(LimitPowerActivity.this).getStringValue(
                    Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
            String[] hourRange = hourLimit.split(",");
            float hourMin = Float.parseFloat(!TextUtils.isEmpty(hourRange[0])?hourRange[0]:"0");
            float hourMax = Float.parseFloat(!TextUtils.isEmpty(hourRange[1])?hourRange[1]:"0");

            floatAdapter = new FloatNumericWheelAdapter(LimitPowerActivity.this, hourMax, hourMin, "%.1f");
            floatAdapter.setItemValue(currentTime);
            wv_power.setViewAdapter(floatAdapter);
            wv_power.setCyclic(true);
        });

        // Keeps the raw index; there is no +1 here, unlike the hour wheel.
        wv_power.addChangingListener((wheel, oldValue, newValue) -> currentLimit = newValue);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.layout_top_left: {
            finish();
        }
            break;
        case R.id.btn_action: {
            // Only the local UI toggles; no request is sent.
            if (Content.isVirtual) {
                //虚拟机官方模拟Demo演示用
                isStart=!isStart;
                if (isStart) {
                    customPager.setCurrentItem(1);
                    btn_action.setText(R.string.Cancel);
                    btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                }else{
                    customPager.setCurrentItem(0);
                    btn_action.setText(R.string.start);
                    btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                }
            }else{
                // A known powered-off device only gets a toast; when currstatus is null, the
                // request goes ahead.
                if (Content.currstatus != null && Content.currstatus.powerStatus == 0) {
                    ToastUtil.show(this, getString(R.string.device_is_off));
                    return;
                } 
                if(!isStart){
                    start();
                }else{
                    close();
                }

            }

        }
            break;


    }
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this request code with RESULT_OK, the "endCode" extra is stored, with 0 when it is
        // absent.
        if (requestCode == 0x3E9 && resultCode == RESULT_OK) {
            endCode = data.getIntExtra("endCode", 0);
        }
    }

    /** 按返回键关闭 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the screen; repeated events and all other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }







}
