/*
 * Connects PurchaseManager to the Google Play Billing library. The constructor starts a
 * BillingClient connection, and each successful setup runs init to replay owned in-app and
 * subscription purchases. performProductRequest caches the SkuDetails that performPurchase needs
 * to launch a billing flow, and the outcome arrives in onPurchasesUpdated. Each purchased item is
 * reported once per token, then acknowledged if isSubscribed holds for its SKU and consumed
 * otherwise. A lost connection schedules a ReconnectTask that starts the connection again, which
 * leads back through onBillingSetupFinished to init.
 */
package app.android.resource;

import app.core.GlobalContext;
import app.core.ProductInfo;
import app.core.ProductInfoImpl;
import app.core.PurchaseManager;
import app.core.RetryCallback;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PlayBillingHandler extends PurchaseManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Filled by the product request callback and keyed by SKU; performPurchase reads from it.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private ConsumeResponseListener consumeListener;
    /**
     * Holds the tokens already reported and sent for acknowledgement or consumption, so repeat
     * reports are skipped; only onConsumed removes entries, so acknowledged subscription tokens
     * stay in the set.
     */
    private HashSet<String> pendingTokens = new HashSet<>();
    private BillingClient billingClient;
    /**
     * Holds the SKU of the last billing flow that launched with OK; resolveSku reads it when an
     * update carries no purchases, and it is cleared after every update.
     */
    private String pendingSku;
    private Activity activity;

    public PlayBillingHandler(Activity a) {
        activity = a;
        // Any exception while building or connecting is printed and swallowed, leaving the fields
        // not yet assigned unset.
        try {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            acknowledgeListener = PlayBillingHandler::onAcknowledged;
            consumeListener = this::onConsumed;
            billingClient.startConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resolveSku(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            // Takes the first SKU of the first purchase; for a null or empty list it falls back to
            // pendingSku, which may itself be null.
            return purchases.get(0).getSkus().get(0);
        }
        return pendingSku;
    }

    private static void onAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            System.out.println("Purchase is acknowledged: " + billingResult.toString());
        }
    }

    private void onConsumed(BillingResult billingResult, String purchaseToken) {
        // The token is released whatever the response code, so a later update carrying the same
        // token is processed again.
        pendingTokens.remove(purchaseToken);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            System.out.println("Purchase is consumed: " + purchaseToken);
        }
        System.out.printf("Purchases still pending ack: %s\n", pendingTokens.size());
    }

    private void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String sku = purchase.getSkus().get(0);
            String orderId = purchase.getOrderId();
            long time = purchase.getPurchaseTime();
            System.out.printf("Processing purchase of: %s with transactionId of %s\n", sku, orderId);
            if (purchase.isAcknowledged()) {
                // Purchases that are already acknowledged are only restored, and only for SKUs
                // that isSubscribed accepts; other acknowledged items produce no call.
                if (isSubscribed(sku)) {
                    onRestoredItem(sku, 3, orderId, time);
                }
            } else {
                String token = purchase.getPurchaseToken();
                // Example: if onPurchasesUpdated and init both deliver token T before its
                // consumption completes, the first call records and reports T, and the second only
                // logs that acknowledgement is still pending.
                if (!pendingTokens.contains(token)) {
                    pendingTokens.add(token);
                    // The purchase is reported with status 1 before acknowledgement or consumption
                    // has even been requested.
                    notifyPurchased(sku, orderId, purchase.getPurchaseTime(), 1, null);
                    System.out.printf("Acknowledging purchase of: %s with transactionId of %s and purchase token of %s\n", sku, orderId, token);
                    if (isSubscribed(sku)) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(token)
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    } else {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(token)
                                        .build();
                        billingClient.consumeAsync(consumeParams, consumeListener);
                    }
                } else {
                    System.out.printf("Acknowledgement still pending of purchase of: %s with transactionId of %s and purchase token of %s\n", sku, orderId, token);
                }
            }
        }
    }

    private void processPurchases(Purchase.PurchasesResult purchasesResult) {
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase p : purchases) {
                    processPurchase(p);
                }
            }
        }
    }

    @Override
    public void init() {
        // Does nothing until the client is connected; onBillingSetupFinished calls it again once
        // the connection is up.
        if (billingClient.isReady()) {
            // In-app purchases are handled first. clearRestored runs after them and before the
            // subscription results, so any onRestoredItem calls from subscriptions come after the
            // clear.
            processPurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
            Purchase.PurchasesResult subsResults = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            clearRestored();
            processPurchases(subsResults);
            notifyActiveSubscriptions();
        }
    }

    @Override
    public void performProductRequest(String[] sku) {
        try {
            List<String> skuList = new ArrayList<>();
            for (String s : sku) {
                skuList.add(s);
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The type for the whole query comes from the first SKU alone, so a mixed list is
            // queried entirely as that type; an empty array throws here and is handled by the
            // catch.
            String bt = isSubscribed(sku[0]) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;

            params.setSkusList(skuList).setType(bt);
            // leverage querySkuDetailsAsync method
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            ArrayList<ProductInfo> info = new ArrayList<>();
                            // Only the list is examined: a null list means setProducts is never
                            // called for this request.
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String title = skuDetails.getDescription();
                                    String price = skuDetails.getPrice();
                                    info.add(new ProductInfoImpl(sku, title, price));
                                    skuDetailsMap.put(sku, skuDetails);
                                }
                                setProducts(info, null);
                            }
                        }
                    });

        } catch (Exception e) {
            String s = "nativeRequestProductInformation failed with: " + e.getMessage();
            // A failure before the query is sent reports a null product list together with the
            // message.
            setProducts(null, s);
        }
    }

    @Override
    public void performPurchase(String sku) {
        try {
            System.out.println();
            // When the client is not ready, the request is dropped without any notification.
            if (billingClient.isReady()) {
                // Details exist only for SKUs returned by an earlier performProductRequest.
                SkuDetails skuDetails = skuDetailsMap.get(sku);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
                // A launch failure is reported at once with status 2 and the library's debug
                // message; on success the SKU is remembered and the outcome is left to
                // onPurchasesUpdated.
                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyPurchased(sku, null, 0L, 2, responseCode.getDebugMessage());
                } else {
                    pendingSku = sku;
                }
            }
        } catch (Exception e) {
            System.out.println("AndroidInAppPurchaseHandler.nativeSendPurchaseRequest().Exception: " + e.getMessage());
            notifyPurchased(sku, null, 0L, 2, "SendIntentException");
        }
    }

    private class ReconnectTask implements RetryCallback {
        @Override
        public void onTick() {
            // retry connection
            billingClient.startConnection(PlayBillingHandler.this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The scheduler later calls ReconnectTask.onTick, which restarts the connection with this
        // object as the state listener.
        GlobalContext.platform.scheduleTask(new ReconnectTask(), 60000, true);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Runs on every successful connect, including reconnects, so owned purchases are replayed
        // each time.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is set up now, so it can be used.
            init();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // An OK response with a null list falls through to the final branch and is reported as a
        // failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                processPurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel is reported as status 2 with no message; other failures carry the
            // debug message.
            notifyPurchased(resolveSku(list), null, 0, 2, null);
        } else {
            notifyPurchased(resolveSku(list), null, 0, 2, billingResult.getDebugMessage());
        }
        // Cleared after every outcome so a stale SKU cannot be reported for the next update.
        pendingSku = null;
    }
}
