/*
 * One end-to-end run of adding an air conditioner in AP mode. The phone's location, Wi-Fi scan and
 * current network are set through Robolectric shadows, and the user walks from
 * ChooseMethodActivity through ConfigNet1 to ConfigNet5. The simulated appliance then receives the
 * router's name and password, is bound to the user's first home and appears in Home's grid.
 * Screens are chained by reading the intent each one started and building the next one with
 * Robolectric, so every step is a real created activity. Finally it checks that the Wi-Fi password
 * screen stops listening once destroyed.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.net.ChooseMethodActivity;
import com.branoro.aircondition.obm.activity.net.ConfigNet1;
import com.branoro.aircondition.obm.activity.net.ConfigNet2;
import com.branoro.aircondition.obm.activity.net.ConfigNet3;
import com.branoro.aircondition.obm.activity.net.ConfigNet3_2;
import com.branoro.aircondition.obm.activity.net.ConfigNet4;
import com.branoro.aircondition.obm.activity.net.ConfigNet5;
import com.branoro.aircondition.obm.activity.net.WifiListActivity;
import com.branoro.cloud.CloudStore;
import com.branoro.cloud.SimAppliance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends CloudTestBase {

    private static final String EMAIL = "eve@example.com";
    private static final String ROUTER = "HomeNet";

    /**
     * The LAN is already running when each test here starts.
     */
    @Before
    public void startAppliances() throws Exception {
        startLan();
    }

    @Test
    public void airConditionerAddedInApModeJoinsTheHomeAndTheList() throws Exception {
        registerActivated(EMAIL, "secret12");
        cloud.agreePrivacy(EMAIL, "2.0");
        SimAppliance ac = cloud.appliances.unboxed("0xAC", "SN-AC-NEW1");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The scan holds two networks, the router and the appliance's own access point; the Wi-Fi
        // list below is expected to show only one row.
        shadowOf(wifi).setScanResults(scanResults(ROUTER, ac.apSsid()));
        // The phone starts on the router, whose name ConfigNet4 later shows as the network the
        // appliance is to join.
        connectPhoneTo(ROUTER);

        HomeActivity home = signIn();
        home.findViewById(R.id.add_device).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_add_device).performClick();
        // Confirming the reminder dialog is the step after which ChooseMethodActivity is expected
        // to start.
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_reminder_ok).performClick();

        Activity choose = next(home, ChooseMethodActivity.class);
        choose.findViewById(R.id.split_ac).performClick();
        Activity step1 = next(choose, ConfigNet1.class);
        step1.findViewById(R.id.button).performClick();
        Activity step2 = next(step1, ConfigNet2.class);
        step2.findViewById(R.id.button).performClick();
        Activity step3 = next(step2, ConfigNet3.class);
        step3.findViewById(R.id.manual_setup).performClick();
        // A controller is kept, not just the activity, so ConfigNet3_2 can be paused and resumed
        // when the phone changes network.
        ActivityController<ConfigNet3_2> step32 = controller(step3, ConfigNet3_2.class);
        step32.get().findViewById(R.id.button).performClick();

        // the user picks the appliance's Wi-Fi and puts the phone on it
        Activity list = next(step32.get(), WifiListActivity.class);
        // Moving the main looper ten seconds ahead runs any work posted with delays up to that
        // long before the rows are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        ListView rows = list.findViewById(R.id.wifi_list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // After the pick the phone moves to the appliance's network, and the pause and resume
        // below let ConfigNet3_2 see that change, as on a user's return from settings.
        connectPhoneTo(ac.apSsid());
        step32.pause().resume();
        step32.get().findViewById(R.id.button).performClick();

        ActivityController<ConfigNet4> step4 = controller(step32.get(), ConfigNet4.class);
        assertEquals(ROUTER, ((TextView) step4.get().findViewById(R.id.wifi_name)).getText().toString());
        type(step4.get(), R.id.edit_password, "router-pass");
        step4.get().findViewById(R.id.button).performClick();

        ActivityController<ConfigNet5> step5 = controller(step4.get(), ConfigNet5.class);
        waitUntil(() -> ROUTER.equals(ac.routerSsid));  // volatile, set by the appliance
        // The password is checked without waiting, once the SSID has arrived.
        assertEquals("router-pass", ac.routerPassword);
        // back on the router's Wi-Fi, the user returns to the app
        waitUntil(() -> step5.get().findViewById(R.id.config5_step).getVisibility() == 0
                && ((TextView) step5.get().findViewById(R.id.config5_step)).getText().toString().contains(ROUTER));
        // 0 is View.VISIBLE. The phone rejoins the router only after the step text names it, and
        // pause plus resume then report the switch back.
        connectPhoneTo(ROUTER);
        step5.pause().resume();
        waitUntil(() -> step5.get().findViewById(R.id.config5_result).getVisibility() == 0);
        assertEquals(context.getString(R.string.config5_success),
                ((TextView) step5.get().findViewById(R.id.config5_result)).getText().toString());

        CloudStore.Appliance bound = cloud.appliance("SN-AC-NEW1");
        assertNotNull(bound);
        // The server binds the new appliance to the user's first home, and the simulated appliance
        // carries the same id as the server's record.
        assertEquals(cloud.homesOf(EMAIL).get(0).id, bound.homeId);
        assertEquals(bound.id, ac.id);
        // The name arrives later; for the serial "SN-AC-NEW1" it must end in "_NEW1".
        waitUntil(() -> bound.name != null && bound.name.endsWith("_NEW1"));

        step5.get().findViewById(R.id.button).performClick();
        HomeActivity back = (HomeActivity) next(step5.get(), HomeActivity.class);
        GridView grid = back.findViewById(R.id.layout_container);
        // The grid fills after Home loads the appliances: one cell for the one appliance.
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.name);
        assertEquals(bound.name, name.getText().toString());

        // the Wi-Fi password screen, once closed, no longer listens to network changes
        step4.pause().stop().destroy();
        // An inner or anonymous receiver declared in ConfigNet4 reports ConfigNet4 as its
        // enclosing class, so none may still be registered.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotEquals(ConfigNet4.class, w.broadcastReceiver.getClass().getEnclosingClass());
        }
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity signIn() throws Exception {
        LoginActivity login = submitSignIn(EMAIL, "secret12");
        waitUntil(login::isFinishing);
        return (HomeActivity) next(login);
    }

    /**
     * The new WifiInfo carries only the SSID and becomes the manager's connection info, replacing
     * the previous one.
     */
    private static void connectPhoneTo(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static List<ScanResult> scanResults(String... ssids) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // The BSSID ends in the list's current size (…:00, …:01), so each result has a
            // distinct, well-formed address for up to ten networks.
            r.BSSID = "02:00:00:00:00:0" + list.size();
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            // 2412 MHz is channel 1 of 2.4 GHz Wi-Fi, and -45 dBm is a strong signal.
            r.frequency = 2412;
            r.level = -45;
            list.add(r);
        }
        return list;
    }

    /** The screen of this type that `from` started (skipping the system screens it opened before). */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        return controller(from, type).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // Idling first runs posted work, so intents started from it are already in the queue.
        shadowOf(getMainLooper()).idle();
        Intent intent;
        // Intents are consumed in order, and those with no component or another class are skipped.
        // If the queue runs out, the test fails and names the expected type.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // setup() takes the new screen through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
