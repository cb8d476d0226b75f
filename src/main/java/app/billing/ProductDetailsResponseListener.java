/*
 * Callback receiving the BillingResult and the QueryProductDetailsResult of a product details
 * query.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

public interface ProductDetailsResponseListener {
   void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
