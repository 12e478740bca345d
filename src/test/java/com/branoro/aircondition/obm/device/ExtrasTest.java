/*
 * Exercises the screens reached from an appliance's extras through Robolectric; each test signs
 * in, makes an appliance current and then checks both the views and what the cloud's
 * CloudDeviceExtras record holds. openAppliance and signInAndOpen put the appliance into the
 * static Content fields and App's current device, the way the control screen would, so every
 * extras screen opened afterwards finds its appliance; the @After method clears those statics
 * again. Cloud state is read back through cloud.extras.of(sn), and request counts through
 * cloud.requests(). ListView rows are made to exist by laying the list out at a fixed 480 by 800
 * size.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutDHActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.DeviceCheckActivity;
import com.branoro.aircondition.obm.activity.FirmwareListActivity;
import com.branoro.aircondition.obm.activity.FirmwareUpdateActivity;
import com.branoro.aircondition.obm.activity.FunctionActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LimitPowerActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.MoreDHActivity;
import com.branoro.aircondition.obm.activity.ShareDeviceActivity;
import com.branoro.aircondition.obm.activity.TimerActivity;
import com.branoro.aircondition.obm.newversion.activity.DMMoreActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.service.PollingService;
import com.branoro.aircondition.obm.timer.ScheduleListActivity;
import com.branoro.api.command.DeviceStatus;
import com.branoro.cloud.CloudDeviceExtras;
import com.branoro.cloud.SimAirConditioner;
import com.branoro.cons.Content;
import com.branoro.widget.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The appliance extras end to end against the cloud stand-in: schedules and timers, express
 * settings, energy limit, self-check, firmware update, sharing and the appliance's About screen.
 */
public class ExtrasTest extends CloudTestBase {

    private static final String PASSWORD = "secret12";

    /**
     * Clears the Content statics that signInAndOpen and publishStatus set, plus on_appoint and
     * off_appoint, so one test's current device, status and timers do not carry into the next.
     */
    @After
    public void closeLan() {
        Content.currDevice = null;
        Content.mCurrentDevice = null;
        Content.currstatus = null;
        Content.on_appoint = null;
        Content.off_appoint = null;
    }

    @Test
    public void airConditionerSchedulesAreAddedSwitchedAndDeleted() throws Exception {
        openAppliance("ann@example.com", "0xAC", "SN-AC-1", "Bedroom");
        FunctionActivity more = start(FunctionActivity.class);
        more.findViewById(R.id.schedule_item).performClick();
        ScheduleListActivity list = (ScheduleListActivity) next(more);
        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-AC-1");

        list.findViewById(R.id.schedule_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One tap on temperature down before confirming; the cloud is then expected to hold
        // temperature 25.
        dialog.findViewById(R.id.schedule_temperature_down).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        ListView rows = list.findViewById(R.id.schedule_list);
        // layout measures and lays out the list so its child count is the row count; a count of 1
        // means the new schedule is drawn.
        waitUntil(() -> layout(rows) == 1);
        assertEquals(1, stored.schedules.size());
        assertEquals(25, stored.schedules.get(0).getIntValue("temperature"));
        assertEquals(View.GONE, list.findViewById(R.id.schedule_empty).getVisibility());

        // the row's switch turns it off
        row(rows, 0).findViewById(R.id.schedule_item_switch).performClick();
        // The switch tap is checked on the cloud's enable flag rather than on the view.
        waitUntil(() -> !stored.schedules.get(0).getBooleanValue("enable"));

        // a long press deletes it
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_dialog_positive).performClick();
        // Done only when the cloud list is empty and the empty notice is visible again.
        waitUntil(() -> stored.schedules.isEmpty() && list.findViewById(R.id.schedule_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dehumidifierOnTimerIsSavedAndShown() throws Exception {
        openAppliance("bob@example.com", "0xA1", "SN-DH-1", "Cellar");
        // Sets the 24-hour clock format, so the time is saved and shown as 07:30 rather than in a
        // 12-hour form.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        // Built through an ActivityController so the same screen can be paused and resumed later.
        ActivityController<MoreDHActivity> screen = Robolectric.buildActivity(MoreDHActivity.class).setup();
        MoreDHActivity more = screen.get();
        // Waits until the list request reaches the cloud, then runs the looper so its answer is
        // handled before the tap.
        waitUntil(() -> cloud.requests().contains("POST /applianceappoint/getApplianceAppointList"));
        shadowOf(getMainLooper()).idle();
        more.findViewById(R.id.relativeLayout1).performClick();
        TimerActivity timer = (TimerActivity) next(more);
        android.widget.TimePicker picker = timer.findViewById(R.id.timer_picker);
        // 7:30 on days 1 and 3: the cloud is expected to store week as the day digits "13", and
        // the More screen to show Mon then Wed.
        picker.setHour(7);
        picker.setMinute(30);
        timer.findViewById(R.id.timer_day_1).performClick();
        timer.findViewById(R.id.timer_day_3).performClick();
        timer.findViewById(R.id.layout_top_right_text).performClick();
        waitUntil(timer::isFinishing);

        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-DH-1");
        assertEquals(1, stored.appoints.size());
        JSONObject on = stored.appoints.get(0);
        assertEquals("07:30", on.getString("time"));
        assertEquals("13", on.getString("week"));
        assertTrue(on.getBooleanValue("switcher"));

        // back on the More screen the list is loaded again and shows the timer
        int before = appointQueries();
        // Pause then resume makes the screen query the list again; the wait needs a query beyond
        // the count taken before.
        screen.pause().resume();
        waitUntil(() -> appointQueries() > before && "07:30".equals(text(more, R.id.timer11)));
        assertEquals(more.getString(R.string.Mon) + more.getString(R.string.Wed), text(more, R.id.textView1));
    }

    @Test
    public void expressSettingsAreSavedForTheAppliance() throws Exception {
        Device device = openAppliance("cal@example.com", "0xA1", "SN-DH-3", "Study");
        DMMoreActivity more = start(DMMoreActivity.class);
        more.findViewById(R.id.express_item).performClick();
        // The express item opens a dialog on this screen rather than starting another, so the
        // screen must not finish.
        assertTrue(!more.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One tap each on mode and fan; the cloud then holds mode 3 and fan speed 40, and the
        // local Device's express copy has the same fan speed.
        dialog.findViewById(R.id.schedule_mode_parent).performClick();
        dialog.findViewById(R.id.schedule_fan_parent).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitUntil(() -> !dialog.isShowing());

        JSONObject express = cloud.extras.of("SN-DH-3").express;
        assertEquals(3, express.getIntValue("mode"));
        assertEquals(40, express.getIntValue("fanSpeed"));
        assertEquals(40, device.getExpress().getFanSpeed());
    }

    @Test
    public void savesTheServerRefusesAreShownAndNotTakenAsSaved() throws Exception {
        openAppliance("jon@example.com", "0xA1", "SN-DH-4", "Attic");
        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-DH-4");
        // a schedule another phone deletes while this one edits it
        DMMoreActivity dm = start(DMMoreActivity.class);
        dm.findViewById(R.id.schedule_item).performClick();
        ScheduleListActivity list = (ScheduleListActivity) next(dm);
        list.findViewById(R.id.schedule_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        ListView rows = list.findViewById(R.id.schedule_list);
        waitUntil(() -> layout(rows) == 1);
        // Emptying the cloud's list behind the app means the next save targets a schedule the
        // server no longer has.
        stored.schedules.clear();
        rows.performItemClick(row(rows, 0), 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Toasts are reset so the wait below sees only the answer to this save.
        ShadowToast.reset();
        edit.findViewById(R.id.confirm_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal text starts with "No schedule", the edit dialog stays open and the cloud
        // list stays empty.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("No schedule"));
        assertTrue(edit.isShowing());
        assertTrue(stored.schedules.isEmpty());

        // an on-timer another phone set after this one loaded the list
        MoreDHActivity more = start(MoreDHActivity.class);
        // Exactly one list query, from this screen's start, has happened before the other phone's
        // timer is added, so the app's loaded list lacks it.
        waitUntil(() -> appointQueries() == 1);
        shadowOf(getMainLooper()).idle();
        // A second on-timer at 09:00 with week "67", put straight into the cloud after the app
        // loaded its list.
        JSONObject other = new JSONObject();
        other.put("appointId", "other");
        other.put("switcher", true);
        other.put("week", "67");
        other.put("status", true);
        other.put("time", "09:00");
        stored.appoints.add(other);
        more.findViewById(R.id.relativeLayout1).performClick();
        TimerActivity timer = (TimerActivity) next(more);
        timer.findViewById(R.id.timer_day_2).performClick();
        ShadowToast.reset();
        timer.findViewById(R.id.layout_top_right_text).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server refuses the save with this text; the timer screen stays open,
        // Content.on_appoint stays null and the cloud keeps only the 09:00 entry.
        assertEquals("The appliance has this timer already", ShadowToast.getTextOfLatestToast());
        assertTrue(!timer.isFinishing());
        assertNull(Content.on_appoint);
        assertEquals(1, stored.appoints.size());
        assertEquals("09:00", stored.appoints.get(0).getString("time"));
    }

    @Test
    public void energyLimitIsStartedCancelledAndStartedAgain() throws Exception {
        registerActivated("dee@example.com", PASSWORD);
        cloud.addAppliance("dee@example.com", "0xAC", "SN-AC-3", "Office", "MDL-1");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-3");
        synchronized (ac) {
            ac.power = 1;
        }
        cloud.extras.setRatedPower("SN-AC-3", 1.5f);
        signInAndOpen("dee@example.com", "SN-AC-3");
        Device device = device("SN-AC-3");
        publishStatus(device);
        FunctionActivity more = start(FunctionActivity.class);
        more.findViewById(R.id.limit_power_item).performClick();
        LimitPowerActivity limit = (LimitPowerActivity) next(more);
        // Waits until queryRatio is requested, then runs the looper so its answer can fill the
        // wheels.
        waitUntil(() -> cloud.requests().contains("POST /electricityLimit/queryRatio"));
        shadowOf(getMainLooper()).idle();
        WheelView hours = limit.findViewById(R.id.wv_hour);
        WheelView power = limit.findViewById(R.id.wv_power);
        // The power wheel needs more than five items for index 5 to exist.
        waitUntil(() -> power.getViewAdapter().getItemsCount() > 5);
        // Hour index 2 is expected to go out as time 3 and show as 03:00; the power item's text at
        // index 5 is kept as the value the cloud should store.
        hours.setCurrentItem(2);
        power.setCurrentItem(5);
        String chosen = power.getViewAdapter().getItemText(5).toString();
        Button action = limit.findViewById(R.id.btn_action);

        action.performClick();
        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-AC-3");
        // The limit counts as started once the cloud holds it and the button reads Cancel.
        waitUntil(() -> stored.limit != null && limit.getString(R.string.Cancel).contentEquals(action.getText()));
        assertEquals(3, stored.limit.getIntValue("time"));
        assertEquals(Float.parseFloat(chosen), stored.limit.getFloatValue("electricityConsumption"), 0.001f);
        waitUntil(() -> "03:00".equals(text(limit, R.id.tv_time)));
        assertTrue(text(limit, R.id.tv_limit).contains(chosen));

        // The same button now cancels: the cloud's limit becomes null and the label returns to
        // start.
        action.performClick();
        waitUntil(() -> stored.limit == null && limit.getString(R.string.start).contentEquals(action.getText()));
        // started again as the wheels still show: three hours
        action.performClick();
        waitUntil(() -> stored.limit != null);
        assertEquals(3, stored.limit.getIntValue("time"));
    }

    @Test
    public void selfCheckShowsTheItemsTheApplianceReports() throws Exception {
        openAppliance("eli@example.com", "0xAC", "SN-AC-4", "Hall");
        // A LinkedHashMap keeps the items in the order given.
        Map<String, Boolean> items = new LinkedHashMap<>();
        items.put("Compressor", true);
        items.put("Outdoor fan", false);
        items.put("Temperature sensor", true);
        cloud.extras.setCheckItems("SN-AC-4", items);
        FunctionActivity more = start(FunctionActivity.class);
        more.findViewById(R.id.check_function).performClick();
        DeviceCheckActivity check = (DeviceCheckActivity) next(more);

        check.findViewById(R.id.rl_check).performClick();
        waitUntil(() -> cloud.requests().contains("POST /acCheck/acCheckDetails"));
        // The sleep gives work running off the main looper time to post its result; idleFor then
        // runs 15 s of the scan's timed steps.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));

        // Three items with one failing are expected to give score 90, a count of 3 and the
        // Abnormal info; the result list holds 2 rows, and the second names the failing item.
        assertEquals("90", text(check, R.id.tv_score));
        assertEquals("3", text(check, R.id.tv_items));
        assertEquals(check.getString(R.string.Abnormal), text(check, R.id.tv_info));
        ListView list = check.findViewById(R.id.list_scan);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(findText(row, "Outdoor fan"));

        // a scan cancelled at once stops there and shows the last score again (frames now come
        // one at a time, as on a device)
        ShadowChoreographer.setPaused(true);
        // Start, wait 400 ms, tap again to cancel, then run 2 s more: the progress bar is gone,
        // the button reads check and the score is still 90.
        check.findViewById(R.id.rl_check).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        check.findViewById(R.id.rl_check).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, check.findViewById(R.id.progressBar).getVisibility());
        assertEquals(check.getString(R.string.check), text(check, R.id.ck_text));
        assertEquals("90", text(check, R.id.tv_score));
    }

    @Test
    public void firmwareUpdateIsOfferedAndStarted() throws Exception {
        registerActivated("fay@example.com", PASSWORD);
        cloud.addAppliance("fay@example.com", "0xAC", "SN-AC-5", "Kitchen", "MDL-1");
        // Current version 1.0.0 and latest 1.2.0 with a note, so the app should flag an update for
        // this appliance.
        cloud.extras.setFirmware("SN-AC-5", "1.0.0", "1.2.0", "Steadier connection");
        HomeActivity home = signInAndOpen("fay@example.com", "SN-AC-5");
        waitUntil(() -> App.getInstance().isHaveFirmwareUpdateVersion());
        // The Me tab must be laid out before its red point and firmware row can be checked.
        openMeTab(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.red_point).getVisibility());
        home.findViewById(R.id.ll_firmware_update).performClick();
        FirmwareListActivity list = (FirmwareListActivity) next(home);
        ListView rows = list.findViewById(R.id.device_list_view);
        assertEquals(1, rows.getAdapter().getCount());

        rows.performItemClick(row(rows, 0), 0, 0);
        FirmwareUpdateActivity update = (FirmwareUpdateActivity) next(list);
        // Versions are shown with a "V " prefix.
        waitUntil(() -> "V 1.2.0".equals(text(update, R.id.latest_version)));
        assertEquals("V 1.0.0", text(update, R.id.current_version));
        assertEquals("Steadier connection", text(update, R.id.current_version_des));

        update.findViewById(R.id.button).performClick();
        waitUntil(() -> "Updating".equals(text(update, R.id.button_txt)));
        assertTrue(cloud.extras.of("SN-AC-5").firmwareUpdating);

        // the running update can be cancelled, and started again
        View cancel = update.findViewById(R.id.button_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancelling is checked both in the cloud's firmwareUpdating flag and on the button label.
        waitUntil(() -> !cloud.extras.of("SN-AC-5").firmwareUpdating && "Update".equals(text(update, R.id.button_txt)));
        update.findViewById(R.id.button).performClick();
        waitUntil(() -> "Updating".equals(text(update, R.id.button_txt)));

        // the screen asks every minute, so it shows the update done
        int queries = otaQueries();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> otaQueries() == queries + 1);
        // The update is finished only after one poll has seen it still running; the next minute's
        // poll is expected to report it installed.
        cloud.extras.finishFirmwareUpdate("SN-AC-5", true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> otaQueries() == queries + 2 && "Latest version installed".equals(text(update, R.id.latest_version_firmware_txt)));
    }

    @Test
    public void shareRequestOfAnotherUserIsAccepted() throws Exception {
        // This second account is registered now and signs in only at the end.
        registerActivated("gil@example.com", PASSWORD);
        openAppliance("hal@example.com", "0xAC", "SN-AC-6", "Lounge");
        FunctionActivity more = start(FunctionActivity.class);
        assertEquals(View.VISIBLE, more.findViewById(R.id.rl_share_device).getVisibility());
        more.findViewById(R.id.rl_share_device).performClick();
        ShareDeviceActivity share = (ShareDeviceActivity) next(more);
        ImageView code = share.findViewById(R.id.iv_qr_code);
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Reads the QR bitmap's pixels and decodes them with ZXing to get the text the code
        // carries.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(scanned, scanned.startsWith("MADEVICESHARE:"));
        // Drops the 14-character prefix, Base64-decodes the rest and parses the UTF-8 text as JSON
        // holding deviceId and userId.
        JSONObject shared = JSON.parseObject(new String(Base64.getDecoder().decode(scanned.substring(14)), "UTF-8"));
        assertEquals(cloud.appliance("SN-AC-6").id, shared.getString("deviceId"));
        assertEquals(cloud.account("hal@example.com").userId, shared.getString("userId"));

        // gil scans the code and applies; the cloud's push reaches the owner's app
        PushTest.pushesReachThisPhone(cloud);
        // The service is created here and destroyed after the share is answered.
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create();
        cloud.extras.applyShare("gil@example.com", "SN-AC-6");
        // The request dialog's text is expected to be the requester's email followed by
        // receive_share_request_content.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "gil@example.com" + share.getString(R.string.receive_share_request_content)) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_dialog_positive).performClick();
        // Accepting is checked in the cloud's recorded answer and then in the confirmation toast.
        waitUntil(() -> Boolean.TRUE.equals(cloud.extras.shareAnswer("SN-AC-6", "gil@example.com")));
        waitUntil(() -> share.getString(R.string.accept_share_device).equals(ShadowToast.getTextOfLatestToast()));
        service.destroy();

        // gil now has the appliance, but may not share it on
        LoginActivity.logout(more);
        signInAndOpen("gil@example.com", "SN-AC-6");
        assertEquals(View.GONE, start(FunctionActivity.class).findViewById(R.id.rl_share_device).getVisibility());
    }

    @Test
    public void applianceIsRenamedAndDeleted() throws Exception {
        openAppliance("ida@example.com", "0xA1", "SN-DH-2", "Cellar");
        ActivityController<MoreDHActivity> screen = Robolectric.buildActivity(MoreDHActivity.class).setup();
        MoreDHActivity more = screen.get();
        more.findViewById(R.id.more_dh_layout).performClick();
        AboutDHActivity about = (AboutDHActivity) next(more);
        assertEquals("SN-DH-2", text(about, R.id.about_dh_SN));

        about.findViewById(R.id.about_dh_name).performClick();
        Activity names = next(about);
        type(names, R.id.et_device_name, "Basement");
        names.findViewById(R.id.layout_top_right_text).performClick();
        // Robolectric does not deliver activity results by itself, so the name screen's result
        // code and intent are handed to the About screen for the request it started.
        shadowOf(about).receiveResult(shadowOf(about).getNextStartedActivityForResult().intent,
                shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        about.findViewById(R.id.layout_top_right_text).performClick();
        waitUntil(() -> "Basement".equals(cloud.appliance("SN-DH-2").name)
                && about.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        // The rename also reaches the app's current device, not only the cloud.
        assertEquals("Basement", Content.currDevice.getName());

        about.findViewById(R.id.deletedh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_dialog_positive).performClick();
        // Deleting finishes the About screen, removes the appliance from the cloud and starts
        // HomeActivity with index_page "0".
        waitUntil(about::isFinishing);
        assertNull(cloud.appliance("SN-DH-2"));
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("0", home.getStringExtra("index_page"));
    }

    @Test
    public void applianceDescriptionPageOfItsModelIsShown() throws Exception {
        openAppliance("jon@example.com", "0xA1", "SN-DH-3", "Cellar");
        MoreDHActivity more = Robolectric.buildActivity(MoreDHActivity.class).setup().get();
        more.findViewById(R.id.more_dh_layout).performClick();
        AboutDHActivity about = (AboutDHActivity) next(more);
        about.findViewById(R.id.device_description).performClick();
        // The description item starts a screen whose device_des_web view loads the page.
        WebView web = next(about).findViewById(R.id.device_des_web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the cloud's base URL plus the description path with the model MDL-1, which
        // openAppliance gives every appliance.
        assertTrue(url, url.startsWith(cloud.getBaseUrl() + "/appliance/description/page?model=MDL-1"));
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page.
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>MDL-1</h1><p>Dehumidifier</p>"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Signs in with an account that has this appliance (on the LAN, online) and opens it as the
     * device row does: the appliance becomes the current device.
     */
    private Device openAppliance(String email, String type, String sn, String name) throws Exception {
        registerActivated(email, PASSWORD);
        cloud.addAppliance(email, type, sn, name, "MDL-1");
        signInAndOpen(email, sn);
        return device(sn);
    }

    /** Signs in, waits for the appliance in the home list and makes it the current device. */
    private HomeActivity signInAndOpen(String email, String sn) throws Exception {
        // The appliance is marked online and the LAN started before sign-in; toasts are reset so
        // earlier toasts cannot satisfy later toast waits.
        cloud.setApplianceOnline(sn, true);
        startLan();
        ShadowToast.reset();
        HomeActivity home = signInToHome(email, PASSWORD);
        waitUntil(() -> device(sn) != null);
        Device device = device(sn);
        // what the device row and the control screen publish before the extras open
        Content.currDevice = device.getApplianceInfo();
        Content.mCurrentDevice = device;
        App.getInstance().setCurrentDevice(device);
        // Clears the activity starts recorded during sign-in, so later checks see only the screens
        // the test itself opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Publishes the appliance's status as the control screen does before its extras open. */
    private static void publishStatus(Device device) throws Exception {
        // instanceof is false for null, so this waits until a status exists and is a DeviceStatus
        // before the cast.
        waitUntil(() -> device.getStatus() instanceof DeviceStatus);
        Content.currstatus = (DeviceStatus) device.getStatus();
    }


    /** Taps the Me tab and lays the pages out so its rows exist. */
    static void openMeTab(Activity home) {
        home.findViewById(R.id.layout_me).performClick();
        shadowOf(getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        // Measures and lays out the window's root at 480 by 800, so the Me page's views get real
        // sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Searches by serial number via getSn; it returns null until the appliance is in App's list,
     * which signInAndOpen waits on.
     */
    private static Device device(String sn) {
        for (Device d : App.getInstance().getDeviceList()) {
            if (sn.equals(d.getSn())) {
                return d;
            }
        }
        return null;
    }

    private int appointQueries() {
        // Counts every recorded request containing the list path; the waits compare this count
        // before and after an action.
        return (int) cloud.requests().stream().filter(p -> p.contains("getApplianceAppointList")).count();
    }

    private int otaQueries() {
        // Counts the firmware status queries, one per recorded request containing that path.
        return (int) cloud.requests().stream().filter(p -> p.contains("queryOtaStaus")).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out so its rows exist; returns how many there are. */
    private static int layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // getChildCount covers only the rows that fit in the 800-pixel height, so this is the
        // number of rows on screen.
        return list.getChildCount();
    }

    private static View row(ListView list, int i) {
        // Lays the list out first, so the child at index i exists before it is read; a missing row
        // fails the assert.
        layout(list);
        View row = list.getChildAt(i);
        assertNotNull(row);
        return row;
    }
}
