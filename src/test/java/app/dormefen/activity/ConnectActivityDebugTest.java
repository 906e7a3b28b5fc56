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
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * ConnectActivity started by an intent, with the stub server up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityDebugTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        Application.isOpenConnect = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<ConnectActivity> open() {
        return Robolectric.buildActivity(ConnectActivity.class, new Intent(context, ConnectActivity.class)).setup();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private void setUser(String userType, int position) {
        UserDefaults userDefaults = new UserDefaults(context);
        userDefaults.setUserType(userType);
        userDefaults.setSelectedServerPosition(position);
        userDefaults.setRoutePrefix(userDefaults.getServerList().get(position).getDisplayString());
        userDefaults.save();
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

        System.out.println("DBG menu=" + activity.findViewById(R.id.iv_menu).getParent() + " click=" + activity.findViewById(R.id.iv_menu).hasOnClickListeners());
        activity.findViewById(R.id.iv_menu).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitTicking(() -> {
            drawer.draw(canvas);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        activity.findViewById(R.id.rl_account).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_redeem).performClick();
        assertEquals(CouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.search_country).performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openConnectPathConnectsAndDisconnects() {
        TestSupport.runStart();
        ActivityController<ConnectActivity> controller = open();
        ConnectActivity activity = controller.get();
        activity.findViewById(R.id.ll_top_view).performClick();
        // LOADING: only the animation shows while the credentials are asked for.
        assertEquals(View.VISIBLE, visibility(activity, R.id.animationView));
        assertEquals(View.GONE, visibility(activity, R.id.ll_top_view));
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The host: the permission screen starts the service, which the screen then binds.
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        Intent start = shadowOf(permission).getNextStartedService();
        OpenVpnService service = Robolectric.buildService(OpenVpnService.class, start).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, OpenVpnService.class), service.onBind(new Intent()));
        controller.pause().resume();

        waitTicking(() -> service.getConnectionState() == 5 && !text(activity, R.id.tv_up_vol).equals("0 B"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_top_view));
        assertEquals(View.GONE, visibility(activity, R.id.animationView));

        activity.findViewById(R.id.ll_top_view).performClick();
        waitTicking(() -> service.getConnectionState() == 6 && visibility(activity, R.id.animationView) == View.GONE);
        assertEquals("0 B", text(activity, R.id.tv_up_vol));
    }

    @Test
    public void maintenanceNodeIsMarkedForRemovalAndFirstServerSelected() {
        TestSupport.runStart();
        setUser("1", 1);
        ConnectActivity activity = open().get();
        assertEquals("Germany", text(activity, R.id.tvLocation));

        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> latestDialogMessage() != null);
        assertTrue(latestDialogMessage().contains("under maintenance"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        UserDefaults userDefaults = new UserDefaults(context);
        assertEquals(Collections.singletonList(2), userDefaults.getSelectedServerPositionForRemove());
        assertEquals(0, userDefaults.getSelectedServerPosition());
        assertEquals("United States", text(activity, R.id.tvLocation));
    }

    @Test
    public void freeDeviceAskingForPremiumCredentialsGetsTheResetDialog() {
        TestSupport.runStart();
        setUser("2", 0);
        ConnectActivity activity = open().get();
        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> latestDialogMessage() != null);
        assertEquals("Premium servers need a premium account, your session was reset.", latestDialogMessage());
    }

    /**
     * Every ad flag is on: the ads stand-in never fills, so connect and disconnect go on as
     * without ads.
     */
    @Test
    public void shadowsocksPathRunsTheV2RayServiceWithAdFlagsOn() {
        server.setUseSsOnly(true);
        server.setAdFlags(true);
        TestSupport.runStart();
        setUser("3", 0);
        ShadowVpnService.setPrepareResult(new Intent("prepare-vpn"));
        ConnectActivity activity = open().get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_premium_view));

        activity.findViewById(R.id.ll_top_view).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        ServiceController<V2RayVpnService> service = Robolectric.buildService(V2RayVpnService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);

        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(200);} catch (Exception e) {}
          System.out.println("DBG up=" + text(activity, R.id.tv_up_vol) + " top=" + visibility(activity, R.id.ll_top_view) + " anim=" + visibility(activity, R.id.animationView) + " sel=" + MmkvManager.INSTANCE.getSelectedServer() + " cfg=" + MmkvManager.INSTANCE.decodeServerConfig("SHADOWSOCKS") + " stopped=" + shadowOf(service.get()).isStoppedBySelf()); }
        TestSupport.waitFor(() -> !text(activity, R.id.tv_up_vol).equals("0 B"));
        assertTrue(text(activity, R.id.tv_up_vol).matches("\\d+ B"));
        assertTrue(text(activity, R.id.tv_down_vol).matches("\\d+ B"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_top_view));
        assertEquals(View.GONE, visibility(activity, R.id.animationView));

        activity.findViewById(R.id.ll_top_view).performClick();
        waitTicking(() -> shadowOf(service.get()).isStoppedBySelf()
                && visibility(activity, R.id.ll_top_view) == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.animationView));
    }

    @Test
    public void legacyMigrationShowsNoToastWithNothingLeftAndSuccessAfterMoving() throws InterruptedException {
        TestSupport.runStart();
        open();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        String legacy = new Gson().toJson(ServerConfig.Companion.create(EConfigType.SHADOWSOCKS));
        context.getSharedPreferences(AngConfigManager.LEGACY_PREFS, Context.MODE_PRIVATE).edit()
                .putString("old-guid", legacy).commit();
        open();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.migration_success)));
        assertEquals(legacy, MmkvManager.INSTANCE.decodeServerConfig("old-guid"));
        assertTrue(MmkvManager.INSTANCE.decodeServerList().contains("old-guid"));
        assertNull(AngConfigManager.INSTANCE.migrateLegacyConfig(context));
    }
}
