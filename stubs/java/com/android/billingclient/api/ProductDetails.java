// Stand-in for the Google Play Billing Library class ProductDetails: the three subscriptions of a
// small built-in catalogue, each with one offer of one pricing phase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String mProductId;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    private ProductDetails(String productId, String currencyCode, String formattedPrice) {
        mProductId = productId;
        // The offer token is the plain text "offer-" plus the product id, whereas the library
        // passes on an opaque token from Play.
        mSubscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(
                "offer-" + productId, new PricingPhase(currencyCode, formattedPrice)));
    }

    /**
     * Prices are fixed USD strings, whatever the user's country, whereas the library reports the
     * prices set in Play for the user's local currency.
     */
    static ProductDetails fromCatalogue(String productId) {
        if ("1_months_onestop_radio".equals(productId)) {
            return new ProductDetails(productId, "USD", "$1.99");
        } else if ("6_months_subscription_new".equals(productId)) {
            return new ProductDetails(productId, "USD", "$8.99");
        } else if ("yearly_subscription_new".equals(productId)) {
            return new ProductDetails(productId, "USD", "$14.99");
        }
        return null;
    }

    public String getProductId() {
        return mProductId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        private SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            mOfferToken = offerToken;
            mPricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        private PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String mPriceCurrencyCode;
        private final String mFormattedPrice;

        private PricingPhase(String priceCurrencyCode, String formattedPrice) {
            mPriceCurrencyCode = priceCurrencyCode;
            mFormattedPrice = formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
