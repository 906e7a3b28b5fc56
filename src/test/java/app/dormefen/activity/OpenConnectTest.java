package app.dormefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.dormefen.TestSupport;
import app.dormefen.service.OpenVpnService;
import app.dormefen.vpn.R;
import app.openconnect.core.ProfileManager;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

/**
 * DemoActivity's OpenConnect jobs against the stub server. The test plays the host: it runs the
 * permission screen, starts the service it asks for and lets the screen bind that service.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenConnectTest {
    private static final String FAILED = "VPN Server Connection Failed, please try again later.";

    private StubServer server;
    private Application app;
    private final List<OpenVpnService> services = new ArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (OpenVpnService service : services) {
            service.stopVPN();
            TestSupport.waitFor(() -> service.getConnectionState() == 6);
        }
        server.stop();
    }

    /** The app's start, then the main screen with the chosen node (-1: none) and extras. */
    private ActivityController<DemoActivity> openDemo(int nodeId, String intentExtra) {
        Intent intent = TestSupport.runStart();
        UserDefaults prefs = new UserDefaults(app);
        prefs.setNodeId(nodeId);
        prefs.save();
        if (intentExtra != null) {
            intent.putExtra("intent_", intentExtra);
        }
        return Robolectric.buildActivity(DemoActivity.class, intent).setup();
    }

    private void tapConnect(ActivityController<DemoActivity> demo) {
        demo.get().findViewById(R.id.ll_top_view).performClick();
    }

    /** Waits for the permission screen, grants, lets the re-resumed screen bind the service, starts it. */
    private OpenVpnService grantAndStart(ActivityController<DemoActivity> demo) {
        TestSupport.waitFor(() -> shadowOf(demo.get()).peekNextStartedActivity() != null);
        Intent grant = shadowOf(demo.get()).getNextStartedActivity();
        assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        userAnswers(grant, Activity.RESULT_OK);
        ServiceController<OpenVpnService> controller =
                Robolectric.buildService(OpenVpnService.class, shadowOf(app).getNextStartedService()).create();
        OpenVpnService service = controller.get();
        services.add(service);
        states.clear();
        service.addListener(() -> states.add(service.getConnectionState()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                service.onBind(new Intent(app, OpenVpnService.class)));
        demo.pause().resume();
        controller.startCommand(0, 1);
        return service;
    }

    /** Runs the permission screen; the host asks the user (no permission yet), who answers. */
    private GrantPermissionsActivity userAnswers(Intent grant, int result) {
        GrantPermissionsActivity activity = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, result, null);
        return activity;
    }

    private OpenVpnService connect(ActivityController<DemoActivity> demo) {
        OpenVpnService service = grantAndStart(demo);
        TestSupport.waitFor(() -> service.getConnectionState() == 5);
        assertEquals(List.of(4, 1, 3, 5), states);
        return service;
    }

    private int topBackground(Activity activity) {
        return shadowOf(activity.findViewById(R.id.ll_top_view).getBackground()).getCreatedFromResId();
    }

    /** Idles one poll period of the main looper after letting the session move some bytes. */
    private void nextPoll() throws InterruptedException {
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectWithFirstServerShowsConnectedAndTraffic() throws Exception {
        ActivityController<DemoActivity> demo = openDemo(-1, null);
        tapConnect(demo);
        connect(demo);

        assertEquals(1, new UserDefaults(app).getNodeId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.connected_icon, topBackground(demo.get()));
        TextView up = demo.get().findViewById(R.id.tv_up_vol);
        nextPoll();
        assertTrue(up.getText().toString(), up.getText().toString().matches("[1-9]\\d* B"));
    }

    @Test
    public void disconnectAsksAndStopsOnlyOnYes() {
        ActivityController<DemoActivity> demo = openDemo(-1, null);
        tapConnect(demo);
        OpenVpnService service = connect(demo);

        tapConnect(demo);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertEquals(5, service.getConnectionState());
        assertEquals(R.drawable.connected_icon, topBackground(demo.get()));

        tapConnect(demo);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        TestSupport.waitFor(() -> topBackground(demo.get()) == R.drawable.disconnected_icon);
        assertEquals(List.of(4, 1, 3, 5, 6), states);
        assertEquals("0 B", ((TextView) demo.get().findViewById(R.id.tv_up_vol)).getText().toString());
        assertEquals("0 B", ((TextView) demo.get().findViewById(R.id.tv_down_vol)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downNodeOrRejectedCredentialsShowTheFailure() {
        ActivityController<DemoActivity> demo = openDemo(4, null);
        tapConnect(demo);
        OpenVpnService down = grantAndStart(demo);
        TestSupport.waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(4, 6), states);
        assertEquals(6, down.getConnectionState());

        // node 1's credentials are issued, then the stored password is not the issued one
        ShadowToast.reset();
        UserDefaults prefs = new UserDefaults(app);
        prefs.setNodeId(1);
        prefs.setSelectedServerPosition(-1);
        prefs.save();
        tapConnect(demo);
        TestSupport.waitFor(() -> shadowOf(demo.get()).peekNextStartedActivity() != null);
        prefs.setPassword("not-issued");
        prefs.save();
        grantAndStart(demo);
        TestSupport.waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(4, 1, 2, 6), states);
        assertEquals(R.drawable.disconnected_icon, topBackground(demo.get()));
    }

    @Test
    public void premiumNodeFromFreeDeviceAsksToUpgrade() {
        ActivityController<DemoActivity> demo = openDemo(3, null);
        tapConnect(demo);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please upgrade to premium account!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo.get()).getNextStartedActivity());
    }

    @Test
    public void pinSuccessConnectsByItself() {
        ActivityController<DemoActivity> demo = openDemo(-1, "pin_success");
        connect(demo);
        assertEquals(R.drawable.connected_icon, topBackground(demo.get()));

        // extras without "intent_" open it without connecting
        DemoActivity other = Robolectric.buildActivity(DemoActivity.class, new Intent(app, DemoActivity.class).putExtra("other", 1)).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionStartsNothing() {
        Intent grant = new Intent(app, GrantPermissionsActivity.class)
                .putExtra(app.getPackageName() + ".UUID", ProfileManager.create("1.1.1.1").getUUID().toString());
        assertTrue(userAnswers(grant, Activity.RESULT_CANCELED).isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void byteCountsSwitchUnitAtTheRoundedBoundary() {
        assertEquals("999 B", OpenVpnService.humanReadableByteCountSI(999));
        assertEquals("1.0 kB", OpenVpnService.humanReadableByteCountSI(1000));
        assertEquals("999.9 kB", OpenVpnService.humanReadableByteCountSI(999_949));
        assertEquals("1.0 MB", OpenVpnService.humanReadableByteCountSI(999_950));
        assertEquals("9.2 EB", OpenVpnService.humanReadableByteCountSI(Long.MAX_VALUE));
        assertEquals("1023 B", OpenVpnService.humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", OpenVpnService.humanReadableByteCount(1024, false));
        assertEquals("1.0 MiB", OpenVpnService.humanReadableByteCount(1024 * 1024 - 1, false));
        assertEquals("8.0 EiB", OpenVpnService.humanReadableByteCount(Long.MAX_VALUE, false));
    }
}
