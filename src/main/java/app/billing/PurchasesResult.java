/*
 * Pairs a BillingResult with a raw purchases List in final fields. The constructor stores the list
 * reference exactly as passed, so later changes made through that list show up in
 * getPurchasesList.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchasesResult {
   private final List purchasesList;
   private final BillingResult billingResult;

   public PurchasesResult(BillingResult billingResult, List purchasesList) {
      this.purchasesList = purchasesList;
      this.billingResult = billingResult;
   }

   public final BillingResult getBillingResult() {
      return this.billingResult;
   }

   public final List getPurchasesList() {
      return this.purchasesList;
   }
}
