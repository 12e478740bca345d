/*
 * Edits one Schedule in a dialog whose views are inflated once and then reused. builderDialog
 * shows or hides rows according to express mode and device type, and refresh() draws them from
 * mSchedule. Each click changes mSchedule in place and calls refresh() again. Repeat days are
 * edited in ScheduleRepeatActivity; the host activity must forward its onActivityResult here.
 * Confirm copies the picker time into mSchedule, then save() chooses one of three requests:
 * express update, add when there is no id, or update. A successful save dismisses the dialog and
 * calls the listener. A failed one shows a toast and leaves the dialog open with its edits. The
 * device type is read from App's current device each time it is needed.
 */
package com.branoro.aircondition.obm.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;

import java.util.List;

/**
 * Edits one Schedule of the current appliance (App's current device): time of day, repeat days,
 * power on or off, and the mode, temperature and fan speed to run with. Confirm saves it to the
 * server: a new schedule is added, a known one (with an id) is updated, and a Schedule made from
 * the appliance's express settings (Schedule(Express)) updates those settings instead; in that
 * case time, repeat and power are hidden. After a successful save the OnSavedListener, when set, is told.
 * Dehumidifiers (type 0xA1) get their own modes and no temperature.
 */
public class ScheduleDialog implements View.OnClickListener {

    /**
     * Request code under which the repeat days are edited in ScheduleRepeatActivity. The activity
     * that shows this dialog hands the result to onActivityResult.
     */
    public static final int REQUEST_CODE_REPEAT = 0x5C;

    /**
     * Air conditioner modes (DeviceStatus.mode) and dehumidifier modes (DeHumidification.setMode).
     */
    private static final int[] AC_MODES = {1, 2, 3, 4, 5};
    /**
     * Names line up by index with AC_MODES; refresh() shows the name at the index of the matching
     * mode.
     */
    private static final int[] AC_MODE_NAMES = {R.string.ctl_mode_auto, R.string.ctl_mode_cool, R.string.ctl_mode_dry,
            R.string.ctl_mode_heat, R.string.ctl_mode_fan};
    /**
     * Indexed the same way as DH_MODE_NAMES.
     */
    private static final int[] DH_MODES = {1, 2, 3, 4};
    private static final int[] DH_MODE_NAMES = {R.string.ctl_dh_mode_manual, R.string.ctl_dh_mode_continuous,
            R.string.ctl_dh_mode_smart, R.string.ctl_dh_mode_dryer};
    /**
     * The order in which the fan row cycles. 102 is above 100, so fanText shows it as auto, and
     * next() wraps from it back to 40.
     */
    private static final int[] AC_FAN_SPEEDS = {40, 60, 80, 102};
    /**
     * Has no value above 100, so dehumidifiers get no auto step.
     */
    private static final int[] DH_FAN_SPEEDS = {40, 60, 80};
    /**
     * Bounds for the temperature buttons only. A loaded value outside them is shown as it is until
     * the first press.
     */
    private static final int TEMPERATURE_MIN = 17;
    private static final int TEMPERATURE_MAX = 30;

    public interface OnSavedListener {
        void onSaved(Schedule schedule);
    }

    /**
     * Repeat editing only works when this context is an Activity, since it uses
     * startActivityForResult.
     */
    private Context mContext;
    private Dialog mDialog;
    private View mView;
    /**
     * Changed in place; the same object is passed to OnSavedListener after saving.
     */
    private Schedule mSchedule;
    private OnSavedListener mOnSavedListener;

    private TimePicker mTimePicker;
    private TextView mRepeatTxt;
    private ImageView mPowerSwitch;
    private TextView mModeTxt;
    private TextView mTemperatureTxt;
    private TextView mFanTxt;

    public ScheduleDialog(Context context) {
        this.mContext = context;
    }

    public void setSchedule(Schedule schedule) {
        this.mSchedule = schedule;
    }

    public void setOnSavedListener(OnSavedListener listener) {
        this.mOnSavedListener = listener;
    }

    /**
     * The dialog's content; null before the first builderDialog().
     */
    public View getView() {
        return mView;
    }

    public boolean isShowing() {
        // False before the first builderDialog().
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds the dialog the first time, fills it from the current Schedule and shows it.
     */
    public ScheduleDialog builderDialog() {
        if (mSchedule == null) {
            // Without a schedule, a blank one is edited, and confirming it sends an add request.
            mSchedule = new Schedule();
        }
        // Views and listeners are set up only once. Later calls reuse them and just refill, so
        // setSchedule followed by builderDialog shows the new schedule.
        if (mDialog == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_schedule, null);
            mTimePicker = (TimePicker) mView.findViewById(R.id.schedule_time_picker);
            // Follows the system's 12 or 24 hour setting.
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
            mRepeatTxt = (TextView) mView.findViewById(R.id.schedule_repeat_txt);
            mPowerSwitch = (ImageView) mView.findViewById(R.id.schedule_power_switch);
            mModeTxt = (TextView) mView.findViewById(R.id.schedule_mode_txt);
            mTemperatureTxt = (TextView) mView.findViewById(R.id.schedule_temperature_txt);
            mFanTxt = (TextView) mView.findViewById(R.id.schedule_fan_txt);
            mView.findViewById(R.id.schedule_repeat_parent).setOnClickListener(this);
            mView.findViewById(R.id.schedule_power_parent).setOnClickListener(this);
            mView.findViewById(R.id.schedule_mode_parent).setOnClickListener(this);
            mView.findViewById(R.id.schedule_fan_parent).setOnClickListener(this);
            mView.findViewById(R.id.schedule_temperature_down).setOnClickListener(this);
            mView.findViewById(R.id.schedule_temperature_up).setOnClickListener(this);
            mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
            mView.findViewById(R.id.confirm_btn).setOnClickListener(this);
            mDialog = new Dialog(mContext, R.style.schedule_dialog_style);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
        }
        // Express settings have no time, repeat or power, so those rows are hidden; later calls
        // can show them again.
        boolean express = mSchedule.isExpress();
        mView.findViewById(R.id.schedule_time_parent).setVisibility(express ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.schedule_repeat_parent).setVisibility(express ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.schedule_power_parent).setVisibility(express ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.schedule_temperature_parent).setVisibility(isDehumidifier() ? View.GONE : View.VISIBLE);
        ((TextView) mView.findViewById(R.id.confirm_btn)).setText(R.string.save);
        mTimePicker.setHour(mSchedule.getHour());
        mTimePicker.setMinute(mSchedule.getMinute());
        refresh();
        mDialog.show();
        return this;
    }

    private boolean isDehumidifier() {
        Device device = App.getInstance().getCurrentDevice();
        // No current device, or no type, means the air conditioner modes and fan speeds are used.
        return device != null && device.getType() != null && "0xA1".equalsIgnoreCase(device.getType());
    }

    private void refresh() {
        if (mView == null) {
            return;
        }
        mRepeatTxt.setText(repeatText(mContext, mSchedule));
        // Power 1 shows the on switch; any other value shows off.
        mPowerSwitch.setImageResource(mSchedule.getPower() == 1 ? R.drawable.timer_switch_on : R.drawable.timer_switch_off);
        int[] modes = isDehumidifier() ? DH_MODES : AC_MODES;
        int[] names = isDehumidifier() ? DH_MODE_NAMES : AC_MODE_NAMES;
        String modeName = "--";
        // A mode missing from the list stays "--".
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == mSchedule.getMode()) {
                modeName = mContext.getString(names[i]);
            }
        }
        mModeTxt.setText(modeName);
        // Also filled for dehumidifiers, although that row is hidden for them.
        mTemperatureTxt.setText(mSchedule.getTemperature() + "℃");
        mFanTxt.setText(fanText(mContext, mSchedule.getFanSpeed()));
    }

    /**
     * "Once", "Everyday", or the chosen day names, for a Schedule's repeat setting.
     */
    public static String repeatText(Context context, Schedule schedule) {
        List<Integer> week = schedule.getWeek();
        // Days are listed only for repeat 2 with a non-empty week; anything else reads as once.
        if (schedule.getRepeat() != 2 || week == null || week.isEmpty()) {
            return context.getString(R.string.schedule_once);
        }
        // Seven or more entries read as every day, duplicates included.
        if (week.size() >= 7) {
            return context.getString(R.string.Everyday);
        }
        int[] names = {R.string.Mon, R.string.Tues, R.string.Wed, R.string.Thur, R.string.Fri, R.string.Sat, R.string.Sun};
        StringBuilder text = new StringBuilder();
        // Days 1 to 7 map to Mon through Sun; other numbers are skipped. For example, week [3, 1]
        // gives the Mon name followed by the Wed name, with no separator between them.
        for (int day = 1; day <= 7; day++) {
            if (week.contains(day)) {
                text.append(context.getString(names[day - 1]));
            }
        }
        return text.toString().trim();
    }

    /**
     * Bands: below 0 gives "--", above 100 auto, up to 40 low, 41 to 79 mid, and 80 to 100 high.
     * For example, 60 is mid and 102 is auto.
     */
    public static String fanText(Context context, int speed) {
        if (speed < 0) {
            return "--";
        }
        if (speed > 100) {
            return context.getString(R.string.ctl_fan_auto);
        }
        if (speed <= 40) {
            return context.getString(R.string.ctl_fan_low);
        }
        if (speed < 80) {
            return context.getString(R.string.ctl_fan_mid);
        }
        return context.getString(R.string.ctl_fan_high);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            // The picker's time reaches mSchedule only here, on confirm.
            mSchedule.setHour(mTimePicker.getHour());
            mSchedule.setMinute(mTimePicker.getMinute());
            save();
        } else if (id == R.id.schedule_repeat_parent) {
            // With a context that is not an Activity, this click does nothing.
            if (mContext instanceof Activity) {
                Intent intent = new Intent(mContext, ScheduleRepeatActivity.class);
                intent.putExtra("Schedule", mSchedule);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_REPEAT);
            }
        } else if (id == R.id.schedule_power_parent) {
            // Switches between 1 and 0; any value other than 1 becomes 1.
            mSchedule.setPower(mSchedule.getPower() == 1 ? 0 : 1);
            refresh();
        } else if (id == R.id.schedule_mode_parent) {
            int[] modes = isDehumidifier() ? DH_MODES : AC_MODES;
            // Steps to the next mode and wraps: air conditioner mode 5 goes to 1. An unknown mode
            // becomes the first.
            mSchedule.setMode(next(modes, mSchedule.getMode()));
            refresh();
        } else if (id == R.id.schedule_fan_parent) {
            mSchedule.setFanSpeed(next(isDehumidifier() ? DH_FAN_SPEEDS : AC_FAN_SPEEDS, mSchedule.getFanSpeed()));
            refresh();
        } else if (id == R.id.schedule_temperature_down || id == R.id.schedule_temperature_up) {
            int temperature = mSchedule.getTemperature() + (id == R.id.schedule_temperature_up ? 1 : -1);
            // Clamped to 17 to 30. For example, pressing up at 30 gives 31, which is held at 30.
            mSchedule.setTemperature(Math.max(TEMPERATURE_MIN, Math.min(TEMPERATURE_MAX, temperature)));
            refresh();
        }
    }

    /**
     * Returns the value after current and wraps at the end. A value not in the list gives the
     * first one: a dehumidifier at 102 goes to 40, and 80 goes to 40 by wrapping.
     */
    private static int next(int[] values, int current) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                return values[(i + 1) % values.length];
            }
        }
        return values[0];
    }

    /**
     * Hands the Schedule back after ScheduleRepeatActivity; the caller forwards its
     * onActivityResult here. Returns true when the result was this dialog's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false so the caller can handle them itself.
        if (requestCode != REQUEST_CODE_REPEAT) {
            return false;
        }
        // A cancelled or malformed result still counts as this dialog's, but changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("Schedule") instanceof Schedule) {
            Schedule edited = (Schedule) data.getExtras().get("Schedule");
            // Only repeat and week are taken, so the other edits made in the dialog survive.
            mSchedule.setRepeat(edited.getRepeat());
            mSchedule.setWeek(edited.getWeek());
            refresh();
        }
        return true;
    }

    private void save() {
        Device device = App.getInstance().getCurrentDevice();
        // The current device's id is used only when the schedule has no appliance id yet.
        if (StringUtils.isNullOrEmpty(mSchedule.getApplianceId()) && device != null) {
            mSchedule.setApplianceId(device.getDeviceId());
        }
        final String path;
        final String body;
        final Express express;
        if (mSchedule.isExpress()) {
            // The express settings are sent in their own form, as /expressRun/get gives them.
            express = new Express();
            express.setApplianceId(mSchedule.getApplianceId());
            express.setMode(mSchedule.getMode());
            express.setTemperature(mSchedule.getTemperature());
            express.setFanSpeed(mSchedule.getFanSpeed());
            path = ServerPath.URL_UPDATE_EXPRESS;
            body = JSON.toJSONString(express);
        } else {
            express = null;
            // A schedule without an id is new, so it is added; one with an id is updated.
            path = StringUtils.isNullOrEmpty(mSchedule.getId()) ? ServerPath.URL_SCHEDULE_ADD : ServerPath.URL_SCHEDULE_UPDATE;
            body = JSON.toJSONString(mSchedule);
        }
        RequestUtils.request(path, body, new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                // The server's answer is the text under RequestUtils.KEY_DATA. A failed parse
                // shows the network error toast.
                ResultModel result = JSON.parseObject(bundle.getString(RequestUtils.KEY_DATA), ResultModel.class);
                if (result == null || !result.isSuccess()) {
                    // The server refused it: nothing was saved, the dialog stays open.
                    Toast.makeText(mContext, result != null && StringUtils.isNotEmpty(result.getErrMsg())
                            ? result.getErrMsg() : mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Device current = App.getInstance().getCurrentDevice();
                // The local device's express settings are replaced only after an express save.
                if (express != null && current != null) {
                    // The control screens apply the device's express settings; they are the new
                    // ones from now on.
                    current.setExpress(express);
                }
                Toast.makeText(mContext, R.string.update_success, Toast.LENGTH_SHORT).show();
                // The dialog is dismissed before the listener runs.
                dismiss();
                if (mOnSavedListener != null) {
                    mOnSavedListener.onSaved(mSchedule);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // On a request error, mSchedule keeps its edits and the dialog stays open, so the
                // user can confirm again.
                Toast.makeText(mContext, StringUtils.handleErrorMessage(errorMessage), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
