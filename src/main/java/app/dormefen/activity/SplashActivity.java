/*
 * Gets the startup configuration before the main screen opens. onCreate sends one POST built from
 * ApiUtils device fields while the shared progress dialog from Application is showing. The success
 * callback parses the answer, clears the stored purchase fields, writes the settings and server
 * list to UserDefaults, then opens DemoActivity and finishes. The error callback only hides the
 * dialog and shows a toast, so the user stays on this screen. onDestroy hides the dialog so it is
 * not left attached to this activity.
 */
package app.dormefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.dormefen.Application;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Calls the init API, stores the account, ad settings and server list it returns,
 * then opens the main screen. Until this has succeeded once the server list is empty and the main
 * screen cannot connect.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One request per creation; nothing on this screen sends it again after a failure.
        getDetailFromInitAPI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog belongs to the Application singleton, so it is hidden here so it does not
        // stay tied to a finished activity's window.
        Application.getInstance().hideProgressDialog();
    }

    private void getDetailFromInitAPI() {
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        JSONObject params = new JSONObject();
        // A JSONException from put only logs. The request still goes out with whichever fields
        // were added before the failure.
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

        // Shown before the request is queued, so both callbacks can hide it. Volley delivers both
        // callbacks on the main thread.
        Application.getInstance().showProgressDialog(this, "Getting server info");
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getInitAPI(), params,
                response -> saveInitResponse(userDefaults, response), this::handleInitError);
        // Volley's policy here is a 20000 ms first timeout, 1 retry and a backoff multiplier of
        // 1.0. The retry's timeout becomes 20000 + 20000 × 1.0 = 40000 ms, so an unanswered server
        // shows the error after about 60 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        Application.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Stores the answer with the keys and setters of CouponActivity.saveInitResponse, plus the
     * optional useSsOnly flag. A missing key stores nothing and leaves the user here with the
     * server error.
     */
    private void saveInitResponse(UserDefaults userDefaults, JSONObject response) {
        // Hidden before parsing, so the dialog goes away on the error path too.
        Application.getInstance().hideProgressDialog();
        try {
            // Every required key is read before the first setter runs. A missing or mistyped key
            // therefore throws before anything is written, and moving a read below the setters
            // would break that.
            String infoScreenMessage = response.getString("infoScreenMessage");
            String udid = response.getString("udid");
            boolean isPremiumUser = response.getBoolean("isPremiumUser");
            boolean displayFullScreenAdd = response.getBoolean("displayFullScreenAdd");
            boolean displayFullScreenAdOnConnect = response.getBoolean("displayFullScreenAdOnConnect");
            int connectFullScreenAdType = response.getInt("connectFullScreenAdType");
            boolean displayFullScreenAddOnStartup = response.getBoolean("displayFullScreenAddOnStartup");
            boolean displayFullScreenAddOnDisconnect = response.getBoolean("displayFullScreenAddOnDisconnect");
            boolean displayCouponScreenBannerAdd = response.getBoolean("displayCouponScreenBannerAdd");
            boolean displayInfoScreenBannerAdd = response.getBoolean("displayInfoScreenBannerAdd");
            boolean displayBuyPremiumScreenBannerAdd = response.getBoolean("displayBuyPremiumScreenBannerAdd");
            boolean displayMainScreenBannerAdd = response.getBoolean("displayMainScreenBannerAdd");
            boolean displayDisconnectPopupBannerAdd = response.getBoolean("displayDisconnectPopupBannerAdd");
            boolean disconnectVpnSessionOnIncompleteAdd = response.getBoolean("disconnectVpnSessionOnIncompleteAdd");
            int addType = response.getInt("addType");
            // Stored as the array's JSON text. getJSONArray throws when the key is absent or is
            // not an array.
            String nodesArray = response.getJSONArray("nodesArray").toString();

            // Each successful init clears all the stored purchase fields to "".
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
            userDefaults.setDisplayFullScreenAdOnConnect(displayFullScreenAdOnConnect);
            userDefaults.setConnectFullScreenAdType(connectFullScreenAdType);
            userDefaults.setDisplayFullScreenAdd(displayFullScreenAdd);
            userDefaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
            userDefaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);
            userDefaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
            userDefaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
            userDefaults.setDisplayCouponScreenBannerAdd(displayCouponScreenBannerAdd);
            userDefaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
            userDefaults.setDisplayDisconnectingPopupBannerAdd(displayDisconnectPopupBannerAdd);
            userDefaults.setServerList(nodesArray);
            // Clears the full-screen-ad loaded flag, so no ad is counted as loaded for this
            // launch.
            userDefaults.setIsFullScreenAdLoaded(false);

            // The three delay values are read only when "delayConnectingPoup" is present. If it is
            // present but either of the other two keys is missing, the exception comes after the
            // setters above have run, and the catch then skips save and the screen change.
            if (response.has("delayConnectingPoup")) {
                userDefaults.setDelayConnectingPopup(response.getBoolean("delayConnectingPoup"));
                userDefaults.setDelayConnectingPopupMillis(response.getInt("delayConnectingPopupMillis"));
                userDefaults.setdelayConnectingPopupFirstString(response.getString("delayConnectingPopupFirstString"));
            }
            // When useSsOnly is absent, the stored value is left as it was.
            if (response.has("useSsOnly")) {
                userDefaults.setUseSsOnly(response.getBoolean("useSsOnly"));
            }
            // Reached only when every read above has succeeded.
            userDefaults.save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Server Exception : ", e.toString());
            Application.getInstance().showToast(getString(R.string.server_error));
            // The user stays on the splash screen with the toast. Nothing here sends the request
            // again.
            return;
        }

        // The splash finishes after opening the main screen, so Back does not return to it.
        startActivity(new Intent(this, DemoActivity.class));
        finish();
    }

    /**
     * Falls back to the generic server error text when the error has no message of its own.
     */
    private void handleInitError(VolleyError error) {
        Log.e("Server Error : ", error.toString());
        // Nothing is stored on this path, and the user stays on this screen.
        Application.getInstance().hideProgressDialog();
        String message = error.getLocalizedMessage();
        Application.getInstance().showToast(message != null ? message : getString(R.string.server_error));
    }
}
