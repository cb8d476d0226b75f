/*
 * Adapts a Consumer callback to a ConsumeResponseListener. accept casts its argument to
 * BillingResult and forwards it, together with the purchase token read from the stored
 * ConsumeParams.
 */
package app.billing;

import androidx.core.util.Consumer;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class ConsumeCallbackAdapter implements Consumer {
   public final ConsumeResponseListener listener;
   public final ConsumeParams params;

   public ConsumeCallbackAdapter(ConsumeResponseListener listener, ConsumeParams params) {
      this.listener = listener;
      this.params = params;
   }

   @Override
   public final void accept(Object result) {
      ConsumeResponseListener listener = this.listener;
      ConsumeParams params = this.params;
      // An argument that is not a BillingResult throws ClassCastException here.
      listener.onConsumeResponse((BillingResult)result, params.getPurchaseToken());
   }
}
