/*
 * Boolean-returning supplier whose getAsBoolean may throw a checked IOException.
 */
package util.functions;

import java.io.IOException;

public interface IoBooleanSupplier {
   boolean getAsBoolean() throws IOException;
}
