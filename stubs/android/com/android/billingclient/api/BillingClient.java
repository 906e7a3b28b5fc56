// Stand-in for com.android.billingclient.api.BillingClient of the Play Billing library (SkuDetails
// generation; the served build cannot be had here). It answers unpaid: setup succeeds, the store
// lists only the products a test registered, and a purchase completes only when a test arranged
// it; otherwise the purchase flow ends USER_CANCELED. Every answer is posted on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    /**
     * The library's response codes (same values).
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Set<String> arrangedPurchases = new HashSet<>();
    private static final Set<String> ownedTokens = new HashSet<>();
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Test-only: lists a product in the store. Nothing but a test calls this.
     */
    public static void registerProductForTest(String sku, String description, String price) {
        products.put(sku, new SkuDetails(sku, description, price));
    }

    /**
     * Test-only: lets the next purchase flow of this product complete as paid. Nothing but a test
     * calls this.
     */
    public static void arrangePurchaseForTest(String sku) {
        arrangedPurchases.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Answers the registered products among those asked for, in the order asked.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * An arranged purchase is used once: it ends OK with one new purchase. Any other flow ends
     * USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (arrangedPurchases.remove(sku)) {
            String token = UUID.randomUUID().toString();
            ownedTokens.add(token);
            orderCount++;
            Purchase purchase = new Purchase(sku, token, "GPA.0000-" + orderCount, context.getPackageName(),
                    System.currentTimeMillis());
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * A token of a purchase not yet consumed is consumed once; any other token is not owned.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.purchaseToken;
        int code = ownedTokens.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(code), token));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No purchase is ever pending in the stand-in.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
