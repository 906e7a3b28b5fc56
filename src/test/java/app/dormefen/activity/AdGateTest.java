package app.dormefen.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.dormefen.TestSupport;
import app.dormefen.vpn.R;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ads stand-in never fills: with the ad flags on DemoActivity's connect still reaches the
 * credentials; with them off no ad is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the init answer, opens the main screen and taps connect; returns the ad loads asked
     * for on the way to the credentials.
     */
    private int connectAndCountAdLoads(boolean adFlags) {
        server.setAdFlags(adFlags);
        TestSupport.runStart();
        int before = AdRequest.loadRequests;
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();

        controller.get().findViewById(R.id.ll_top_view).performClick();

        TestSupport.waitFor(() -> !new UserDefaults(context).getAnyConnectServer().isEmpty());
        controller.pause().stop().destroy();
        return AdRequest.loadRequests - before;
    }

    @Test
    public void connectReachesCredentialsWithAdFlagsOnOrOff() {
        assertEquals(0, connectAndCountAdLoads(false));

        UserDefaults userDefaults = new UserDefaults(context);
        userDefaults.setAnyConnectServer("");
        userDefaults.save();
        // Main banner, startup ad and connect ad: each asked for, none filled.
        assertEquals(3, connectAndCountAdLoads(true));
    }
}
