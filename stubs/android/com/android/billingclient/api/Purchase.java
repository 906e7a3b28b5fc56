// Stand-in for com.android.billingclient.api.Purchase of the Play Billing library (SkuDetails
// generation): one completed, not yet acknowledged purchase of one product.
package com.android.billingclient.api;

/**
 * Keeps the values it is given, but always reports PURCHASED and not acknowledged, where the
 * library reads both from the purchase's JSON data.
 */
public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;

    Purchase(String sku, String purchaseToken, String orderId, String packageName, long purchaseTime) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
