/*
 * Runs the main VPN screen: it shows the selected server, the premium or free panel and the
 * traffic counters, and it drives connecting and disconnecting. A connect tap, or a launch extra
 * of "pin_success", makes sure a node is chosen and shows a progress dialog. It can then wait and
 * show a full-screen ad before posting device data to fetch node credentials. The saved response
 * lets connectWithVPNServer start GrantPermissionsActivity with an OpenConnect profile UUID.
 * Status comes back through a VPNConnector rebuilt on every resume, whose updates run
 * updateOpenConnectUI on the UI thread. Shared state lives in UserDefaults values, the Application
 * singleton's isConnecting flag and this activity's isConnected field.
 */
package app.dormefen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.dormefen.Application;
import app.dormefen.fragment.DrawerFragment;
import app.dormefen.model.Server;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.service.OpenVpnService;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives drawer item taps through DrawerFragment.DrawerListener, so the drawer fragment can
 * route redeem, account and exit choices back here.
 */
public class DemoActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {
    /**
     * Connector to the VPN service, replaced in each onResume and unbound in onPause. It is null
     * until the first onResume, which is why updateOpenConnectUI and stopVpnConnection check it
     * before use.
     */
    private VPNConnector mConn;
    /**
     * Set only by updateOpenConnectUI from the service state. It decides whether connectVPN starts
     * a connection or asks to disconnect, and which background setupView draws.
     */
    private boolean isConnected = false;
    private DrawerLayout drawerLayout;
    private ImageView ivLocation;
    private TextView tvUserType;
    private RelativeLayout llViewPremium;
    private ScrollView llViewFree;
    private RelativeLayout ll_view_coupon;
    private RelativeLayout search_country;
    private TextView tvUpVolume;
    private TextView tvDownVolume;
    /**
     * Banner ad in the middle of the screen, loaded by setupAdView only when ads are enabled.
     */
    private AdView adViewMiddle;
    private TextView tvLocation;
    private LinearLayout llTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the window is not translucent and draws the
        // system bar backgrounds, so these two flags are set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_400));
        }
        setContentView(R.layout.activity_demo);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is registered as the drawer listener and synced so the drawer's open or
        // closed state matches right after the layout is inflated.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        search_country = findViewById(R.id.search_country);
        ivLocation = findViewById(R.id.ivLocation);
        tvLocation = findViewById(R.id.tvLocation);
        llTopView = findViewById(R.id.ll_top_view);
        tvUserType = findViewById(R.id.tv_user_type);
        llViewPremium = findViewById(R.id.ll_view_premium);
        llViewFree = findViewById(R.id.ll_view_free);
        ll_view_coupon = findViewById(R.id.ll_view_coupon);
        tvUpVolume = findViewById(R.id.tv_up_vol);
        tvDownVolume = findViewById(R.id.tv_down_vol);
        adViewMiddle = findViewById(R.id.ad_view_middle);
        ImageView ivMenu = findViewById(R.id.iv_menu);
        // The menu icon opens the drawer from the start edge through onMenuClick.
        ivMenu.setOnClickListener(view -> {
            onMenuClick(view);
        });

        search_country.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // open the location picker
                startActivity(new Intent(DemoActivity.this, LocationActivity.class));
                // A transition of 0, 0 switches to the location picker with no animation. This
                // activity is not finished here, unlike goToLocationPage.
                overridePendingTransition(0, 0);
            }
        });

        // On devices older than Lollipop the Application singleton is asked to update the security
        // provider. A failure is only printed, and startup goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView tvVersion = findViewById(R.id.tvVersion);
        PackageInfo pInfo = null;
        try {
            // The version name is read from the package info. If the package is not found, the
            // label falls back to the R.string.app text.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvVersion.setText(R.string.app);
        }

        // Extras without "intent_" open the screen without connecting. The value "pin_success"
        // starts the same connect sequence as connectVPN.
        if (getIntent().getExtras() != null) {
            if ("pin_success".equalsIgnoreCase(getIntent().getExtras().getString("intent_"))) {
                UserDefaults appPrefs = new UserDefaults(getApplicationContext());
                // A node id of -1 is treated as "no server chosen", so the first server in the
                // saved list is selected before connecting.
                if (appPrefs.getNodeId() == -1) {
                    selectDefaultServer();
                }

                // The dialog uses the first connecting message from UserDefaults. getServerInfo
                // shows the progress dialog again once the ad step finishes.
                Application.getInstance().showProgressDialog(DemoActivity.this, appPrefs.getdelayConnectingPopupFirstString());
                // When the delay setting is on, the ad and connect step runs after
                // getDelayConnectingPopupMillis. With 3000, for example, the dialog stays up for
                // about three seconds before displayFullScreenAdOnConnectVPN runs.
                if (appPrefs.getDelayConnectingPopup()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            displayFullScreenAdOnConnectVPN();
                        }
                    }, appPrefs.getDelayConnectingPopupMillis());
                } else {
                    displayFullScreenAdOnConnectVPN();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog that connect steps show with this activity as context, so it
        // does not stay up after the activity is destroyed.
        Application.getInstance().hideProgressDialog();
    }

    @Override
    public void onDrawerListener(int viewId) {
        // The drawer is closed before acting, so an id that matches no case just closes the
        // drawer.
        drawerLayout.closeDrawers();
        switch (viewId) {
            case R.id.rl_redeem:
                goToCoupon();
                break;
            case R.id.rl_account:
                goToInfo();
                break;
            case R.id.rl_exit:
                exitPage();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Stops any dialog the connector has open and unbinds it. onResume always creates a fresh
        // connector, so the instance here is the one built by the latest resume.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The true argument is passed through to VPNConnector, and onUpdate is overridden to
        // refresh this screen whenever the service reports a change.
        mConn = new VPNConnector(this, true) {
            private void refreshUi() {
                DemoActivity.this.updateOpenConnectUI();
            }

            @Override
            public void onUpdate(OpenVpnService service) {
                // Updates are posted to the UI thread because updateOpenConnectUI changes views
                // and the progress dialog, which must happen on the main thread whatever thread
                // calls onUpdate.
                DemoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();
                    }
                });
            }
        };

        // Refreshed on every resume so the premium panel, chosen location, banner and startup ad
        // reflect changes made in other screens such as the location picker.
        setupView();
        setLocation();
        setupAdView();
        displayFullScreenAdOnStartUp();
    }

    public void selectLocation(View v) {
        // Opens the location page through goToLocationPage, which also finishes this activity.
        goToLocationPage();
    }

    /**
     * Confirms a disconnect. The dialog cannot be cancelled by back or an outside touch, so it
     * closes only through its Yes or No button.
     */
    private void showDisconnectAlert() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        Dialog disconnectConfDialog = new Dialog(this);
        disconnectConfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disconnectConfDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        disconnectConfDialog.setCancelable(false);
        disconnectConfDialog.setCanceledOnTouchOutside(false);

        // The layout with a banner slot is used only when an ad request exists and the disconnect
        // banner setting is on. Otherwise the plain layout is used, and both must contain no_btn
        // and yes_btn.
        if (Application.getInstance().adRequest != null && appPrefs.getDisplayDisconnectingPopupBannerAdd()) {
            disconnectConfDialog.setContentView(R.layout.confirm_dialog_layout);
            AdView adView = disconnectConfDialog.findViewById(R.id.ad_view_confirm_dialog);
            adView.loadAd(Application.getInstance().adRequest);
        } else {
            disconnectConfDialog.setContentView(R.layout.confirm_dialog_layout_2);
        }

        Button buttonNo = disconnectConfDialog.findViewById(R.id.no_btn);
        Button buttonYes = disconnectConfDialog.findViewById(R.id.yes_btn);
        // Yes dismisses the dialog, stops the VPN and then tries the disconnect ad, all in
        // onDisconnectConfirmed.
        buttonYes.setOnClickListener(view -> {
            onDisconnectConfirmed(disconnectConfDialog, view);
        });
        buttonNo.setOnClickListener(view -> {
            disconnectConfDialog.dismiss();
        });

        disconnectConfDialog.show();
    }

    /**
     * The last step before fetching credentials. With ads on, getServerInfo runs only after the ad
     * closes or fails to load. With ads off it runs at once.
     */
    private void displayFullScreenAdOnConnectVPN() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        if (Application.getInstance().adRequest != null && appPrefs.getDisplayFullScreenAdOnConnect()) {
            // An ad type of 2 selects the video interstitial, and any other value uses the
            // standard interstitial.
            int fullscreenAddType = appPrefs.getConnectFullScreenAdType();

            try {
                if (fullscreenAddType == 2) {
                    Application.getInstance().mInterstitialVideoAd.loadAd(Application.getInstance().adRequest);
                    Application.getInstance().mInterstitialVideoAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                            // Closing the ad continues the connect flow with the node id saved in
                            // UserDefaults at this moment.
                            getServerInfo(appPrefs.getNodeId());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                            // A failed ad load still continues the connect flow, so a missing ad
                            // does not block connecting.
                            getServerInfo(appPrefs.getNodeId());
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            // The ad is shown as soon as it finishes loading, and the flow resumes
                            // in onAdClosed.
                            Application.getInstance().mInterstitialVideoAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                } else {
                    Application.getInstance().mInterstitialAd.loadAd(Application.getInstance().adRequest);
                    Application.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                            // Same continuation as the video branch: closing the standard ad moves
                            // on to fetching credentials.
                            getServerInfo(appPrefs.getNodeId());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                            // A failed load of the standard ad also goes on to fetch credentials.
                            getServerInfo(appPrefs.getNodeId());
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            Application.getInstance().mInterstitialAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                }
            } catch (Exception e) {
                // If loading or attaching the listener throws, the exception is only printed, and
                // getServerInfo is not called from this path.
                e.printStackTrace();
            }
        } else {
            // Ads are off or no ad request exists, so credentials are fetched straight away.
            getServerInfo(appPrefs.getNodeId());
        }
    }

    /**
     * Runs after the VPN has already been told to stop, so this ad has no effect on the disconnect
     * itself. It needs an ad request plus both the full-screen and the on-disconnect settings.
     */
    private void displayFullScreenAdOnDisconnect() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        if (Application.getInstance().adRequest != null && appPrefs.getDisplayFullScreenAdd() && appPrefs.getDisplayFullScreenAddOnDisconnect()) {
            // Uses the general ad type setting, not the connect-specific type used by
            // displayFullScreenAdOnConnectVPN. A value of 2 again means video.
            if (appPrefs.getAddType() == 2) {
                Application.getInstance().mInterstitialVideoAd.loadAd(Application.getInstance().adRequest);
                try {
                    Application.getInstance().mInterstitialVideoAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            // Shows the video ad once it loads. Closing or failing only logs,
                            // because nothing waits on this ad.
                            Application.getInstance().mInterstitialVideoAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Application.getInstance().mInterstitialAd.loadAd(Application.getInstance().adRequest);
                try {
                    Application.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            // Shows the standard ad once loaded. No follow-up step depends on its
                            // callbacks.
                            Application.getInstance().mInterstitialAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on every resume. The startup ad is tried only while the full-screen, on-startup and
     * ad request conditions hold and the "already shown" flag in UserDefaults is still false.
     */
    private void displayFullScreenAdOnStartUp() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        if (Application.getInstance().adRequest != null && appPrefs.getDisplayFullScreenAdd() && appPrefs.getDisplayFullScreenAddOnStartup() && !appPrefs.getIsFullScreenAdLoaded()) {
            if (appPrefs.getAddType() == 2) {
                Application.getInstance().mInterstitialVideoAd.loadAd(Application.getInstance().adRequest);
                try {
                    Application.getInstance().mInterstitialVideoAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                            // The flag is set only when the ad is closed. A failed load leaves it
                            // false, so the next resume tries again.
                            UserDefaults appPrefs = new UserDefaults(getApplicationContext());
                            appPrefs.setIsFullScreenAdLoaded(true);
                            appPrefs.save();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            Application.getInstance().mInterstitialVideoAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Application.getInstance().mInterstitialAd.loadAd(Application.getInstance().adRequest);
                try {
                    Application.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            Log.e("Interstitial : ", "Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.e("Interstitial : ", "Closed");
                            // Same rule for the standard ad: only a closed ad marks the startup ad
                            // as done.
                            UserDefaults appPrefs = new UserDefaults(getApplicationContext());
                            appPrefs.setIsFullScreenAdLoaded(true);
                            appPrefs.save();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.e("Interstitial : ", "Failed : " + errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.e("Interstitial : ", "Left Application");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.e("Interstitial : ", "Loaded");
                            Application.getInstance().mInterstitialAd.show();
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.e("Interstitial : ", "Opened");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and has a single OK button that dismisses it.
     */
    private void displayIncompleteAlert() {
        final Dialog incompleteDialog = new Dialog(this);
        incompleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        incompleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        incompleteDialog.setCancelable(false);
        incompleteDialog.setCanceledOnTouchOutside(false);
        incompleteDialog.setContentView(R.layout.incomplete_dialog_layout);

        AppCompatButton okBtn = incompleteDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(view -> {
            incompleteDialog.dismiss();
        });

        incompleteDialog.show();
    }

    private void exitPage() {
        // finishAffinity finishes this activity and the ones below it in the same task, then
        // System.exit ends the process.
        this.finishAffinity();
        System.exit(0);
    }

    /**
     * Handles the credentials response from getServerInfo. The username, password,
     * maxSessionTimeMilliSeconds, nodeIP and nodePort keys must all be present, or a JSONException
     * skips save() and the connect step.
     */
    private void onServerInfoResponse(final UserDefaults appPrefs, JSONObject response) {
        try {
            appPrefs.setUserName(response.getString("username"));
            appPrefs.setPassword(response.getString("password"));
            // The session time is read as an int and stored as text, so 3600000 becomes "3600000".
            appPrefs.setMaxSessionTime(response.getInt("maxSessionTimeMilliSeconds") + "");
            appPrefs.setNodeIP(response.getString("nodeIP"));
            appPrefs.setNodePort(response.getInt("nodePort"));
            appPrefs.save();

            // A non-empty node address goes on to connect. An empty one is reported as needing a
            // premium account, and the progress dialog is hidden so the screen is not left
            // blocked.
            if (!appPrefs.getNodeIP().isEmpty()) {
                connectWithVPNServer();
            } else {
                Application.getInstance().hideProgressDialog();
                Application.getInstance().showToast("Please upgrade to premium account!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Server Exception : ", e.toString());
            // On a malformed response the progress dialog is hidden and the generic server error
            // text is shown.
            Application.getInstance().hideProgressDialog();
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    /**
     * Requests VPN credentials for a node and, through onServerInfoResponse, goes on to connect.
     * The progress dialog is shown again here because this also runs directly from the ad
     * callbacks.
     */
    private void getServerInfo(final int nodeId) {
        ApiUtils apiUtils = new ApiUtils();
        final UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        Application.getInstance().showProgressDialog(DemoActivity.this, appPrefs.getdelayConnectingPopupFirstString());
        JSONObject postData = new JSONObject();
        // A JSONException while building the body is only printed, and the request is still sent
        // with whatever fields were added before the failure.
        try {
            postData.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            postData.put("deviceType", apiUtils.getDeviceType());
            postData.put("brandCode", apiUtils.getBrandCode());
            postData.put("versionCode", apiUtils.getVersionCode());
            postData.put("versionName", apiUtils.getVersionName());
            postData.put("devicePlatform", apiUtils.getDevicePlatform());
            postData.put("deviceVersion", apiUtils.getDeviceVersion());
            postData.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            postData.put("nodeID", nodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers both callbacks on the main thread by default, so the handlers can touch
        // UI and UserDefaults directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getGetVPNUserPassAPI(), postData, response -> {
            onServerInfoResponse(appPrefs, response);
        }, this::onServerInfoError);

        // Sets a timeout of TimeUnit.SECONDS.toMillis(20) = 20000 ms, with Volley's default retry
        // count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the Application singleton's request queue, so the request is not tied to this
        // activity's lifetime.
        Application.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts the same body to the same endpoint as getServerInfo, but shows no progress dialog, and
     * its response only stores the credentials without starting a connection.
     */
    private void getVPNUserPassAPI(final int nodeId) {
        ApiUtils apiUtils = new ApiUtils();
        final UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceID", apiUtils.getDeviceID(getApplicationContext()));
            postData.put("deviceType", apiUtils.getDeviceType());
            postData.put("brandCode", apiUtils.getBrandCode());
            postData.put("versionCode", apiUtils.getVersionCode());
            postData.put("versionName", apiUtils.getVersionName());
            postData.put("devicePlatform", apiUtils.getDevicePlatform());
            postData.put("deviceVersion", apiUtils.getDeviceVersion());
            postData.put("appVersion", apiUtils.getAppVersion(getApplicationContext()));
            postData.put("nodeID", nodeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getGetVPNUserPassAPI(), postData, response -> {
            onVpnUserPassResponse(appPrefs, response);
        }, this::onVpnUserPassError);

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void goToCoupon() {
        Intent myIntent = new Intent(this, CouponActivity.class);
        startActivity(myIntent);
        // This activity is finished after starting the coupon screen, so back does not return to
        // it. onPause still unbinds the connector.
        finish();
    }

    private void goToInfo() {
        Intent myIntent = new Intent(this, InfoActivity.class);
        startActivity(myIntent);
        // Finished after starting the info screen, like goToCoupon.
        finish();
    }

    private void goToLocationPage() {
        Intent myIntent = new Intent(this, LocationActivity.class);
        startActivity(myIntent);
        // Finished after opening the location page. A later return rebuilds this activity and runs
        // onCreate and onResume again.
        finish();
    }

    private void onServerInfoError(VolleyError error) {
        Log.e("Server Error : ", error.toString());
        // The progress dialog shown by getServerInfo is hidden before reporting the error.
        Application.getInstance().hideProgressDialog();
        try {
            // Tries to show Volley's message. If that throws, the generic server error string is
            // shown instead.
            Application.getInstance().showToast(error.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    /**
     * Stores the five credential fields from a getVPNUserPassAPI response. A missing key throws
     * before save() and shows the server error text.
     */
    private void onVpnUserPassResponse(final UserDefaults appPrefs, JSONObject response) {
        try {
            appPrefs.setUserName(response.getString("username"));
            appPrefs.setPassword(response.getString("password"));
            appPrefs.setMaxSessionTime(response.getInt("maxSessionTimeMilliSeconds") + "");
            appPrefs.setNodeIP(response.getString("nodeIP"));
            appPrefs.setNodePort(response.getInt("nodePort"));

            appPrefs.save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Server Exception : ", e.toString());
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    private void onVpnUserPassError(VolleyError error) {
        Log.e("Server Error : ", error.toString());
        // No progress dialog is hidden here because getVPNUserPassAPI never shows one.
        try {
            Application.getInstance().showToast(error.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Application.getInstance().showToast(getString(R.string.server_error));
        }
    }

    private void onMenuClick(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void onDisconnectConfirmed(Dialog d, View view) {
        // The dialog is dismissed first, then the VPN is stopped, then the optional disconnect ad
        // is tried.
        d.dismiss();
        stopVpnConnection();
        displayFullScreenAdOnDisconnect();
    }

    /**
     * Resets the account to user type "1" and blanks every stored purchase field. It then makes
     * sure a node is chosen and refreshes the credentials for it.
     */
    private void onExpiredDialogOk(Dialog d, View v) {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        appPrefs.setUserType("1");
        appPrefs.setPackageName("");
        appPrefs.setSku("");
        appPrefs.setPurchaseToken("");
        appPrefs.setPurchaseTimeMillis("");
        appPrefs.setPurchaseState("");
        appPrefs.setConsumptionState("");
        appPrefs.setOrderId("");
        appPrefs.setAcknowledgementState("");
        appPrefs.save();

        d.dismiss();

        // A node id of -1 means none is chosen yet, so the first server is selected before asking
        // for credentials.
        if (appPrefs.getNodeId() == -1) {
            selectDefaultServer();
        }

        getVPNUserPassAPI(appPrefs.getNodeId());
    }

    /**
     * Makes the first saved server the current one: its node id is stored and the selected
     * position set to 0. An empty list makes get(0) throw, and this method does not catch it.
     */
    private void selectDefaultServer() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        ArrayList<Server> serverList = appPrefs.getServerList();
        Server server = serverList.get(0);
        appPrefs.setNodeId(server.getNodeID());
        appPrefs.setSelectedServerPosition(0);
        appPrefs.save();
    }

    private void setLocation() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        try {
            // Shows the flag and name of the server at the saved position. Any failure, such as a
            // position past the end of the list, falls back to the location icon with empty text.
            Server server = appPrefs.getServerList().get(appPrefs.getSelectedServerPosition());
            // Glide loads the flag with a circle crop straight into the location image view.
            Glide.with(DemoActivity.this).load(server.getNodeFlag()).apply(RequestOptions.circleCropTransform()).into(ivLocation);
            tvLocation.setText(server.getNodeName());
        } catch (Exception e) {
            e.printStackTrace();
            ivLocation.setImageResource(R.drawable.icon_location);
            tvLocation.setText("");
        }
    }

    private void setupAdView() {
        try {
            UserDefaults appPrefs = new UserDefaults(getApplicationContext());
            // The middle banner is loaded only when an ad request exists and the main screen
            // banner setting is on. Any exception is printed and leaves the banner empty.
            if (Application.getInstance().adRequest != null && appPrefs.getDisplayMainScreenBannerAdd()) {
                adViewMiddle.loadAd(Application.getInstance().adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on resume and after each state change. It redraws the premium or coupon panel and the
     * connected background from the current isConnected value.
     */
    private void setupView() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        // Non-premium users see the coupon panel and premium users see the premium panel. Exactly
        // one of the two is visible after this step.
        if (!appPrefs.getIsPremiumUser()) {
            llViewPremium.setVisibility(View.GONE);
            ll_view_coupon.setVisibility(View.VISIBLE);
        } else {
            ll_view_coupon.setVisibility(View.GONE);
            llViewPremium.setVisibility(View.VISIBLE);
        }

        // The top view background reflects isConnected as it stands when setupView is called, so
        // it must be called after isConnected changes.
        if (isConnected)
            llTopView.setBackground(getResources().getDrawable(R.drawable.connected_icon));
        else
            llTopView.setBackground(getResources().getDrawable(R.drawable.disconnected_icon));

        // The listener is set again on each call, replacing the earlier one. It opens the coupon
        // screen and finishes this activity.
        ll_view_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DemoActivity.this, CouponActivity.class));
                finish();
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled. Its OK button resets the purchase data and
     * refetches credentials through onExpiredDialogOk.
     */
    private void showExpiredDialog(Context context) {
        final Dialog confirmVPNDialog = new Dialog(context);
        confirmVPNDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmVPNDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmVPNDialog.setCancelable(false);
        confirmVPNDialog.setCanceledOnTouchOutside(false);
        confirmVPNDialog.setContentView(R.layout.dialog_expired_layout);

        TextView mtv = confirmVPNDialog.findViewById(R.id.tv_message);
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        // A premium user gets the trial_expired text, and any other user gets the premium_expired
        // text.
        mtv.setText(appPrefs.getIsPremiumUser() ? getString(R.string.trial_expired) : getString(R.string.premium_expired));

        AppCompatButton okBtn = confirmVPNDialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(view -> {
            onExpiredDialogOk(confirmVPNDialog, view);
        });

        confirmVPNDialog.show();
    }

    private void startOpenConnectVPN(VpnProfile profile) {
        // The VPN is started through GrantPermissionsActivity with the profile's UUID under the
        // extra key made of the package name followed by ".UUID".
        Intent startVPN = new Intent(this, GrantPermissionsActivity.class);
        startVPN.putExtra(getPackageName() + ".UUID", profile.getUUID().toString());
        startVPN.setAction(Intent.ACTION_MAIN);
        this.startActivity(startVPN);
    }

    /**
     * Maps the service's connection state onto the screen. It is skipped until the connector is
     * bound to a service, and any state value not listed leaves the screen unchanged.
     */
    private void updateOpenConnectUI() {
        if (mConn == null || mConn.service == null) {
            return;
        }
        // connection states reported by the VPN service
        switch (mConn.service.getConnectionState()) {
            // State 5 is logged as Connected. The first update in this state clears isConnecting,
            // hides the progress dialog and redraws, and later updates only refresh the traffic
            // counters.
            case 5:
                Log.e("VPN Status : ", "Connected");
                if (!isConnected) {
                    isConnected = true;
                    Application.getInstance().isConnecting = false;
                    Application.getInstance().hideProgressDialog();
                    setupView();
                }
                try {
                    // txBytes feeds the upload label and rxBytes the download label, both as
                    // readable SI sizes from deltaStats.
                    String upData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes);
                    String downData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes);
                    tvUpVolume.setText(upData);
                    tvDownVolume.setText(downData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // State 6 is logged as Disconnected: the screen goes to its disconnected look and the
            // counters reset to their default texts.
            case 6:
                Log.e("VPN Status : ", "Disconnected");
                isConnected = false;
                Application.getInstance().hideProgressDialog();
                setupView();
                try {
                    tvUpVolume.setText(getResources().getString(R.string.demo_up_data_text));
                    tvDownVolume.setText(getResources().getString(R.string.demo_down_data_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If a connect attempt was still under way, reaching this state means it failed.
                // The flag is cleared so the failure message shows only once.
                if (Application.getInstance().isConnecting) {
                    Application.getInstance().isConnecting = false;
                    Application.getInstance().showToast("VPN Server Connection Failed, please try again later.");
                }
                break;

            // State 3 is logged as Authenticated. The progress dialog stays up with that text
            // while the connection is still not marked as up.
            case 3:
                Log.e("VPN Status : ", "Authenticated");
                Application.getInstance().showProgressDialog(DemoActivity.this, "Authenticated...");
                isConnected = false;
                setupView();
                break;

            // State 1 is logged as Authenticating and shows that text in the progress dialog.
            case 1:
                Log.e("VPN Status : ", "Authenticating");
                Application.getInstance().showProgressDialog(DemoActivity.this, "Authenticating...");
                isConnected = false;
                setupView();
                break;

            // State 2 is logged as Authentication Failed. The dialog is updated rather than
            // hidden, so its text tells the user what happened.
            case 2:
                Log.e("VPN Status : ", "Authentication Failed");
                Application.getInstance().showProgressDialog(DemoActivity.this, "Authenticating Failed");
                isConnected = false;
                setupView();
                break;

            // State 4 marks a connect attempt under way, so a later state 6 can be reported as a
            // failed connection.
            case 4:
                Log.e("VPN Status : ", "Connecting");
                Application.getInstance().isConnecting = true;
                Application.getInstance().showProgressDialog(DemoActivity.this, "Connecting...");
                isConnected = false;
                setupView();
                break;
        }
    }

    /**
     * Used as the connect button's handler. While connected it asks to disconnect, and otherwise
     * it starts the connect flow.
     */
    public void connectVPN(View view) {
        if (isConnected) {
            showDisconnectAlert();
        } else {
            // Makes sure a node is chosen, then shows the progress dialog before the optional
            // delay and ad step.
            UserDefaults appPrefs = new UserDefaults(getApplicationContext());
            if (appPrefs.getNodeId() == -1) {
                selectDefaultServer();
            }

            Application.getInstance().showProgressDialog(DemoActivity.this, appPrefs.getdelayConnectingPopupFirstString());
            // With the delay on, the ad and connect step runs after getDelayConnectingPopupMillis.
            // For example, 2000 waits about two seconds with the dialog showing.
            if (appPrefs.getDelayConnectingPopup()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        displayFullScreenAdOnConnectVPN();
                    }
                }, appPrefs.getDelayConnectingPopupMillis());
            } else {
                displayFullScreenAdOnConnectVPN();
            }
        }
    }

    /**
     * An empty server list makes get(0) throw. The exception is caught here, so nothing is started
     * and no message is shown. A saved position outside the list is reset to 0 before the
     * location is redrawn.
     */
    private void connectWithVPNServer() {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        try {
            ArrayList<Server> serverList = appPrefs.getServerList();
            Server defaultServer = serverList.get(0);
            // A position inside the list is kept. A negative position, or one at or past the size,
            // is reset to 0 and saved, so setLocation then shows the first server.
            if (appPrefs.getSelectedServerPosition() >= 0 && serverList.size() > appPrefs.getSelectedServerPosition()) {
                Server selectedServer = serverList.get(appPrefs.getSelectedServerPosition());
            } else {
                appPrefs.setSelectedServerPosition(0);
                appPrefs.save();
            }

            // Redraws the location with the position that is now valid.
            setLocation();

            // The node address and port come from the values onServerInfoResponse just saved, and
            // the port int is turned into text.
            final String server_ip = appPrefs.getNodeIP();
            final String server_port = appPrefs.getNodePort() + "";

            // An empty address sends the user to pick a location, which also finishes this
            // activity.
            if (!server_ip.isEmpty()) {
                startVpnConnection(server_ip, server_port);
            } else {
                Application.getInstance().showToast("Please select location");
                goToLocationPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startVpnConnection(String nodeIP, String nodePort) {
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        // The server is saved as address and port joined by a colon. For example, nodeIP "node"
        // with port 443 gives "node:443".
        appPrefs.setAnyConnectServer(nodeIP + ":" + nodePort);
        appPrefs.save();

        boolean hasProfile = ProfileManager.getProfiles().size() > 0;
        // The first existing profile is reused when there is one. Otherwise a new profile is
        // created from a fixed literal and passed on.
        startOpenConnectVPN(hasProfile ? ProfileManager.getProfiles().iterator().next() : ProfileManager.create("1.1.1.1"));
    }

    void stopVpnConnection() {
        // Does nothing unless the connector is bound to a service, so pressing disconnect before
        // binding has no effect.
        if (mConn != null && mConn.service != null) {
            mConn.service.stopVPN();
        }
    }
}
