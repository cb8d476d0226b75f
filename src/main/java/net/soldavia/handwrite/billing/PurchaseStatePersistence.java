/*
 * Stores the set of purchased product ids in a private shared-preferences file, so ownership can
 * still be answered without a live billing result. PurchasedItemsChecker writes this set after
 * each purchase update and reads it when its in-memory purchase list lacks a product.
 */
package net.soldavia.handwrite.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PurchaseStatePersistence {

    private static final String PREFS_NAME = "billing_purchase_state";
    private static final String KEY_PURCHASED_PRODUCTS = "purchased_products";
    private static final String TAG = PurchaseStatePersistence.class.getName();

    private final SharedPreferences prefs;

    public PurchaseStatePersistence(Context context) {
        // Uses the application context, so holding this object does not keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Set<String> loadPurchasedProducts() {
        Set<String> purchased = prefs.getStringSet(KEY_PURCHASED_PRODUCTS, null);
        if (purchased == null) {
            // A missing key yields an immutable empty set rather than null.
            return Collections.emptySet();
        }
        // Returns a copy, because callers must not modify the set that getStringSet returns.
        return new HashSet<>(purchased);
    }

    public void savePurchasedProducts(Set<String> purchasedProducts) {
        Log.d(TAG, "Persisting purchased products: " + purchasedProducts);
        prefs.edit().putStringSet(KEY_PURCHASED_PRODUCTS, purchasedProducts).apply();
    }

    public boolean isProductPurchased(String productId) {
        return loadPurchasedProducts().contains(productId);
    }

    /**
     * Removes the key, so later loads return the empty set.
     */
    public void clear() {
        prefs.edit().remove(KEY_PURCHASED_PRODUCTS).apply();
    }
}
