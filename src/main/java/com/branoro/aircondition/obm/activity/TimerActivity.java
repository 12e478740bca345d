/*
 * Edits one timer through a fixed flow: loadData picks the starting on/off state, initView copies
 * the stored appointment into the time picker and the seven day views, and clicks then change only
 * that on-screen state. save builds a fresh DeviceAppoint from the screen, posts it as JSON, and
 * writes it into the shared Content fields only after the server reports success. isSwitchOn is
 * the one switch between the two timers: getAppoint, setAppoint, the title and the switcher flag
 * all follow it, so a subclass only overrides that method.
 */
package com.branoro.aircondition.obm.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.api.model.DeviceAppoint;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;

import java.util.Locale;

/**
 * Edits the switch-on appointment of the current appliance (Content.currDevice), the one
 * MoreDHActivity loaded into Content.on_appoint: time of day ("HH:mm"), week days (digits,
 * 1 = Monday .. 7 = Sunday) and whether it is active. Save sends it to the server (update, or
 * add when there is none yet), stores the result back into Content and closes; MoreDHActivity
 * reloads the list on resume.
 * TimerOffActivity is the same screen for the switch-off appointment.
 */
public class TimerActivity extends JBaseActivity {

    /**
     * Index i holds the view for day digit i + 1, so timer_day_1 is Monday ("1") and timer_day_7
     * is Sunday ("7"); initView, selectedWeek and weekText all rely on this order.
     */
    private static final int[] DAY_VIEW_IDS = {R.id.timer_day_1, R.id.timer_day_2, R.id.timer_day_3,
            R.id.timer_day_4, R.id.timer_day_5, R.id.timer_day_6, R.id.timer_day_7};

    private TimePicker mTimePicker;
    private ImageView mEnableSwitch;
    private TextView[] mDayViews = new TextView[7];
    /**
     * The enable switch's state. The image in refresh and the status sent by save both read it.
     */
    private boolean mEnabled;

    /**
     * True for the switch-on appointment, false for the switch-off one.
     */
    protected boolean isSwitchOn() {
        return true;
    }

    /**
     * Reads the shared Content field live each time, so it reflects whatever another screen last
     * stored there.
     */
    protected DeviceAppoint getAppoint() {
        return isSwitchOn() ? Content.on_appoint : Content.off_appoint;
    }

    /**
     * Both week fields get the same display text, for example "MonWed" for the week "13".
     */
    protected void setAppoint(DeviceAppoint appoint, String weekText) {
        if (isSwitchOn()) {
            Content.on_appoint = appoint;
            Content.set_on_week = Content.on_week = weekText;
        } else {
            Content.off_appoint = appoint;
            Content.set_off_week = Content.off_week = weekText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timer);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (Content.currDevice == null) {
            finish();
            return;
        }
        // An appliance without this appointment starts with the switch on; an existing one keeps
        // its stored status.
        mEnabled = getAppoint() == null || getAppoint().isStatus();
    }

    @Override
    public void initBar() {
        super.initBar();
        initTitle(isSwitchOn() ? R.string.timer_on : R.string.timer_off);
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, 1, R.string.save);
    }

    @Override
    public void initView() {
        super.initView();
        mTimePicker = (TimePicker) findViewById(R.id.timer_picker);
        // The picker follows the phone's 12/24-hour setting; save always reads 24-hour values from
        // it.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mEnableSwitch = (ImageView) findViewById(R.id.timer_enable_switch);
        mEnableSwitch.setOnClickListener(this);
        for (int i = 0; i < DAY_VIEW_IDS.length; i++) {
            mDayViews[i] = (TextView) findViewById(DAY_VIEW_IDS[i]);
            mDayViews[i].setOnClickListener(this);
        }

        DeviceAppoint appoint = getAppoint();
        // Example: "07:30" gives 450 minutes, so the picker shows 7 and 30. A missing appointment
        // gives 0, which is 00:00.
        int minutes = readMinutes(appoint != null ? appoint.getTime() : null);
        mTimePicker.setHour(minutes / 60);
        mTimePicker.setMinute(minutes % 60);
        String week = appoint != null ? appoint.getWeek() : null;
        for (int i = 0; i < mDayViews.length; i++) {
            // A day is selected when the week string contains its digit, so "135" selects Monday,
            // Wednesday and Friday.
            mDayViews[i].setSelected(week != null && week.contains(String.valueOf(i + 1)));
        }
        refresh();
    }

    /**
     * Minutes of the day from "HH:mm"; 0 when there is no readable time.
     */
    private int readMinutes(String time) {
        if (time != null && time.contains(":")) {
            String[] parts = time.trim().split(":");
            try {
                // Out-of-range fields wrap instead of failing: "25:75" gives (25 % 24) * 60 + 75 %
                // 60 = 60 + 15 = 75 minutes, shown as 01:15.
                return (Integer.parseInt(parts[0].trim()) % 24) * 60 + Integer.parseInt(parts[1].trim()) % 60;
            } catch (NumberFormatException e) {
                printLog("unreadable appointment time " + time);
            }
        }
        return 0;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mEnableSwitch != null) {
            mEnableSwitch.setImageResource(mEnabled ? R.drawable.timer_switch_on : R.drawable.timer_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // super is not called here; the back button and the Save text are handled directly below.
        int id = v.getId();
        if (id == R.id.layout_top_left) {
            finish();
            return;
        }
        if (id == R.id.layout_top_right_text) {
            save();
            return;
        }
        if (id == R.id.timer_enable_switch) {
            mEnabled = !mEnabled;
            refresh();
            return;
        }
        // Any other view is checked against the seven day views, and a match flips its selection.
        for (TextView day : mDayViews) {
            if (day == v) {
                day.setSelected(!day.isSelected());
                return;
            }
        }
    }

    /**
     * Digits come out in ascending day order, whatever order the days were tapped in, so Monday
     * plus Sunday gives "17".
     */
    private String selectedWeek() {
        StringBuilder week = new StringBuilder();
        for (int i = 0; i < mDayViews.length; i++) {
            if (mDayViews[i].isSelected()) {
                week.append(i + 1);
            }
        }
        return week.toString();
    }

    /**
     * The day names joined the way MoreDHActivity shows them.
     */
    private String weekText(String week) {
        // The names are joined with no separator in between, for example the Mon string followed
        // by the Sun string for "17".
        int[] names = {R.string.Mon, R.string.Tues, R.string.Wed, R.string.Thur, R.string.Fri, R.string.Sat, R.string.Sun};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (week.contains(String.valueOf(i + 1))) {
                text.append(getString(names[i]));
            }
        }
        return text.toString();
    }

    private void save() {
        final String week = selectedWeek();
        // A timer with no day is refused before any request is sent.
        if (week.isEmpty()) {
            showToast(R.string.timer_choose_days);
            return;
        }
        DeviceAppoint current = getAppoint();
        final DeviceAppoint appoint = new DeviceAppoint();
        // Keeping the stored id lets the update target the existing appointment; a new one is sent
        // without an id.
        appoint.setAppointId(current != null ? current.getAppointId() : null);
        appoint.setSwitcher(isSwitchOn());
        appoint.setStatus(mEnabled);
        appoint.setWeek(week);
        // Locale.US keeps ASCII digits with zero padding, so 7:05 becomes "07:05" on any device
        // language.
        appoint.setTime(String.format(Locale.US, "%02d:%02d", mTimePicker.getHour(), mTimePicker.getMinute()));

        // The server keys appointments by appliance; the bean itself does not carry it.
        JSONObject body = (JSONObject) JSON.toJSON(appoint);
        // The key is added to the JSON copy after conversion, so the DeviceAppoint itself stays
        // unchanged.
        body.put("applianceId", Content.currDevice.getApplianceId());

        showLoadDialog();
        // The add path is taken only when no appointment was stored; otherwise the update path is
        // used.
        RequestUtils.request(current == null ? ServerPath.APPOINT_ADD : ServerPath.APPOINT_UPDATE, body.toJSONString(),
                new MSmartDataCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        dismissLoadDialog();
                        // The answer arrives as a JSON string under RequestUtils.KEY_DATA, and its
                        // success flag decides the outcome, not just the transport.
                        ResultModel result = JSON.parseObject(bundle.getString(RequestUtils.KEY_DATA), ResultModel.class);
                        if (result == null || !result.isSuccess()) {
                            // The server refused the timer: nothing was saved, the screen stays.
                            showToast(result != null && StringUtils.isNotEmpty(result.getErrMsg())
                                    ? result.getErrMsg() : getString(R.string.network_error));
                            return;
                        }
                        // Content is written only here, after server success, so a refused or
                        // failed save leaves the shared fields as they were.
                        setAppoint(appoint, weekText(week));
                        showToast(R.string.update_success);
                        finish();
                    }

                    @Override
                    public void onError(MSmartErrorMessage errorMessage) {
                        dismissLoadDialog();
                        showToast(StringUtils.handleErrorMessage(errorMessage));
                        int code = errorMessage.getSubErrorCode();
                        // Only for these three sub-error codes does the user go to the sign-in
                        // screen and this screen close; any other error only shows its message.
                        if (code == 3106 || code == 3205 || code == 4103) {
                            LoginActivity.toSignInActivity(TimerActivity.this);
                            finish();
                        }
                    }
                });
    }
}
