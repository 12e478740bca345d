/*
 * Drives the SDK user manager's account calls directly against the cloud held by the base class,
 * with no screen involved. Every call goes through ok(), which passes it an Outcome as the
 * callback, waits until a callback has fired and fails the test on an error. Verification codes
 * are read back by code(), which takes the latest mail the cloud recorded for an address, so each
 * test asks for a code, reads it and passes it into the next call. The tests cover e-mail codes,
 * SMS codes, a sub account bound to a home and an open platform identity.
 */
package com.branoro.aircondition.obm.account;

import android.os.Bundle;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cloud.CloudStore;
import com.branoro.iot.sdk.QrCodeUtil;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's account calls that no screen makes: by mail or SMS code, by sub account, by open platform. */
public class AccountCodesTest extends CloudTestBase {

    private static final String ANN = "ann@example.com";
    private static final String PASSWORD = "secret12";

    /**
     * One manager per test instance; all calls below and getUserID() go through it, and
     * getUserID() reports whoever it last signed in.
     */
    private final MSmartUserManager users = MSmartSDKHelper.getUserManager();

    /** One SDK call's outcome: what onComplete handed over, or the error. */
    private static final class Outcome<T> implements MSmartCallback, MSmartDataCallback<T> {
        /**
         * Set last in each callback; ok() polls only this flag and reads data and error after it
         * turns true.
         */
        boolean done;
        T data;
        MSmartErrorMessage error;

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public void onComplete(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(MSmartErrorMessage errorMessage) {
            error = errorMessage;
            done = true;
        }
    }

    /** Makes the call, waits for its callback and gives what it handed over; fails on an error. */
    private static <T> T ok(Consumer<Outcome<T>> call) throws Exception {
        Outcome<T> outcome = new Outcome<T>();
        call.accept(outcome);
        waitUntil(() -> outcome.done);
        // The error's text becomes the failure message, so a failed call shows what the cloud
        // answered; for calls that hand over no data the result is null.
        assertNull(String.valueOf(outcome.error), outcome.error);
        return outcome.data;
    }

    /** The latest code the cloud sent to this e-mail or mobile. */
    private String code(String to) {
        List<CloudStore.Mail> mails = cloud.mailsTo(to);
        // Takes the last mail, so the newest code is used; with no mail at all get(-1) throws and
        // the test fails. Since codes are read inside the lambdas, each is read at call time,
        // after the request before it has completed.
        return mails.get(mails.size() - 1).token;
    }

    @Test
    public void emailCodesSignUpSignInAndChangeTheEmail() throws Exception {
        String virtual = ok(o -> users.getVirtualDevices(o));
        assertTrue(virtual, virtual.contains("0xAC"));
        ok(o -> users.registerGetCode(ANN, o));
        // The code that checkCode accepts is then used again for the sign-up, so checking must not
        // use it up.
        ok((Outcome<String> o) -> users.checkCode(ANN, code(ANN), o));
        ok(o -> users.registerWithMideaAccount(ANN, code(ANN), PASSWORD, "1", o));
        ok(o -> users.emailExist(ANN, o));

        // A second code is asked for, and sign-in must accept this newest one.
        ok(o -> users.registerGetCode(ANN, o));
        ok(o -> users.loginWithMideaAccount(ANN, "1", code(ANN), o));
        String loginId = ok(o -> users.getLoginId(ANN, o));
        ok((Outcome<String> o) -> users.checkPwd(ANN, PASSWORD, loginId, o));

        ok(o -> users.changeEmailGetCode("amy@example.com", o));
        ok(o -> users.changeEmail(ANN, "amy@example.com", PASSWORD, code("amy@example.com"), o));
        // The account now under the new address keeps the user ID of the user signed in.
        assertEquals(users.getUserID(), cloud.account("amy@example.com").userId);
    }

    @Test
    public void smsCodesSignUpChangeTheNumberAndResetThePassword() throws Exception {
        ok(o -> users.getVerifyCodeBySMS("5550101", "1", o));
        // Each code is read right after its request, for the number it was sent to.
        ok(o -> users.registerWithMobileNum("5550101", PASSWORD, "1", code("5550101"), o));
        ok(o -> users.loginWithAccount("5550101", PASSWORD, null, o));

        ok(o -> users.getVerifyCodeBySMS("5550202", "2", o));
        ok(o -> users.modifyUserMobile("5550202", PASSWORD, code("5550202"), o));
        // getUserInfo must report the new number under userMobile.
        assertEquals("5550202", ok((Outcome<Bundle> o) -> users.getUserInfo(o)).getString("userMobile"));
        ok(o -> users.getVerifyCodeBySMS("5550202", "3", o));
        ok(o -> users.resetPwdByMobile("5550202", code("5550202"), "secret34", o));
        // Signing in on the new number with the new password shows that both changes took effect.
        ok(o -> users.loginWithAccount("5550202", "secret34", null, o));
    }

    @Test
    public void subAccountBoundByTheUserSignsInAsTheUser() throws Exception {
        registerActivated(ANN, PASSWORD);
        ok(o -> users.loginWithAccount(ANN, PASSWORD, null, o));
        String home = cloud.homesOf(ANN).get(0).id;
        Bundle sub = ok(o -> users.createSubAccount(home, o));
        String name = sub.getString("subAccount");

        // The sub account's password comes from the psw parameter of its QR code, as a scanner
        // would read it.
        ok(o -> users.bindSubAccount(name, QrCodeUtil.parseParams(sub.getString("qrCode")).get("psw"), o));
        Bundle state = ok(o -> users.checkSubAccountState(home, name, sub.getString("randomStr"), o));
        // Signs in with the user ID that the state check reports.
        ok(o -> users.loginWithSubAccount(home, name, state.getString("userID"), o));

        assertEquals(cloud.account(ANN).userId, users.getUserID());
        // Two sessions: the user's own sign-in and the one made through the sub account.
        assertEquals(2, cloud.sessionsOf(ANN).size());
    }

    @Test
    public void openPlatformIdentityBoundToACheckedEmailSignsInThere() throws Exception {
        cloud.addThirdPartyUser("32", "u10001", "open-token", "fay@open.example.com");
        String account = ok(o -> users.openLogin("u10001", "32", "open-token", "2", "Fay", o));
        // The open identity first signs in to the account the cloud linked it to.
        assertTrue(account, account.contains(cloud.account("fay@open.example.com").userId));

        ok(o -> users.registerGetCode("fay@example.com", o));
        ok((Outcome<String> o) -> users.checkCode("fay@example.com", code("fay@example.com"), o));
        // After binding to the checked e-mail, the same identity and token sign in as that
        // e-mail's account, as the last assertion shows.
        ok(o -> users.openBind("fay@example.com", "u10001", "32", "fay@example.com", "1", true, "Fay", "2",
                "open-token", o));
        ok(o -> users.loginWithThirdAccessToken("open-token", "u10001", 32, null, o));
        assertEquals(cloud.account("fay@example.com").userId, users.getUserID());
    }
}
