// Stand-in for Play Billing Library's Purchase, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    /** For tests (see BillingClient.paidFlow); obfuscatedAccountId may be null. */
    public Purchase(String purchaseToken, List<String> products, int purchaseState, String obfuscatedAccountId) {
        this.purchaseToken = purchaseToken;
        this.products = List.copyOf(products);
        this.purchaseState = purchaseState;
        accountIdentifiers = obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getPurchaseToken() { return purchaseToken; }
    public List<String> getProducts() { return products; }
    public int getPurchaseState() { return purchaseState; }
    /** Null when the purchase carries no account id. */
    public AccountIdentifiers getAccountIdentifiers() { return accountIdentifiers; }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) { this.obfuscatedAccountId = obfuscatedAccountId; }

        public String getObfuscatedAccountId() { return obfuscatedAccountId; }
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }
}
