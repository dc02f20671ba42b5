// Stand-in for Play Billing Library's ProductDetails, answering unpaid (no purchases; flows end with
// the user cancelling), as Google Play's billing service can't be had here.
package com.android.billingclient.api;

import java.util.List;

/** A subscription product from the catalogue in BillingClient; its offers are all base plans. */
public final class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.offers = List.copyOf(offers);
    }

    public String getProductId() { return productId; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    /** A base plan with one infinitely recurring phase of the given period and price. */
    public static final class SubscriptionOfferDetails {
        private final String basePlanId, offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String productId, String basePlanId, String billingPeriod, String formattedPrice) {
            this.basePlanId = basePlanId;
            offerToken = productId + ":" + basePlanId;
            pricingPhases = new PricingPhases(new PricingPhase(billingPeriod, formattedPrice));
        }

        public String getBasePlanId() { return basePlanId; }
        /** Null, as for any base plan. */
        public String getOfferId() { return null; }
        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(PricingPhase phase) { pricingPhaseList = List.of(phase); }

        public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
    }

    public static final class PricingPhase {
        private final String billingPeriod, formattedPrice;

        PricingPhase(String billingPeriod, String formattedPrice) {
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
        }

        /** ISO-8601 period, "P1M" or "P1Y". */
        public String getBillingPeriod() { return billingPeriod; }
        /** 1: recurs without end. */
        public int getRecurrenceMode() { return 1; }
        public String getFormattedPrice() { return formattedPrice; }
    }
}
