/*
 * Drives the home list and the two control screens through Robolectric against the cloud and
 * appliances that CloudTestBase provides: each test registers an account, adds appliances to it,
 * signs in with signInOnLan and then taps views as a user would. Every direct write to an
 * appliance field happens inside a synchronized block on that appliance object. Commands are
 * checked by waiting until the appliance holds the expected value. openDevice is the shared way
 * in: it waits until the chosen Device has both a status and getB5 data, taps its grid row and
 * returns the screen that starts. Rows and menus are found by their position in App's device list
 * or the screen's menus, so the tests rely on those lists matching the grids' order.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.newversion.activity.AirConditionActivity;
import com.branoro.aircondition.obm.newversion.activity.DMActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.newversion.beans.Menu;
import com.branoro.aircondition.obm.tools.Utils;
import com.branoro.cloud.CloudDeviceExtras;
import com.branoro.cloud.SimAirConditioner;
import com.branoro.cloud.SimDehumidifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlTest extends CloudTestBase {

    private static final String EMAIL = "dora@example.com";

    /**
     * JUnit runs this before every test, so startLan from the base class has run before any test
     * signs in.
     */
    @Before
    public void startAppliances() throws Exception {
        startLan();
    }

    @Test
    public void homeListsTheAccountsAppliancesWithNameAndOnlineState() throws Exception {
        registerActivated(EMAIL, "secret12");
        String bedroom = cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "AC-12");
        cloud.addAppliance(EMAIL, "0xA1", "SN-DM-0001", "Cellar DM", "DM-50");
        String attic = cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0002", "Attic AC", "AC-09");
        // The test expects the stopped appliance's row to show as offline, while the other two
        // show online.
        cloud.appliances.get("SN-AC-0002").stop();
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-0001");
        // Set under the appliance object's own lock, as every appliance state change in these
        // tests is.
        synchronized (ac) {
            ac.power = 1;
        }

        GridView grid = deviceGrid(signInOnLan(EMAIL, "secret12"));
        // The grid can fill after sign-in returns, so all three rows must be there before any row
        // is checked.
        waitUntil(() -> grid.getAdapter().getCount() == 3);

        // assertRow expects a black name and a visible temperature area for online rows, and a
        // gray name with that area invisible for offline ones.
        assertRow(grid, "Bedroom AC", true);
        assertRow(grid, "Cellar DM", true);
        assertRow(grid, "Attic AC", false);

        // the row that showed the running Bedroom AC, scrolled onto the offline Attic AC
        waitUntil(() -> device(bedroom).getStatus() != null);
        List<Device> list = App.getInstance().getDeviceList();
        // A row view is reused as convertView: it is built fresh for Bedroom, then passed back for
        // the Attic position, so the asserts check that the adapter resets the status text and
        // hides on_status_parent on a recycled view.
        View row = grid.getAdapter().getView(list.indexOf(device(bedroom)), null, grid);
        row = grid.getAdapter().getView(list.indexOf(device(attic)), row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
        assertEquals(grid.getContext().getString(R.string.Offline), ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.on_status_parent).getVisibility());
    }

    @Test
    public void airConditionerTakesPowerTemperatureAndModeAndShowsItsAnswer() throws Exception {
        registerActivated(EMAIL, "secret12");
        String id = cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "AC-12");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-0001");
        // the room humidity comes in a 128-byte property record: its length byte has the high bit set
        byte[] humidity = new byte[0x80];
        // Every byte is 48, and the screen is expected to show 48% from this record.
        Arrays.fill(humidity, (byte) 48);
        synchronized (ac) {
            ac.properties.put(0x15 << 8, humidity);
        }

        Activity screen = openDevice(signInOnLan(EMAIL, "secret12"), id);
        assertEquals(AirConditionActivity.class, screen.getClass());
        // Before any command the appliance is off, so the closed-state layout is showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status_closed).getVisibility());

        screen.findViewById(R.id.power_btn_close).performClick();
        sendAndWait(holds(ac, () -> ac.power == 1));
        // the answer that ends the command shows the set temperature at once
        assertEquals("24", text(screen, R.id.temp_main));
        // One tap on the add button takes the set temperature from 24 to 25, as the later check on
        // temp_main expects.
        screen.findViewById(R.id.ac_add_tem_btn).performClick();
        sendAndWait(holds(ac, () -> ac.setTemperature == 25));
        // The heat button is expected to send mode 4 to the appliance.
        screen.findViewById(R.id.mode_heat).performClick();
        sendAndWait(holds(ac, () -> ac.mode == 4));

        // Once all three commands are answered, the open layout shows and the heat button's txt
        // label marks the chosen mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status_open).getVisibility());
        assertEquals("25", text(screen, R.id.temp_main));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mode_heat).findViewById(R.id.txt).getVisibility());
        // the room temperature comes only from the appliance's answer
        assertEquals("26.5℃", text(screen, R.id.indoor));
        assertEquals("48%", text(screen, R.id.humidity));
    }

    @Test
    public void dehumidifierTakesPowerHumidityAndModeAndShowsItsAnswer() throws Exception {
        registerActivated(EMAIL, "secret12");
        String id = cloud.addAppliance(EMAIL, "0xA1", "SN-DM-0001", "Cellar DM", "DM-50");
        SimDehumidifier dm = cloud.appliances.dehumidifier("SN-DM-0001");

        Activity screen = openDevice(signInOnLan(EMAIL, "secret12"), id);
        // The appliance type given to addAppliance decides which screen openDevice returns.
        assertEquals(DMActivity.class, screen.getClass());

        screen.findViewById(R.id.open_btn).performClick();
        sendAndWait(holds(dm, () -> dm.power == 1));
        SeekBar seek = screen.findViewById(R.id.seek_bar);
        // setProgress on its own reports fromUser false to the listener, so the listener is also
        // called directly with true, as a drag would call it.
        seek.setProgress(6);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 6, true);
        // Progress 6 is expected to send a target humidity of 60.
        sendAndWait(holds(dm, () -> dm.targetHumidity == 60));
        screen.findViewById(R.id.dm_icon_2_parent).performClick();
        sendAndWait(holds(dm, () -> dm.mode == 2));

        // The 68% comes from the appliance's own report, not from the 60 % target set above.
        assertEquals(View.GONE, screen.findViewById(R.id.close_bg).getVisibility());
        assertEquals(6, seek.getProgress());
        assertTrue(text(screen, R.id.tv_current_hum).endsWith("68%"));

        // the tank fills up: the screen's next status poll (every 10 s) shows the full tank notice
        synchronized (dm) {
            dm.tankFull = true;
        }
        // Each check advances the main looper by 10 s so the screen's poll runs, then accepts only
        // a showing dialog that contains dm_water_full_ok.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dm_water_full_ok) != null;
        });
    }

    @Test
    public void dehumidifierMarksTheChosenSceneAndPumpAndFollowsTheApplianceAfterAnIdleTouch() throws Exception {
        registerActivated(EMAIL, "secret12");
        String id = cloud.addAppliance(EMAIL, "0xA1", "SN-DM-0001", "Cellar DM", "DM-50");
        SimDehumidifier dm = cloud.appliances.dehumidifier("SN-DM-0001");
        // The appliance starts powered on, so the screen opens in its running state.
        synchronized (dm) {
            dm.power = 1;
        }
        Activity screen = openDevice(signInOnLan(EMAIL, "secret12"), id);

        // the appliance has both a pump and an ioniser: slot 4 is the pump
        screen.findViewById(R.id.dm_icon_4_parent).performClick();
        sendAndWait(holds(dm, () -> dm.pumpSwitch == 1));
        assertEquals(R.drawable.dm_icon_pumb_on, imageOf(screen, R.id.dm_icon_4_icon));
        screen.findViewById(R.id.rlt_bedroom).performClick();
        // The bedroom scene sends two values at once, a target of 50 and a wind speed of 40, and
        // the wait needs both.
        sendAndWait(holds(dm, () -> dm.targetHumidity == 50 && dm.windSpeed == 40));
        // When chosen, the bedroom icon is expected to use icon_basement_select.
        assertEquals(R.drawable.icon_basement_select, imageOf(screen, R.id.icon_bedroom));

        // a touch on the slider that moves nothing, then another remote sets 70 %
        SeekBar seek = screen.findViewById(R.id.seek_bar);
        // Start and stop tracking with no progress change in between, as an idle touch would.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        synchronized (dm) {
            dm.targetHumidity = 70;
        }
        // The test expects progress 8 for 70 %, as it tied progress 6 to 60 % above; each check
        // advances 10 s of looper time so a status poll can bring in the new target.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            return seek.getProgress() == 8;
        });
    }

    @Test
    public void airConditionerSleepIsKeptByTheCloudAcrossVisits() throws Exception {
        registerActivated(EMAIL, "secret12");
        String id = cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "AC-12");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-0001");
        HomeActivity home = signInOnLan(EMAIL, "secret12");
        // The cloud's record for this appliance; its sleepCurves list is read directly to see what
        // the app saved.
        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-AC-0001");

        AirConditionActivity screen = (AirConditionActivity) openDevice(home, id);
        screen.findViewById(R.id.power_btn_close).performClick();
        sendAndWait(holds(ac, () -> ac.power == 1));
        // The cloud must hold four curves before the tap, since the checks below read index 3, the
        // fourth.
        waitUntil(() -> stored.sleepCurves.size() == 4);
        tapSleep(screen);
        // Sleep on is checked in two places: curveStatus 2 on the fourth curve in the cloud and
        // getSleepStatus true in the app's Utils storage.
        waitUntil(() -> stored.sleepCurves.get(3).getIntValue("curveStatus") == 2 && new Utils(home).getSleepStatus());
        assertEquals(2, stored.sleepCurves.get(3).getIntValue("curveMode"));
        // Finishing this screen and opening a fresh one shows that the sleep state comes back from
        // stored data, not from the old activity.
        screen.finish();

        screen = (AirConditionActivity) openDevice(home, id);
        waitUntil(sleepShown(screen, true));
        tapSleep(screen);
        // Sleep off is curveStatus 1 in the cloud and getSleepStatus false locally.
        waitUntil(() -> stored.sleepCurves.get(3).getIntValue("curveStatus") == 1 && !new Utils(home).getSleepStatus());
        screen.finish();

        waitUntil(sleepShown((AirConditionActivity) openDevice(home, id), false));
    }

    @Test
    public void airConditionerSleepRefusedInFanModeStartsOnTheNextTapInCool() throws Exception {
        registerActivated(EMAIL, "secret12");
        String id = cloud.addAppliance(EMAIL, "0xAC", "SN-AC-0001", "Bedroom AC", "AC-12");
        SimAirConditioner ac = cloud.appliances.airConditioner("SN-AC-0001");
        synchronized (ac) {
            ac.power = 1;
            // In mode 5 the screen refuses sleep with the toast asserted below.
            ac.mode = 5;
        }
        HomeActivity home = signInOnLan(EMAIL, "secret12");
        CloudDeviceExtras.ApplianceExtras stored = cloud.extras.of("SN-AC-0001");

        AirConditionActivity screen = (AirConditionActivity) openDevice(home, id);
        // The tap waits until the app holds a local sleep curve id, so the sleep menu has a curve
        // to act on.
        waitUntil(() -> new Utils(home).getLocalSleepCurve().getCurveId() != null);
        tapSleep(screen);
        // The refusal is a toast shown at once, with no cloud round trip awaited.
        assertEquals(screen.getString(R.string.Sleepfunctioncanbeusedonlyundercoolandheatmode), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.mode_cool).performClick();
        // The cool button is expected to set mode 2, in which the next sleep tap is accepted.
        sendAndWait(holds(ac, () -> ac.mode == 2));
        tapSleep(screen);
        waitUntil(() -> stored.sleepCurves.get(3).getIntValue("curveStatus") == 2);
    }

    // ------------------------------------------------------------------ helpers

    private static GridView deviceGrid(HomeActivity home) {
        return home.findViewById(R.id.layout_container);
    }

    /** Taps the appliance's row once its status and capabilities are in, and opens its screen. */
    private static Activity openDevice(HomeActivity home, String applianceId) throws Exception {
        GridView grid = deviceGrid(home);
        waitUntil(() -> {
            Device d = device(applianceId);
            return d != null && d.getStatus() != null && d.getB5() != null;
        });
        // The adapter position is the Device's index in App's device list, so that list and the
        // grid must be in the same order.
        int position = App.getInstance().getDeviceList().indexOf(device(applianceId));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Runs the posted click work, so any dialog or started activity exists before the checks
        // below.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (shadowOf(home).peekNextStartedActivity() == null && dialog != null && dialog.isShowing()) {
            // a dehumidifier without its basic information asks for it first
            dialog.findViewById(R.id.dm_information_ok).performClick();
        }
        return next(home);
    }

    /**
     * Linear search by getDeviceId; it returns null while the list does not yet hold the
     * appliance, which the null check in openDevice relies on.
     */
    private static Device device(String applianceId) {
        for (Device d : App.getInstance().getDeviceList()) {
            if (applianceId.equals(d.getDeviceId())) {
                return d;
            }
        }
        return null;
    }

    private static void assertRow(GridView grid, String name, boolean online) {
        // Builds each row fresh and matches it by its name text; the first match is checked and
        // the method returns.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            TextView nameView = row.findViewById(R.id.name);
            if (name.contentEquals(nameView.getText())) {
                // Online rows expect common_black text and a VISIBLE temp_parent; offline rows
                // expect common_gray and INVISIBLE.
                int color = grid.getContext().getResources().getColor(online ? R.color.common_black : R.color.common_gray);
                assertEquals(name, color, nameView.getCurrentTextColor());
                assertEquals(name, online ? View.VISIBLE : View.INVISIBLE,
                        row.findViewById(R.id.temp_parent).getVisibility());
                return;
            }
        }
        // Reached only when no row has the given name.
        throw new AssertionError("No row " + name);
    }

    private static void tapSleep(AirConditionActivity screen) {
        // The Sleep menu's index in getMenus is used as its grid position, so that list and the
        // grid must share an order.
        int position = screen.getMenus().indexOf(sleepMenu(screen));
        GridView menus = screen.findViewById(R.id.layout_container);
        menus.getAdapter().getView(position, null, menus).findViewById(R.id.icon).performClick();
        // the Sleep menu's own 1 s debounce
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Callable<Boolean> sleepShown(AirConditionActivity screen, boolean on) {
        // Returns a Callable so the sleep state is read afresh at each check rather than once.
        return () -> sleepMenu(screen).isOn() == on;
    }

    private static Menu sleepMenu(AirConditionActivity screen) {
        for (Menu m : screen.getMenus()) {
            // Matched by the drawable id that getId returns, so the search does not depend on the
            // menu's position.
            if (m.getId() == R.drawable.ac_menu_sleep) {
                return m;
            }
        }
        throw new AssertionError("No Sleep menu");
    }

    private static int imageOf(Activity a, int id) {
        // Robolectric's drawable shadow gives the resource id the drawable was made from, so tests
        // compare images by resource id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
