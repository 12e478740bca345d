/*
 * Exercises the Me screen and the password change against the cloud. Tests sign in through the
 * sign-in screen, start AboutMeActivity or ResetPasswordActivity, type into fields, click and wait
 * for a toast or for the screen to finish. They then check both the cloud's account record and the
 * app's Content.userInfo. The session test drives PollingService by hand. startedService takes the
 * command an activity sent and feeds it to the one ServiceController kept in a field. updates()
 * counts the session refresh requests the cloud received, so the test can see when refreshing runs
 * and when it has stopped.
 */
package com.branoro.aircondition.obm.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutMeActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.ResetPasswordActivity;
import com.branoro.aircondition.obm.service.PollingService;
import com.branoro.cons.Content;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends CloudTestBase {

    @Test
    public void newNicknameIsStoredAndBackOpensTheMeTab() throws Exception {
        signIn("dan@example.com", "secret12");
        AboutMeActivity me = start(AboutMeActivity.class);
        type(me, R.id.et_nicheng, "Dan Smith");

        me.findViewById(R.id.layout_top_right_text).performClick();
        // The update is answered later, so the test waits for the success toast before checking
        // the cloud.
        waitUntil(() -> me.getString(R.string.UpdateSuccess).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Dan Smith", cloud.account("dan@example.com").nickname);
        assertEquals("Dan Smith", Content.userInfo.getNickName());
        // Leaving after a saved change opens Home with index_page "2", which the test name ties to
        // the Me tab.
        me.findViewById(R.id.layout_top_left).performClick();
        Intent home = shadowOf(me).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("index_page"));
    }

    @Test
    public void nicknameChecksKeepABadNameFromTheServer() throws Exception {
        signIn("eve@example.com", "secret12");
        AboutMeActivity me = start(AboutMeActivity.class);
        // Each input with the toast it must bring: empty, spaces only, and 36 characters (26
        // letters and 10 digits).
        String[][] cases = {
                {"", me.getString(R.string.Pleaseinputfullname)},
                {"   ", me.getString(R.string.no_space_name)},
                {"abcdefghijklmnopqrstuvwxyz0123456789", me.getString(R.string.Usernamecantexceed20characters)},
        };
        for (String[] c : cases) {
            type(me, R.id.et_nicheng, c[0]);
            me.findViewById(R.id.layout_top_right_text).performClick();
            // Runs what the click posted, so the toast for this case is already shown when it is
            // read.
            shadowOf(getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the bad names reached the cloud, so all three are refused in the app.
        assertTrue(cloud.requests().stream().noneMatch(p -> p.contains("user/info/modify")));
        // back without a change just closes
        me.findViewById(R.id.layout_top_left).performClick();
        assertTrue(me.isFinishing());
        // No next started activity, unlike the back after a saved change.
        assertNull(shadowOf(me).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoIsUploadedAndShown() throws Exception {
        signIn("fay@example.com", "secret12");
        AboutMeActivity me = start(AboutMeActivity.class);
        me.findViewById(R.id.userIcon).performClick();
        // The icon opens a chooser dialog; its row with the from_Photo text must start a pick
        // intent for a result.
        click(ShadowDialog.getLatestDialog(), me.getString(R.string.from_Photo));
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the album hands back a small picture
        File picked = new File(me.getCacheDir(), "picked.png");
        // An 8 by 8 picture in one colour, written as PNG into the cache directory.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file's Uri back as the album's result, as the system would.
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> me.getString(R.string.UpdateSuccess).equals(ShadowToast.getTextOfLatestToast()));

        String url = cloud.account("fay@example.com").profilePicUrl;
        byte[] stored = cloud.photo(url);
        assertNotNull(stored);
        // the picture as the app turned it upright: a JPEG
        assertTrue(stored.length > 2 && stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);
        // The app's copy of the user now points at the same stored picture.
        assertEquals(url, Content.userInfo.getProfilePicUrl());
        me.findViewById(R.id.layout_top_left).performClick();
        assertEquals("2", shadowOf(me).getNextStartedActivity().getStringExtra("index_page"));
    }

    @Test
    public void changedPasswordSignsInAndTheOldDoesNot() throws Exception {
        signIn("gus@example.com", "secret12");
        AboutMeActivity me = start(AboutMeActivity.class);
        // The password row must be shown for an e-mail account before it can be clicked.
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_pwd).getVisibility());
        me.findViewById(R.id.layout_pwd).performClick();
        Activity reset = next(me);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.et_old_password, "secret12");
        type(reset, R.id.et_new_password, "better34");
        type(reset, R.id.et_confirm_password, "better34");

        reset.findViewById(R.id.btn_reset_password).performClick();
        // The reset screen finishing is the sign that the change went through.
        waitUntil(reset::isFinishing);

        me.findViewById(R.id.log_out).performClick();
        // After logging out, the old password must be refused and the new one accepted.
        assertTrue(!signInWith("gus@example.com", "secret12"));
        assertTrue(signInWith("gus@example.com", "better34"));
    }

    @Test
    public void wrongCurrentPasswordLeavesThePasswordAsItWas() throws Exception {
        signIn("ivy@example.com", "secret12");
        // Kept so the stored value can be compared after the refused change.
        String stored = cloud.account("ivy@example.com").password;
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.et_old_password, "guess999");
        type(reset, R.id.et_new_password, "better34");
        type(reset, R.id.et_confirm_password, "better34");
        // Clears earlier toasts, so the wait below ends only on the toast this click brings.
        ShadowToast.reset();

        reset.findViewById(R.id.btn_reset_password).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(!reset.isFinishing());
        // The screen stays open and the stored password is unchanged.
        assertEquals(stored, cloud.account("ivy@example.com").password);
    }

    @Test
    public void sessionIsKeptAliveUntilTheServerEndsIt() throws Exception {
        signIn("hal@example.com", "secret12");
        // Refreshes already made during sign-in are counted first, so the numbers below are
        // relative.
        int before = updates();
        startedService(start(HomeActivity.class));
        waitForUpdate(before + 1);
        // Advances the main looper's clock by 10 seconds, which must bring the next refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForUpdate(before + 2);

        // the sign-in screen stops the refresh
        startedService(start(LoginActivity.class));
        // After the sign-in screen's command, 30 more seconds bring no refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(before + 2, updates());

        // home starts it again; the service's end stops it
        startedService(start(HomeActivity.class));
        waitForUpdate(before + 3);
        controller.destroy();
        // Cleared so that the next startedService builds and creates a new service.
        controller = null;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(before + 3, updates());

        // a session the server has ended sends the user to sign-in
        cloud.endSessions("hal@example.com");
        startedService(start(HomeActivity.class));
        waitUntil(this::signInOpened);
        // The refresh that finds the session ended is still counted once.
        assertEquals(before + 4, updates());
        controller.destroy();
    }

    private boolean signInOpened() {
        // Drains the queue of started activities, so a later call sees only starts made after it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the server has seen the n-th refresh and its answer is back. */
    private void waitForUpdate(int n) throws Exception {
        waitUntil(() -> updates() == n);
        // The count rises when the cloud sees the request; the pause lets its answer come back,
        // and the idle runs what that answer posted on the main thread.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * One controller across all commands, so later commands go to the same running service until
     * it is destroyed.
     */
    private ServiceController<PollingService> controller;

    /** Hands the service the command the activity sent it, as the system would. */
    private PollingService startedService(Activity from) {
        Intent command = null;
        // Drains every started service and keeps the last PollingService intent, which is the
        // command of the activity just started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PollingService.class.getName().equals(i.getComponent().getClassName())) {
                command = i;
            }
        }
        assertNotNull(command);
        if (controller == null) {
            controller = Robolectric.buildService(PollingService.class, command).create();
        }
        // Delivers the command with flags 0 and start ID 1 to the service, creating it only on
        // first use.
        controller.withIntent(command).startCommand(0, 1);
        return controller.get();
    }

    private int updates() {
        // Counts every request to the cloud whose path contains user/session/update.
        return (int) cloud.requests().stream().filter(p -> p.contains("user/session/update")).count();
    }

    private void signIn(String email, String password) throws Exception {
        registerActivated(email, password);
        // The latest toast is the failure message, so a refused sign-in shows the cloud's answer.
        assertTrue(ShadowToast.getTextOfLatestToast(), signInWith(email, password));
        // Clears the starts made by the sign-in, so checks of started activities see only what the
        // test does next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Signs in from the sign-in screen; false when it stays open with the server's error. */
    private boolean signInWith(String email, String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = submitSignIn(email, password);
        // Ends on whichever comes first: the screen finishing on success or a toast with the
        // error.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (login.isFinishing()) {
            // The user's data arrives after the screen finishes, so a success also waits until
            // Content.userInfo holds this e-mail.
            waitUntil(() -> Content.userInfo != null && email.equals(Content.userInfo.getEmail()));
        }
        return login.isFinishing();
    }

    private static void click(Dialog dialog, String text) {
        // Looks up the dialog row by its visible text; the text is the failure message when no row
        // has it.
        View row = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        row.performClick();
    }

}
