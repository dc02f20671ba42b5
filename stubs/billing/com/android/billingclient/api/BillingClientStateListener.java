// Stand-in for Play Billing Library's BillingClientStateListener, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
