/*
 * Single-method interface whose getNames returns a raw, untyped Set.
 */
package http.params;

import java.util.Set;

public interface HttpParamNames {
   Set getNames();
}
