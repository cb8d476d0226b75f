/*
 * Three-argument Object function whose apply declares no checked exceptions.
 */
package util.functions;

public interface TriFunction {
   Object apply(Object first, Object second, Object third);
}
