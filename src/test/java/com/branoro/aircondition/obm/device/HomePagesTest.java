/*
 * Drives Home through Robolectric against the cloud object from CloudTestBase and checks two of
 * Home's own pages. Each test registers an activated account, signs in through signIn, and follows
 * each started activity with next. privacyPage waits for Home to start the privacy screen, checks
 * its WebView's address and clears the queue of started activities, so later checks see only what
 * the privacy screen itself starts. The privacy tests read the stored answer for version "2.0"
 * back from the cloud, "1" after accept and "2" after reject, together with the account's
 * sessions.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.LoginActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.newversion.fragment.DiscoverFragment;
import com.branoro.aircondition.obm.view.ViewPagerSlide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's own pages: the privacy notice a signed-in user must answer, and the Discover tab. */
public class HomePagesTest extends CloudTestBase {

    /**
     * Every account here is registered with this password, and signIn passes the same one, so the
     * two must stay equal.
     */
    private static final String PASSWORD = "secret12";

    @Test
    public void privacyNoticeAtHomeRejectSignsOutAndAcceptCloses() throws Exception {
        String email = "pia@example.com";
        registerActivated(email, PASSWORD);

        // not answered yet: Home opens the privacy page, which shows the page the cloud names
        HomeActivity home = signIn(email);
        // privacyPage has already cleared the started-activity queue, so next(page) further down
        // gets what the privacy screen starts and nothing from Home.
        Activity page = privacyPage(home);
        page.findViewById(R.id.btn_reject_privacy).performClick();
        // The test waits for the page to finish before it reads the cloud's record of the answer.
        waitUntil(page::isFinishing);
        assertEquals("2", cloud.privacyAnswer(email, "2.0").get("isAgree"));
        // Rejecting ends the sign-in: the test polls until the cloud holds no session for the
        // account.
        waitUntil(() -> cloud.sessionsOf(email).isEmpty());
        // the sign-in form, not an automatic sign-in back to Home
        Activity signIn = next(page);
        assertEquals(LoginActivity.class, signIn.getClass());
        // The sign-in form layout must be visible, which tells this screen apart from one that
        // signs in by itself.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.rl_login_page).getVisibility());

        // rejected is not agreed: the next sign-in asks again
        home = signIn(email);
        page = privacyPage(home);
        page.findViewById(R.id.btn_accept_privacy).performClick();
        waitUntil(page::isFinishing);
        assertEquals("1", cloud.privacyAnswer(email, "2.0").get("isAgree"));
        // Accepting keeps the user signed in with exactly one session, the one from this second
        // sign-in.
        assertEquals(1, cloud.sessionsOf(email).size());
        // Null means the privacy screen finished without starting another activity, so the user
        // stays on Home.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void acceptThatDoesNotReachTheCloudStillSendsBackToSignIn() throws Exception {
        String email = "ada@example.com";
        registerActivated(email, PASSWORD);
        Activity page = privacyPage(signIn(email));
        // A second privacy screen is built straight from extras has_login=true and
        // has_accept=false, so the failing accept is checked on it as well as on the screen Home
        // opened.
        Intent older = new Intent(page, GdprActivity.class).putExtra("has_login", true).putExtra("has_accept", false);
        Activity olderPage = Robolectric.buildActivity(GdprActivity.class, older).setup().get();

        // With the cloud stopped, each accept fails. The test waits for a toast, presses back and
        // expects the sign-in screen to be started.
        cloud.stop();
        for (Activity screen : new Activity[]{page, olderPage}) {
            // Reset so the wait below sees this screen's toast and not the previous screen's.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_accept_privacy).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            screen.onBackPressed();
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // No answer is stored, because neither accept reached the cloud.
        assertNull(cloud.privacyAnswer(email, "2.0"));
    }

    @Test
    public void discoverTabShowsThePageTheCloudNames() throws Exception {
        String email = "dan@example.com";
        registerActivated(email, PASSWORD);
        // Agreeing in advance keeps Home from opening the privacy page, so the Discover tab can be
        // used at once.
        cloud.agreePrivacy(email, "2.0");
        HomeActivity home = signIn(email);

        home.findViewById(R.id.layout_discover).performClick();
        // Page 1 of the pager is Discover, and its tab label takes the highlight colour.
        assertEquals(1, ((ViewPagerSlide) home.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(Color.rgb(0x00, 0xaa, 0xff), ((TextView) home.findViewById(R.id.tv_discover)).getCurrentTextColor());
        DiscoverFragment discover = null;
        // Discover is found by type among the fragment manager's fragments. If several match, the
        // last one is kept.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                discover = (DiscoverFragment) f;
            }
        }
        WebView web = discover.getView().findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected address is the cloud base URL, then /product/page, then the appId string
        // resource and lang=en. For an appId of A it ends in /product/page?appId=A&lang=en.
        assertEquals(cloud.getBaseUrl() + "/product/page?appId=" + home.getString(R.string.appId) + "&lang=en",
                shadowOf(web).getLastLoadedUrl());
        // The cloud must have been asked for the page through POST /product/getMainPage.
        assertTrue(cloud.requests().contains("POST /product/getMainPage"));
    }

    /** Signs in through the sign-in screen and shows Home. */
    private HomeActivity signIn(String email) throws Exception {
        // Clears toasts left from earlier steps, so waits on toasts only see new ones.
        ShadowToast.reset();
        return signInToHome(email, PASSWORD);
    }

    /** The privacy page Home opens, once its WebView shows the page the cloud named. */
    private Activity privacyPage(HomeActivity home) throws Exception {
        // Home may start the privacy screen some time after it shows, so the test polls until a
        // start is queued.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity page = next(home);
        assertEquals(GdprWebActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded URL is also the assertion message, so a failure prints what was actually
        // loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith(cloud.getBaseUrl() + "/privacy/page?appId="));
        // Clears every queued start, so the caller's next(page) and getNextStartedActivity only
        // see later starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }
}
