// Stand-in for Play Billing Library's QueryProductDetailsResult, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> list) { productDetailsList = List.copyOf(list); }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
}
