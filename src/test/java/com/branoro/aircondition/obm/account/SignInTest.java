/*
 * Sign-in tests that drive LoginActivity against `cloud`. An activated account with the right
 * password finishes the screen, opens Home and leaves one session. A wrong password keeps the
 * screen open with a toast and no session. An account that is not yet activated is sent to the
 * verify screen.
 */
package com.branoro.aircondition.obm.account;

import android.content.Intent;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AccountVerifyActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.cons.Content;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends CloudTestBase {

    @Test
    public void signInWithEmailOpensHome() throws Exception {
        registerActivated("ann@example.com", "secret12");
        LoginActivity login = submitSignIn("ann@example.com", "secret12");
        // Home's intent is read only after LoginActivity is finishing, so the started intent is
        // already queued when it is taken.
        waitUntil(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The "index_page" extra is compared as the string "0", so an int extra would fail this
        // check.
        assertEquals("0", home.getStringExtra("index_page"));
        assertEquals(1, cloud.sessionsOf("ann@example.com").size());
        // The signed-in user's info is waited for rather than asserted at once, so it may be
        // filled in after the screen has finished.
        waitUntil(() -> Content.userInfo != null && "ann@example.com".equals(Content.userInfo.getEmail()));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        registerActivated("bob@example.com", "secret12");
        LoginActivity login = submitSignIn("bob@example.com", "wrong123");
        // Any toast marks that the server's reply was handled; its text is not compared here.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(!login.isFinishing());
        assertTrue(cloud.sessionsOf("bob@example.com").isEmpty());
    }

    @Test
    public void accountNotActivatedOpensVerifyScreen() throws Exception {
        register("cat@example.com", "secret12");
        LoginActivity login = submitSignIn("cat@example.com", "secret12");
        // Peeking leaves the intent in the queue, so getNextStartedActivity below still returns
        // it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(AccountVerifyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
