/*
 * Robolectric tests that drive the app's screens against a StubServer. The server is started fresh
 * before each test and stopped after it. Most tests first run the start through
 * TestSupport.runStart, so the init answer is committed to the shared preferences file. They then
 * build activities and check view text, visibility, the intents started and the stored
 * UserDefaults values. Answers that arrive asynchronously are awaited with TestSupport.waitFor,
 * which runs the main looper until a condition holds.
 */
package app.dormefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dormefen.activity.CouponActivity;
import app.dormefen.activity.DemoActivity;
import app.dormefen.activity.FAQActivity;
import app.dormefen.activity.InfoActivity;
import app.dormefen.activity.LocationActivity;
import app.dormefen.activity.PremiumActivity;
import app.dormefen.activity.SettingsActivity;
import app.dormefen.activity.SplashActivity;
import app.dormefen.activity.UpgradePlanActivity;
import app.dormefen.vpn.R;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets a running server. failedStartShowsTheErrorAndStays stops it itself to
        // make the start fail.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts to TextView, so it throws ClassCastException if the id names some other kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so repeated calls return
     * successive starts. When nothing was started it yields null, and getComponent then throws.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startStoresInitAndOpensMainScreenWithFirstServer() {
        Intent intent = TestSupport.runStart();
        assertEquals(DemoActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the same intent the splash screen sent, so DemoActivity sees the extras the
        // start put there.
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        assertEquals("United States", text(demo, R.id.tvLocation));
        assertEquals("Version: 1.0", text(demo, R.id.tvVersion));
        // After a fresh start the user is free: the coupon entry is shown and the premium badge is
        // hidden.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.ll_view_coupon).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.ll_view_premium).getVisibility());
    }

    @Test
    public void failedStartShowsTheErrorAndStays() {
        server.stop();
        // With the server stopped the init request fails. The test waits for the error toast, then
        // checks that no screen was opened and that getServerList still returns its "[]" default.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(new UserDefaults(splash).getServerList().isEmpty());
    }

    @Test
    public void drawerOpensAccountAndRedeem() {
        Intent intent = TestSupport.runStart();
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        demo.findViewById(R.id.iv_menu).performClick();
        DrawerLayout drawer = demo.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The drawer opens by animation. Each pass moves the looper clock 16 ms and draws the
        // decor view so the slide advances, for at most 60 frames (about 960 ms) or until the
        // drawer is open.
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            demo.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        demo.findViewById(R.id.rl_account).performClick();
        assertEquals(InfoActivity.class.getName(), nextStarted(demo));
        // The account tap finishes this instance, so a second DemoActivity is built for the redeem
        // tap.
        assertTrue(demo.isFinishing());

        DemoActivity second = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        second.findViewById(R.id.rl_redeem).performClick();
        assertEquals(CouponActivity.class.getName(), nextStarted(second));
    }

    @Test
    public void locationListFiltersHidesRemovedAndStoresTheTap() {
        TestSupport.runStart();
        UserDefaults userDefaults = new UserDefaults(RuntimeEnvironment.getApplication());
        // Marks place 2 as removed and commits it before LocationActivity reads the list.
        userDefaults.setSelectedServerPositionForRemove(new ArrayList<>(List.of(2)));
        userDefaults.save();

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = location.findViewById(R.id.rv_location);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) location.findViewById(R.id.et_search)).setText("JAP");
        assertEquals(1, list.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        list.getChildAt(0).performClick();
        assertTrue(location.isFinishing());

        // The tap committed place 2 and node 3. A DemoActivity built with no intent then shows
        // Japan, so it reads the selection from the stored settings.
        assertEquals(2, new UserDefaults(location).getSelectedServerPosition());
        assertEquals(3, new UserDefaults(location).getNodeId());
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertEquals("Japan", text(demo, R.id.tvLocation));
    }

    /**
     * Records the latest dialog first, so the wait only ends on a newer dialog that already has
     * its message view. The identity check keeps an earlier dialog from satisfying the wait.
     */
    private static AlertDialog claim(String code) {
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ((EditText) coupon.findViewById(R.id.et_coupon)).setText(code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        coupon.proceedCoupon(null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void couponSuccessRefreshesAccountAndReturnsWithPinSuccess() {
        TestSupport.runStart();
        CouponActivity empty = Robolectric.buildActivity(CouponActivity.class).setup().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // An empty code must show no dialog. waitFor with a condition that is always true idles
        // the looper once before the check.
        empty.proceedCoupon(null);
        TestSupport.waitFor(() -> true);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog success = claim("WELCOME30");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coupon_claim_was_successful),
                ((TextView) success.findViewById(R.id.tv_message)).getText().toString());
        // The successful claim committed the premium flag.
        assertTrue(new UserDefaults(RuntimeEnvironment.getApplication()).getIsPremiumUser());
        success.findViewById(R.id.btn_ok).performClick();
        // The dialog's OK button starts the next screen through the application rather than the
        // coupon activity, so it is read from the application's shadow.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("pin_success", back.getStringExtra("intent_"));

        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertEquals(View.VISIBLE, demo.findViewById(R.id.ll_view_premium).getVisibility());

        // Claiming the same code a second time must produce the failure message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_to_claim_coupon),
                ((TextView) claim("WELCOME30").findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void accountInfoShowsPlanMessageAndIdAndOpensPremium() {
        TestSupport.runStart();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_free_account).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_premium_account).getVisibility());
        // The expected text includes the leading and trailing spaces exactly.
        assertEquals(" You are using the free plan. ", text(info, R.id.tv_notifications_text));
        String udid = new UserDefaults(info).getUdid();
        // The start stores a non-empty udid, and the account screen prints it after "ID: ".
        assertFalse(udid.isEmpty());
        assertEquals("ID: " + udid, text(info, R.id.tv_id));
        info.goToPremiumPage(null);
        assertEquals(PremiumActivity.class.getName(), nextStarted(info));
    }

    @Test
    public void faqRowsComeFromTheServerAndToggle() {
        // This test does not run the start. The FAQ screen loads its rows from the server on its
        // own.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        TestSupport.waitFor(() -> text(faq, R.id.tv_ques_three).equals("Which server should I pick?"));
        assertEquals("What does the VPN do?", text(faq, R.id.tv_ques_one));
        assertEquals("Buy a plan, start the trial or redeem a coupon.", text(faq, R.id.tv_ans_two));
        View answer = faq.findViewById(R.id.ans_view_one);
        assertEquals(View.GONE, answer.getVisibility());
        // Each call flips the answer's visibility, so two calls return it to GONE.
        faq.openQuestionOne(null);
        assertEquals(View.VISIBLE, answer.getVisibility());
        faq.openQuestionOne(null);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void settingsAndUpgradePlanOpen() {
        ViewGroup settings = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.content);
        // The first child of the content frame's first child is taken as the toolbar. Its
        // background must be a ColorDrawable, or the cast throws.
        View bar = ((ViewGroup) settings.getChildAt(0)).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary), ((ColorDrawable) bar.getBackground()).getColor());
        assertNotNull(Robolectric.buildActivity(UpgradePlanActivity.class).setup().get().findViewById(R.id.ad_view_upgrade));
    }
}
