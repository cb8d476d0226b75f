/*
 * Long-returning supplier whose getAsLong may throw a checked IOException.
 */
package util.functions;

import java.io.IOException;

public interface IoLongSupplier {
   long getAsLong() throws IOException;
}
