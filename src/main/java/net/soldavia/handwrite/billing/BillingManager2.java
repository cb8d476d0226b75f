/*
 * Wraps the Play Billing client for one-time products and subscriptions and forwards results to a
 * BillingUpdatesListener. The constructor builds the client and connects, and setup success is
 * reported through onBillingClientSetupFinished. Consume, purchase-flow and product-detail
 * requests go through executeServiceRequest, which runs them at once when connected or after a
 * fresh connection succeeds. Product details from queries are merged into a cache that
 * getPriceForProduct and initiatePurchaseFlow read, so details must be queried before prices or
 * purchases work. Purchases, whether from the billing flow or from queryPurchases, all pass
 * through onPurchasesUpdated, which keeps only purchased items and acknowledges unacknowledged
 * ones.
 */
package net.soldavia.handwrite.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingManager2 implements PurchasesUpdatedListener {
    private final BillingUpdatesListener billingUpdatesListener;
    private BillingClient billingClient;
    public static final String TAG = BillingManager2.class.getName();
    /**
     * True only after a setup result of OK and false again after a disconnect; it decides whether
     * requests run at once or reconnect first.
     */
    private boolean connected = false;
    /**
     * Tokens ever passed to consumeAsync; entries are never removed, so each token is sent for
     * consumption at most once per manager.
     */
    private Set<String> tokensToBeConsumed;

    /**
     * Cache of product details merged from successful queries; null until the first one succeeds.
     */
    private List<ProductDetails> productDetailsList = null;

    public BillingManager2(Context context, final BillingUpdatesListener updatesListener) {
        this.billingUpdatesListener = updatesListener;
        this.initialize(context);

    }

    /**
     * When disconnected, the request runs only if the new connection's setup returns OK; otherwise
     * it is not run and no callback reports it.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * The result of each consume reaches the listener's onConsumeFinished with the token and
     * BillingResult.
     */
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (tokensToBeConsumed == null) {
            tokensToBeConsumed = new HashSet<>();
        } else if (tokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        tokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken1) -> billingUpdatesListener.onConsumeFinished(purchaseToken1, billingResult);

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = () -> {
            // Consume the purchase async
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(
                    purchaseToken).build();

            // Consumes the token captured by consumeAsync, not one read from any purchase list.
            billingClient.consumeAsync(consumeParams, onConsumeListener);
        };

        executeServiceRequest(consumeRequest);
    }


    /**
     * Returns an empty string for an unknown product or when no price is available. It tries
     * getOneTimePurchaseOfferDetails() first, then the first pricing phase of the first subscription offer.
     */
    public String getPriceForProduct(String sku) {
        ProductDetails productDetails = getProductDetailsForId(sku);
        if (productDetails == null) {
            return "";
        }
        // One-time products report a single price and win over subscription offers.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> df = productDetails.getSubscriptionOfferDetails();
        if (df == null || df.isEmpty()) {
            return "";
        }
        // For subscriptions only the first offer's first pricing phase is read; other offers and
        // phases are ignored.
        List<ProductDetails.PricingPhase> phases = df.get(0).getPricingPhases().getPricingPhaseList();
        if (!phases.isEmpty()) {
            return phases.get(0).getFormattedPrice();
        }
        return "";
    }

    /**
     * Returns null when no details have been cached yet or no entry's getProductId() matches.
     */
    public ProductDetails getProductDetailsForId(String skuId) {
        if (this.productDetailsList == null) {
            return null;
        }
        for (final ProductDetails productDetails : this.productDetailsList) {
            if (productDetails.getProductId().equals(skuId)) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * Public, so calling it again replaces the client and starts a new connection with the same
     * listener.
     */
    public void initialize(Context context) {
        // Pending purchases are allowed for one-time products; onPurchasesUpdated leaves them out
        // until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                Log.w(TAG, "Billing service disconnected.");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is only logged; connected stays false, so the next
                // executeServiceRequest tries to connect again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    billingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Reads details from the cache at run time, so a product not yet fetched by
     * queryProductDetailsAsync only logs an error and no flow starts.
     */
    public void initiatePurchaseFlow(final Activity activity, final String sku) {
        Runnable purchaseFlowRequest = () -> {
            ProductDetails productDetails = getProductDetailsForId(sku);
            if (productDetails == null) {
                Log.e(TAG, "ProductDetails not found for: " + sku);
                return;
            }

            Log.d(TAG, "Launching in-app purchase flow for " + sku);
            BillingFlowParams.ProductDetailsParams productDetailsParams;
            // Subscriptions need an offer token, and the first offer's token is used; one-time
            // products are launched without one.
            if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build();
            } else {
                productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams)).build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        };

        executeServiceRequest(purchaseFlowRequest);
    }


    /**
     * Also called from queryPurchases with a built OK result, so queried and newly bought
     * purchases take the same path.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        List<Purchase> purchasedItems = new ArrayList<>();
        // ITEM_ALREADY_OWNED is logged here and then also caught by the non-OK check below, so the
        // listener gets nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e(TAG, "Received Purchase error: Item already owned!");
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Received a Purchase error: Code# " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            // a cancelled or failed flow says nothing of what is owned
            return;
        }
        // Have we been passed a list of purchases?
        if (purchases == null) {
            Log.e(TAG, "Received purchases empty!");
        } else {
            for (Purchase purchase : purchases) {
                // Pending and other non-purchased states are dropped, so the listener sees only
                // completed purchases.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "Purchase updated: " + purchase.getOrderId());

                    purchasedItems.add(purchase);
                    // Acknowledgement is asynchronous; the listener receives the purchase before
                    // it finishes, and the response code is not checked before logging.
                    if (!purchase.isAcknowledged()) {
                        // Acknowledge purchase
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(
                                            BillingResult billingResult) {
                                        Log.i(TAG, "Purchase acknowledged: " + purchase.getOrderId());

                                    }
                                });
                    }
                }
            }
        }
        // Called on every OK result, with an empty list when purchases is null or none is
        // purchased.
        billingUpdatesListener.onPurchasesUpdated(purchasedItems);
    }

    /**
     * Builds one product entry per id, all of the same type, so in-app and subscription ids need
     * separate calls.
     */
    public void queryProductDetailsAsync(@BillingClient.ProductType final String itemType, List<String> productIdList, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(itemType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        Runnable queryProductDetailsRequest =
                () -> billingClient.queryProductDetailsAsync(
                        params,
                        (billingResult, queryProductDetailsResult) -> {
                            // The listener gets the result and raw list on failure too; only an OK
                            // result updates the cache.
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // request OK
                                mergeProductDetails(productDetailsList);
                            } else {
                                Log.e(TAG, "queryProductDetailsAsync failed: " + billingResult.getDebugMessage());

                            }
                            listener.onProductDetailsResponse(billingResult, productDetailsList);

                        }
                );


        executeServiceRequest(queryProductDetailsRequest);

    }

    /**
     * Merges by getProductId(): a matching entry is replaced in place and new ones are appended. E.g. cache
     * [A, B] plus [B', C] gives [A, B', C]. A null list changes nothing.
     */
    private void mergeProductDetails(List<ProductDetails> list) {
        if (list == null) {
            return;
        }
        if (this.productDetailsList == null) {
            this.productDetailsList = new ArrayList<ProductDetails>();
        }
        // The labeled continue skips the append once a match is replaced, so ids stay unique in
        // the cache.
        outer:
        for (ProductDetails listDetail : list) {
            for (int i = 0; i < this.productDetailsList.size(); i++) {
                if (this.productDetailsList.get(i).getProductId().equals(listDetail.getProductId())) {
                    this.productDetailsList.set(i, listDetail);
                    continue outer;
                }
            }

            this.productDetailsList.add(listDetail);
        }
    }

    /**
     * Calls the client directly without executeServiceRequest, so it returns nothing unless the
     * client is already connected.
     */
    public void queryPurchases() {
        // Synchronized because both query callbacks add to the same list.
        final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());
        // Counts down once per query, failed ones included. Only the second callback to finish
        // delivers the combined list, and only when neither query failed.
        AtomicInteger pendingQueries = new AtomicInteger(2);
        AtomicBoolean failed = new AtomicBoolean(false);

        // Shared by the in-app and subscription queries; an OK result with a null list counts as
        // success and adds nothing.
        PurchasesResponseListener historyListener = (billingResult, historyRecords) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && historyRecords != null) {
                purchases.addAll(historyRecords);
            } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                failed.set(true);
                Log.w(TAG, "queryPurchasesAsync failed with code "
                        + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
            }
            // E.g. in-app OK with 1 purchase and subscriptions OK with 2: the second callback
            // brings the counter to 0 and delivers 3. If either failed, the counter still reaches
            // 0 but nothing is delivered.
            if (pendingQueries.decrementAndGet() == 0 && !failed.get()) {
                Log.d(TAG, "Both purchase queries complete; delivering "
                        + purchases.size() + " purchases.");
                // A copy is passed so later changes to the shared list can't reach the listener.
                onPurchasesUpdated(
                        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        new ArrayList<>(purchases));
            }
        };

        QueryPurchasesParams inappParam = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryPurchasesParams subsParam = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(inappParam, historyListener);
        billingClient.queryPurchasesAsync(subsParam, historyListener);
    }

    /**
     * executeOnSuccess runs only after a setup result of OK and may be null; a failed setup leaves
     * connected unchanged and logs nothing.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
        });
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Called after the initial connection from initialize succeeds, not after reconnects made
         * by startServiceConnection.
         */
        void onBillingClientSetupFinished();

        /**
         * Receives only purchases in the PURCHASED state, possibly an empty list.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * Receives the token and result from each consume request.
         */
        void onConsumeFinished(String token, BillingResult result);

    }

    /**
     * Listener for the result of a product details query.
     */
    public interface ProductDetailsResponseListener {

        /**
         * Called on both success and failure, with the list as the client returned it.
         */
        void onProductDetailsResponse(BillingResult billingResult,
                                      List<ProductDetails> productDetailsList);
    }
}
