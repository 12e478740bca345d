package com.branoro.aircondition.obm.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.aircondition.obm.service.PollingService;
import com.branoro.cloud.CloudServer;
import com.branoro.cloud.SimAppliance;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud's pushes, carried by the push stand-in to the app's messaging service, the SDK and
 * the screens: an appliance going offline and online, and the account signed in on another phone.
 * (A share request of another user is in {@link ExtrasTest}.)
 */
public class PushTest extends CloudTestBase {

    private static final String PASSWORD = "secret12";

    private ServiceController<PollingService> polling;

    @After
    public void stopPolling() {
        if (polling != null) {
            polling.destroy();
        }
    }

    /** The cloud's pushes for this phone's push token reach the app, as FCM would carry them. */
    static void pushesReachThisPhone(CloudServer cloud) {
        Context app = RuntimeEnvironment.getApplication();
        String mine = FirebaseInstanceId.getInstance().getToken();
        cloud.setPushChannel((token, data) -> {
            if (mine.equals(token)) {
                RemoteMessage.Builder message = new RemoteMessage.Builder("cloud");
                data.forEach(message::addData);
                FirebaseMessagingService.deliver(app, message.build());
            }
        });
    }

    @Test
    public void applianceGoingOfflineAndOnlineShowsOnTheHomeList() throws Exception {
        registerActivated("ann@example.com", PASSWORD);
        cloud.addAppliance("ann@example.com", "0xAC", "SN-AC-8", "Bedroom", "MDL-1");
        // the appliance is at home on the cloud; the phone is away (no LAN)
        cloud.appliances.start();
        HomeActivity home = signIn("ann@example.com");
        waitUntil(() -> device("SN-AC-8") != null && device("SN-AC-8").isOnline());
        GridView grid = home.findViewById(R.id.layout_container);
        assertNotEquals(home.getString(R.string.Offline), status(grid));

        SimAppliance ac = cloud.appliances.get("SN-AC-8");
        ac.stop();
        // the list shows what the SDK stored at its next refresh
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            return !device("SN-AC-8").isOnline();
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(home.getString(R.string.Offline), status(grid));

        ac.plugIn();
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            return device("SN-AC-8").isOnline();
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(home.getString(R.string.Offline), status(grid));
    }

    @Test
    public void signInOnAnotherPhoneSendsThisOneToSignIn() throws Exception {
        registerActivated("bob@example.com", PASSWORD);
        HomeActivity home = signIn("bob@example.com");
        assertEquals(1, cloud.sessionsOf("bob@example.com").size());

        cloud.signInOnAnotherPhone("bob@example.com", "other-phone-token");
        waitUntil(() -> home.getString(R.string.error_logged_in_elsewhere).equals(ShadowToast.getTextOfLatestToast()));
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // this phone's session is over; only the other phone's is left
        assertEquals(1, cloud.sessionsOf("bob@example.com").size());
        assertEquals("other-phone-token", cloud.sessionsOf("bob@example.com").get(0).pushToken);
        assertTrue(!App.getInstance().isLogin());
    }

    @Test
    public void serverMessageShowsAsNotification() throws Exception {
        registerActivated("cy@example.com", PASSWORD);
        signIn("cy@example.com");
        RemoteMessage.Builder message = new RemoteMessage.Builder("cloud");
        message.addData("pushType", "pro2base/msg/push");
        message.addData("userID", cloud.account("cy@example.com").userId);
        message.addData("pushContent", "{\"message\":\"notice;all;{\\\"tips\\\":\\\"[Service] Pause tonight\\\"}\"}");
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), message.build());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("Service Pause tonight",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Signs in through the sign-in screen and shows Home, with the service that follows the SDK's events. */
    private HomeActivity signIn(String email) throws Exception {
        pushesReachThisPhone(cloud);
        // the user answered the privacy notice before, so Home opens no privacy page
        cloud.agreePrivacy(email, "2.0");
        ShadowToast.reset();
        HomeActivity home = signInToHome(email, PASSWORD);
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PollingService.class.getName().equals(service.getComponent().getClassName()));
        polling = Robolectric.buildService(PollingService.class, service).create();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    private static Device device(String sn) {
        for (Device d : App.getInstance().getDeviceList()) {
            if (sn.equals(d.getSn())) {
                return d;
            }
        }
        return null;
    }

    /** The status text of the first row of the Home list, as drawn. */
    private static String status(GridView grid) {
        View row = grid.getAdapter().getView(0, null, grid);
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }
}
