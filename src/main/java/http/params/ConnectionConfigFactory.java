package http.params;

import config.MessageLimits;

public abstract class ConnectionConfigFactory {
   /**
    * A parameter that is absent is passed to the builder as -1.
    */
   public static MessageLimits fromParams(HttpParams params) {
      return MessageLimits.builder().setMaxHeaderCount(params.getIntParameter("http.connection.max-header-count", -1)).setMaxLineLength(params.getIntParameter("http.connection.max-line-length", -1)).build();
   }
}
