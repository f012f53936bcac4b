// Stand-in for Google Play Billing: the store sells subscriptions only, so the type is not kept.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * The library's build throws when no product type was set; this one never does.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
