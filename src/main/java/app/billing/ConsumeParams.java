/*
 * Holds the purchase token for a consume request, normally built with builder(), then
 * setPurchaseToken, then build(). build puts the token into a new instance through the
 * package-level static setter. Both constructors ignore their TextStrategy argument, and the
 * callers here pass null.
 */
package app.billing;

public final class ConsumeParams {
   private String purchaseToken;

   ConsumeParams(TextStrategy marker) {
   }

   public static ConsumeParamsBuilder builder() {
      ConsumeParams.ConsumeParamsBuilder builder = new ConsumeParams.ConsumeParamsBuilder((TextStrategy)null);
      return builder;
   }

   static void setPurchaseToken(ConsumeParams params, String purchaseToken) {
      params.purchaseToken = purchaseToken;
   }

   public final String getPurchaseToken() {
      return this.purchaseToken;
   }

   public static final class ConsumeParamsBuilder {
      private String purchaseToken;

      ConsumeParamsBuilder(TextStrategy marker) {
      }

      public ConsumeParams build() {
         String token = this.purchaseToken;
         // Only null is rejected; an empty token still builds.
         if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
         } else {
            ConsumeParams params = new ConsumeParams((TextStrategy)null);
            ConsumeParams.setPurchaseToken(params, token);
            return params;
         }
      }

      public final ConsumeParams.ConsumeParamsBuilder setPurchaseToken(String purchaseToken) {
         this.purchaseToken = purchaseToken;
         return this;
      }
   }
}
