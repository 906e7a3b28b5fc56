/*
 * Drives the main connect screen of a VPN client that tunnels either through an OpenConnect
 * profile or through a V2Ray-managed Shadowsocks server. A tap on the connect control can first
 * show an interstitial ad, then connectVPN picks a path. The OpenConnect path asks a view model
 * for credentials, stores them in UserDefaults and launches GrantPermissionsActivity with a
 * profile UUID. The Shadowsocks path asks for a node, builds a server config, saves it through
 * MmkvManager and starts the V2Ray service once VPN permission is granted. Connection state lives
 * in isConnected and isConnecting, the static Application.isOpenConnect flag and the shared
 * Application instance's isConnecting, and setupView redraws the screen from the two fields.
 */
package app.dormefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.dormefen.Application;
import app.dormefen.ang.api.repository.AppRepository;
import app.dormefen.ang.dto.EConfigType;
import app.dormefen.ang.dto.ServerConfig;
import app.dormefen.ang.dto.V2rayConfig;
import app.dormefen.ang.service.V2RayServiceManager;
import app.dormefen.ang.util.AngConfigManager;
import app.dormefen.ang.util.MmkvManager;
import app.dormefen.ang.util.Utils;
import app.dormefen.ang.viewmodel.ConnectViewModel;
import app.dormefen.ang.viewmodel.ViewModelProviderFactory;
import app.dormefen.fragment.DrawerFragment;
import app.dormefen.model.CommonRequestModel;
import app.dormefen.model.Server;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.service.OpenVpnService;
import app.dormefen.viewModels.GetGSSNodeViewModel;
import app.dormefen.viewModels.StandardVpnUserPassViewModel;
import app.dormefen.vpn.R;
import app.dormefen.vpn.databinding.ActivityConnectBinding;
import app.utils.UserDefaults;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements DrawerFragment.DrawerListener so drawer rows route back here through
 * onDrawerListener. OpenConnect progress arrives through a VPNConnector created in onResume and
 * released in onPause; V2Ray progress arrives through ConnectViewModel's running LiveData.
 */
public class ConnectActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {

    public static final String TAG = "-thiss";
    private ActivityConnectBinding binding;


    /**
     * Holds the connect interstitial only between its load and its display;
     * onAdShowedFullScreenContent clears it so the same ad is not shown twice.
     */
    public InterstitialAd onConnectAndroidInterstitialAd;
    /**
     * Preloaded by loadFullScreenAdsForDisconnect from onResume so a disconnect tap can show it at
     * once; cleared once shown or when a load fails.
     */
    public InterstitialAd onDisconnectAndroidInterstitialAd;
    /**
     * Binding to the OpenConnect service, created in each onResume while Application.isOpenConnect
     * is true and unbound in onPause. While it is null, updateOpenConnectUI and stopOpenConnectVpn
     * do nothing.
     */
    private VPNConnector mConn;
    /**
     * Wall-clock start of the latest credential or node request in milliseconds; the credential
     * observer subtracts it from finResponseDelay to get the stored request delay.
     */
    private long initResponseDelay = 0;
    /**
     * Reset to 0 when a request starts and set to the arrival time of a successful credential
     * response.
     */
    private long finResponseDelay = 0;

    /**
     * True while a tunnel is up. In setupView it takes precedence over isConnecting, and it
     * decides whether a tap on the connect control connects or disconnects.
     */
    private boolean isConnected = false;
    /**
     * True from the tap until the tunnel reports up or the attempt ends; setupView shows the
     * progress animation only in this state.
     */
    private boolean isConnecting = false;


    private View view;
    StandardVpnUserPassViewModel standardVpnUserPassViewModel;
    GetGSSNodeViewModel gssNodeViewModel;
    ConnectViewModel connectViewModel;

    /**
     * MMKV stores opened in multi-process mode under the MAIN and SETTING ids. startv2Ray reads
     * the selected-server key from the first, and startV2RayVPN reads the mode preference from the
     * second.
     */
    private MMKV mainStorage;
    private MMKV settingsStorage;

    /**
     * Same string as the key that saveServer passes to MmkvManager when it stores the Shadowsocks
     * config.
     */
    public final String editGuid = "SHADOWSOCKS";


    /**
     * The stores are opened in the constructor, so MMKV must already be initialized when the
     * activity is instantiated.
     */
    public ConnectActivity() {
        mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
        settingsStorage = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);

        // Registering here meets the rule that registerForActivityResult be called before the
        // activity is started. Only a granted VPN permission (RESULT_OK) goes on to startv2Ray; a
        // refusal does nothing further.
        requestPermission = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        startv2Ray();
                    }
                }
        );
    }


    /**
     * Runs after credentials are stored. It re-resolves the selected server, refreshes the
     * location row and starts the OpenConnect profile against the stored node. Any exception is
     * only printed, so the screen stays in its current state.
     */
    private void connectWithVPNServer() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        try {

            ArrayList<Server> serverList = userDefaults.getServerList();
            // Read before the position check, so an empty list throws here and goes straight to
            // the catch.
            Server defaultServer = serverList.get(0);
            Server server;

            // A stored position past the end of the list is reset to 0 and persisted. For example,
            // position 5 with 3 servers falls back to the first entry.
            if (serverList.size() > userDefaults.getSelectedServerPosition()) {
                server = serverList.get(userDefaults.getSelectedServerPosition());
            } else {
                userDefaults.setSelectedServerPosition(0);
                userDefaults.save();
                server = defaultServer;
            }

            // Refreshes the location row so it shows the server just resolved before the
            // connection starts.
            setLocation();

            // The port is stored as an int and turned into a string here so startAnyConnectVPN can
            // join it to the IP.
            String nodeIP = userDefaults.getNodeIP();
            String nodePort = userDefaults.getNodePort() + "";

            // An empty node IP means no usable node is stored, so the user is sent to pick a
            // location and this activity finishes.
            if (!nodeIP.isEmpty()) {
                startAnyConnectVPN(nodeIP, nodePort);
            } else {
                Application.getInstance().showToast("Please select location");
                goToLocationPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    void startAnyConnectVPN(String nodeIP, String nodePort) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setAnyConnectServer(nodeIP + ":" + nodePort);
        userDefaults.save();


        // Reuses the first stored OpenConnect profile, or creates one from a fixed host string
        // when none exists.
        startOpenConnectVPN((ProfileManager.getProfiles().size() > 0) ?
                ProfileManager.getProfiles().iterator().next()
                : ProfileManager.create("1.1.1.1"));
    }

    /**
     * Each path here ends in connectVPN. It is called directly when any ad check fails, or from
     * the ad callbacks after the interstitial is dismissed, fails to show, fails to load, or
     * throws. So the tunnel starts only after the ad has gone away.
     */
    private void displayFullScreenAdOnConnectVPN() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // The four nested checks need an ad unit id, a shared AdRequest, the global full-screen-ad
        // switch and the on-connect switch. Failing any one of them connects without an ad.
        if (getString(R.string.ad_mob_interstitial_id) != null) {
            if (Application.getInstance().adRequest != null) {
                if (userDefaults.getDisplayFullScreenAdd()) {
                    if (userDefaults.getDisplayFullScreenAdOnConnect()) {

                        // Loads a fresh ad on every connect tap instead of using a preloaded one,
                        // so the connect waits for the load result.
                        InterstitialAd.load(this, this.getString(R.string.ad_mob_interstitial_id),
                                Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        onConnectAndroidInterstitialAd = interstitialAd;
                                        Log.wtf("-Connect ad", "onAdLoaded");
                                        try {

                                            onConnectAndroidInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    Log.wtf("Interstitial : ", "Closed");
                                                    connectVPN();
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    Log.wtf("Interstitial : ", "Failed : " + adError);
                                                    connectVPN();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Make sure to set your reference to null so you don't
                                                    // show it a second time.
                                                    onConnectAndroidInterstitialAd = null;
                                                    Log.wtf("Interstitial : ", "Opened");

                                                }
                                            });

                                            if (onConnectAndroidInterstitialAd != null) {
                                                onConnectAndroidInterstitialAd.show(ConnectActivity.this);
                                            } else {
                                                Log.wtf("Interstitial", "The interstitial ad wasn't ready yet.");
                                                connectVPN();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            connectVPN();
                                        }


                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        Log.wtf("-Connect ad", loadAdError.getMessage());
                                        onConnectAndroidInterstitialAd = null;
                                        connectVPN();

                                    }

                                });


                    } else {
                        connectVPN();
                    }


                } else {
                    connectVPN();
                }


            } else {
                connectVPN();
            }

        } else {
            connectVPN();
        }

    }


    /**
     * The disconnect ad never gates the disconnect, because connectVPN(View) schedules the stop on
     * its own; this method only tries to show an ad. With a preloaded ad it shows that ad and
     * reloads after it closes or fails. Without one, it loads an ad and shows it at once.
     */
    private void displayFullScreenAdOnDisconnect() {

        Log.wtf("DisconnectAd : ", "1006 showFullscreenAdsOnDisconnect called ");


        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if (getString(R.string.ad_mob_interstitial_id) != null) {
            if (Application.getInstance().adRequest != null) {
                if (userDefaults.getDisplayFullScreenAdd()) {

                    if (userDefaults.getDisplayFullScreenAddOnDisconnect()) {
                        Log.wtf("DisconnectAd : ", "1013 showFullscreenAdsOnDisconnect called ");
                        // A non-null ad here was preloaded in onResume or after the previous
                        // disconnect ad closed.
                        if (onDisconnectAndroidInterstitialAd != null) {

                            Log.wtf("DisconnectAd : ", "1019 showFullscreenAdsOnDisconnect called ");
                            try {


                                onDisconnectAndroidInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.

                                        Log.wtf("DisconnectAd : ", "Closed");
                                        // Reloading here prepares an ad for the next disconnect.
                                        loadFullScreenAdsForDisconnect();


                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.wtf("DisconnectAd : ", "Failed : " + adError);
                                        loadFullScreenAdsForDisconnect();

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        onDisconnectAndroidInterstitialAd = null;
                                        Log.wtf("DisconnectAd : ", "Opened");
                                    }
                                });

                                if (onDisconnectAndroidInterstitialAd != null) {
                                    onDisconnectAndroidInterstitialAd.show(this);
                                } else {
                                    Log.wtf("DisconnectAd", "The interstitial ad wasn't ready yet.");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {

                            Log.wtf("DisconnectAd : ", "1057 showFullscreenAdsOnDisconnect called ");
                            // Fallback when nothing was preloaded or the preload failed. These
                            // callbacks do not reload, so the next disconnect relies on the
                            // preload that onResume starts.
                            InterstitialAd.load(this, this.getString(R.string.ad_mob_interstitial_id),
                                    Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                            onDisconnectAndroidInterstitialAd = interstitialAd;
                                            Log.wtf("-DisconnectAd", "onAdLoaded");
                                            try {


                                                onDisconnectAndroidInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {

                                                        Log.wtf("DisconnectAd : ", "Closed");


                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        Log.wtf("DisconnectAd : ", "Failed : " + adError);

                                                    }

                                                    @Override
                                                    public void onAdShowedFullScreenContent() {
                                                        // Make sure to set your reference to null so you don't
                                                        // show it a second time.
                                                        onDisconnectAndroidInterstitialAd = null;
                                                        Log.wtf("DisconnectAd : ", "Opened");
                                                    }
                                                });

                                                if (onDisconnectAndroidInterstitialAd != null) {
                                                    onDisconnectAndroidInterstitialAd.show(ConnectActivity.this);
                                                } else {
                                                    Log.wtf("DisconnectAd", "The interstitial ad wasn't ready yet.");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }

                                        @Override
                                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                            Log.wtf("DisconnectAd", loadAdError.getMessage());
                                            onDisconnectAndroidInterstitialAd = null;

                                        }

                                    });


                        }

                    }

                }


            }

        }


    }


    /**
     * finishAffinity closes this task's activities, and System.exit(0) then ends the process.
     */
    private void exitPage() {
        finishAffinity();
        System.exit(0);
    }

    /**
     * Handles the Shadowsocks node response. On success it parses the node fields, using defaults
     * for absent keys, stores them, saves the server config and starts V2Ray. isConnecting stays
     * set until ConnectViewModel reports the running state. An exception, an ERROR status or a
     * null response clears the connecting state; other statuses return without touching the view.
     */
    private void getSSNodeObserveViewModel(GetGSSNodeViewModel gssNodeViewModel) {

        gssNodeViewModel.getResponse().observe(ConnectActivity.this, apiResponse -> {

            if (apiResponse != null) {
                switch (apiResponse.status) {
                    case SUCCESS:

                        Response<ResponseBody> response = apiResponse.data;
                        try {
                            // A null body reaches the return below without clearing the connecting
                            // state.
                            if (response.body() != null) {

                                // ResponseBody.string() reads the whole body and closes it, so the
                                // body can be read only once. The string is kept for parsing; the
                                // log gets no body, which carries the node password.
                                String responseString = response.body().string();

                                Log.wtf("-this", "Get StandardVPNPas SSNode response received");
                                JSONObject jsonObject = new JSONObject(responseString);

                                String nodeIP = "";
                                int nodePort = 0;
                                String password = "";
                                String security = "";
                                long milliSeconds = 0;

                                // Each key is optional and absent keys keep the defaults above.
                                // For example, a response with only nodeIP stores port 0 and an
                                // empty password and security.
                                if (jsonObject.has("nodeIP")) {
                                    nodeIP = jsonObject.getString("nodeIP");
                                }

                                if (jsonObject.has("nodePort")) {
                                    nodePort = jsonObject.getInt("nodePort");
                                }

                                if (jsonObject.has("password")) {
                                    password = jsonObject.getString("password");
                                }

                                if (jsonObject.has("security")) {
                                    security = jsonObject.getString("security");
                                }


                                // Read as a long and stored as its decimal string, so 3600000
                                // becomes "3600000"; when the key is absent, "0" is stored.
                                if (jsonObject.has("maxSessionTimeMilliSeconds")) {
                                    milliSeconds = jsonObject.getLong("maxSessionTimeMilliSeconds");
                                }


                                UserDefaults userDefaults = new UserDefaults(ConnectActivity.this);
                                userDefaults.setNodeIP(nodeIP);
                                userDefaults.setNodePort(nodePort);
                                userDefaults.setPassword(password);
                                userDefaults.setMaxSessionTime(milliSeconds + "");
                                // Same fixed user name and session id that startShadowSocks writes
                                // before sending the request.
                                userDefaults.setUserName("v2Ray");
                                userDefaults.setIntPkAppLegSessionID(1000L);
                                userDefaults.save();


                                // saveServer returns true whenever it does not throw, so V2Ray
                                // starts once the config is stored; a throw lands in the catch
                                // below.
                                if (saveServer("shadow_socks", nodeIP, nodePort, password, security)) {
                                    startV2RayVPN();
                                }


                            }
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                        }
                        break;
                    case ERROR:
                        break;
                    default:
                        return;

                }
            }
            // Reached on an exception, an ERROR status or a null apiResponse; the screen drops
            // back to idle.
            isConnecting = false;
            setupView();
        });


    }

    /**
     * Resolves the selected server and requests credentials for it, falling back to the first
     * entry when the stored position is negative or past the end of the list. An empty server list throws
     * IndexOutOfBoundsException.
     */
    private void getServerInfo(String routePrefix, String s2) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils apiUtils = new ApiUtils();


        // For example, position 3 with a 3-entry list fails the upper bound, and index 0 is used
        // after selectDefaultServer rewrites the stored selection.
        ArrayList<Server> serverList = userDefaults.getServerList();
        Server server;
        int index = 0;
        if (userDefaults.getSelectedServerPosition() >= 0 && userDefaults.getSelectedServerPosition() < serverList.size()) {
            server = serverList.get(userDefaults.getSelectedServerPosition());
            index = userDefaults.getSelectedServerPosition();
        } else {
            selectDefaultServer();
            server = serverList.get(index);
        }
        // Stores the server's list place number, not its list index;
        // setRemovalOfThisServerInfuture later reads this value.
        userDefaults.setServerListPosition(server.getListPlaceNumber());
        userDefaults.save();


        CommonRequestModel commonRequestModel = new CommonRequestModel();
        commonRequestModel.setRequestKey(userDefaults.getRequestKey());
        commonRequestModel.setDeviceID(apiUtils.getDeviceID(getApplicationContext()));
        commonRequestModel.setBrandName(getString(R.string.brandName).toLowerCase());
        commonRequestModel.setDeviceType(apiUtils.getDeviceType());
        commonRequestModel.setDevicePlatform(apiUtils.getDevicePlatform());
        commonRequestModel.setDeviceVersion(apiUtils.getDeviceVersion());
        commonRequestModel.setAppVersion(apiUtils.getAppVersion(getApplicationContext()));
        commonRequestModel.setIntPkBrandsStatusID(userDefaults.getIntPkBrandsStatusID());
        commonRequestModel.setVersionCode(apiUtils.getAppVersion(getApplicationContext()));
        commonRequestModel.setBrandCode(apiUtils.getBrandCode());
        commonRequestModel.setUserSelectedPoolObj(server);


        Log.wtf("-this", "762 get Server Info called ");

        // Starts the round-trip timer for the credential request. finResponseDelay is zeroed so an
        // earlier arrival time is not taken for this request's.
        initResponseDelay = System.currentTimeMillis();
        Log.wtf("-time", "608 initResponseDelay : " + initResponseDelay);
        finResponseDelay = 0;

        // Tier value 1 requests standard credentials; every other value requests premium ones.
        if (userDefaults.getIsFreeOrTrialOrPremium() == 1) {
            commonRequestModel.setAction("getStandardUserpass");
        } else {
            commonRequestModel.setAction("getPremiumUserpass");
        }

        // The result arrives later in the observer that getStandardVPNObserveViewModel registers.
        standardVpnUserPassViewModel.getstandardVPNUserPass(commonRequestModel);


    }

    /**
     * Handles the OpenConnect credential response and sorts the body into three cases: a
     * session-reset notice, a credential set, or anything else, which counts as a server error.
     * Credentials are stored before any further step, so later code reads them from UserDefaults
     * instead of this response. A null apiResponse is ignored without resetting the view.
     */
    private void getStandardVPNObserveViewModel(StandardVpnUserPassViewModel standardVpnUserPassViewModel) {

        standardVpnUserPassViewModel.getResponse().observe(ConnectActivity.this, apiResponse -> {

            if (apiResponse != null) {
                switch (apiResponse.status) {
                    case SUCCESS:


                        Log.wtf("-this", "Get StandardVPNPas Response : " + apiResponse.data);


                        Response<ResponseBody> response = apiResponse.data;
                        try {
                            if (response.body() != null) {

                                String responseString = response.body().string();

                                Log.wtf("-this", "Get StandardVPNPas openConnect response received");
                                JSONObject jsonObj = new JSONObject(responseString);

                                boolean resetSessionAndStartOver;

                                UserDefaults userDefault = new UserDefaults(getApplicationContext());

                                // The reset key wins over credentials when both are present. The
                                // message key must also be there, because getString throws
                                // JSONException when it is absent, which leads to the catch and
                                // the server-error toast.
                                if (jsonObj.has("resetSessionAndStartOver")) {

                                    resetSessionAndStartOver = jsonObj.getBoolean("resetSessionAndStartOver");
                                    String resetSessionMessage = jsonObj.getString("resetSessionMessage");
                                    // Whether or not the dialog was shown, the break clears the
                                    // connecting state below.
                                    resetSessionAndStartOver(resetSessionAndStartOver, resetSessionMessage);
                                    break;

                                } else if (jsonObj.has("username") && jsonObj.has("password")) {
                                    // The request delay is the arrival time minus the request
                                    // start. For example, a start of 1000 and an arrival of 1350
                                    // store 350 ms.
                                    finResponseDelay = System.currentTimeMillis();
                                    Log.wtf("-time", "654 initResponseDelay :  " + initResponseDelay);
                                    Log.wtf("-time", "655 finResponseDelay :  " + finResponseDelay);
                                    long requestDelay = finResponseDelay - initResponseDelay;

                                    Log.wtf("-time", "598 finResponseDelay : " + requestDelay);
                                    userDefault.setRequestDelay(requestDelay);

                                    userDefault.setUserName(jsonObj.getString("username"));
                                    userDefault.setPassword(jsonObj.getString("password"));
                                    // Unlike in the node response, maxSessionTimeMilliSeconds,
                                    // nodeIP and nodePort are required here. A missing one throws
                                    // into the catch before save runs.
                                    userDefault.setMaxSessionTime("" + jsonObj.getInt("maxSessionTimeMilliSeconds"));
                                    userDefault.setNodeIP(jsonObj.getString("nodeIP"));
                                    userDefault.setNodePort(jsonObj.getInt("nodePort"));
                                    // The session id is optional and keeps its previously stored
                                    // value when absent.
                                    if (jsonObj.has("intPkAppLegSessionID")) {
                                        userDefault.setIntPkAppLegSessionID(jsonObj.getInt("intPkAppLegSessionID"));
                                    }
                                    userDefault.save();

                                    // A true forceSelectFirstRoute stops the connect. OK on the
                                    // dialog marks the current server for later removal and
                                    // switches the selection to the first server. The method
                                    // returns without connecting and without clearing
                                    // isConnecting.
                                    if (jsonObj.has("forceSelectFirstRoute")) {
                                        if (jsonObj.getBoolean("forceSelectFirstRoute")) {

                                            final Dialog dialog = new Dialog(ConnectActivity.this);

                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setContentView(R.layout.incomplete_dialog_layout);
                                            TextView tvMessageTitle = dialog.findViewById(R.id.tv_message);

                                            String msg = "Your selected server is under maintenance, routing you to a default server, or plz choose some other server";
                                            tvMessageTitle.setText(msg);

                                            View okBtn = dialog.findViewById(R.id.ok_btn);
                                            okBtn.setOnClickListener(v -> {
                                                dialog.dismiss();

                                                // Must run before selectDefaultServer, which
                                                // overwrites the stored list place number that this
                                                // call records.
                                                setRemovalOfThisServerInfuture();
                                                selectDefaultServer();
                                                setLocation();

                                            });

                                            dialog.show();


                                            return;
                                        }


                                    }

                                    // An empty node IP ends the flow without a message and leaves
                                    // the connecting state in place.
                                    if (!userDefault.getNodeIP().isEmpty()) {
                                        connectWithVPNServer();
                                    }


                                    return;


                                } else {

                                    // Neither a reset flag nor a username and password pair was
                                    // present.
                                    Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                                    isConnecting = false;
                                    setupView();
                                }

                            }
                            // A null body returns without resetting the view.
                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                            Application.getInstance().showToast("Server Error, Please Choose other server and try again!");
                        }
                        break;
                    case ERROR:
                        Log.wtf("-this", "Get StandardVPNPas Response : " + apiResponse.error.getMessage());
                        break;
                    default:
                        return;

                }
                // Shared reset for the catch, the ERROR status and the reset-session branch.
                isConnecting = false;
                setupView();
            }
        });


    }

    /**
     * Shows a non-cancelable dialog when the server asks for a reset or sends any message. OK
     * only closes the dialog.
     */
    private void resetSessionAndStartOver(boolean resetSessionAndStartOver, String resetSessionMessage) {
        // For example, (false, "") shows nothing, (true, "") shows the fixed text, and (false,
        // "Try later") shows "Try later".
        if (resetSessionAndStartOver || !resetSessionMessage.isEmpty()) {

            final Dialog dialog = new Dialog(ConnectActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.incomplete_dialog_layout);
            TextView tvMessageTitle = dialog.findViewById(R.id.tv_message);

            String msg;
            // A non-empty server message is shown as is. Otherwise the fixed text is used.
            if (!resetSessionMessage.isEmpty()) {
                msg = resetSessionMessage;
            } else {
                msg = "session ended, tapping ok will renew your session.";
            }
            tvMessageTitle.setText(msg);

            View okBtn = dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        }
    }


    /**
     * Each navigation helper finishes this activity after starting the next one, so Back does not
     * return here.
     */
    private void goToAccount() {

        Intent intent = new Intent(ConnectActivity.this, InfoActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Also reached from connectWithVPNServer when no node IP is stored.
     */
    private void goToLocationPage() {

        Intent intent = new Intent(ConnectActivity.this, LocationActivity.class);
        startActivity(intent);
        finish();
    }


    private void goToRedeem() {
        Intent intent = new Intent(ConnectActivity.this, CouponActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Only preloads. The loaded ad is kept in onDisconnectAndroidInterstitialAd for
     * displayFullScreenAdOnDisconnect, and a failed load clears it so that method loads on demand
     * instead. Unlike the display methods, it does not check the user's ad switches.
     */
    private void loadFullScreenAdsForDisconnect() {

        if (Application.getInstance().adRequest != null) {
            if (getString(R.string.ad_mob_interstitial_id) != null) {

                InterstitialAd.load(this, this.getString(R.string.ad_mob_interstitial_id),
                        Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                onDisconnectAndroidInterstitialAd = interstitialAd;
                                Log.wtf("-Disconnect ad", "onAdLoaded");

                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.wtf("-Disconnect ad", loadAdError.getMessage());
                                onDisconnectAndroidInterstitialAd = null;

                            }

                        });

            }
        }


    }

    /**
     * Runs the legacy config migration on a worker thread. A null result shows nothing; true also
     * reloads the server list in ConnectViewModel.
     */
    private void migrateLegacy() {
        new Thread(() -> {
            Boolean resultConfig = AngConfigManager.INSTANCE.migrateLegacyConfig(ConnectActivity.this);
            if (resultConfig != null) {
                // Toasts and view model updates belong on the main thread
                runOnUiThread(() -> {
                    if (resultConfig) {
                        Toast.makeText(ConnectActivity.this, getString(R.string.migration_success), Toast.LENGTH_SHORT).show();
                        connectViewModel.reloadServerList();
                    } else {
                        Toast.makeText(ConnectActivity.this, getString(R.string.migration_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Selects the first server by storing its list place number, its display string as the route
     * prefix, and position 0. An empty server list throws IndexOutOfBoundsException, which is not
     * caught here.
     */
    private void selectDefaultServer() {


        Log.wtf("-this", "568 selectDefaultServer");

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ArrayList<Server> serverList = userDefaults.getServerList();
        Server server = serverList.get(0);
        userDefaults.setServerListPosition(server.getListPlaceNumber());
        userDefaults.setRoutePrefix(server.getDisplayString());
        userDefaults.setSelectedServerPosition(0);
        userDefaults.save();
    }

    /**
     * An invalid stored position, such as -1 before any selection, throws inside the try and
     * leaves the placeholder icon and an empty label.
     */
    private void setLocation() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        try {
            Server server = userDefaults.getServerList().get(userDefaults.getSelectedServerPosition());


            // Glide loads the flag asynchronously and crops it to a circle.
            Glide.with(this).load(server.getFlagImageUrl()).apply(RequestOptions.circleCropTransform()).into(binding.ivLocation);
            binding.tvLocation.setText(server.getDisplayString());


        } catch (Exception e) {
            e.printStackTrace();
            binding.ivLocation.setImageResource(R.drawable.icon_location);
            binding.tvLocation.setText("");
        }

    }

    /**
     * Appends the list place number stored by getServerInfo to the persisted removal list,
     * starting a new list when none is stored. Repeated calls for the same server add the value
     * again.
     */
    private void setRemovalOfThisServerInfuture() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        int index = userDefaults.getServerListPosition();
        ArrayList<Integer> integerArray = new ArrayList<>();
        if (userDefaults.getSelectedServerPositionForRemove() != null) {
            integerArray = userDefaults.getSelectedServerPositionForRemove();
        }
        integerArray.add(index);
        userDefaults.setSelectedServerPositionForRemove(integerArray);
        userDefaults.save();

    }

    /**
     * Loads the middle banner only when the shared AdRequest exists and the main-screen banner
     * switch is on. Errors are logged and the banner stays empty.
     */
    private void setupAdView() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            if (Application.getInstance().adRequest != null) {
                if (userDefaults.getDisplayMainScreenBannerAdd()) {
                    binding.adViewMiddle.loadAd(Application.getInstance().adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("-this", "Middle Banner Ad Error : " + e.getMessage());
        }

    }

    /**
     * Redraws from the current state. Tier 1 hides the premium view. Then exactly one of three
     * states applies, checked in the order connected, connecting, idle; only the connecting state
     * hides the top view and shows the animation.
     */
    private void setupView() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getIsFreeOrTrialOrPremium() == 1) {
            binding.llPremiumView.setVisibility(View.GONE);
        } else {
            binding.llPremiumView.setVisibility(View.VISIBLE);
        }


        if (isConnected) {
            Log.wtf("-this", "459 isConnected");
            binding.llTopView.setVisibility(View.VISIBLE);
            binding.animationView.setVisibility(View.GONE);
            binding.llTopView.setBackground(getResources().getDrawable(R.drawable.disconnected_icon));
        } else if (isConnecting) {
            Log.wtf("-this", "364 IF isConnecting");
            binding.llTopView.setVisibility(View.GONE);
            binding.animationView.setVisibility(View.VISIBLE);
        } else {
            Log.wtf("-this", "368 ELSE isConnecting");
            binding.llTopView.setVisibility(View.VISIBLE);
            binding.animationView.setVisibility(View.GONE);
            binding.llTopView.setBackground(getResources().getDrawable(R.drawable.connected_icon));
        }


    }

    private void setupViewModelObserver(ConnectViewModel connectViewModel) {

        // Any change of the running state clears isConnecting, so a service that stops after a
        // failed start also returns the screen to idle.
        connectViewModel.isRunning().observe(ConnectActivity.this, isRunning -> {
            if (isRunning) {
                isConnected = true;
            } else {
                isConnected = false;
            }

            isConnecting = false;

            setupView();
        });
        connectViewModel.getConnectedTimeInSec().observe(ConnectActivity.this, value -> {
        });

        connectViewModel.getConnectedStatsData().observe(ConnectActivity.this, value -> {
            // The stats value has the form "up - down", so "1.2 KB - 3.4 KB" gives "1.2 KB" and
            // "3.4 KB". A value without the separator throws at values[1].
            String[] values = value.split(" - ");
            String upData = values[0];
            String downData = values[1];
            binding.tvUpVol.setText(upData);
            binding.tvDownVol.setText(downData);

        });

        // Starts receiving the service broadcasts that feed these LiveData values.
        connectViewModel.startListenBroadcast();

    }

    /**
     * Passes the profile's UUID under an extra named after the package plus ".UUID";
     * GrantPermissionsActivity starts the tunnel.
     */
    private void startOpenConnectVPN(VpnProfile vp) {

        Intent intent = new Intent(this, GrantPermissionsActivity.class);
        intent.putExtra(getPackageName() + ".UUID", vp.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        this.startActivity(intent);


    }


    /**
     * Maps the OpenConnect service state onto the two flags. States 1 to 4 count as connecting,
     * and 4 also sets the application-wide connecting flag. State 5 means connected and state 6
     * disconnected; other values change nothing.
     */
    private void updateOpenConnectUI() {
        if (mConn != null) {
            if (mConn.service != null) {

                switch (mConn.service.getConnectionState()) {
                    case 1:
                        Log.wtf("-VPN Status : ", "Authenticating");
                        isConnected = false;
                        isConnecting = true;
                        setupView();

                        break;
                    case 2:
                        Log.wtf("-VPN Status : ", "Authentication Failed");
                        isConnected = false;
                        isConnecting = true;
                        setupView();

                        break;
                    case 3:
                        Log.wtf("-VPN Status : ", "Authenticated");
                        isConnected = false;
                        isConnecting = true;
                        setupView();

                        break;
                    case 4:
                        Log.wtf("-VPN Status : ", "Connecting");
                        isConnected = false;
                        isConnecting = true;


                        setupView();

                        Application.getInstance().isConnecting = true;


                        break;
                    case 5:
                        Log.wtf("-VPN Status : ", "Connected");


                        // Only the first update after connecting flips the flags and shows the
                        // foreground notification; later state-5 updates just refresh the
                        // counters.
                        if (!isConnected) {
                            isConnected = true;
                            isConnecting = false;
                            Application.getInstance().isConnecting = false;

                            mConn.service.displayForegroundNotification();

                            setupView();

                        }


                        try {
                            // The counters come from the connector's deltaStats and are formatted
                            // by OpenVpnService.
                            String txBytes = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes);
                            String rxBytes = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes);


                            binding.tvUpVol.setText(txBytes);
                            binding.tvDownVol.setText(rxBytes);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:

                        Log.wtf("-VPN Status : ", "Disconnected");


                        // && binds tighter than ||, so this reads as (isConnecting and the global
                        // flag) or isConnected.
                        if (isConnecting && Application.getInstance().isConnecting || isConnected) {

                            isConnected = false;
                            isConnecting = false;

                            setupView();
                        }


                        // Cleared again unconditionally, for the case where neither condition
                        // above held.
                        isConnected = false;
                        try {
                            binding.tvUpVol.setText(getResources().getString(R.string.demo_up_data_text));
                            binding.tvDownVol.setText(getResources().getString(R.string.demo_down_data_text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A disconnect while the global connecting flag is still set means no
                        // state-5 update cleared it, so the attempt is reported as failed. For
                        // example, states 4 then 6 give the toast, but 4, 5, 6 do not, because
                        // state 5 clears the flag.
                        if (Application.getInstance().isConnecting) {
                            Log.wtf("-VPN Status : ", "Disconnected : isConnecting");




                            Application.getInstance().isConnecting = false;
                            isConnecting = false;
                            binding.animationView.setVisibility(View.GONE);

                            setupView();

                            Application.getInstance().showToast("VPN Server Connection Failed, please try again later.");

                        }

                        break;

                }

            }
        }


    }


    /**
     * Marks the OpenConnect path before fetching credentials, so the next onResume binds a
     * VPNConnector and a disconnect tap stops OpenConnect.
     */
    public void OpenConnectVPN() {

        isConnecting = true;
        setupView();

        Application.isOpenConnect = true;
        connectVPNServer();

    }


    public void connectVPN() {
        UserDefaults userDefaults = new UserDefaults(this);
        Log.wtf("-this", "isUseSsOnly : " + userDefaults.isUseSsOnly());
        // Only the Shadowsocks-only switch combined with tier 3 selects Shadowsocks; every other
        // combination uses OpenConnect.
        if (userDefaults.isUseSsOnly() && userDefaults.getIsFreeOrTrialOrPremium() == 3) {


            shadowShocksVPN();


        } else {

            OpenConnectVPN();

        }
    }

    /**
     * Toggles on isConnected. A disconnect shows the animation, tries a disconnect ad and stops
     * the tunnel 1000 ms later whatever the ad does. A connect marks the screen as connecting and
     * hands off to the connect ad, which calls connectVPN when it is done.
     */
    public void connectVPN(View view) {

        if (isConnected) {
            // disconnect vpn
            binding.animationView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the top view's space in the layout while the animation shows.
            binding.llTopView.setVisibility(View.INVISIBLE);

            displayFullScreenAdOnDisconnect();


            // The no-argument Handler uses the current thread's looper, here the main thread, so
            // the delayed stop can update views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The OpenConnect stop leaves the flags to the state-6 update in
                    // updateOpenConnectUI; the V2Ray branch resets them itself.
                    if (Application.isOpenConnect) {
                        stopOpenConnectVpn();
                    } else {

                        stopV2RayVPN();
                        isConnected = false;
                        isConnecting = false;
                        setupView();
                    }
                }
            }, 1000);

        } else {

            isConnecting = true;
            setupView();

            displayFullScreenAdOnConnectVPN();


        }
    }


    public void connectVPNServer() {
        binding.animationView.setVisibility(View.VISIBLE);

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());


        // The "Auto" check ignores case and switches the selection to the first server before
        // getServerInfo reads it.
        if (userDefaults.getRoutePrefix().equalsIgnoreCase("Auto")) {
            selectDefaultServer();
        }


        getServerInfo(userDefaults.getRoutePrefix(), userDefaults.getRoutePrefix());
    }

    public void initV2Ray() {

        // Turns on the speed preference in the SETTING store on every launch, before the migration
        // runs.
        settingsStorage.encode("pref_speed_enabled", true);

        migrateLegacy();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityConnectBinding.inflate(getLayoutInflater());
        setContentView(view = binding.getRoot());


        Window window = this.getWindow();

        // The status bar color takes effect only with translucency cleared and system bar
        // backgrounds drawn; setStatusBarColor exists from Lollipop onward.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_400));
        }


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout,
                R.string.open, R.string.close);
        binding.drawerLayout.setDrawerListener(toggle);
        // syncState aligns the toggle with the drawer's current open or closed state.
        toggle.syncState();

        binding.ivMenu.setOnClickListener(view -> binding.drawerLayout.openDrawer(Gravity.START));

        // Opens the location list without a transition animation and, unlike goToLocationPage,
        // keeps this activity.
        binding.searchCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectActivity.this, LocationActivity.class));
                overridePendingTransition(0, 0);
            }
        });


        // Before Lollipop, the security provider is updated through the Application; failures are
        // printed and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(ConnectActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The version name fills the footer label, with a string resource as fallback when the
        // package lookup fails.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            binding.tvVersion.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            binding.tvVersion.setText(R.string.app);
        }


        // View models must exist before initV2Ray, whose migration callback reloads
        // connectViewModel, and before onResume reads connectViewModel.
        setupViewModels();

        if (getIntent().getExtras() != null) {
            String intent_ = getIntent().getExtras().getString("intent_");
            // After a successful PIN entry with no server chosen yet (position -1), the first
            // server is selected.
            if ("pin_success".equalsIgnoreCase(intent_)) {
                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                if (userDefaults.getSelectedServerPosition() == -1) {
                    selectDefaultServer();
                }
            }

        }

        initV2Ray();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onDrawerListener(int viewId) {
        // viewId is the clicked view's ID and is matched against layout IDs, not list indices.
        binding.drawerLayout.closeDrawers();
        // Ids other than these three are ignored.
        switch (viewId) {
            case R.id.rl_account:
                goToAccount();
                break;
            case R.id.rl_redeem:
                goToRedeem();
                break;
            case R.id.rl_exit:
                exitPage();
                break;
        }
    }


    @Override
    protected void onPause() {

        // Releases the OpenConnect binding before super.onPause; onResume builds a new connector.
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the V2Ray path, this observer only updates isConnected without redrawing. The
        // setupView call below draws the current value, and the observer from
        // setupViewModelObserver redraws on later changes.
        if (!Application.isOpenConnect) {
            connectViewModel.isRunning().observe(ConnectActivity.this, isRunning -> {

                isConnected = isRunning;
            });
        } else {
            // On the OpenConnect path, each resume binds a new connector. Its updates are moved to
            // the main thread before updateOpenConnectUI touches views.
            mConn = new VPNConnector(this, true) {
                @Override
                public void onUpdate(OpenVpnService service) {
                    runOnUiThread(() -> updateOpenConnectUI());
                }
            };
        }


        setupView();

        setLocation();

        setupAdView();

        // Preloads the disconnect ad so a later disconnect tap can show it at once.
        loadFullScreenAdsForDisconnect();


    }

    /**
     * Builds and stores a Shadowsocks config with the given remarks. The node IP is trimmed for
     * the server address, and the security value is lower-cased for the method, so "ABC" gives
     * method "abc". Transport is tcp with empty options and TLS off. Returns true whenever nothing
     * throws.
     */
    public boolean saveServer(String remarks, String nodeIP, int nodePort, String password, String security) {

        ServerConfig config = ServerConfig.Companion.create(EConfigType.SHADOWSOCKS);

        config.setRemarks(remarks);
        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean usersBean = new V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean();
        List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean> usersBeanList = new ArrayList<>();
        usersBean.setId(security.trim());
        usersBeanList.add(usersBean);
        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = new V2rayConfig.OutboundBean.OutSettingsBean.VnextBean(nodeIP, nodePort, usersBeanList);
        if (config.getOutboundBean() != null && config.getOutboundBean().getSettings() != null
                && config.getOutboundBean().getSettings().getVnext() != null) {
            V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextItem = config.getOutboundBean().getSettings().getVnext().get(0);
        } else {
            vnextBean.setAddress(nodeIP.trim());
            vnextBean.setPort(nodePort);
            vnextBean.getUsers().get(0).setId(security.trim());
        }


        // Needs the SHADOWSOCKS template to carry settings with at least one servers entry; the
        // first entry gets the address, port, password and method.
        V2rayConfig.OutboundBean.OutSettingsBean.ServersBean serversBean = config.getOutboundBean().getSettings().getServers().get(0);

        serversBean.setAddress(nodeIP.trim());
        serversBean.setPort(nodePort);
        serversBean.setPassword(password);
        serversBean.setMethod(security.toLowerCase(Locale.US));

        V2rayConfig.OutboundBean.StreamSettingsBean streamSettingsBean = config.getOutboundBean().getStreamSettings();
        // populateTransportSettings returns the network name that populateTlsSettings needs;
        // without stream settings, both steps are skipped.
        String network = streamSettingsBean != null ? streamSettingsBean.populateTransportSettings("tcp", "", "", "", "", "", "", "", "") : "";
        if (streamSettingsBean != null) {
            streamSettingsBean.populateTlsSettings("", false, network);
        }


        MmkvManager.INSTANCE.encodeShadowSockServerConfig("SHADOWSOCKS", config);

        return true;


    }


    /**
     * Public with a View parameter so it can serve as a click handler.
     */
    public void selectLocation(View view) {
        goToLocationPage();
    }


    /**
     * Creates the three view models and attaches their observers at once, so responses delivered
     * later reach the handlers. ConnectViewModel needs the factory because it takes the
     * application and an AppRepository.
     */
    public void setupViewModels() {
        standardVpnUserPassViewModel = new ViewModelProvider(this).get(StandardVpnUserPassViewModel.class);
        getStandardVPNObserveViewModel(standardVpnUserPassViewModel);

        gssNodeViewModel = new ViewModelProvider(this).get(GetGSSNodeViewModel.class);
        getSSNodeObserveViewModel(gssNodeViewModel);


        AppRepository appRepository = new AppRepository();
        ViewModelProviderFactory viewModelProviderFactory = new ViewModelProviderFactory(
                ConnectActivity.this.getApplication(),
                appRepository);
        connectViewModel = new ViewModelProvider(this, viewModelProviderFactory).get(ConnectViewModel.class);
        setupViewModelObserver(connectViewModel);

        connectViewModel.startListenBroadcast();
    }


    public void shadowShocksVPN() {
        isConnecting = true;
        setupView();

        // Marks the V2Ray path before the node request, so a later disconnect tap stops V2Ray.
        Application.isOpenConnect = false;

        startShadowSocks();

    }

    /**
     * Requests a Shadowsocks node for the selected server. Before sending, it clears the stored
     * node IP, port, password and session time, so no values from an earlier node stay stored
     * while the request is pending.
     */
    public void startShadowSocks() {

        Application.isOpenConnect = false;


        isConnected = false;
        isConnecting = true;
        setupView();


        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils apiUtils = new ApiUtils();


        ArrayList<Server> serverList = userDefaults.getServerList();
        Server server;
        int index = 0;
        // Same bounds check and first-entry fallback as getServerInfo.
        if (userDefaults.getSelectedServerPosition() >= 0 && userDefaults.getSelectedServerPosition() < serverList.size()) {
            server = serverList.get(userDefaults.getSelectedServerPosition());
            index = userDefaults.getSelectedServerPosition();
        } else {
            selectDefaultServer();
            server = serverList.get(index);
        }
        // No save follows at this point; the save below persists this value together with the
        // cleared fields.
        userDefaults.setServerListPosition(server.getListPlaceNumber());


        CommonRequestModel requestModel = new CommonRequestModel();
        requestModel.setAction("getSSNode");
        requestModel.setRequestKey(userDefaults.getRequestKey());
        requestModel.setDeviceID(apiUtils.getDeviceID(getApplicationContext()));
        requestModel.setBrandName(getString(R.string.brandName).toLowerCase());
        requestModel.setDeviceType(apiUtils.getDeviceType());
        requestModel.setDevicePlatform(apiUtils.getDevicePlatform());
        requestModel.setDeviceVersion(apiUtils.getDeviceVersion());
        requestModel.setAppVersion(apiUtils.getAppVersion(getApplicationContext()));
        requestModel.setIntPkBrandsStatusID(userDefaults.getIntPkBrandsStatusID());
        requestModel.setVersionCode(apiUtils.getAppVersion(getApplicationContext()));
        requestModel.setBrandCode(apiUtils.getBrandCode());
        requestModel.setUserSelectedPoolObj(server);
        requestModel.setRewardButtonClicked(false);


        // Starts the request timer and zeroes the arrival time, as getServerInfo does.
        initResponseDelay = System.currentTimeMillis();
        Log.wtf("-time", "2304 initResponseDelay : " + initResponseDelay);
        finResponseDelay = 0;


        userDefaults.setNodeIP("");
        userDefaults.setNodePort(0);
        userDefaults.setPassword("");
        userDefaults.setMaxSessionTime("");
        userDefaults.setUserName("v2Ray");
        userDefaults.setIntPkAppLegSessionID(1000L);
        userDefaults.save();


        // The answer arrives in the observer that getSSNodeObserveViewModel registers.
        gssNodeViewModel.getSSNode(requestModel);


    }


    /**
     * Asks for VPN permission only when no pref_mode value is stored. VpnService.prepare returns
     * null when permission is already granted, and V2Ray then starts directly. Otherwise the
     * system dialog's result comes back through the launcher registered in the constructor.
     */
    public void startV2RayVPN() {


        if (settingsStorage != null && settingsStorage.decodeString("pref_mode") == null) {
            Intent intent = VpnService.prepare(this);
            if (intent == null) {
                startv2Ray();
            } else {
                requestPermission.launch(intent);
            }
        } else {
            startv2Ray();
        }


    }


    /**
     * Assigned in the constructor, before the activity starts.
     */
    private ActivityResultLauncher<Intent> requestPermission;

    /**
     * Starts V2Ray only when the MAIN store holds a non-empty selected-server value; otherwise
     * nothing happens.
     */
    private void startv2Ray() {

        if (mainStorage.decodeString("SELECTED_SERVER") != null) {
            if (!mainStorage.decodeString("SELECTED_SERVER").equals("")) {
                V2RayServiceManager.INSTANCE.startV2Ray(this);
            }
        }

    }


    /**
     * Stops the V2Ray service, resets both flags and switches the path flag back to OpenConnect.
     */
    public void stopShadowSocks() {
        Utils.INSTANCE.stopVService(this);

        isConnected = false;
        isConnecting = false;
        Application.isOpenConnect = true;

        setupView();

    }

    /**
     * Only stops the service; callers update the flags and the view.
     */
    public void stopV2RayVPN() {
        Utils.INSTANCE.stopVService(this);
    }

    /**
     * Asks the bound OpenConnect service to stop; the view changes when the disconnected state
     * arrives through updateOpenConnectUI. Does nothing while no service is bound.
     */
    void stopOpenConnectVpn() {

        if (mConn != null) {
            if (mConn.service != null) {
                OpenVpnService service = mConn.service;
                service.stopVPN();

            }
        }

    }


}
