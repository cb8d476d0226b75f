/*
 * Callback receiving a BillingResult and the raw List of updated purchases.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesUpdatedListener {
   void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
