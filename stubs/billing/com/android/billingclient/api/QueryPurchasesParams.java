// Stand-in for Play Billing Library's QueryPurchasesParams, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    private QueryPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        private Builder() {}
        public Builder setProductType(String productType) { params.productType = productType; return this; }
        public QueryPurchasesParams build() { return params; }
    }
}
