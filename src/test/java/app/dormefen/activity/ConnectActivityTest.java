/*
 * Robolectric tests for ConnectActivity opened by an explicit intent, with a fresh StubServer for
 * each test. Each test runs the start first, then changes the stored settings or the server state,
 * taps the top view to connect, and plays the host's part. That includes the VPN permission
 * result, building the OpenVpnService or V2RayVpnService from the intent the screen started, and
 * binding the service. It then checks the loading, connected and idle views, the stored selection,
 * dialogs and toasts. The helpers share one application Context. Because getNextStartedActivity
 * and getNextStartedService consume their queues, the order of checks matters.
 */
package app.dormefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dormefen.Application;
import app.dormefen.TestSupport;
import app.dormefen.ang.dto.EConfigType;
import app.dormefen.ang.dto.ServerConfig;
import app.dormefen.ang.service.V2RayVpnService;
import app.dormefen.ang.util.AngConfigManager;
import app.dormefen.ang.util.MmkvManager;
import app.dormefen.service.OpenVpnService;
import app.dormefen.vpn.R;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * ConnectActivity started by an intent, with the stub server up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // A static flag that selects the OpenConnect path. It is set before and after every test
        // so no value carries over into the next test.
        Application.isOpenConnect = true;
    }

    @After
    public void tearDown() {
        server.stop();
        Application.isOpenConnect = true;
    }

    /**
     * Opens the screen and forgets the activities and services started so far (the start's, the
     * connector's binding), so the next ones are this screen's.
     */
    private ActivityController<ConnectActivity> open() {
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class,
                new Intent(context, ConnectActivity.class)).setup();
        // Clears what the start and the service binding queued, so a later getNextStartedActivity
        // or getNextStartedService returns something this screen started.
        shadowOf(controller.get()).clearNextStartedActivities();
        shadowOf(controller.get()).clearStartedServices();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Waits while the main looper's clock moves on, so delayed posts (the disconnect delay, the
     * connector's polls) run.
     */
    private static void waitTicking(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Unlike a plain idle, idleFor moves the looper clock 50 ms on each check, so tasks
            // posted with a delay become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * setupView gives the connected view the disconnected_icon background and the idle view the
     * connected_icon one.
     */
    private static int topBackground(Activity activity) {
        // Reads which drawable resource the background was built from, using Robolectric's
        // drawable shadow.
        return shadowOf(activity.findViewById(R.id.ll_top_view).getBackground()).getCreatedFromResId();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is dismissed. Otherwise it assumes
        // the dialog has a tv_message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    /** The password that the server issued is in no log line. */
    private void assertPasswordNotLogged() {
        String password = new UserDefaults(context).getPassword();
        // An empty password would count as contained in every log message, so the check also
        // requires a non-empty password.
        assertTrue(!password.isEmpty() && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(password)));
    }

    /** No selection yet: the connect falls back to the first server. */
    private void forgetSelection() {
        UserDefaults userDefaults = new UserDefaults(context);
        // Stores -1 as the selection. openConnectPathConnectsAndDisconnects then expects 0 to be
        // stored after connecting.
        userDefaults.setSelectedServerPosition(-1);
        userDefaults.save();
    }

    private void setUser(String userType, int position) {
        UserDefaults userDefaults = new UserDefaults(context);
        userDefaults.setUserType(userType);
        userDefaults.setSelectedServerPosition(position);
        // Reads the committed list, so it only works after runStart. A position past the end of
        // the list throws IndexOutOfBoundsException.
        userDefaults.setRoutePrefix(userDefaults.getServerList().get(position).getDisplayString());
        userDefaults.save();
    }

    /**
     * Makes the device premium the way a user does: the first product bought on the Premium
     * screen, which the server accepts.
     */
    private void buyPremium() {
        String sku = context.getString(R.string.item_one);
        // Registers the product and arranges a purchase with the test BillingClient before the
        // Premium screen queries it.
        BillingClient.registerProductForTest(sku, "One month", "$1.99");
        BillingClient.arrangePurchaseForTest(sku);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Lets the billing setup posted during creation finish before the product row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        premium.findViewById(R.id.item_one_month).performClick();
        // The Premium screen opens its next screen once the server has accepted the purchase, so
        // the premium flag is checked after that.
        TestSupport.waitFor(() -> shadowOf(premium).peekNextStartedActivity() != null);
        assertTrue(new UserDefaults(context).getIsPremiumUser());
    }

    @Test
    public void opensWithDrawerLocationVersionAndRoutesToItsScreens() {
        TestSupport.runStart();
        ConnectActivity activity = open().get();
        assertEquals("United States", text(activity, R.id.tvLocation));
        assertEquals("Version: 1.0", text(activity, R.id.tvVersion));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_top_view));
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
        assertEquals(View.GONE, visibility(activity, R.id.ll_premium_view));

        activity.findViewById(R.id.iv_menu).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each tick calls computeScroll so the drawer's slide advances, until the start drawer is
        // open.
        waitTicking(() -> {
            // the slide moves on each frame
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        activity.findViewById(R.id.rl_account).performClick();
        // Each tap's started intent is consumed in turn, so each check reads the screen that tap
        // opened.
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_redeem).performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.search_country).performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // extras without "intent_" open it too
        Robolectric.buildActivity(ConnectActivity.class, new Intent(context, ConnectActivity.class).putExtra("other", 1)).setup();
    }

    @Test
    public void openConnectPathConnectsAndDisconnects() {
        TestSupport.runStart();
        forgetSelection();
        ActivityController<ConnectActivity> controller = open();
        ConnectActivity activity = controller.get();
        activity.findViewById(R.id.ll_top_view).performClick();
        // LOADING: only the animation shows while the credentials are asked for.
        assertEquals(View.VISIBLE, visibility(activity, R.id.animationView));
        assertEquals(View.GONE, visibility(activity, R.id.ll_top_view));
        // The credentials request finishes asynchronously, and the screen then starts the
        // permission screen.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
        // The -1 stored by forgetSelection was replaced with 0, the first server.
        assertEquals(0, new UserDefaults(context).getSelectedServerPosition());
        assertPasswordNotLogged();
        // The host: permission already given, the permission screen starts the service, which
        // the re-resumed screen binds.
        ShadowVpnService.setPrepareResult(null);
        Activity permission = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        ServiceController<OpenVpnService> started = Robolectric.buildService(OpenVpnService.class,
                shadowOf(permission).getNextStartedService()).create();
        OpenVpnService service = started.get();
        // Registers the service's binder for OpenVpnService, so a bindService call from the screen
        // receives this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, OpenVpnService.class), service.onBind(new Intent(context, OpenVpnService.class)));
        // Pausing and resuming makes the screen bind again, now to the registered binder.
        controller.pause().resume();
        started.startCommand(0, 1);

        // Waits for connection state 5 and a non-zero upload count. The loading animation is then
        // gone and the top view shows the connected look.
        waitTicking(() -> service.getConnectionState() == 5 && !text(activity, R.id.tv_up_vol).equals("0 B"));
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
        assertEquals(R.drawable.disconnected_icon, topBackground(activity));

        activity.findViewById(R.id.ll_top_view).performClick();
        // The second tap disconnects. The test waits for state 6 with the animation hidden, and
        // the counter then reads "0 B" again.
        waitTicking(() -> service.getConnectionState() == 6 && visibility(activity, R.id.animationView) == View.GONE);
        assertEquals("0 B", text(activity, R.id.tv_up_vol));
        assertEquals(R.drawable.connected_icon, topBackground(activity));
    }

    @Test
    public void maintenanceNodeIsMarkedForRemovalAndFirstServerSelected() {
        TestSupport.runStart();
        // Free user, list place 1, which the screen shows as Germany.
        setUser("1", 1);
        ConnectActivity activity = open().get();
        assertEquals("Germany", text(activity, R.id.tvLocation));

        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> latestDialogMessage() != null);
        assertTrue(latestDialogMessage().contains("under maintenance"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        UserDefaults userDefaults = new UserDefaults(context);
        // After OK, the stored removal list holds 2 and the selection falls back to place 0, which
        // is shown as United States.
        assertEquals(Collections.singletonList(2), userDefaults.getSelectedServerPositionForRemove());
        assertEquals(0, userDefaults.getSelectedServerPosition());
        assertEquals("United States", text(activity, R.id.tvLocation));
    }

    @Test
    public void freeDeviceAskingForPremiumCredentialsGetsTheResetDialog() {
        TestSupport.runStart();
        // Trial user type "2" at place 0. The server rejects the request, the dialog shows the
        // reset message and the view goes back to idle.
        setUser("2", 0);
        ConnectActivity activity = open().get();
        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> latestDialogMessage() != null);
        assertEquals("Premium servers need a premium account, your session was reset.", latestDialogMessage());
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_top_view));
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
    }

    /**
     * Taps connect on the Shadowsocks path and plays the host: the user grants the VPN permission
     * and the V2Ray service the screen asks for is started.
     */
    private ServiceController<V2RayVpnService> connectShadowsocks(ConnectActivity activity) {
        // A non-null prepare intent makes the screen ask for the permission with
        // startActivityForResult. receiveResult with RESULT_OK then plays the user's grant.
        ShadowVpnService.setPrepareResult(new Intent("prepare-vpn"));
        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        // Builds the service from the exact intent the screen started and runs its create and
        // start commands as the host would.
        return Robolectric.buildService(V2RayVpnService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * Every ad flag is on: the ads stand-in never fills, so connect and disconnect go on as
     * without ads.
     */
    @Test
    public void shadowsocksPathRunsTheV2RayServiceWithAdFlagsOn() {
        // Both switches are set before runStart, so the init answer the start stores already
        // carries them.
        server.setUseSsOnly(true);
        server.setAdFlags(true);
        TestSupport.runStart();
        buyPremium();
        ConnectActivity activity = open().get();
        // After buyPremium the screen shows the premium badge.
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_premium_view));

        ServiceController<V2RayVpnService> service = connectShadowsocks(activity);

        TestSupport.waitFor(() -> !text(activity, R.id.tv_up_vol).equals("0 B"));
        // Both counters must read as whole byte counts such as "123 B".
        assertTrue(text(activity, R.id.tv_up_vol).matches("\\d+ B"));
        assertTrue(text(activity, R.id.tv_down_vol).matches("\\d+ B"));
        assertPasswordNotLogged();
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
        assertEquals(R.drawable.disconnected_icon, topBackground(activity));

        activity.findViewById(R.id.ll_top_view).performClick();
        // Disconnecting must make the service stop itself and bring the top view back.
        waitTicking(() -> shadowOf(service.get()).isStoppedBySelf()
                && visibility(activity, R.id.ll_top_view) == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
        assertEquals(R.drawable.connected_icon, topBackground(activity));
    }

    @Test
    public void shadowsocksNodeDownEndsTheConnectingView() throws Exception {
        server.setUseSsOnly(true);
        TestSupport.runStart();
        buyPremium();
        // Node 1 is set down before the connect, and the selection is cleared. The service then
        // stops itself and the screen falls back to the idle view with a zero counter.
        server.setNodeUp(1, false);
        forgetSelection();
        ConnectActivity activity = open().get();
        ServiceController<V2RayVpnService> service = connectShadowsocks(activity);
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()
                && visibility(activity, R.id.animationView) == View.GONE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_top_view));
        assertEquals("0 B", text(activity, R.id.tv_up_vol));
    }

    @Test
    public void legacyMigrationShowsNoToastWithNothingLeftAndSuccessAfterMoving() throws InterruptedException {
        TestSupport.runStart();
        open();
        // Real time passes first so any work started by open() can post its toast, and the idle
        // then runs that toast. With no legacy entries, no toast is shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        String legacy = new Gson().toJson(ServerConfig.Companion.create(EConfigType.SHADOWSOCKS));
        // Committed synchronously, so the second open() finds the legacy entry.
        context.getSharedPreferences(AngConfigManager.LEGACY_PREFS, Context.MODE_PRIVATE).edit()
                .putString("old-guid", legacy).commit();
        open();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.migration_success)));
        // The entry moved to the new store unchanged. A further migration returns null because
        // nothing is left to move.
        assertEquals(legacy, MmkvManager.INSTANCE.decodeServerConfig("old-guid"));
        assertNull(AngConfigManager.INSTANCE.migrateLegacyConfig(context));
    }
}
