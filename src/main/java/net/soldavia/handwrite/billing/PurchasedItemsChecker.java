/*
 * Tracks which products the user owns by turning BillingManager2 callbacks into state the app can
 * query. When setup finishes, queryProductDetails requests in-app and subscription details, and
 * each response is merged into productDetailsList, notifies the listener and calls query.
 * onPurchasesUpdated keeps only purchased entries, consumes coffee purchases (or every purchase
 * when consumationMode is set), refills the in-memory list and mirrors the product ids to
 * PurchaseStatePersistence. hasPurchase looks in memory first and then in the persisted set, and
 * hasPremium adds the debuggable-build override.
 */
package net.soldavia.handwrite.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.soldavia.handwrite.PremiumActivity;
import net.soldavia.handwrite.R;

public class PurchasedItemsChecker implements BillingManager2.BillingUpdatesListener {
    public static final String TAG = PurchasedItemsChecker.class.getName();
    /**
     * Filled in the constructor with the all and coffee ids and passed to the in-app details
     * query.
     */
    public final List<String> inAppProductIds = new ArrayList<>();
    /**
     * Holds the trial id, which is queried as a subscription.
     */
    public final List<String> subsProductIds = new ArrayList<>();
    /**
     * When true, the sku getters return fixed test product ids instead of string resources.
     */
    public boolean staticTestMode = false;
    /**
     * When true, every purchased item is consumed after an update, not only coffee.
     */
    public boolean consumationMode = false;
    /**
     * Static, so the art and export overrides are shared by all instances even though they are set
     * through instance methods.
     */
    protected static boolean overrideArtFeature = false;
    protected static boolean overrideExportFeature = false;
    protected UpdatedBillingsListener updateListener = null;

    protected Context context = null;
    protected BillingManager2 billingManager;
    /**
     * Starts empty rather than null, so hasInventory reports true; onPurchasesUpdated clears and
     * refills this same list.
     */
    protected List<Purchase> purchases = new ArrayList<>();
    /**
     * Null until the first details response arrives; mergeProductDetails creates the list on first
     * use.
     */
    protected List<ProductDetails> productDetailsList = null;
    protected boolean overridePremiumForDebug;
    protected PurchaseStatePersistence purchaseStatePersistence;

    /**
     * Receives the application flags masked with FLAG_DEBUGGABLE, so any nonzero value, meaning a
     * debuggable build, turns the override on.
     */
    public boolean overridePremiumForDebug(int flag){
        return flag != 0;
    }


    public PurchasedItemsChecker(Context ctx) {
        context = ctx.getApplicationContext();
        purchaseStatePersistence = new PurchaseStatePersistence(context);
        billingManager = new BillingManager2(context, this);
        // On debuggable builds, hasPremium reports true regardless of purchases.
        overridePremiumForDebug = overridePremiumForDebug(context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (staticTestMode) {
            overridePremiumForDebug = false;
        }
        // The id lists are built only after the context is set, because the getters read string
        // resources.
        inAppProductIds.add(getAllSku());
        inAppProductIds.add(getCoffeeSku());
        subsProductIds.add(getTrialSku());
    }

    /**
     * Upserts by product id: an entry whose id is already in the list is replaced in place and any
     * other entry is appended. This lets the in-app and subscription responses accumulate instead
     * of overwriting each other. For example, [all, coffee] merged with [trial, coffee'] gives
     * [all, coffee', trial].
     */
    private void mergeProductDetails(List<ProductDetails> newDetails) {
        if (productDetailsList == null) {
            productDetailsList = new ArrayList<>();
        }
        for (ProductDetails details : newDetails) {
            boolean replaced = false;
            for (int i = 0; i < productDetailsList.size(); i++) {
                if (productDetailsList.get(i).getProductId().equals(details.getProductId())) {
                    productDetailsList.set(i, details);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                productDetailsList.add(details);
            }
        }
    }


    public void buyFeature(Activity activity, String sku, int code) {
        billingManager.initiatePurchaseFlow(activity, sku);
    }


    public String getAllSku() {
        if (staticTestMode) {
            return "android.test.canceled";
        }
        return context.getString(R.string.SKU_ALL);
    }

    public String getCoffeeSku() {
        if (staticTestMode) {
            return "android.test.purchased";
        }
        return context.getString(R.string.SKU_COFFEE);
    }

    public String getPriceFor(String sku) {
        return billingManager.getPriceForProduct(sku);
    }

    public String getPriceForAll() {
        return getPriceFor(getAllSku());
    }

    public String getPriceForCoffee() {
        return getPriceFor(getCoffeeSku());
    }

    public String getPriceForTrial() {
        return getPriceFor(getTrialSku());
    }

    public ProductDetails getProductDetails(String sku) {
        return billingManager.getProductDetailsForId(sku);
    }

    public PurchaseStatePersistence getPurchaseStatePersistence() {
        return purchaseStatePersistence;
    }

    public List<Purchase> getPurchasesForTesting() {
        return purchases;
    }

    public String getTrialSku() {
        if (staticTestMode) {
            return "android.test.canceled";
        }
        return context.getString(R.string.SKU_TRIAL);
    }

    public boolean hasBoughtAll() {
        return hasPurchase(getAllSku());
    }

    public boolean hasHandwritingRecognitionPremium() {
        return hasPremium();
    }

    public boolean hasInventory() {
        return purchases != null;
    }

    /**
     * Owning either the all product or the trial subscription grants premium; the debug override
     * short-circuits before any lookup.
     */
    public boolean hasPremium() {
        return overridePremiumForDebug || hasPurchase(getAllSku()) || hasPurchase(getTrialSku());
    }

    /**
     * Checks the purchases from the latest update first and then the persisted set. Ownership can
     * therefore still report true before query has returned any purchases.
     */
    public boolean hasPurchase(String sku) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(sku)) {
                    return true;
                }
            }
        }
        return purchaseStatePersistence.isProductPurchased(sku);
    }

    public boolean isOverrideArtFeature() {
        return overrideArtFeature;
    }

    public boolean isOverrideExportFeature() {
        return overrideExportFeature;
    }

    public void notifyUpdateListener() {
        // The listener is optional; with none set, the update signal is dropped.
        if (updateListener != null)
            updateListener.onUpdate();
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Details are requested only once the client is ready, and each details response then
        // triggers a purchase query.
        queryProductDetails();
    }

    @Override
    public void onConsumeFinished(String token, BillingResult billingResult) {
        Log.i(TAG, "consumed payment.");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // A null or empty update clears both memory and persisted state, so products no longer
        // reported stop counting as owned.
        if (purchases == null || purchases.isEmpty()) {
            this.purchases.clear();
            purchaseStatePersistence.savePurchasedProducts(new HashSet<>());
            notifyUpdateListener();
        } else {
            this.purchases.clear();
            Set<String> purchasedProducts = new HashSet<>();
            for (Purchase purchase : purchases) {
                // Pending and other non-purchased states are skipped, so they grant nothing and
                // are not persisted.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Coffee is consumed so it can be bought again, yet it is still recorded as
                // purchased for this update. The check reads the resource string directly rather
                // than getCoffeeSku, so test mode does not change which product is consumed.
                if (consumationMode || purchase.getProducts().contains(context.getString(R.string.SKU_COFFEE))) {
                    String token = purchase.getPurchaseToken();
                    billingManager.consumeAsync(token);
                }
                this.purchases.add(purchase);
                purchasedProducts.addAll(purchase.getProducts());
            }
            // Saves the full set from this update, replacing whatever was stored before.
            purchaseStatePersistence.savePurchasedProducts(purchasedProducts);
            notifyUpdateListener();
        }
    }

    public void query() {
        Log.i(TAG, "Querying purchases...");
        billingManager.queryPurchases();
    }

    public void queryProductDetails() {
        if (billingManager == null) {
            Log.e(TAG, "Billing Manager not found!");
            return;
        }
        // The in-app and subscription queries run independently, and each callback merges,
        // notifies and calls query. As a result, purchases are queried once per product-type
        // response.
        billingManager.queryProductDetailsAsync(BillingClient.ProductType.INAPP, inAppProductIds, (billingResult, productDetails) -> {
            if (productDetails != null) {
                mergeProductDetails(productDetails);
                for (ProductDetails details : productDetails) {
                    Log.i(TAG, "Product detail: " + details.getProductId() + " " + billingManager.getPriceForProduct(details.getProductId()));
                }
            }
            notifyUpdateListener();
            query();
        });

        billingManager.queryProductDetailsAsync(BillingClient.ProductType.SUBS, subsProductIds, (billingResult, productDetails) -> {
            if (productDetails != null) {
                mergeProductDetails(productDetails);
                for (ProductDetails details : productDetails) {
                    Log.i(TAG, "Subs product detail: " + details.getProductId() + " " + billingManager.getPriceForProduct(details.getProductId()));
                }
            }
            notifyUpdateListener();
            query();
        });
    }

    public void setOverrideArtFeature(boolean overrideArtFeature) {
        PurchasedItemsChecker.overrideArtFeature = overrideArtFeature;
    }

    public void setOverrideExportFeature(boolean overrideExportFeature) {
        PurchasedItemsChecker.overrideExportFeature = overrideExportFeature;
    }

    public void setUpdateListener(UpdatedBillingsListener updateListener) {
        this.updateListener = updateListener;
    }

    public void startPremiumActivity(Activity activity, String highlightSku) {
        Intent intent = new Intent(activity, PremiumActivity.class);
        if (highlightSku != null) {
            intent.putExtra("highlight_sku", highlightSku);
        }
        activity.startActivity(intent);
    }


    /**
     * Signalled after details or purchases change, so screens can refresh prices and unlocked
     * features.
     */
    public interface UpdatedBillingsListener {
        void onUpdate();
    }
}
