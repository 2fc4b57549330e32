// Stand-in for the Google Play Billing Library class QueryPurchasesParams: the product type queried.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mProductType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * Builds with no product type set, whereas the library requires one.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
