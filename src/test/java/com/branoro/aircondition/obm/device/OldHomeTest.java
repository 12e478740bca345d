/*
 * Runs the app under ToshibaRunner instead of the default runner and checks the older home screen
 * with its two appliance lists, owned and shared, and the screens it opens. Accounts and
 * appliances are set up in the cloud object, and signInOwning or signInOnLan signs in. press finds
 * a row by name through position, waits until it shows online, then taps or long-presses it. open
 * then follows the started activity and waits until the appliance's status object is replaced.
 * Controls are checked on the simulated appliance through the base class helpers sendAndWait and
 * holds, then on the screen's text.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.ToshibaRunner;
import com.branoro.aircondition.obm.activity.AirConditionActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.DehumidifierActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.adapter.HomeDeviceAdapter;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.api.shareperference.MideaSharePerference;
import com.branoro.cloud.SimAirConditioner;
import com.branoro.cloud.SimDehumidifier;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as com.branoro.toshiba: the old home list and the screens it opens. */
@RunWith(ToshibaRunner.class)
public class OldHomeTest extends CloudTestBase {

    private static final String EMAIL = "tom@example.com";

    @Test
    public void listShowsAnOwnedAndASharedApplianceInTheirTwoLists() throws Exception {
        registerActivated(EMAIL, "secret12");
        // The arguments are owner, type, serial number, display name and model.
        cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "AC-12");
        // another user's appliance, shared with this one: she is a member of his home
        registerActivated("hal@example.com", "secret12");
        cloud.addAppliance("hal@example.com", "0xA1", "SN-DM-0002", "Hal's DM", "DM-50");
        // Putting this user's id into the members map of the other account's first home is what
        // places that appliance in this user's shared list.
        cloud.homesOf("hal@example.com").get(0).members.put(cloud.account(EMAIL).userId, "1002");

        HomeActivity home = signInOnLan(EMAIL, "secret12");
        ListView mine = home.findViewById(R.id.device_list_view);
        ListView shared = home.findViewById(R.id.shared_device_list_view);
        // Waits until the two lists hold two rows between them. Then each appliance must be at
        // position 0 in its own list.
        waitUntil(() -> mine.getAdapter().getCount() + shared.getAdapter().getCount() == 2);
        assertEquals(0, position(mine, "Bedroom AC"));
        assertEquals(0, position(shared, "Hal's DM"));
    }

    @Test
    public void addingAnApplianceHidesTheSplitAirConditionerAndTheHumidifier() throws Exception {
        registerActivated(EMAIL, "secret12");
        HomeActivity home = signInOnLan(EMAIL, "secret12");
        home.findViewById(R.id.layout_add_device).performClick();
        // The reminder dialog has to be confirmed before the choose-appliance screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_reminder_ok).performClick();

        Activity choose = next(home);
        // In this app the split air conditioner and humidifier choices are hidden and only the
        // portable air conditioner is shown.
        assertEquals(View.GONE, choose.findViewById(R.id.split_ac).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.humi).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.portable_ac).getVisibility());
    }

    @Test
    public void airConditionerFromTheListTakesPowerAndTemperatureAndShowsItsAnswer() throws Exception {
        Activity screen = open(signInOwning("0xAC", "SN-AC-0001", "Bedroom AC"), "Bedroom AC");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-0001");
        assertEquals(AirConditionActivity.class, screen.getClass());
        screen.findViewById(R.id.ac_power).performClick();
        // Each click is sent and the test waits until the air conditioner holds the result: power
        // 1 after the power button, set temperature 25 after one tap of temperature up.
        sendAndWait(holds(ac, () -> ac.power == 1));
        screen.findViewById(R.id.ac_temp_up).performClick();
        sendAndWait(holds(ac, () -> ac.setTemperature == 25));

        assertEquals(screen.getString(R.string.ctl_power_on), text(screen, R.id.ac_power_txt));
        // The set temperature is shown with the ℃ sign, so 25 becomes "25℃".
        assertEquals("25℃", text(screen, R.id.ac_set_temp));
        // the room temperature comes only from the appliance's answer
        assertEquals(screen.getString(R.string.ctl_indoor_temp, "26℃"), text(screen, R.id.ac_indoor_temp));
    }

    @Test
    public void dehumidifierFromTheListTakesPowerAndHumidityAndShowsItsAnswer() throws Exception {
        Activity screen = open(signInOwning("0xA1", "SN-DM-0001", "Cellar DM"), "Cellar DM");
        SimDehumidifier dm = cloud.appliances.dehumidifier("SN-DM-0001");
        assertEquals(DehumidifierActivity.class, screen.getClass());
        screen.findViewById(R.id.dh_power).performClick();
        sendAndWait(holds(dm, () -> dm.power == 1));
        screen.findViewById(R.id.dh_humidity_up).performClick();
        // One tap of humidity up leaves target humidity 55 and mode 1, and the manual mode button
        // then shows as selected.
        sendAndWait(holds(dm, () -> dm.targetHumidity == 55 && dm.mode == 1));

        assertEquals(screen.getString(R.string.ctl_power_on), text(screen, R.id.dh_power_txt));
        assertEquals("55%", text(screen, R.id.dh_humidity_set));
        assertTrue(screen.findViewById(R.id.dh_mode_manual).isSelected());
        // the fan speed comes only from the appliance's answer
        assertEquals(screen.getString(R.string.ctl_fan_mid), text(screen, R.id.dh_fan_txt));
    }

    @Test
    public void dehumidifierTimersOnAndOffReachTheCloud() throws Exception {
        Activity screen = open(signInOwning("0xA1", "SN-DM-0001", "Cellar DM"), "Cellar DM");
        screen.findViewById(R.id.dh_more).performClick();
        Activity more = next(screen);
        // Waits until the timer list has been requested, then runs pending main-looper work so the
        // More screen is ready before a timer is opened.
        waitUntil(() -> cloud.requests().contains("POST /applianceappoint/getApplianceAppointList"));
        shadowOf(getMainLooper()).idle();

        // The first timer is saved at 07:30 on day 1 and the second at 22:30 on day 5. The cloud
        // keeps them in that order.
        saveTimer(more, R.id.relativeLayout1, 7, R.id.timer_day_1);
        saveTimer(more, R.id.relativeLayout2, 22, R.id.timer_day_5);

        List<JSONObject> stored = cloud.extras.of("SN-DM-0001").appoints;
        assertEquals(2, stored.size());
        // Hour 7 with minute 30 is stored as "07:30". The first timer has switcher true and the
        // second has switcher false.
        assertEquals("07:30", stored.get(0).getString("time"));
        assertEquals("1", stored.get(0).getString("week"));
        assertTrue(stored.get(0).getBooleanValue("switcher"));
        assertEquals("22:30", stored.get(1).getString("time"));
        assertEquals("5", stored.get(1).getString("week"));
        assertFalse(stored.get(1).getBooleanValue("switcher"));
    }

    @Test
    public void applianceIsDeletedFromTheList() throws Exception {
        HomeActivity home = signInOwning("0xAC", "SN-AC-0001", "Bedroom AC");

        // A long press opens the delete dialog, and its positive button confirms the deletion.
        press(home, "Bedroom AC", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_dialog_positive).performClick();
        waitUntil(() -> home.getString(R.string.delete_device_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The cloud drops the appliance at once, but the list keeps showing it until its next
        // refresh.
        assertNull(cloud.appliance("SN-AC-0001"));
        // the list's next refresh (every 10 s) drops the row
        ListView mine = home.findViewById(R.id.device_list_view);
        waitUntil(() -> {
            // Each poll moves the main looper ten seconds ahead so the periodic refresh runs.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            return mine.getAdapter().getCount() == 0;
        });
    }

    @Test
    public void leavingHomeBeforeTheAnswersComeIsSafe() throws Exception {
        // LAN simulation is started here because this test adds two appliances itself instead of
        // using signInOwning.
        startLan();
        registerActivated(EMAIL, "secret12");
        cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "MDL-1");
        cloud.addAppliance(EMAIL, "0xA1", "SN-DM-0001", "Cellar DM", "MDL-2");
        signInOnLan(EMAIL, "secret12");
        // The appliance ids the SDK uses are read from the cloud's records.
        String ac = cloud.appliance("SN-AC-0001").id;
        String dm = cloud.appliance("SN-DM-0001").id;

        // a deletion: the SDK forgets the appliance just before its answer reaches the screen left
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A fresh Home is set up by hand so it can be destroyed while the delete answer is still
        // on its way.
        press(home.get(), "Bedroom AC", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_dialog_positive).performClick();
        // The screen is torn down before the answer arrives.
        home.pause().stop().destroy();
        waitUntil(() -> DeviceManager.getInstance().getDevice(ac) == null);
        // The short sleep and the idle let any late callback run against the destroyed screen. The
        // test goes on only if none of them throws.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertNull(cloud.appliance("SN-AC-0001"));

        // a dehumidifier's capabilities, kept as they reach the screen left
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A plain tap, then the screen is destroyed. The dehumidifier's capabilities must still be
        // saved under "DeHumiFunctions_" plus its id.
        press(home.get(), "Cellar DM", false);
        home.pause().stop().destroy();
        MideaSharePerference prefs = MideaSharePerference.getInstance(App.getInstance());
        waitUntil(() -> prefs.getObject("DeHumiFunctions_" + dm) != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a timer from the More screen, sets it to hour:30 on one day and saves it. */
    private static void saveTimer(Activity more, int item, int hour, int day) throws Exception {
        // The clicked item opens the timer screen for that timer.
        more.findViewById(item).performClick();
        Activity timer = next(more);
        TimePicker picker = timer.findViewById(R.id.timer_picker);
        picker.setHour(hour);
        picker.setMinute(30);
        // One day is toggled on, and the top-right text saves. The helper returns once the timer
        // screen is finishing.
        timer.findViewById(day).performClick();
        timer.findViewById(R.id.layout_top_right_text).performClick();
        waitUntil(timer::isFinishing);
    }

    /** Signs in with an account that owns this appliance, simulated on the LAN. */
    private HomeActivity signInOwning(String type, String sn, String name) throws Exception {
        // LAN simulation is started before the appliance is added and before the account signs in.
        startLan();
        registerActivated(EMAIL, "secret12");
        cloud.addAppliance(EMAIL, type, sn, name, "MDL-1");
        return signInOnLan(EMAIL, "secret12");
    }

    /** Taps the appliance's row and opens its screen. */
    private static Activity open(HomeActivity home, String name) throws Exception {
        press(home, name, false);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The tap sets Content.currDevice. Its id finds the App's Device, whose status object is
        // captured before the screen's own query is answered.
        Device device = App.getInstance().getDeviceById(Content.currDevice.getApplianceId());
        Object shown = device.getStatus();
        Activity screen = next(home);
        // the screen's own status query is answered before the user taps (a later answer would undo the tap)
        waitUntil(() -> device.getStatus() != shown);
        return screen;
    }

    /** Taps (or long-presses) the appliance's row in the list of my appliances once it shows online. */
    private static void press(HomeActivity home, String name, boolean longPress) throws Exception {
        ListView list = home.findViewById(R.id.device_list_view);
        // Waits until the row exists and its appliance reports online, because an offline row is
        // not tapped.
        waitUntil(() -> position(list, name) >= 0 && ((HomeDeviceAdapter.DeviceItemData) list.getAdapter()
                .getItem(position(list, name))).getApplianceInfo().isOnlineStatus());
        int i = position(list, name);
        // The row view comes from the adapter's getView and is passed to the click or long-click
        // call.
        View row = list.getAdapter().getView(i, null, list);
        if (longPress) {
            // A long press calls the list's long-click listener directly, while a plain tap goes
            // through performItemClick.
            list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        } else {
            list.performItemClick(row, i, i);
        }
    }

    /** The position of the appliance's row in the list, or -1. */
    private static int position(ListView list, String name) {
        // Scans the rows by appliance name and returns the first match, or -1 if there is none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HomeDeviceAdapter.DeviceItemData) list.getAdapter().getItem(i)).getApplianceInfo().getName())) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
