/*
 * Single-method callback that is handed the BillingResult of acknowledging a purchase.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgePurchaseResponseListener {
   void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
