/*
 * Shows three one-time Play Billing products with their prices, lets the user buy one or start a
 * trial, and reports the outcome to a server. onCreate connects the BillingClient, and only a
 * successful setup fills allItems, which the item views and the three buy methods read by
 * position. A finished purchase comes back through onPurchasesUpdated and is consumed. Its details
 * are written to UserDefaults, and processPurchase posts them. If the server accepts it, the init
 * request refreshes the stored settings before DemoActivity opens. Each step builds its own
 * UserDefaults, so the stored values are what carries state between these asynchronous steps.
 */
package app.dormefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.dormefen.Application;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private FrameLayout itemOneMonth;
    private FrameLayout itemSixMonth;
    private FrameLayout itemTwelveMonth;
    private TextView tvOneTitle;
    private TextView tvTwoTitle;
    private TextView tvThreeTitle;
    private TextView tvOnePrice;
    private TextView tvTwoPrice;
    private TextView tvThreePrice;
    private AppCompatButton btnTrial;
    private BillingClient billingClient;
    /**
     * Replaced as a whole by the list the product query returns. Position 0 is treated as the
     * one-month item, 1 as the six-month item and 2 as the twelve-month item. Readers catch the
     * exception thrown when fewer entries are present.
     */
    private List<SkuDetails> allItems = new ArrayList<>();
    /**
     * Holds the item most recently passed to launchBillingFlow by one of the buy methods.
     */
    private SkuDetails skuDetails;
    private AdView adViewPremium, adViewMiddle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);

        itemOneMonth = findViewById(R.id.item_one_month);
        itemSixMonth = findViewById(R.id.item_six_month);
        itemTwelveMonth = findViewById(R.id.item_twelve_month);
        tvOneTitle = findViewById(R.id.tv_one_title);
        tvTwoTitle = findViewById(R.id.tv_two_title);
        tvThreeTitle = findViewById(R.id.tv_three_title);
        tvOnePrice = findViewById(R.id.tv_one_price);
        tvTwoPrice = findViewById(R.id.tv_two_price);
        tvThreePrice = findViewById(R.id.tv_three_price);
        adViewPremium = findViewById(R.id.ad_view_premium);
        btnTrial = findViewById(R.id.btn_trial);
        adViewMiddle = findViewById(R.id.ad_view_middle);

        // The activity registers itself as the purchases listener, so every billing-flow result
        // arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(PremiumActivity.this).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only after a successful setup. Otherwise allItems stays
                // empty, the titles and prices are never filled, and each buy tap throws inside
                // its own try block and does nothing further.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("Play Billing : ", "Service Connected");
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("Play Billing : ", "Service Disconnected");
            }
        });
    }


    /**
     * Asks Play for the three resource-named product IDs as INAPP items, which are one-time
     * products and not subscriptions. The callback assigns the returned list without checking the
     * response code, then redraws the item views.
     */
    private void queryProducts() {

        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.item_one));
        skuList.add(getString(R.string.item_two));
        skuList.add(getString(R.string.item_three));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, list) -> {
                    allItems = list;
                    setupIAPView();
                }
        );
    }

    /**
     * Loads only the middle banner, and only when the app-wide ad request exists and the stored
     * flag from the init response allows it. Any exception is printed and the screen goes on
     * without the ad.
     */
    private void setupAdView() {

        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());

            if (Application.getInstance().adRequest != null && userDefaults.getDisplayBuyPremiumScreenBannerAdd()) {

                adViewMiddle.loadAd(Application.getInstance().adRequest);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Marks the owned item, then fills the texts. For example, a premium user whose stored SKU
     * equals item_two, compared ignoring case, gets the purchased background on the six-month
     * frame only.
     */
    private void setupIAPView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String itemSku = userDefaults.getSku();

        if (userDefaults.getIsPremiumUser()) {

            if (itemSku.equalsIgnoreCase(getString(R.string.item_one))) {
                itemOneMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            } else if (itemSku.equalsIgnoreCase(getString(R.string.item_two))) {
                itemSixMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            } else if (itemSku.equalsIgnoreCase(getString(R.string.item_three))) {
                itemTwelveMonth.setBackground(getResources().getDrawable(R.drawable.purchased_background));
            }

        }

        // Texts are set one at a time. With only two products returned, the first two titles are
        // set, the third get(2) throws, and none of the prices are filled.
        try {

            tvOneTitle.setText(allItems.get(0).getDescription());
            tvTwoTitle.setText(allItems.get(1).getDescription());
            tvThreeTitle.setText(allItems.get(2).getDescription());

            tvOnePrice.setText(allItems.get(0).getPrice());
            tvTwoPrice.setText(allItems.get(1).getPrice());
            tvThreePrice.setText(allItems.get(2).getPrice());

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Runs from onResume, so the trial button is shown or hidden again each time the screen comes
     * back into view.
     */
    private void setupTrialView() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        btnTrial.setVisibility(userDefaults.isEligibleForTrial() ? View.VISIBLE : View.GONE);
    }

    /**
     * The flow is launched only when the stored SKU is not item_one. Tapping the item already
     * recorded as owned therefore does nothing.
     */
    public void buyOneMonth(View view) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String itemSku = userDefaults.getSku();

        if (!itemSku.equalsIgnoreCase(getString(R.string.item_one))) {

            try {
                skuDetails = allItems.get(0);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Same as buyOneMonth, using list position 1 and item_two.
     */
    public void buySixMonths(View view) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String itemSku = userDefaults.getSku();

        if (!itemSku.equalsIgnoreCase(getString(R.string.item_two))) {

            try {
                skuDetails = allItems.get(1);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Same as buyOneMonth, using list position 2 and item_three.
     */
    public void buyTwelveMonths(View view) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String itemSku = userDefaults.getSku();

        if (!itemSku.equalsIgnoreCase(getString(R.string.item_three))) {

            try {
                skuDetails = allItems.get(2);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * finish() removes this screen from the back stack, so Back from DemoActivity does not return
     * here.
     */
    void goToDemoPage() {

        Intent intent = new Intent(PremiumActivity.this, DemoActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * OK and ITEM_ALREADY_OWNED both lead to consuming every purchase in the list. Consuming an
     * owned one-time product makes it purchasable again. Codes not tested here fall through with
     * no action or log.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

        String message;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            Log.e("Purchase : ", "Purchase Successful");

            for (Purchase purchase : list) {
                consumePurchase(purchase);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            message = "User Canceled";
            Log.e("Purchase : ", message);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            message = "Item Not Owned";
            Log.e("Purchase : ", message);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && list != null) {

            Log.e("Purchase : ", "Item Already Purchased");

            for (Purchase purchase : list) {
                consumePurchase(purchase);
            }

        }
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are consumed. A PENDING
     * purchase is logged as failed, and an acknowledged one is only logged.
     */
    void consumePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged()) {

                UserDefaults userDefaults = new UserDefaults(getApplicationContext());

                ConsumeParams acknowledgePurchaseParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // When consumption completes, the purchase details are stored with user type "3",
                // as opposed to "2" from startTrial. The token saved is the one the consume
                // callback returns. save() must run before processPurchase, which reads the token
                // back through a new UserDefaults.
                billingClient.consumeAsync(acknowledgePurchaseParams, ((billingResult, s) -> {

                    userDefaults.setPurchaseToken(s);
                    userDefaults.setPurchaseTimeMillis(String.valueOf(purchase.getPurchaseTime()));
                    userDefaults.setPurchaseState(String.valueOf(purchase.getPurchaseState()));
                    userDefaults.setConsumptionState("1");
                    userDefaults.setOrderId(purchase.getOrderId());
                    userDefaults.setAcknowledgementState("1");
                    userDefaults.setPackageName(purchase.getPackageName());
                    userDefaults.setSku(purchase.getSku());
                    userDefaults.setUserType("3");
                    userDefaults.save();

                    processPurchase();

                }));

            } else {
                Log.e("Purchase : ", "Purchase Acknowledged");
            }
        } else {
            Log.e("Purchase : ", "Purchase Failed");
        }
    }

    /**
     * Leaves through InfoActivity rather than returning to whatever screen launched this one.
     */
    public void goBack(View view) {
        goToAccountsPage();
    }

    /**
     * InfoActivity is started and this activity is finished before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        goToAccountsPage();
        super.onBackPressed();
    }

    private void goToAccountsPage() {
        // go back to accounts page
        Intent intent = new Intent(PremiumActivity.this, InfoActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupAdView();

        setupTrialView();

    }

    /**
     * Sends the same purchase request as a real purchase, but with whatever token is already
     * stored. That token is the empty string if applyInitResponse has run since the last purchase.
     */
    public void startTrial(View view) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setUserType("2");
        userDefaults.save();
        processPurchase();
    }

    /**
     * Posts the stored purchase token together with device and app details. A JSONException while
     * building the body is only printed, and the request still goes out with the fields added so
     * far.
     */
    void processPurchase() {

        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        JSONObject params = new JSONObject();

        try {
            params.put("purchaseToken", userDefaults.getPurchaseToken());
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("versionCode", apiUtils.getVersionCode());
            params.put("versionName", apiUtils.getVersionName());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // The dialog shown here is hidden by both the success handler and the error handler.
        Application.getInstance().showProgressDialog(this, "Getting Server Info");

        Request<JSONObject> returnsRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getProcessPurchaseAPI(),
                params, response -> handleProcessPurchaseResponse(response), error -> handleProcessPurchaseError(error));

        // Timeout 20000 ms with one retry and a backoff multiplier of 1.0, so the retry's timeout
        // grows to 20000 + 20000 × 1.0 = 40000 ms.
        returnsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        Application.getInstance().addToRequestQueue(returnsRequest);
    }

    /**
     * A true purchaseProcessed value goes on to the init request. False opens DemoActivity
     * directly. A missing or non-boolean key shows the server_error toast and leaves the user on
     * this screen.
     */
    private void handleProcessPurchaseResponse(JSONObject result) {

        Log.e("Server Response : ", result.toString());

        Application.getInstance().hideProgressDialog();

        try {

            boolean purchaseProcessed = result.getBoolean("purchaseProcessed");

            if (purchaseProcessed) {
                Application.getInstance().showToast("Purchase successful!");
                getDetailFromInitAPI();
            } else {
                goToDemoPage();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.e("Server Exception : ", exception.toString());
            Application.getInstance().showToast(getString(R.string.server_error));
        }

    }

    /**
     * Shows the error's own message. The server_error toast appears only if showing that message
     * throws.
     */
    private void handleProcessPurchaseError(VolleyError error) {

        Log.e("Server Error : ", error.toString());
        Application.getInstance().hideProgressDialog();

        try {
            Application.getInstance().showToast(error.getLocalizedMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }


    /**
     * Sends the same device fields as processPurchase without the purchase token. No progress
     * dialog is shown, and both success and failure end on DemoActivity.
     */
    private void getDetailFromInitAPI() {

        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        JSONObject params = new JSONObject();

        try {
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("versionCode", apiUtils.getVersionCode());
            params.put("versionName", apiUtils.getVersionName());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        Request<JSONObject> returnsRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getInitAPI(),
                params, response -> applyInitResponse(userDefaults, response), error -> onInitError(error));

        returnsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        Application.getInstance().addToRequestQueue(returnsRequest);
    }

    private void onInitError(VolleyError error) {
        goToDemoPage();
    }

    /**
     * All required keys are read before any setter runs, so a missing key throws before the stored
     * state changes. The exception is only printed, and DemoActivity is not opened.
     */
    private void applyInitResponse(UserDefaults userDefaults, JSONObject serverResponse) {

        try {

            String infoScreenMessage = serverResponse.getString("infoScreenMessage");
            String udid = serverResponse.getString("udid");
            Boolean isPremiumUser = serverResponse.getBoolean("isPremiumUser");
            Boolean displayFullScreenAdd = serverResponse.getBoolean("displayFullScreenAdd");
            Boolean displayFullScreenAdOnConnect = serverResponse.getBoolean("displayFullScreenAdOnConnect");
            int connectFullScreenAdType = serverResponse.getInt("connectFullScreenAdType");
            Boolean displayFullScreenAddOnStartup = serverResponse.getBoolean("displayFullScreenAddOnStartup");
            Boolean displayFullScreenAddOnDisconnect = serverResponse.getBoolean("displayFullScreenAddOnDisconnect");

            Boolean displayCouponScreenBannerAdd = serverResponse.getBoolean("displayCouponScreenBannerAdd");
            Boolean displayInfoScreenBannerAdd = serverResponse.getBoolean("displayInfoScreenBannerAdd");
            Boolean displayBuyPremiumScreenBannerAdd = serverResponse.getBoolean("displayBuyPremiumScreenBannerAdd");
            Boolean displayMainScreenBannerAdd = serverResponse.getBoolean("displayMainScreenBannerAdd");
            Boolean displayDisconnectingPopupBannerAdd = serverResponse.getBoolean("displayDisconnectPopupBannerAdd");
            Boolean disconnectVpnSessionOnIncompleteAdd = serverResponse.getBoolean("disconnectVpnSessionOnIncompleteAdd");
            int addType = serverResponse.getInt("addType");


            // Clears the stored purchase details once the server has processed them. The user type
            // is left unchanged.
            userDefaults.setPackageName("");
            userDefaults.setSku("");
            userDefaults.setPurchaseToken("");
            userDefaults.setPurchaseTimeMillis("");
            userDefaults.setPurchaseState("");
            userDefaults.setConsumptionState("");
            userDefaults.setOrderId("");
            userDefaults.setAcknowledgementState("");

            // set return object
            userDefaults.setInfoScreenMessage(infoScreenMessage);
            userDefaults.setUdid(udid);
            userDefaults.setIsPremiumUser(isPremiumUser);
            userDefaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);
            userDefaults.setAddType(addType);
            userDefaults.setDisplayFullScreenAdOnConnect(displayFullScreenAdOnConnect);
            userDefaults.setConnectFullScreenAdType(connectFullScreenAdType);
            userDefaults.setDisplayFullScreenAdd(displayFullScreenAdd);
            userDefaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
            userDefaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);

            userDefaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
            userDefaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
            userDefaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
            userDefaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
            userDefaults.setDisplayDisconnectingPopupBannerAdd(displayDisconnectingPopupBannerAdd);

            JSONArray nodesArray = serverResponse.getJSONArray("nodesArray");
            userDefaults.setServerList(nodesArray.toString());

            // Resets the full-screen-ad loaded flag, since the ad settings have just been
            // replaced.
            userDefaults.setIsFullScreenAdLoaded(Boolean.FALSE);

            // The delay settings are optional, keyed on "delayConnectingPoup" spelled as it is
            // here. When that key is present, the millis and first-string keys are required too,
            // or the exception skips save() and DemoActivity.
            if (serverResponse.has("delayConnectingPoup")) {

                Boolean delayConnectingPopup = serverResponse.getBoolean("delayConnectingPoup");
                int delayConnectingPopupMillis = serverResponse.getInt("delayConnectingPopupMillis");
                String delayConnectingPopupFirstString = serverResponse.getString("delayConnectingPopupFirstString");

                userDefaults.setDelayConnectingPopup(delayConnectingPopup);
                userDefaults.setDelayConnectingPopupMillis(delayConnectingPopupMillis);
                userDefaults.setdelayConnectingPopupFirstString(delayConnectingPopupFirstString);

            }


            userDefaults.save();

            goToDemoPage();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


}
