package app.dormefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.dormefen.vpn.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.security.ProviderInstaller;
import com.tencent.mmkv.MMKV;

/**
 * App-wide state: the shared ad objects, the one Volley queue, the one progress dialog and the
 * connecting flags both main screens read.
 */
public class Application extends android.app.Application {
    private static Application instance;

    /**
     * The VPN protocol in use; stopping Shadowsocks switches back to OpenConnect.
     */
    public static boolean isOpenConnect = true;

    public AdRequest adRequest;
    public InterstitialAd mInterstitialAd;
    public InterstitialAd mInterstitialVideoAd;
    public boolean isConnecting = false;

    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);

        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_mob_interstitial_id));
        mInterstitialVideoAd = new InterstitialAd(this);
        mInterstitialVideoAd.setAdUnitId(getString(R.string.ad_mob_interstitial_id));
    }

    /**
     * One dialog at a time: a new message replaces the text of the one on screen when it belongs
     * to the same activity.
     */
    public void showProgressDialog(Activity activity, String message) {
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() == activity) {
            progressDialog.setMessage(message);
            return;
        }
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public void updateAndroidSecurityProvider(Activity activity) throws Exception {
        ProviderInstaller.installIfNeeded(activity);
    }
}
