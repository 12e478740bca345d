package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.view.View;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.ToshibaRunner;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The app as com.branoro.toshiba: the old home list and the screens it opens. */
@RunWith(ToshibaRunner.class)
public class OldHomeTest extends CloudTestBase {

    private static final String EMAIL = "tom@example.com";

    @Test
    public void addingAnApplianceHidesTheSplitAirConditionerAndTheHumidifier() throws Exception {
        HomeActivity home = signIn();
        home.findViewById(R.id.layout_add_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_reminder_ok).performClick();

        Activity choose = next(home);
        assertEquals(View.GONE, choose.findViewById(R.id.split_ac).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.humi).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.portable_ac).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity signIn() throws Exception {
        registerActivated(EMAIL, "secret12");
        cloud.agreePrivacy(EMAIL, "2.0");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etmail1, EMAIL);
        type(login, R.id.password_et, "secret12");
        login.findViewById(R.id.sign_in_btn).performClick();
        waitUntil(login::isFinishing);
        return (HomeActivity) next(login);
    }
}
