/*
 * Covers signing in and out across app starts: saved e-mail credentials, Facebook and Twitter
 * sign-in from the sign-in state set on their SDKs, cancelled or refused third-party sign-in,
 * logging out from the Me screen, and deleting the account. Each test begins with nobody signed in
 * to either service. It drives LoginActivity, presses the dialog's positive button with confirm()
 * and waits for the screen to finish. Then started() finds the intent of the next screen among
 * those the app started, and show() builds that screen when the test continues there. The cloud's
 * sessionsOf gives the number of open sessions per account.
 */
package com.branoro.aircondition.obm.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutActivity;
import com.branoro.aircondition.obm.activity.AboutMeActivity;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.beans.Constant;
import com.branoro.aircondition.obm.tools.SharedPreferencesTool;
import com.branoro.api.MSmartSDKHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends CloudTestBase {

    /** Each test starts as a fresh start of the app would: nobody signed in to the sign-in services. */
    @Before
    public void freshStart() {
        // These are static settings, so each test sets them itself before it starts.
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.setSignInAccount(null, null, null);
        Twitter.setSignInSession(null);
    }

    @Test
    public void nextStartSignsInAgainFromTheSavedPrefs() throws Exception {
        registerActivated("ann@example.com", "secret12");
        signIn("ann@example.com", "secret12");
        // the password is kept sealed, not as typed
        String kept = SharedPreferencesTool.getStringBySharedPreferences(RuntimeEnvironment.getApplication(), "userLoginpass", "0");
        assertFalse(kept, kept.isEmpty() || kept.contains("secret12"));

        LoginActivity again = start(LoginActivity.class);
        // A second sign-in screen shows the automatic sign-in layout and then finishes by itself.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_auto_login_page).getVisibility());
        waitUntil(again::isFinishing);

        Intent home = started(HomeActivity.class);
        assertEquals("0", home.getStringExtra("index_page"));
        // Two sessions: the sign-in by form and the automatic one.
        assertEquals(2, cloud.sessionsOf("ann@example.com").size());
    }

    @Test
    public void facebookSignInOpensHome() throws Exception {
        FacebookSdk.setSignInAccount("fb-token-1", "10001", "Fay");
        cloud.addThirdPartyUser("32", "10001", "fb-token-1", "fay@example.com");
        LoginActivity login = start(LoginActivity.class);

        login.findViewById(R.id.facebook_layout).performClick();
        // Clicking the Facebook row opens a dialog that must be confirmed before sign-in starts.
        confirm();
        waitUntil(login::isFinishing);

        started(HomeActivity.class);
        // One session, on the account the Facebook identity is linked to.
        assertEquals(1, cloud.sessionsOf("fay@example.com").size());
        // only e-mail accounts may be deleted
        AboutActivity about = start(AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.layout_written_off).getVisibility());
    }

    @Test
    public void twitterSignInOpensHome() throws Exception {
        Twitter.setSignInSession(new TwitterSession(new TwitterAuthToken("tw-token-1", "tw-secret"), 20002L, "tina"));
        // The Twitter identity is registered as the user ID and token secret joined with '&', so
        // 20002 and tw-secret give 20002&tw-secret, which the sign-in must match.
        cloud.addThirdPartyUser("89", "20002&tw-secret", "tw-token-1", "tina@example.com");
        LoginActivity login = start(LoginActivity.class);

        login.findViewById(R.id.twitter_layout).performClick();
        confirm();
        waitUntil(login::isFinishing);

        started(HomeActivity.class);
        assertEquals(1, cloud.sessionsOf("tina@example.com").size());
    }

    @Test
    public void nextStartSignsInAgainThroughTheSignInServiceUsed() throws Exception {
        FacebookSdk.setSignInAccount("fb-token-2", "10002", "Finn");
        cloud.addThirdPartyUser("32", "10002", "fb-token-2", "finn@example.com");
        Twitter.setSignInSession(new TwitterSession(new TwitterAuthToken("tw-token-2", "tw-secret"), 20003L, "tom"));
        cloud.addThirdPartyUser("89", "20003&tw-secret", "tw-token-2", "tom@example.com");

        // The same steps run for Facebook and then for Twitter.
        for (int row : new int[]{R.id.facebook_layout, R.id.twitter_layout}) {
            LoginActivity login = start(LoginActivity.class);
            login.findViewById(row).performClick();
            confirm();
            waitUntil(login::isFinishing);
            started(HomeActivity.class);

            // the next start: no dialog, the service's own sign-in is still valid
            Constant.isRelogIn = true;
            LoginActivity again = start(LoginActivity.class);
            waitUntil(again::isFinishing);
            started(HomeActivity.class);
            // Signs out after each round, so every account is left with one of its two sessions.
            LoginActivity.logout(again);
        }
        // each signed in twice and signed out once
        waitUntil(() -> cloud.sessionsOf("finn@example.com").size() == 1 && cloud.sessionsOf("tom@example.com").size() == 1);
    }

    @Test
    public void thirdPartySignInNotGrantedStaysOnSignIn() throws Exception {
        // nobody signs in to Facebook: the user is told and stays
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.facebook_layout).performClick();
        confirm();
        waitUntil(() -> "facebook account oauth Cancel".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());

        // a Twitter user the cloud does not know: the cloud's refusal is shown
        Twitter.setSignInSession(new TwitterSession(new TwitterAuthToken("tw-token-3", "tw-secret"), 20004L, "ted"));
        login.findViewById(R.id.twitter_layout).performClick();
        confirm();
        waitUntil(() -> "Third-party sign-in failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_page).getVisibility());

        // a Facebook user's next start, whose Facebook sign-in the user cancels: the form is back
        SharedPreferencesTool.saveStringBySharedPreferences(login, "login_type", String.valueOf(LoginActivity.FACEBOOK_SRC));
        SharedPreferencesTool.saveBooleanBySharedPreferences(login, "login_auto", true);
        LoginActivity again = start(LoginActivity.class);
        // With no Facebook account the automatic sign-in is cancelled, and the form must replace
        // the automatic layout.
        waitUntil(() -> "facebook account oauth Cancel".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_login_page).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_auto_login_page).getVisibility());
    }

    @Test
    public void logOutFromTheMeTabShowsSignIn() throws Exception {
        registerActivated("lou@example.com", "secret12");
        // One appliance, so the device list has something that logging out must clear.
        cloud.addAppliance("lou@example.com", "0xAC", "000000P0000000Q1B88C29C963BA0000", "Living room", "1");
        HomeActivity home = (HomeActivity) show(signIn("lou@example.com", "secret12"));
        // The device list fills after Home starts, so the test waits for it before logging out.
        waitUntil(() -> !App.getInstance().getDeviceList().isEmpty());

        home.findViewById(R.id.layout_me).performClick();
        // From the Me tab, the person header opens AboutMeActivity.
        home.findViewById(R.id.ll_head_person).performClick();
        AboutMeActivity aboutMe = (AboutMeActivity) show(started(AboutMeActivity.class));
        aboutMe.findViewById(R.id.log_out).performClick();

        assertTrue(aboutMe.isFinishing());
        Intent intent = started(LoginActivity.class);
        // The sign-out reaches the cloud later, so the test waits until the account has no
        // session.
        waitUntil(() -> cloud.sessionsOf("lou@example.com").isEmpty());
        assertTrue(App.getInstance().getDeviceList().isEmpty());
        assertNull(MSmartSDKHelper.getUserManager().getUserID());
        // Automatic sign-in is switched off, so the next start shows the form.
        assertFalse(SharedPreferencesTool.getBooleanBySharedPreferences(aboutMe, "login_auto", "0"));
        // the sign-in shown keeps the e-mail, asks for the password and signs nobody in by itself
        LoginActivity login = (LoginActivity) show(intent);
        // Runs what the new screen posted, so an automatic sign-in would already have finished the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_page).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.rl_auto_login_page).getVisibility());
        assertEquals("lou@example.com", ((TextView) login.findViewById(R.id.etmail1)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void deleteAccountRemovesItAndShowsSignIn() throws Exception {
        registerActivated("dee@example.com", "secret12");
        signIn("dee@example.com", "secret12");
        AboutActivity about = start(AboutActivity.class);

        about.findViewById(R.id.layout_written_off).performClick();
        confirm();
        waitUntil(about::isFinishing);

        // The account is gone from the cloud.
        assertNull(cloud.account("dee@example.com"));
        Intent intent = started(LoginActivity.class);
        // The sign-in screen is started with the delete flag, which makes it show the confirmation
        // dialog checked below.
        assertTrue(intent.getBooleanExtra(LoginActivity.DELETE_ACCOUNT_KEY, false));
        LoginActivity login = (LoginActivity) show(intent);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(login.getString(R.string.delete_account_confirm_title),
                ((TextView) shown.findViewById(R.id.tools_dialog_title)).getText().toString());
        // The e-mail field is empty after deletion, unlike after a log out.
        assertEquals("", ((TextView) login.findViewById(R.id.etmail1)).getText().toString());
    }

    /** Signs in with e-mail from the sign-in screen; gives the start of Home that follows. */
    private Intent signIn(String email, String password) throws Exception {
        LoginActivity login = submitSignIn(email, password);
        // Waits for the sign-in screen to finish, then returns the HomeActivity start it left
        // behind.
        waitUntil(login::isFinishing);
        return started(HomeActivity.class);
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog is showing, then clicks its tools_dialog_positive button.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tools_dialog_positive).performClick();
    }

    /**
     * The latest start of a screen of this type. Screens started meanwhile by others (Home opens the
     * privacy page for a user who has not answered it) are passed over.
     */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // Drains the queue and keeps the last match, so intents passed over are gone for later
        // calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        assertNotNull(type.getSimpleName() + " not started", found);
        return found;
    }

    /** The screen this intent starts, created and shown. */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        // setup() takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
