/*
 * Callbacks for billing setup finishing, with its BillingResult, and for service disconnection.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface BillingClientStateListener {
   void onBillingServiceDisconnected();

   void onBillingSetupFinished(BillingResult billingResult);
}
