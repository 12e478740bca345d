/*
 * Tests of the sign-up flow reached from LoginActivity. They cover the terms gate on the register
 * button, an optional region picked in RegionListActivity, form checks that stop the request
 * before it is sent, a taken email, resending the activation mail, and the password-reset mail.
 * Child screens are built from the intents they were started with, and their results are handed
 * back with receiveResult. Each test ends by checking what the cloud recorded: accounts, mails,
 * regions and requests. registerAndActivateNotice is the shared ending of a successful sign-up and
 * asserts the route back to sign-in.
 */
package com.branoro.aircondition.obm.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AccountVerifyActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.RetrievePasswordActivity;
import com.branoro.aircondition.obm.activity.SignUpActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.region.RegionListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends CloudTestBase {

    /** LoginActivity's "create account" opens sign-up, whose button waits for the terms box. */
    private SignUpActivity openSignUp() {
        // The sign-up screen is taken with next(login) straight after the click, so it must be the
        // first screen LoginActivity starts.
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.create_account).performClick();
        SignUpActivity signUp = (SignUpActivity) next(login);
        // Every test has to tick layout_agree, or accept the terms page, before register can be
        // pressed.
        assertFalse(signUp.findViewById(R.id.registration_bt).isEnabled());
        return signUp;
    }

    /**
     * All three fields are set on every call, and the loop in formRulesStopSignUpWithTheirMessage
     * relies on each case replacing what the previous case typed.
     */
    private static void fill(Activity signUp, String email, String password, String confirm) {
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, password);
        type(signUp, R.id.check_password, confirm);
    }

    /** Sends the form and takes the "please activate" notice's button: sign-in is shown. */
    private void registerAndActivateNotice(SignUpActivity signUp) throws Exception {
        // With the reset, getLatestAlertDialog can only return a dialog opened by this click, not
        // one left from an earlier step.
        ShadowAlertDialog.reset();
        signUp.findViewById(R.id.registration_bt).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signUp.getString(R.string.Please_activate_your_account_by_clicking_link_in_your_email_address),
                shadowOf(notice).getMessage().toString());
        // Idling the main looper runs any work posted by the button click, so the dismissal and
        // the start of LoginActivity have both happened before the checks below.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Every dialog shown during the test must be closed by now, not only the notice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWithRegionStoresAccountAndRegion() throws Exception {
        SignUpActivity signUp = openSignUp();
        // The terms are ticked first because register stays disabled without them; picking a
        // region is optional.
        signUp.findViewById(R.id.layout_agree).performClick();
        signUp.findViewById(R.id.regionLayout).performClick();
        // The intent the region picker was started with is used to build a real
        // RegionListActivity, so that its result can be fed back to the same request.
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        RegionListActivity regions = (RegionListActivity) Robolectric.buildActivity(
                RegionListActivity.class, pick).setup().get();
        ListView list = regions.findViewById(R.id.lv_region);
        // The list fills once the server answers; three regions are expected, and the one at
        // position 1 is the region shown below as "Egypt".
        waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        assertTrue(regions.isFinishing());
        // receiveResult hands the picker's result code and data to SignUpActivity, as the
        // framework would on return.
        shadowOf(signUp).receiveResult(pick, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        assertEquals("Egypt", ((TextView) signUp.findViewById(R.id.regionName)).getText().toString());

        fill(signUp, "dan@example.com", "secret12", "secret12");
        registerAndActivateNotice(signUp);

        assertFalse(cloud.account("dan@example.com").activated);
        assertEquals(1, cloud.mailsTo("dan@example.com").size());
        // The screen shows the name "Egypt", while the cloud stores the code "EG" for the account.
        assertEquals("EG", cloud.regionOf("dan@example.com"));
    }

    @Test
    public void signUpWithoutRegionAfterAcceptingTheTerms() throws Exception {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.tv_term).performClick();
        Intent terms = shadowOf(signUp).getNextStartedActivity();
        GdprWebActivity gdpr = (GdprWebActivity) Robolectric.buildActivity(GdprWebActivity.class, terms).setup().get();
        WebView page = gdpr.findViewById(R.id.web);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The page URL starts with the cloud's base URL, so a prefix match allows whatever follows
        // "/privacy/page".
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(cloud.getBaseUrl() + "/privacy/page"));
        gdpr.findViewById(R.id.btn_accept_privacy).performClick();
        shadowOf(signUp).receiveResult(terms, shadowOf(gdpr).getResultCode(), shadowOf(gdpr).getResultIntent());
        assertTrue(signUp.findViewById(R.id.registration_bt).isEnabled());

        fill(signUp, "eve@example.com", "secret12", "secret12");
        registerAndActivateNotice(signUp);

        assertFalse(cloud.account("eve@example.com").activated);
        assertEquals("activate", cloud.mailsTo("eve@example.com").get(0).kind);
        assertNull(cloud.regionOf("eve@example.com"));
        // With no region picked, the region-set request is never sent at all.
        assertFalse(cloud.requests().contains("POST /deviceinfo/oversea/app/region/set"));
    }

    @Test
    public void formRulesStopSignUpWithTheirMessage() throws Exception {
        SignUpActivity signUp = openSignUp();
        // Tick, untick, then check: unticking must disable the button again, and the third click
        // leaves the box ticked for the cases.
        signUp.findViewById(R.id.layout_agree).performClick();
        signUp.findViewById(R.id.layout_agree).performClick();
        assertFalse(signUp.findViewById(R.id.registration_bt).isEnabled());
        signUp.findViewById(R.id.layout_agree).performClick();

        // Each row holds an email, a password, a confirmation and the expected toast. "abc12" has
        // 5 characters and the long password has 21, so each falls one outside the range of 6 to
        // 20.
        String[][] cases = {
                {"", "secret12", "secret12", signUp.getString(R.string.Pleaseenterusername)},
                {"frank@", "secret12", "secret12", signUp.getString(R.string.Emailaccountformatisnotcorrect)},
                {"frank@example.com", "", "", signUp.getString(R.string.Pleaseenterpassword)},
                {"frank@example.com", "abc12", "abc12", signUp.getString(R.string.Pleasetypeinthepasswordlengthof6to20)},
                {"frank@example.com", "a23456789012345678901", "a23456789012345678901",
                        signUp.getString(R.string.Pleasetypeinthepasswordlengthof6to20)},
                {"frank@example.com", "secret12", "secret13", signUp.getString(R.string.passwords_do_not_match)},
        };
        for (String[] c : cases) {
            fill(signUp, c[0], c[1], c[2]);
            signUp.findViewById(R.id.registration_bt).performClick();
            // The assertion message joins the three inputs, so a failing row can be told apart
            // from the others.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may reach the server: no register request is recorded and no account exists.
        assertFalse(cloud.requests().contains("POST /user/register/email"));
        assertNull(cloud.account("frank@example.com"));
    }

    @Test
    public void signUpWithATakenEmailSaysSo() throws Exception {
        registerActivated("ivy@example.com", "secret12");
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.layout_agree).performClick();
        fill(signUp, "ivy@example.com", "secret12", "secret12");
        signUp.findViewById(R.id.registration_bt).performClick();
        String taken = signUp.getString(R.string.error_account_exists);
        // The error comes from the server's reply, so the test waits for that exact toast text.
        waitUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifyScreenSendsTheMailAgain() throws Exception {
        register("gil@example.com", "secret12");
        LoginActivity login = submitSignIn("gil@example.com", "secret12");
        // Signing in to an account that is not activated leads to the verify screen, which this
        // test then uses.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        AccountVerifyActivity verify = (AccountVerifyActivity) next(login);
        assertEquals("gil@example.com", ((TextView) verify.findViewById(R.id.email_txt)).getText().toString());

        verify.findViewById(R.id.send_again).performClick();
        String sent = verify.getString(R.string.account_verify_try_send_success);
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // Two mails are expected: the one sent at registration and the one just sent again.
        assertEquals(2, cloud.mailsTo("gil@example.com").size());
        // After a successful resend the whole send-again section is gone, not just disabled.
        assertEquals(View.GONE, verify.findViewById(R.id.send_again_parent).getVisibility());

        verify.findViewById(R.id.ok).performClick();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void retrievePasswordMailsTheLinkAndShowsSignIn() throws Exception {
        registerActivated("hal@example.com", "secret12");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        RetrievePasswordActivity retrieve = (RetrievePasswordActivity) next(login);
        type(retrieve, R.id.findemail, "hal@example.com");

        retrieve.findViewById(R.id.resend_active_email).performClick();
        waitUntil(retrieve::isFinishing);

        assertEquals(retrieve.getString(R.string.Passwordresetsuccessfullypleaseloginemailchangepassword),
                ShadowToast.getTextOfLatestToast());
        // Index 1 is the reset mail, because index 0 holds the mail sent when the account was
        // registered.
        assertEquals("resetPassword", cloud.mailsTo("hal@example.com").get(1).kind);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(retrieve).getNextStartedActivity().getComponent().getClassName());
    }
}
