/*
 * Signs an activated account in, opens the Me tab and taps one row per test. Each test follows the
 * started activity with next or buildFor and checks both the screen and the requests the cloud
 * object recorded. signInToMeTab registers the account, signs in, opens the tab through
 * ExtrasTest.openMeTab and clears queued activity starts, so a test's first next(home) gets the
 * row's own screen. Picking a region sets the static Content.mRegion, and forgetRegion clears it
 * after every test so one test's choice cannot leak into the next.
 */
package com.branoro.aircondition.obm.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.AboutActivity;
import com.branoro.aircondition.obm.activity.CustomerSupportActivity;
import com.branoro.aircondition.obm.activity.FAQWebActivity;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.aircondition.obm.activity.gdpr.GdprWebActivity;
import com.branoro.aircondition.obm.region.RebateProgramActivity;
import com.branoro.aircondition.obm.region.RegionListActivity;
import com.branoro.cons.Content;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the Me tab, each opened from the tab and run against the cloud stand-in. */
public class MeTabTest extends CloudTestBase {

    @After
    public void forgetRegion() {
        Content.mRegion = null;
    }

    @Test
    public void aboutShowsTheVersionAndTheTermsPageTheServerNames() throws Exception {
        HomeActivity home = signInToMeTab("kim@example.com");
        home.findViewById(R.id.ll_about).performClick();
        Activity about = next(home);
        assertEquals(AboutActivity.class, about.getClass());
        // The title is expected to be the app name, a space and the installed versionName. For
        // example, name "App" and version "1.2" give "App 1.2".
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name) + " " + version, text(about, R.id.name));

        about.findViewById(R.id.text_terms).performClick();
        Activity terms = next(about);
        assertEquals(GdprWebActivity.class, terms.getClass());
        WebView web = terms.findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith(cloud.getBaseUrl() + "/privacy/page?appId="));
        // The terms page address must have been fetched from the cloud through POST
        // /privacy/getPage.
        assertTrue(cloud.requests().contains("POST /privacy/getPage"));

        // the service line's call entry opens the dialer, which needs no phone permission
        about.findViewById(R.id.ll_custom).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 0, 0);
        // Clicking item 0 of the service dialog's list is what starts the intent read here. It
        // must be ACTION_DIAL with the number in its data.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
    }

    @Test
    public void versionUpdateOffersOnlyANewerVersion() throws Exception {
        HomeActivity home = signInToMeTab("max@example.com");
        home.findViewById(R.id.ll_about).performClick();
        Activity about = next(home);
        // The same row is clicked three times under three cloud states: nothing published, a newer
        // version published, and the cloud stopped.
        View row = about.findViewById(R.id.layout_version);
        // none published: the answer ends the loading and shows nothing
        row.performClick();
        // The latest dialog right after the click is the loading dialog, kept so it can be
        // compared after it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // It is still the latest dialog after it closes, so no update prompt was shown.
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Once a version is published, the same check ends with an AlertDialog asking the user to
        // download.
        cloud.appService.publishVersion("20990101");
        row.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(about.getString(R.string.suretodownloadlastestApp),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        cloud.stop();
        row.performClick();
        // With the cloud stopped, the check reports R.string.error_network as a toast.
        waitUntil(() -> about.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickedRegionIsStoredForTheUser() throws Exception {
        HomeActivity home = signInToMeTab("lou@example.com");
        home.findViewById(R.id.ll_region).performClick();
        // The region list is started for a result, so its intent is read from the for-result queue
        // and built by hand with buildFor.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity regions = buildFor(intent);
        assertEquals(RegionListActivity.class, regions.getClass());
        ListView list = regions.findViewById(R.id.lv_region);
        // The cloud offers three regions, and the test waits until the adapter has loaded all of
        // them.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // -1 means not found. The loop keeps the last position whose item equals "Egypt".
        int egypt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Egypt".equals(list.getAdapter().getItem(i))) {
                egypt = i;
            }
        }
        assertTrue(egypt >= 0);

        list.performItemClick(null, egypt, egypt);
        waitUntil(regions::isFinishing);
        // The choice "EG" must reach three places: the cloud's record for the account, the static
        // Content.mRegion, and the result intent under KEY_REGION_CODE.
        assertEquals("EG", cloud.regionOf("lou@example.com"));
        assertEquals("EG", Content.mRegion.getRegionCode());
        assertEquals("EG", shadowOf(regions).getResultIntent().getStringExtra(RegionListActivity.KEY_REGION_CODE));
    }

    @Test
    public void rebateCheckShowsWhetherTheAccountQualifies() throws Exception {
        HomeActivity home = signInToMeTab("ned@example.com");
        home.findViewById(R.id.ll_region).performClick();
        Activity regions = buildFor(shadowOf(home).getNextStartedActivityForResult().intent);
        ListView list = regions.findViewById(R.id.lv_region);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Position 0 is the region the cloud then records as "US", and the rebate check below
        // needs that region stored.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> "US".equals(cloud.regionOf("ned@example.com")));

        // The rebate screen is started directly, not from a Me tab row.
        RebateProgramActivity rebate = start(RebateProgramActivity.class);
        TextView result = rebate.findViewById(R.id.tv_rebate_result);
        rebate.findViewById(R.id.btn_rebate_check).performClick();
        // Before enterRebate the check shows the not-qualified text. After enterRebate the same
        // button shows R.string.rebate_qualified.
        waitUntil(() -> "No qualifying purchase is registered for this account".contentEquals(result.getText()));
        cloud.appService.enterRebate("ned@example.com");
        rebate.findViewById(R.id.btn_rebate_check).performClick();
        waitUntil(() -> rebate.getString(R.string.rebate_qualified).contentEquals(result.getText()));

        // the app started again shows Home, with the rebate row, before the user's profile is back
        Content.userInfo = null;
        HomeActivity again = start(HomeActivity.class);
        ExtrasTest.openMeTab(again);
        // With Content.userInfo cleared, the rebate row must still be visible on the new Home.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_rebate).getVisibility());
    }

    @Test
    public void faqPageAndCustomerSupportLine() throws Exception {
        HomeActivity home = signInToMeTab("mia@example.com");
        home.findViewById(R.id.ll_faqs).performClick();
        Activity faq = next(home);
        assertEquals(FAQWebActivity.class, faq.getClass());
        WebView web = faq.findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith(cloud.getBaseUrl() + "/faq/page?appId="));

        // The customer support row must be visible before it can be clicked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_customer_support).getVisibility());
        home.findViewById(R.id.ll_customer_support).performClick();
        Activity support = next(home);
        assertEquals(CustomerSupportActivity.class, support.getClass());
        support.findViewById(R.id.layout_call).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The support screen's call row dials the same number as the About screen's service line.
        assertEquals("tel:5550100123", dial.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity signInToMeTab(String email) throws Exception {
        // The same password is passed to signInToHome on the next lines.
        registerActivated(email, "secret12");
        ShadowToast.reset();
        HomeActivity home = signInToHome(email, "secret12");
        ExtrasTest.openMeTab(home);
        // The About row being found shows that the Me tab is displayed.
        assertNotNull(home.findViewById(R.id.ll_about));
        // Clears queued starts from the sign-in and the tab switch, so next(home) in the tests
        // gets the row's screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /**
     * Builds and sets up the activity an intent names, loading its class from the component's
     * class name. An unknown name fails the test with AssertionError.
     */
    private static Activity buildFor(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a view's text as a String; id must name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
