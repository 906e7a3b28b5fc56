/*
 * Persists the app's settings in one private SharedPreferences file. Each getter reads the
 * committed file directly and returns a fixed default when the key is absent. Each setter only
 * stages a value in the one Editor this instance holds. A value set here is therefore invisible to
 * every getter, on this or any other instance, until save() commits it. The server list and the
 * maintenance positions are kept as JSON text, and Gson parses them again on each read.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.dormefen.model.Server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's stored settings. Setters only stage a value; nothing is written until save() commits
 * the staged values together, so a handler that throws before save() stores nothing.
 */
public class UserDefaults {
    /**
     * Every instance opens the file by this name, so separately constructed UserDefaults objects
     * read the same committed values.
     */
    private static final String PREFS = "user_defaults";

    private final SharedPreferences prefs;
    /**
     * Made once per instance and never replaced. Values staged on one instance's editor are not
     * seen by another instance's editor and are committed only by that instance's save().
     */
    private final SharedPreferences.Editor editor;

    public UserDefaults(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Writes all staged values in one synchronous commit. Because getters read prefs rather than
     * the editor, a caller that sets a value and reads it back must call this first.
     */
    public void save() {
        editor.commit();
    }

    /**
     * The stored user type as a number: 1 free, 2 trial, 3 premium.
     */
    public int getIsFreeOrTrialOrPremium() {
        // Parses the stored string, so a value that is not a decimal integer throws
        // NumberFormatException here. For example, setUserType("3") followed by save() makes this
        // return 3, and an empty file returns 1 through getUserType's default.
        return Integer.parseInt(getUserType());
    }

    /**
     * Only a free user who is not premium is offered the trial; the server still decides whether
     * the trial is granted.
     */
    public boolean isEligibleForTrial() {
        // Both stores are consulted. userType "1" with isPremiumUser false gives true. userType
        // "1" with isPremiumUser true gives false, and any userType other than "1" gives false.
        return getIsFreeOrTrialOrPremium() == 1 && !getIsPremiumUser();
    }

    public String getUserType() {
        // Defaults to "1", so a device that never stored a type counts as free and
        // getIsFreeOrTrialOrPremium returns 1.
        return prefs.getString("userType", "1");
    }

    public void setUserType(String userType) {
        editor.putString("userType", userType);
    }

    public int getNodeId() {
        // -1 when no node has been stored.
        return prefs.getInt("nodeId", -1);
    }

    public void setNodeId(int nodeId) {
        editor.putInt("nodeId", nodeId);
    }

    public int getSelectedServerPosition() {
        // Defaults to 0, the first list place. Callers may store -1 as well, because nothing here
        // checks the range.
        return prefs.getInt("selectedServerPosition", 0);
    }

    public void setSelectedServerPosition(int position) {
        editor.putInt("selectedServerPosition", position);
    }

    /**
     * The nodesArray of the last init response, stored as JSON text.
     */
    public ArrayList<Server> getServerList() {
        // The "[]" default yields an empty list on first launch rather than null. The anonymous
        // TypeToken subclass keeps the generic type, so Gson builds Server elements instead of
        // maps. Malformed stored text makes fromJson throw when the list is read, not when it is
        // set.
        ArrayList<Server> list = new Gson().fromJson(prefs.getString("serverList", "[]"), new TypeToken<ArrayList<Server>>() {
        }.getType());
        return list;
    }

    public void setServerList(String serverListJson) {
        // Takes raw JSON text and stores it without parsing, so its validity is only tested by the
        // next getServerList call after save().
        editor.putString("serverList", serverListJson);
    }

    /**
     * List place numbers of servers reported under maintenance; null when none was marked.
     */
    public ArrayList<Integer> getSelectedServerPositionForRemove() {
        // A null default, unlike getServerList's "[]", lets callers tell "never marked" apart from
        // an empty list that was stored.
        String json = prefs.getString("selectedServerPositionForRemove", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public void setSelectedServerPositionForRemove(ArrayList<Integer> positions) {
        // Gson writes a null list as the text "null", which reads back as null, and an empty list
        // as "[]", which reads back as an empty list.
        editor.putString("selectedServerPositionForRemove", new Gson().toJson(positions));
    }

    public int getServerListPosition() {
        return prefs.getInt("serverListPosition", 0);
    }

    public void setServerListPosition(int listPlaceNumber) {
        // Stored separately from selectedServerPosition, so the two settings can hold different
        // values.
        editor.putInt("serverListPosition", listPlaceNumber);
    }

    public String getRoutePrefix() {
        return prefs.getString("routePrefix", "");
    }

    public void setRoutePrefix(String routePrefix) {
        editor.putString("routePrefix", routePrefix);
    }

    public String getRequestKey() {
        return prefs.getString("requestKey", "");
    }

    public int getIntPkBrandsStatusID() {
        return prefs.getInt("intPkBrandsStatusID", 0);
    }

    /**
     * Stored as a long. Reading this key back through getInt would fail with a ClassCastException,
     * because SharedPreferences keeps the type that was written.
     */
    public void setIntPkAppLegSessionID(long sessionId) {
        editor.putLong("intPkAppLegSessionID", sessionId);
    }

    public void setRequestDelay(long requestDelay) {
        editor.putLong("requestDelay", requestDelay);
    }

    /**
     * Kept as text rather than a number, so any string is accepted.
     */
    public void setMaxSessionTime(String maxSessionTime) {
        editor.putString("maxSessionTime", maxSessionTime);
    }

    public String getNodeIP() {
        return prefs.getString("nodeIP", "");
    }

    public void setNodeIP(String nodeIP) {
        editor.putString("nodeIP", nodeIP);
    }

    public int getNodePort() {
        return prefs.getInt("nodePort", 0);
    }

    public void setNodePort(int nodePort) {
        editor.putInt("nodePort", nodePort);
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public void setUserName(String userName) {
        editor.putString("userName", userName);
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        editor.putString("password", password);
    }

    /**
     * The node the OpenConnect service connects to, as "ip:port".
     */
    public String getAnyConnectServer() {
        // An empty string means no node has been assigned yet. Callers can wait for this value to
        // become non-empty to know the credentials were stored.
        return prefs.getString("anyConnectServer", "");
    }

    public void setAnyConnectServer(String server) {
        editor.putString("anyConnectServer", server);
    }

    public boolean isUseSsOnly() {
        return prefs.getBoolean("useSsOnly", false);
    }

    public void setUseSsOnly(boolean useSsOnly) {
        editor.putBoolean("useSsOnly", useSsOnly);
    }

    /**
     * Kept apart from userType, so a device can be premium here while userType still reads "1".
     * isEligibleForTrial checks both values.
     */
    public boolean getIsPremiumUser() {
        return prefs.getBoolean("isPremiumUser", false);
    }

    public void setIsPremiumUser(boolean isPremiumUser) {
        editor.putBoolean("isPremiumUser", isPremiumUser);
    }

    public String getUdid() {
        return prefs.getString("udid", "");
    }

    /**
     * Stored as given; the empty default is what getUdid returns before the first save().
     */
    public void setUdid(String udid) {
        editor.putString("udid", udid);
    }

    public String getInfoScreenMessage() {
        return prefs.getString("infoScreenMessage", "");
    }

    public void setInfoScreenMessage(String message) {
        editor.putString("infoScreenMessage", message);
    }

    public void setDisconnectVpnSessionOnIncompleteAdd(boolean disconnect) {
        editor.putBoolean("disconnectVpnSessionOnIncompleteAdd", disconnect);
    }

    public int getAddType() {
        return prefs.getInt("addType", 0);
    }

    public void setAddType(int addType) {
        editor.putInt("addType", addType);
    }

    public int getConnectFullScreenAdType() {
        return prefs.getInt("connectFullScreenAdType", 0);
    }

    public void setConnectFullScreenAdType(int adType) {
        editor.putInt("connectFullScreenAdType", adType);
    }

    public boolean getDisplayFullScreenAdd() {
        return prefs.getBoolean("displayFullScreenAdd", false);
    }

    public void setDisplayFullScreenAdd(boolean display) {
        editor.putBoolean("displayFullScreenAdd", display);
    }

    public boolean getDisplayFullScreenAdOnConnect() {
        return prefs.getBoolean("displayFullScreenAdOnConnect", false);
    }

    public void setDisplayFullScreenAdOnConnect(boolean display) {
        editor.putBoolean("displayFullScreenAdOnConnect", display);
    }

    public boolean getDisplayFullScreenAddOnStartup() {
        return prefs.getBoolean("displayFullScreenAddOnStartup", false);
    }

    public void setDisplayFullScreenAddOnStartup(boolean display) {
        editor.putBoolean("displayFullScreenAddOnStartup", display);
    }

    public boolean getDisplayFullScreenAddOnDisconnect() {
        return prefs.getBoolean("displayFullScreenAddOnDisconnect", false);
    }

    public void setDisplayFullScreenAddOnDisconnect(boolean display) {
        editor.putBoolean("displayFullScreenAddOnDisconnect", display);
    }

    public boolean getDisplayCouponScreenBannerAdd() {
        return prefs.getBoolean("displayCouponScreenBannerAdd", false);
    }

    public void setDisplayCouponScreenBannerAdd(boolean display) {
        editor.putBoolean("displayCouponScreenBannerAdd", display);
    }

    public boolean getDisplayInfoScreenBannerAdd() {
        return prefs.getBoolean("displayInfoScreenBannerAdd", false);
    }

    public void setDisplayInfoScreenBannerAdd(boolean display) {
        editor.putBoolean("displayInfoScreenBannerAdd", display);
    }

    public boolean getDisplayBuyPremiumScreenBannerAdd() {
        return prefs.getBoolean("displayBuyPremiumScreenBannerAdd", false);
    }

    public void setDisplayBuyPremiumScreenBannerAdd(boolean display) {
        editor.putBoolean("displayBuyPremiumScreenBannerAdd", display);
    }

    public boolean getDisplayMainScreenBannerAdd() {
        return prefs.getBoolean("displayMainScreenBannerAdd", false);
    }

    public void setDisplayMainScreenBannerAdd(boolean display) {
        editor.putBoolean("displayMainScreenBannerAdd", display);
    }

    public boolean getDisplayDisconnectingPopupBannerAdd() {
        return prefs.getBoolean("displayDisconnectingPopupBannerAdd", false);
    }

    public void setDisplayDisconnectingPopupBannerAdd(boolean display) {
        editor.putBoolean("displayDisconnectingPopupBannerAdd", display);
    }

    /**
     * Like every flag here, this reaches other instances only after save(), so a loader and a
     * reader that use separate instances need a commit in between.
     */
    public boolean getIsFullScreenAdLoaded() {
        return prefs.getBoolean("isFullScreenAdLoaded", false);
    }

    public void setIsFullScreenAdLoaded(boolean loaded) {
        editor.putBoolean("isFullScreenAdLoaded", loaded);
    }

    public boolean getDelayConnectingPopup() {
        return prefs.getBoolean("delayConnectingPopup", false);
    }

    public void setDelayConnectingPopup(boolean delay) {
        editor.putBoolean("delayConnectingPopup", delay);
    }

    /**
     * Defaults to 0 when the server never sent a delay.
     */
    public int getDelayConnectingPopupMillis() {
        return prefs.getInt("delayConnectingPopupMillis", 0);
    }

    public void setDelayConnectingPopupMillis(int millis) {
        editor.putInt("delayConnectingPopupMillis", millis);
    }

    public String getdelayConnectingPopupFirstString() {
        return prefs.getString("delayConnectingPopupFirstString", "");
    }

    public void setdelayConnectingPopupFirstString(String text) {
        editor.putString("delayConnectingPopupFirstString", text);
    }

    public String getPurchaseToken() {
        return prefs.getString("purchaseToken", "");
    }

    public void setPurchaseToken(String token) {
        editor.putString("purchaseToken", token);
    }

    public String getSku() {
        return prefs.getString("sku", "");
    }

    public void setSku(String sku) {
        editor.putString("sku", sku);
    }

    public void setPackageName(String packageName) {
        editor.putString("packageName", packageName);
    }

    /**
     * Purchase fields are stored as strings, including this time in milliseconds, so no numeric
     * parsing happens here.
     */
    public void setPurchaseTimeMillis(String millis) {
        editor.putString("purchaseTimeMillis", millis);
    }

    public void setPurchaseState(String state) {
        editor.putString("purchaseState", state);
    }

    public void setConsumptionState(String state) {
        editor.putString("consumptionState", state);
    }

    public void setOrderId(String orderId) {
        editor.putString("orderId", orderId);
    }

    public void setAcknowledgementState(String state) {
        editor.putString("acknowledgementState", state);
    }
}
