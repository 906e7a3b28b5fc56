/*
 * Supplies the device and app values a request carries, and builds each endpoint URL by appending
 * a fixed path to the api_base_url string resource. The resource is read through the application
 * instance on every call, so the base is taken from the current resources each time.
 */
package app.dormefen.requestHandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.dormefen.Application;
import app.dormefen.vpn.R;

/**
 * The device fields every request carries and the API's URLs. The base URL is the api_base_url
 * setting.
 */
public class ApiUtils {
    /**
     * Fixed values, not read from the installed package.
     */
    private static final String BRAND_CODE = "dormefen";
    private static final String VERSION_CODE = "1";
    private static final String VERSION_NAME = "1.0";

    public String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceType() {
        return Build.MODEL;
    }

    public String getDevicePlatform() {
        return "android";
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The installed package's versionName, which can differ from the fixed VERSION_NAME below; an
     * empty string when the package lookup fails.
     */
    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getBrandCode() {
        return BRAND_CODE;
    }

    public String getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * No separator is added, so the base must end with a slash: a base ending in "/api/" plus
     * "init" gives "/api/init", while one without it would run the two together.
     */
    private String url(String path) {
        return Application.getInstance().getString(R.string.api_base_url) + path;
    }

    public String getInitAPI() {
        return url("init");
    }

    public String getGetVPNUserPassAPI() {
        return url("getVPNUserPass");
    }

    public String getClaimCouponAPI() {
        return url("claimCoupon");
    }

    public String getFaqsURL() {
        return url("faqs");
    }

    public String getProcessPurchaseAPI() {
        return url("processPurchase");
    }
}
