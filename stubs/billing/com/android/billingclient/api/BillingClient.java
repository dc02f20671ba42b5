// Stand-in for Play Billing Library's BillingClient, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class BillingClient {
    /**
     * Test-only. When set, a launched flow ends OK with the purchase this returns (null: the user
     * cancels), and that purchase joins owned.
     */
    public static volatile Function<BillingFlowParams, Purchase> paidFlow;
    /** Test-only: the purchases held, which queryPurchasesAsync answers; empty unless a test adds some. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private static final List<ProductDetails> CATALOGUE = List.of(new ProductDetails("calendar_plus", List.of(
            new ProductDetails.SubscriptionOfferDetails("calendar_plus", "monthly", "P1M", "$4.99"),
            new ProductDetails.SubscriptionOfferDetails("calendar_plus", "yearly", "P1Y", "$49.99"))));

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() { ready = false; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
        boolean on = ready;
        List<ProductDetails> found = CATALOGUE.stream().filter(details -> on && params.productList.stream().anyMatch(
                p -> ProductType.SUBS.equals(p.productType) && details.getProductId().equals(p.productId))).toList();
        answer.onProductDetailsResponse(readiness(on), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
        boolean on = ready;
        boolean subs = on && ProductType.SUBS.equals(params.productType);
        answer.onQueryPurchasesResponse(readiness(on), subs ? List.copyOf(owned) : List.of());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return readiness(false);
        Function<BillingFlowParams, Purchase> hook = paidFlow;
        // Like the real library, the outcome arrives on the main thread after this returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            Purchase bought = hook == null ? null : hook.apply(params);
            if (bought != null) owned.add(bought);
            if (listener == null) return;
            if (bought == null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            else listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(bought));
        });
        return result(BillingResponseCode.OK);
    }

    private static BillingResult readiness(boolean on) {
        return result(on ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    private static BillingResult result(int code) { return new BillingResult(code, ""); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        /** The stand-in's service never drops, so there is nothing to reconnect. */
        public Builder enableAutoServiceReconnection() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
                DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String SUBS = "subs", INAPP = "inapp";
    }
}
