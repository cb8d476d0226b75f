/*
 * Object supplier whose get may throw a checked IOException.
 */
package util.functions;

import java.io.IOException;

public interface IoSupplier {
   Object get() throws IOException;
}
