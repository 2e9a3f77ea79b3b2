// Stand-in for Google Play Billing 4.x Purchase: one purchased sku, unacknowledged until BillingClient acknowledges it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Each purchase holds one sku and always reports PURCHASED, unlike Play Billing, where a purchase
 * can be pending; PurchasesResult drops its billing result.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private boolean acknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    Purchase(String sku, String orderId, String purchaseToken, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
