package com.branoro.aircondition.obm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.beans.Constant;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.cloud.CloudServer;
import com.branoro.cloud.SimAppliance;
import com.branoro.iot.sdk.DeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the cloud stand-in, to which the branoro.server setting points. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {

    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a fresh start of the app: the static flag a sign-out lowers is up again
        Constant.isRelogIn = true;
        // the user has let the app use what it asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // the phone's keystore, which keeps the sign-in's password sealed
        KeyStoreStandIn.install();
        cloud = new CloudServer(context.getString(R.string.appId), context.getString(R.string.appKey));
        System.setProperty("branoro.server", cloud.start());
    }

    @After
    public void stopCloud() {
        System.clearProperty("branoro.server");
        System.clearProperty("branoro.lan");
        cloud.stop();
    }

    /** Starts the simulated appliances and points the branoro.lan setting at them. */
    protected void startLan() throws Exception {
        System.setProperty("branoro.lan", cloud.appliances.start());
    }

    /** Waits until the sign-in's LAN scan has found the running appliances. */
    protected void waitForLanScan() throws Exception {
        waitUntil(() -> {
            for (SimAppliance a : cloud.appliances.all()) {
                if (a.isOnline() && DeviceManager.getInstance().getLanPort(a.sn) != a.port()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the screen's 300 ms debounce pass, then waits for the appliance to hold the value. */
    protected static void sendAndWait(Callable<Boolean> appliance) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(appliance);
        waitUntil(() -> !App.getInstance().isControlling());
    }

    /** The condition, read under the appliance's lock (its state changes on its own thread). */
    protected static Callable<Boolean> holds(Object appliance, Callable<Boolean> condition) {
        return () -> {
            synchronized (appliance) {
                return condition.call();
            }
        };
    }

    /** An account made on the server as sign-up makes it, then activated from its mail. */
    protected void registerActivated(String email, String password) throws Exception {
        register(email, password);
        cloud.activate(email);
    }

    /** An account made on the server as sign-up makes it, not yet activated. */
    protected void register(String email, String password) throws Exception {
        final boolean[] done = new boolean[1];
        MSmartSDKHelper.getUserManager().registerWithEmail(email, password, email, new MSmartCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                throw new AssertionError(errorMessage.toString());
            }
        });
        waitUntil(() -> done[0]);
    }

    /** Fills in the sign-in form and presses Sign in; gives the sign-in screen. */
    protected static LoginActivity submitSignIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etmail1, email);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.sign_in_btn).performClick();
        return login;
    }

    /** Signs in through the sign-in screen and shows Home once the user's profile is in. */
    protected static HomeActivity signInToHome(String email, String password) throws Exception {
        LoginActivity login = submitSignIn(email, password);
        waitUntil(() -> login.isFinishing() && Content.userInfo != null && email.equals(Content.userInfo.getEmail()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return start(HomeActivity.class);
    }

    /**
     * Signs in (privacy notice answered before) through the sign-in screen and shows the screen it
     * opens, once the sign-in's LAN scan has found the running appliances.
     */
    protected HomeActivity signInOnLan(String email, String password) throws Exception {
        cloud.agreePrivacy(email, "2.0");
        LoginActivity login = submitSignIn(email, password);
        waitUntil(login::isFinishing);
        waitForLanScan();
        return (HomeActivity) next(login);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The activity that this one started last, created and shown. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first text view under root that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
