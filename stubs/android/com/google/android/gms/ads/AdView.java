// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK: a banner that
// inflates from layouts and never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts the request; no ad is ever shown.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.loadRequests++;
    }
}
