/*
 * Checks the app's first start under Robolectric: App.getInstance must return the application
 * Robolectric created, and the launcher intent must open the sign-in screen with its form and
 * button visible, the sign-in label among the visible texts and both fields empty.
 */
package com.branoro.aircondition.obm;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndLauncherShowsSignInForm() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());

        Activity activity = Launcher.launch();

        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_login_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_btn).getVisibility());
        // Launcher.texts skips views that are not visible, so the label must really be on screen.
        assertTrue(Launcher.texts(activity).contains(activity.getString(R.string.sign_in)));
        // a fresh install: nothing stored, both fields empty
        assertEquals("", ((TextView) activity.findViewById(R.id.etmail1)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.password_et)).getText().toString());
    }
}
