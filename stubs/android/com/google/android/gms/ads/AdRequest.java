// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (the served build
// cannot be had here). It carries nothing; it only counts the loads asked for with it.
package com.google.android.gms.ads;

/**
 * An ad request. Every load of the ads stand-ins goes through one, so the count of loads asked
 * for is kept here (each load adds one).
 */
public class AdRequest {
    /**
     * Test-only: how many ad loads have been asked for since the process started.
     */
    public static int loadRequests;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
