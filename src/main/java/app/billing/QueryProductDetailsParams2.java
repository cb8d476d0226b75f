/*
 * Holds the product type for a product details query, built through the nested builder that
 * newBuilder() returns. Unlike the other params classes here, the constructor reads the type
 * straight from the builder through a static accessor into a final field. Changing the builder
 * after build() therefore does not affect objects already built.
 */
package app.billing;

public final class QueryProductDetailsParams2 {
   private final String productType;

   QueryProductDetailsParams2(QueryProductDetailsParams2.QueryProductDetailsParamsBuilder builder, BuilderMarker marker) {
      this.productType = QueryProductDetailsParams2.QueryProductDetailsParamsBuilder.getProductType(builder);
   }

   public static QueryProductDetailsParams2.QueryProductDetailsParamsBuilder newBuilder() {
      return new QueryProductDetailsParams2.QueryProductDetailsParamsBuilder((BuilderMarker)null);
   }

   public final String getProductType() {
      return this.productType;
   }

   public static class QueryProductDetailsParamsBuilder {
      private String productType;

      QueryProductDetailsParamsBuilder(BuilderMarker marker) {
      }

      static String getProductType(QueryProductDetailsParams2.QueryProductDetailsParamsBuilder builder) {
         return builder.productType;
      }

      public QueryProductDetailsParams2 build() {
         // A null product type throws IllegalArgumentException. Any non-null string, an empty one
         // included, is accepted without being checked against known types.
         if (this.productType == null) {
            throw new IllegalArgumentException("Product type must be set");
         } else {
            return new QueryProductDetailsParams2(this, (BuilderMarker)null);
         }
      }

      public QueryProductDetailsParams2.QueryProductDetailsParamsBuilder setProductType(String productType) {
         this.productType = productType;
         return this;
      }
   }
}
