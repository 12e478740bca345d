/*
 * Shows the current device's schedules as the server keeps them and lets the user add, edit,
 * delete and switch them, reloading the whole list after each change. onResume calls
 * querySchedules, which fills the shared mSchedules list; the adapter and the click listeners both
 * read that list by position, and refresh redraws the rows and the empty view. Edits go through
 * one reused ScheduleDialog whose save listener reloads the list. Delete, enable and disable go
 * through sendScheduleRequest, which reloads afterwards whether the request succeeds or fails.
 * Every request body names the current device, which is why loadData closes the screen when there
 * is none.
 */
package com.branoro.aircondition.obm.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.StringUtils;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The schedules of the current air conditioner (App's current device), as the server keeps them:
 * time, repeat days and what they do, each with a switch to turn it on or off. A tap edits a
 * schedule in a ScheduleDialog, a long press deletes it, and the add button makes a new one.
 * ScheduleListDHActivity is the same list for a dehumidifier.
 */
public class ScheduleListActivity extends JBaseActivity {

    private ListView mListView;
    private View mEmptyView;
    private ScheduleAdapter mAdapter;
    /**
     * Single backing list for the adapter and for both item listeners, whose positions index
     * straight into it; its contents change only in querySchedules' success callback, just before
     * refresh.
     */
    private final List<Schedule> mSchedules = new ArrayList<>();
    /**
     * Created on the first tap or add and reused after that; onActivityResult also offers results
     * to it, and onDestroy dismisses it.
     */
    private ScheduleDialog mScheduleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before handing over to the base class's onCreate; keep this
        // order when moving either call.
        setContentView(R.layout.activity_schedule_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Without a current device there is nothing to list, and applianceBody and newSchedule
        // read the device's id, so the screen closes.
        if (getDevice() == null) {
            finish();
        }
    }

    @Override
    public void initBar() {
        super.initBar();
        initTitle(R.string.Schedule);
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.schedule_list);
        mEmptyView = findViewById(R.id.schedule_empty);
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);
        // The position indexes mSchedules directly, matching the adapter's getItem, so the dialog
        // edits the very object shown in that row.
        mListView.setOnItemClickListener((parent, view, position, id) -> showScheduleDialog(mSchedules.get(position)));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteDialog(mSchedules.get(position));
            // Returning true consumes the long press so that it does not also fire the item click.
            return true;
        });
        findViewById(R.id.schedule_add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers the first load after onCreate as well as any change
        // made while the screen was hidden.
        querySchedules();
    }

    public Device getDevice() {
        return App.getInstance().getCurrentDevice();
    }

    /**
     * Builds the JSON body by hand: with device id A1 and schedule id 7 it gives
     * {"applianceId":"A1","id":"7"}, and without a schedule id just {"applianceId":"A1"}.
     */
    private String applianceBody(String scheduleId) {
        StringBuilder body = new StringBuilder("{\"applianceId\":\"").append(getDevice().getDeviceId()).append('"');
        if (scheduleId != null) {
            body.append(",\"id\":\"").append(scheduleId).append('"');
        }
        return body.append('}').toString();
    }

    private void querySchedules() {
        // Also guards the reloads that run from callbacks, so the device may still be missing by
        // the time one of them fires.
        if (getDevice() == null) {
            return;
        }
        showLoad();
        RequestUtils.request(ServerPath.URL_GET_SCHEDULE_LIST, applianceBody(null), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                hideLoad();
                // Cleared before parsing, so a reply without data or with an empty result leaves
                // an empty list and shows the empty view.
                mSchedules.clear();
                if (bundle != null && bundle.containsKey("data")) {
                    // The reply is nested: the bundle's data string is a ResultModel, and its
                    // result field is itself a JSON array of schedules.
                    ResultModel resultModel = JSON.parseObject(bundle.getString("data"), ResultModel.class);
                    if (resultModel != null && StringUtils.isNotEmpty(resultModel.getResult())) {
                        List<Schedule> list = JSON.parseArray(resultModel.getResult(), Schedule.class);
                        if (list != null) {
                            mSchedules.addAll(list);
                        }
                    }
                }
                refresh();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                // On failure the previous list is kept as it was; refresh only redraws it and the
                // empty view.
                hideLoad();
                showToast(StringUtils.handleErrorMessage(errorMessage));
                refresh();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // Returns early when refresh runs before initView has created the adapter and the empty
        // view.
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mSchedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A new schedule: switch the air conditioner on in cool mode at 26 degrees with automatic fan,
     * once, at the next full hour.
     */
    protected Schedule newSchedule() {
        Schedule schedule = new Schedule();
        schedule.setApplianceId(getDevice().getDeviceId());
        // The hour after the current one, wrapping at midnight: at 09:15 it gives 10, and at 23:40
        // it gives (23 + 1) % 24 = 0. The minute is always 0.
        schedule.setHour((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
        schedule.setMinute(0);
        schedule.setRepeat(1);
        schedule.setWeek(new ArrayList<Integer>());
        schedule.setEnable(true);
        schedule.setPower(1);
        schedule.setMode(2);
        schedule.setTemperature(26);
        schedule.setFanSpeed(102);
        return schedule;
    }

    private void showScheduleDialog(Schedule schedule) {
        if (mScheduleDialog == null) {
            mScheduleDialog = new ScheduleDialog(this);
            // Any save reloads the list from the server, so the rows show what the server stored
            // rather than the local copy.
            mScheduleDialog.setOnSavedListener(saved -> querySchedules());
        }
        // The schedule has to be set before builderDialog so that the dialog opens on it; the same
        // call serves both editing and adding.
        mScheduleDialog.setSchedule(schedule);
        mScheduleDialog.builderDialog();
    }

    private void showDeleteDialog(final Schedule schedule) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.schedule_delete_title);
        builder.setMessage(R.string.schedule_delete_content);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.yes_but, (dialog, which) -> {
            dialog.cancel();
            // The confirmation closes before the remove request starts its own loading indicator.
            sendScheduleRequest(ServerPath.URL_SCHEDULE_REMOVE, schedule);
        });
        builder.create().show();
    }

    /**
     * Sends remove / open / close for one schedule, then reloads the list.
     */
    private void sendScheduleRequest(String path, Schedule schedule) {
        showLoad();
        // The body carries the schedule id along with the device id, so one helper serves remove,
        // open and close.
        RequestUtils.request(path, applianceBody(schedule.getId()), new MSmartDataCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                hideLoad();
                // The switch icon is not flipped locally; it follows the server's state once the
                // list has reloaded.
                querySchedules();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                hideLoad();
                showToast(StringUtils.handleErrorMessage(errorMessage));
                // Reloads even after an error, so the rows match what the server actually holds.
                querySchedules();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title bar's back button is handled by the base class.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.schedule_add:
                showScheduleDialog(newSchedule());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog gets the first chance at the result and returns true when it has consumed it;
        // only otherwise does the base class see it.
        if (mScheduleDialog != null && mScheduleDialog.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mScheduleDialog != null) {
            // Dismissing here keeps the dialog's window from outliving the activity.
            mScheduleDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads mSchedules directly instead of keeping its own copy, so notifyDataSetChanged is all it
     * needs after the list changes.
     */
    private class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSchedules.size();
        }

        @Override
        public Schedule getItem(int position) {
            return mSchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are inflated only once; every field below is set on each bind, so a
            // reused view never shows an old schedule.
            if (convertView == null) {
                convertView = LayoutInflater.from(ScheduleListActivity.this).inflate(R.layout.item_schedule, parent, false);
            }
            // Time prints as two digits each with Locale.US: hour 7, minute 5 gives 07:05.
            final Schedule schedule = getItem(position);
            ((TextView) convertView.findViewById(R.id.schedule_item_time)).setText(
                    String.format(Locale.US, "%02d:%02d", schedule.getHour(), schedule.getMinute()));
            ((TextView) convertView.findViewById(R.id.schedule_item_repeat)).setText(
                    ScheduleDialog.repeatText(ScheduleListActivity.this, schedule));
            ((TextView) convertView.findViewById(R.id.schedule_item_action)).setText(
                    schedule.getPower() == 1 ? R.string.schedule_power_on : R.string.schedule_power_off);
            ImageView switchView = (ImageView) convertView.findViewById(R.id.schedule_item_switch);
            switchView.setImageResource(schedule.isEnable() ? R.drawable.timer_switch_on : R.drawable.timer_switch_off);
            // The listener is set again on each bind, so a recycled switch acts on this row's
            // schedule: an enabled one sends close, a disabled one sends open.
            switchView.setOnClickListener(v -> sendScheduleRequest(
                    schedule.isEnable() ? ServerPath.URL_SCHEDULE_CLOSE : ServerPath.URL_SCHEDULE_OPEN, schedule));
            return convertView;
        }
    }
}
