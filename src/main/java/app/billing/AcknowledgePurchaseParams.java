/*
 * Carries the purchase token for an acknowledge request, built through the nested builder: call
 * builder(), then setPurchaseToken, then build(). build checks the token and puts it into a new
 * params object through the package-level static setter. The params constructor ignores its marker
 * argument, and the token field has no public setter, so the builder is how the token gets in.
 */
package app.billing;

public final class AcknowledgePurchaseParams {
   private String purchaseToken;

   AcknowledgePurchaseParams(ConstructorMarker marker) {
   }

   public static AcknowledgePurchaseParamsBuilder builder() {
      AcknowledgePurchaseParams.AcknowledgePurchaseParamsBuilder builder = new AcknowledgePurchaseParams.AcknowledgePurchaseParamsBuilder((ConstructorMarker)null);
      return builder;
   }

   static void setPurchaseToken(AcknowledgePurchaseParams params, String purchaseToken) {
      params.purchaseToken = purchaseToken;
   }

   public final String getPurchaseToken() {
      return this.purchaseToken;
   }

   public static final class AcknowledgePurchaseParamsBuilder {
      private String purchaseToken;

      AcknowledgePurchaseParamsBuilder(ConstructorMarker marker) {
      }

      public AcknowledgePurchaseParams build() {
         String token = this.purchaseToken;
         // Only null is rejected here, with IllegalArgumentException; an empty string still
         // builds.
         if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
         } else {
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams((ConstructorMarker)null);
            AcknowledgePurchaseParams.setPurchaseToken(params, token);
            return params;
         }
      }

      public final AcknowledgePurchaseParams.AcknowledgePurchaseParamsBuilder setPurchaseToken(String purchaseToken) {
         this.purchaseToken = purchaseToken;
         return this;
      }
   }
}
