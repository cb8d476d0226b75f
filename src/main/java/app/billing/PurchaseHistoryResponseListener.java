/*
 * Callback receiving a BillingResult and a raw List of purchase history entries.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseHistoryResponseListener {
   void onPurchaseHistoryResponse(BillingResult billingResult, List purchases);
}
