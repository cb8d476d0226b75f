/*
 * Turns IOException-throwing calls into plain calls. Each method invokes the given function or
 * supplier once and rethrows any IOException wrapped in UncheckedIOException, with the original as
 * its cause; runtime exceptions pass through unchanged.
 */
package util.functions;

import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class Unchecked {
   public static Object applyUnchecked(IoFunction function, Object input) {
      try {
         return function.apply(input);
      } catch (IOException e) {
         throw wrapIoException(e);
      }
   }

   public static boolean getAsBooleanUnchecked(IoBooleanSupplier supplier) {
      try {
         return supplier.getAsBoolean();
      } catch (IOException e) {
         throw wrapIoException(e);
      }
   }

   public static long getAsLongUnchecked(IoLongSupplier supplier) {
      try {
         return supplier.getAsLong();
      } catch (IOException e) {
         throw wrapIoException(e);
      }
   }

   /**
    * Returns the exception instead of throwing it, so callers write throw and the compiler sees
    * that each catch block ends there.
    */
   private static UncheckedIOException wrapIoException(IOException e) {
      return new UncheckedIOException(e);
   }
}
