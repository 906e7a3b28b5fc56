/*
 * Lets the user enter a coupon code and post it, with device and app details, to the claim
 * endpoint. A successful claim then calls the init endpoint to refresh the stored account and ad
 * settings. Control runs proceedCoupon → claimCoupon → handleClaimResponse, then on success
 * getDetailFromInitAPI → saveInitResponse. Accepted claims, rejected claims and init network
 * errors all end in showPopupDialogForCoupon, whose OK button returns to DemoActivity. Requests go
 * through the Volley queue held by Application. The progress dialog shown by claimCoupon is hidden
 * by both claim handlers, but the init request shows none.
 */
package app.dormefen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.dormefen.Application;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity {
    /**
     * Receives the server's claimCouponMessage as soon as a claim response parses, before the
     * popup appears.
     */
    private TextView tv_notifications_text;
    /**
     * Holds the code that proceedCoupon reads and sends.
     */
    private AppCompatEditText et_coupon;
    /**
     * Filled only by setupAdView, which runs once from onCreate.
     */
    private AdView adViewMiddle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        tv_notifications_text = findViewById(R.id.tv_notifications_text);
        et_coupon = findViewById(R.id.et_coupon);
        adViewMiddle = findViewById(R.id.ad_view_middle);

        // Runs only here, so it uses the coupon-screen banner flag as stored before this screen
        // opened; a later init refresh on this screen does not reload the banner.
        setupAdView();
    }

    /**
     * Called only after a successful claim. It posts the same device fields as claimCoupon but
     * without "coupon", and shows no progress dialog. The UserDefaults instance is captured by the
     * success lambda, so saveInitResponse writes through this same object.
     */
    private void getDetailFromInitAPI() {
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        JSONObject params = new JSONObject();
        // If a put throws, the catch only prints the trace and the request is still sent with the
        // fields added before it.
        try {
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("versionCode", apiUtils.getVersionCode());
            params.put("versionName", apiUtils.getVersionName());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(this.getApplicationContext()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getInitAPI(), params,
                response -> saveInitResponse(userDefaults, response), error -> handleInitError(error));

        // Volley's DefaultRetryPolicy: a 20,000 ms timeout, one retry and a multiplier of 1.0, so
        // the retry also waits 20,000 ms, about 40 s in the worst case before the error callback.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        Application.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * All scalar keys are read into locals before any setter runs, so a missing or wrongly typed
     * key throws before anything is written. The catch only prints the trace, so no popup appears
     * and the user stays on this screen.
     */
    private void saveInitResponse(UserDefaults userDefaults, JSONObject response) {
        try {
            String infoScreenMessage;
            String udid;
            Boolean isPremiumUser;
            Boolean displayFullScreenAdd;
            Boolean displayFullScreenAddOnConnect;
            int connectFullScreenAdType;
            Boolean displayFullScreenAddOnStartup;
            Boolean displayFullScreenAddOnDisconnect;

            Boolean displayCouponScreenBannerAdd;
            Boolean displayInfoScreenBannerAdd;
            Boolean displayBuyPremiumScreenBannerAdd;
            Boolean displayMainScreenBannerAdd;
            Boolean displayDisconnectPopupBannerAdd;

            Boolean disconnectVpnSessionOnIncompleteAdd;
            int addType;

            infoScreenMessage = response.getString("infoScreenMessage");
            udid = response.getString("udid");
            isPremiumUser = response.getBoolean("isPremiumUser");

            displayFullScreenAdd = response.getBoolean("displayFullScreenAdd");
            displayFullScreenAddOnConnect = response.getBoolean("displayFullScreenAdOnConnect");
            connectFullScreenAdType = response.getInt("connectFullScreenAdType");
            displayFullScreenAddOnStartup = response.getBoolean("displayFullScreenAddOnStartup");
            displayFullScreenAddOnDisconnect = response.getBoolean("displayFullScreenAddOnDisconnect");

            displayCouponScreenBannerAdd = response.getBoolean("displayCouponScreenBannerAdd");
            displayInfoScreenBannerAdd = response.getBoolean("displayInfoScreenBannerAdd");
            displayBuyPremiumScreenBannerAdd = response.getBoolean("displayBuyPremiumScreenBannerAdd");
            displayMainScreenBannerAdd = response.getBoolean("displayMainScreenBannerAdd");
            displayDisconnectPopupBannerAdd = response.getBoolean("displayDisconnectPopupBannerAdd");

            disconnectVpnSessionOnIncompleteAdd = response.getBoolean("disconnectVpnSessionOnIncompleteAdd");
            addType = response.getInt("addType");

            // Blanks every stored purchase field with an empty string before the new account state
            // is written.
            userDefaults.setPackageName("");
            userDefaults.setSku("");
            userDefaults.setPurchaseToken("");
            userDefaults.setPurchaseTimeMillis("");
            userDefaults.setPurchaseState("");
            userDefaults.setConsumptionState("");
            userDefaults.setOrderId("");
            userDefaults.setAcknowledgementState("");

            userDefaults.setInfoScreenMessage(infoScreenMessage);
            userDefaults.setUdid(udid);
            userDefaults.setIsPremiumUser(isPremiumUser);

            userDefaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);
            userDefaults.setAddType(addType);

            userDefaults.setDisplayFullScreenAdOnConnect(displayFullScreenAddOnConnect);
            userDefaults.setConnectFullScreenAdType(connectFullScreenAdType);
            userDefaults.setDisplayFullScreenAdd(displayFullScreenAdd);
            userDefaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
            userDefaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);

            userDefaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
            userDefaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
            userDefaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
            userDefaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
            userDefaults.setDisplayDisconnectingPopupBannerAdd(displayDisconnectPopupBannerAdd);

            // The node list is stored as its JSON text. It is read after the setters above, so a
            // missing "nodesArray" throws after they ran but before save() and the popup.
            userDefaults.setServerList(response.getJSONArray("nodesArray").toString());
            userDefaults.setIsFullScreenAdLoaded(false);

            // The three delay keys are optional as a group, tested only by the presence of
            // "delayConnectingPoup" (spelled so). Once it is present, the other two are required,
            // and a missing one throws before save().
            if (response.has("delayConnectingPoup")) {
                Boolean delayConnectingPopup;
                int delayConnectingPopupMillis;
                String delayConnectingPopupFirstString;

                delayConnectingPopup = response.getBoolean("delayConnectingPoup");
                delayConnectingPopupMillis = response.getInt("delayConnectingPopupMillis");
                delayConnectingPopupFirstString = response.getString("delayConnectingPopupFirstString");
                userDefaults.setDelayConnectingPopup(delayConnectingPopup);
                userDefaults.setDelayConnectingPopupMillis(delayConnectingPopupMillis);
                userDefaults.setdelayConnectingPopupFirstString(delayConnectingPopupFirstString);
            }

            // Called once, after every setter, and before the success popup.
            userDefaults.save();

            showPopupDialogForCoupon(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reached only after the claim already succeeded, so an init failure still shows the success
     * popup; saveInitResponse is skipped and nothing new is stored.
     */
    private void handleInitError(VolleyError error) {
        showPopupDialogForCoupon(true);
    }

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    private void goToMainPage() {
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is hidden before parsing, so it closes whatever the outcome. All four keys must
     * be present; a missing one skips the popup and shows the server-error toast instead. On
     * success the popup comes later, from the init callbacks; on failure it is shown at once.
     */
    private void handleClaimResponse(JSONObject response) {
        Log.e("Server Response : ", response.toString());
        Application.getInstance().hideProgressDialog();
        try {
            String claimCouponMessage;
            String infoScreenMessage;
            String expiryDate;
            boolean claimCouponSuccess;

            claimCouponMessage = response.getString("claimCouponMessage");
            infoScreenMessage = response.getString("infoScreenMessage");
            expiryDate = response.getString("expiryDate");
            claimCouponSuccess = response.getBoolean("claimCouponSuccess");

            tv_notifications_text.setText(claimCouponMessage);
            if (claimCouponSuccess) {
                getDetailFromInitAPI();
            } else {
                showPopupDialogForCoupon(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Server Exception : ", e.toString());
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    /**
     * Shows the Volley error's message as a toast. If that throws, the catch falls back to the
     * generic server-error string.
     */
    private void handleClaimError(VolleyError error) {
        Log.e("Server Error : ", error.toString());
        Application.getInstance().hideProgressDialog();
        try {
            Application.getInstance().showToast(error.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();

            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    /**
     * Same device fields as the init call plus "coupon". The progress dialog is shown before the
     * request is queued and is hidden by either claim handler.
     */
    void claimCoupon(String coupon) {
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        JSONObject params = new JSONObject();
        try {
            params.put("coupon", coupon);
            params.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("versionCode", apiUtils.getVersionCode());
            params.put("versionName", apiUtils.getVersionName());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(this.getApplicationContext()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Application.getInstance().showProgressDialog(CouponActivity.this, "Getting server info");
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getClaimCouponAPI(), params,
                response -> handleClaimResponse(response), error -> handleClaimError(error));

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        Application.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Same route as the back key: DemoActivity, then finish.
     */
    public void goBack(View view) {
        goToMainPage();
    }

    /**
     * Starts DemoActivity and finishes this screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        goToMainPage();
        super.onBackPressed();
    }

    public void proceedCoupon(View view) {
        // Only an empty field is blocked, silently. A field holding " " is not empty, so the
        // single space is sent as the coupon.
        if (!et_coupon.getText().toString().isEmpty() && !et_coupon.getText().equals("")) {
            claimCoupon(et_coupon.getText().toString());
        }
    }

    /**
     * Both the success and failure popups route here, and both send the same "pin_success" extra
     * to DemoActivity.
     */
    private void onPopupOkClicked(AlertDialog dialog, View view) {
        dialog.dismiss();

        Intent intent = new Intent(CouponActivity.this, DemoActivity.class);
        intent.putExtra("intent_", "pin_success");
        startActivity(intent);
        finish();
    }

    /**
     * Builds the dialog from a custom layout; success picks the successful-claim string, otherwise
     * the failed-claim string.
     */
    public void showPopupDialogForCoupon(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        View layout = getLayoutInflater().inflate(R.layout.dialog_popup_layout, null);
        builder.setView(layout);

        TextView tvMessage = layout.findViewById(R.id.tv_message);
        AppCompatButton btnOk = layout.findViewById(R.id.btn_ok);

        tvMessage.setText(getString(success ? R.string.coupon_claim_was_successful : R.string.failed_to_claim_coupon));

        // The dialog is created before the listener is set because the click lambda needs this
        // reference to dismiss it.
        final AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(view -> onPopupOkClicked(dialog, view));

        dialog.show();
    }

    /**
     * Loads the banner only when Application holds a non-null adRequest and the stored
     * coupon-screen flag is true. Any exception is printed and the banner stays empty.
     */
    private void setupAdView() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            if (Application.getInstance().adRequest != null) {
                if (userDefaults.getDisplayCouponScreenBannerAdd()) {
                    adViewMiddle.loadAd(Application.getInstance().adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
