// Stand-in for Google Play Billing: an auto-renewing subscription purchase of one product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String purchaseToken;
    final String product;
    private final String orderId;
    final String accountId;
    private final boolean acknowledged;

    Purchase(String purchaseToken, String product, String orderId, String accountId, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.product = product;
        this.orderId = orderId;
        this.accountId = accountId;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Fixed here, while the library reads it from the purchase data, so a cancelled subscription
     * gives false there.
     */
    public boolean isAutoRenewing() {
        return true;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }
}
