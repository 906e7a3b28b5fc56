// Stand-in for com.android.billingclient.api.BillingClientStateListener of the Play Billing library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
