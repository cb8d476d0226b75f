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

import app.billing.AcknowledgePurchaseParams;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingClientStateListener;
import app.billing.ConsumeParams;
import app.billing.PurchaseHistoryResponseListener;
import app.billing.PurchasesUpdatedListener;
import app.billing.QueryProductDetailsParams2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps BillingClient and caches product details merged from queries. Results go to the
 * BillingUpdatesListener. The connected flag decides whether requests run at once or after a new
 * connection.
 */
public class BillingManager2 implements PurchasesUpdatedListener {
    private final BillingUpdatesListener billingUpdatesListener;
    private BillingClient billingClient;
    public static final String TAG = BillingManager2.class.getName();
    private boolean connected = false;
    /**
     * Created on first consume. Tokens are never removed, so each token is sent for consumption at
     * most once for the life of this manager, whatever the result.
     */
    private Set<String> tokensToBeConsumed;

    private List<ProductDetails> productDetailsList = null;

    public BillingManager2(Context context, final BillingUpdatesListener updatesListener) {
        this.billingUpdatesListener = updatesListener;
        this.initialize(context);

    }

    /**
     * When not connected, the request runs only if the new connection reports OK. If setup fails,
     * the request is dropped without any callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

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
            ConsumeParams consumeParams = ConsumeParams.builder().setPurchaseToken(
                    purchaseToken).build();

            billingClient.consumeAsync(consumeParams, onConsumeListener);
        };

        executeServiceRequest(consumeRequest);
    }


    /**
     * Returns an empty string for an unknown product or when no price is available. It tries
     * productDetails.a() first, then the first pricing phase of the first entry in e().
     */
    public String getPriceForProduct(String sku) {
        ProductDetails productDetails = getProductDetailsForId(sku);
        if (productDetails == null) {
            return "";
        }
        if (productDetails.a() != null) {
            return productDetails.a().a();
        }
        List<ProductDetails.SubscriptionOfferDetails> df = productDetails.e();
        if (df == null || df.isEmpty()) {
            return "";
        }
        List<ProductDetails.PricingPhase> phases = df.get(0).b().a();
        if (!phases.isEmpty()) {
            return phases.get(0).a();
        }
        return "";
    }

    /**
     * Returns null when no details have been cached yet or no entry's c() matches.
     */
    public ProductDetails getProductDetailsForId(String skuId) {
        if (this.productDetailsList == null) {
            return null;
        }
        for (final ProductDetails productDetails : this.productDetailsList) {
            if (productDetails.c().equals(skuId)) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * Only an OK setup sets connected and notifies the listener. A failure is just logged, and
     * later requests then go through startServiceConnection.
     */
    public void initialize(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.c().b().a())
                .a();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                Log.w(TAG, "Billing service disconnected.");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    billingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.a());
                }
            }
        });
    }

    public void initiatePurchaseFlow(final Activity activity, final String sku) {
        Runnable purchaseFlowRequest = () -> {
            // The lookup happens inside the runnable, after connecting. If the details were not
            // cached by queryProductDetailsAsync, the flow is not launched.
            ProductDetails productDetails = getProductDetailsForId(sku);
            if (productDetails == null) {
                Log.e(TAG, "ProductDetails not found for: " + sku);
                return;
            }

            Log.d(TAG, "Launching in-app purchase flow for " + sku);
            BillingFlowParams.ProductDetailsParams productDetailsParams;
            if (productDetails.e() != null && !productDetails.e().isEmpty()) {
                // The token of the first entry in e() is used whenever such entries exist.
                String offerToken = productDetails.e().get(0).a();
                productDetailsParams = BillingFlowParams.ProductDetailsParams.a()
                        .setProductDetails(productDetails)
                        .b(offerToken)
                        .a();
            } else {
                productDetailsParams = BillingFlowParams.ProductDetailsParams.a()
                        .setProductDetails(productDetails)
                        .a();
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.a()
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams)).a();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        };

        executeServiceRequest(purchaseFlowRequest);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        List<Purchase> purchasedItems = new ArrayList<>();
        if (billingResult.c() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e(TAG, "Received Purchase error: Item already owned!");
        }
        if (billingResult.c() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Received a Purchase error: Code# " + billingResult.c() + " - " + billingResult.a());
        }
        // Have we been passed a list of purchases?
        if (purchases == null) {
            Log.e(TAG, "Received purchases empty!");
        } else {
            for (Purchase purchase : purchases) {
                if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "Purchase updated: " + purchase.b());

                    purchasedItems.add(purchase);
                    // The acknowledgement result is only logged, whatever its response code.
                    if (!purchase.f()) {
                        // Acknowledge purchase
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.builder()
                                        .setPurchaseToken(purchase.d())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(
                                            BillingResult billingResult) {
                                        Log.i(TAG, "Purchase acknowledged: " + purchase.b());

                                    }
                                });
                    }
                }
            }
        }
        billingUpdatesListener.onPurchasesUpdated(purchasedItems);
    }

    /**
     * The product list is built right away. The query itself runs after connecting. The listener
     * gets the result on success and failure, but only OK results are merged into the cache.
     */
    public void queryProductDetailsAsync(@BillingClient.ProductType final String itemType, List<String> productIdList, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIdList) {
            products.add(QueryProductDetailsParams.Product.a()
                    .b(id)
                    .c(itemType)
                    .a());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .setProductList(products)
                .a();
        Runnable queryProductDetailsRequest =
                () -> billingClient.queryProductDetailsAsync(
                        params,
                        (billingResult, queryProductDetailsResult) -> {
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.a();
                            if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                                // request OK
                                mergeProductDetails(productDetailsList);
                            } else {
                                Log.e(TAG, "queryProductDetailsAsync failed: " + billingResult.a());

                            }
                            listener.onProductDetailsResponse(billingResult, productDetailsList);

                        }
                );


        executeServiceRequest(queryProductDetailsRequest);

    }

    /**
     * Merges by c(): a matching entry is replaced in place and new ones are appended. E.g. cache
     * [A, B] plus [B', C] gives [A, B', C]. A null list changes nothing.
     */
    private void mergeProductDetails(List<ProductDetails> list) {
        if (list == null) {
            return;
        }
        if (this.productDetailsList == null) {
            this.productDetailsList = new ArrayList<ProductDetails>();
        }
        outer:
        for (ProductDetails listDetail : list) {
            for (int i = 0; i < this.productDetailsList.size(); i++) {
                if (this.productDetailsList.get(i).c().equals(listDetail.c())) {
                    this.productDetailsList.set(i, listDetail);
                    continue outer;
                }
            }

            this.productDetailsList.add(listDetail);
        }
    }

    public void queryPurchases() {
        // Both query callbacks add to this list and may run on different threads.
        final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());
        // Counts down once per query, failed ones included. Only the second callback to finish
        // delivers the combined list.
        AtomicInteger pendingQueries = new AtomicInteger(2);

        PurchaseHistoryResponseListener historyListener = (billingResult, historyRecords) -> {
            if (billingResult.c() == BillingClient.BillingResponseCode.OK
                    && historyRecords != null) {
                purchases.addAll(historyRecords);
            } else if (billingResult.c() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "queryPurchasesAsync failed with code "
                        + billingResult.c() + ": " + billingResult.a());
            }
            if (pendingQueries.decrementAndGet() == 0) {
                Log.d(TAG, "Both purchase queries complete; delivering "
                        + purchases.size() + " purchases.");
                // The OK result keeps onPurchasesUpdated from logging an error. The copy hands the
                // listener a plain list.
                onPurchasesUpdated(
                        BillingResult.d().d(BillingClient.BillingResponseCode.OK).a(),
                        new ArrayList<>(purchases));
            }
        };

        QueryProductDetailsParams2 inappParam = QueryProductDetailsParams2.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams2 subsParam = QueryProductDetailsParams2.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(inappParam, historyListener);
        billingClient.queryPurchasesAsync(subsParam, historyListener);
    }

    /**
     * executeOnSuccess may be null. It runs only on an OK setup, and nothing reports a failed
     * setup.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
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
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult result);

    }

    /**
     * Listener for the result of a product details query.
     */
    public interface ProductDetailsResponseListener {

        void onProductDetailsResponse(BillingResult billingResult,
                                      List<ProductDetails> productDetailsList);
    }
}
