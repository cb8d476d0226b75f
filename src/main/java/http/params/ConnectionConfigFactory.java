/*
 * Builds MessageConstraints from two integer parameters, the maximum header count and the maximum
 * line length, passing -1 as the default for each lookup.
 */
package http.params;

import org.apache.http.config.MessageConstraints;

public abstract class ConnectionConfigFactory {
   public static MessageConstraints fromParams(HttpParams params) {
      return MessageConstraints.custom().setMaxHeaderCount(params.getIntParameter("http.connection.max-header-count", -1)).setMaxLineLength(params.getIntParameter("http.connection.max-line-length", -1)).build();
   }
}
