// Stand-in for Play Billing Library's PendingPurchasesParams, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

/** Carries nothing: the stand-in has no pending purchases of its own. */
public final class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private Builder() {}
        public Builder enableOneTimeProducts() { return this; }
        public Builder enablePrepaidPlans() { return this; }
        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
