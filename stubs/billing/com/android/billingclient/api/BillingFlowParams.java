// Stand-in for Play Billing Library's BillingFlowParams, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList = List.of();
    private String obfuscatedAccountId;

    private BillingFlowParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public List<ProductDetailsParams> getProductDetailsParamsList() { return productDetailsParamsList; }
    public String getObfuscatedAccountId() { return obfuscatedAccountId; }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {}
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = List.copyOf(list);
            return this;
        }
        public Builder setObfuscatedAccountId(String id) { params.obfuscatedAccountId = id; return this; }
        public BillingFlowParams build() { return params; }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        private ProductDetailsParams() {}

        public static Builder newBuilder() { return new Builder(); }

        public ProductDetails getProductDetails() { return productDetails; }
        public String getOfferToken() { return offerToken; }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            private Builder() {}
            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }
            public Builder setOfferToken(String token) { params.offerToken = token; return this; }
            public ProductDetailsParams build() { return params; }
        }
    }
}
