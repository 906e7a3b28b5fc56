// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (the old
// interstitial API). No ad ever fills: every load reports "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /**
     * The SDK's error code for a request that got no ad.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The failure is posted, and goes to the listener set when it runs: callers set the listener
     * after asking for the load.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.loadRequests++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Never loaded, so there is nothing to show.
     */
    public void show() {
    }
}
