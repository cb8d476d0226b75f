/*
 * One-argument Object function whose apply may throw a checked IOException.
 */
package util.functions;

import java.io.IOException;

public interface IoFunction {
   Object apply(Object input) throws IOException;
}
