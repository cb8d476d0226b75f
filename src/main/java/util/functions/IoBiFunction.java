/*
 * Two-argument Object function whose apply may throw a checked IOException.
 */
package util.functions;

import java.io.IOException;

public interface IoBiFunction {
   Object apply(Object first, Object second) throws IOException;
}
