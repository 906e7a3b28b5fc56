package app.dormefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.dormefen.TestSupport;
import app.dormefen.vpn.R;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Premium screen: products from the billing stand-in, a paid purchase, the unpaid default, the
 * one trial per device and the way back.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        BillingClient.registerProductForTest(context.getString(R.string.item_one), "One month", "$1.99");
        BillingClient.registerProductForTest(context.getString(R.string.item_two), "Six months", "$7.99");
        BillingClient.registerProductForTest(context.getString(R.string.item_three), "Twelve months", "$11.99");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PremiumActivity open() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void listsProductsAndMarksTheOwnedTile() {
        UserDefaults userDefaults = new UserDefaults(context);
        userDefaults.setIsPremiumUser(true);
        userDefaults.setSku(context.getString(R.string.item_two));
        userDefaults.save();

        PremiumActivity activity = open();

        assertEquals("One month", ((TextView) activity.findViewById(R.id.tv_one_title)).getText().toString());
        assertEquals("Twelve months", ((TextView) activity.findViewById(R.id.tv_three_title)).getText().toString());
        assertEquals("$7.99", ((TextView) activity.findViewById(R.id.tv_two_price)).getText().toString());
        Object purchased = context.getDrawable(R.drawable.purchased_background).getConstantState();
        assertEquals(purchased, activity.findViewById(R.id.item_six_month).getBackground().getConstantState());
        assertNotEquals(purchased, activity.findViewById(R.id.item_one_month).getBackground().getConstantState());
    }

    @Test
    public void arrangedPurchaseIsConsumedAcceptedAndMakesPremium() {
        BillingClient.arrangePurchaseForTest(context.getString(R.string.item_one));
        PremiumActivity activity = open();

        activity.findViewById(R.id.item_one_month).performClick();

        TestSupport.waitFor(() -> startedClass(activity) != null);
        assertEquals(DemoActivity.class.getName(), startedClass(activity));
        assertEquals("Purchase successful!", ShadowToast.getTextOfLatestToast());
        UserDefaults userDefaults = new UserDefaults(context);
        assertEquals("3", userDefaults.getUserType());
        assertTrue(userDefaults.getIsPremiumUser());
    }

    @Test
    public void unpaidTapChangesNothing() {
        PremiumActivity activity = open();

        activity.findViewById(R.id.item_one_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(startedClass(activity));
        UserDefaults userDefaults = new UserDefaults(context);
        assertEquals("1", userDefaults.getUserType());
        assertEquals("", userDefaults.getPurchaseToken());
    }

    @Test
    public void trialIsGrantedOncePerDevice() {
        PremiumActivity first = open();
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_trial).getVisibility());
        first.findViewById(R.id.btn_trial).performClick();
        TestSupport.waitFor(() -> startedClass(first) != null);
        assertEquals("2", new UserDefaults(context).getUserType());
        assertTrue(new UserDefaults(context).getIsPremiumUser());

        // Free again on this device (as after a reinstall); the server remembers the trial.
        UserDefaults userDefaults = new UserDefaults(context);
        userDefaults.setUserType("1");
        userDefaults.setIsPremiumUser(false);
        userDefaults.save();
        PremiumActivity second = open();
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_trial).getVisibility());
        second.findViewById(R.id.btn_trial).performClick();
        TestSupport.waitFor(() -> startedClass(second) != null);
        assertEquals(DemoActivity.class.getName(), startedClass(second));
        assertFalse(new UserDefaults(context).getIsPremiumUser());
    }

    @Test
    public void backOpensInfo() {
        PremiumActivity activity = open();

        activity.onBackPressed();

        assertEquals(InfoActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }
}
