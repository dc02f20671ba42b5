// Stand-in for Play Billing Library's QueryProductDetailsParams, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> productList = List.of();

    private QueryProductDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        private Builder() {}
        public Builder setProductList(List<Product> list) { params.productList = List.copyOf(list); return this; }
        public QueryProductDetailsParams build() { return params; }
    }

    public static final class Product {
        String productId, productType;

        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product product = new Product();

            private Builder() {}
            public Builder setProductId(String productId) { product.productId = productId; return this; }
            public Builder setProductType(String productType) { product.productType = productType; return this; }
            public Product build() { return product; }
        }
    }
}
