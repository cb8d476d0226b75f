/*
 * Single-argument Object consumer; unlike the other interfaces here, its accept declares no
 * IOException.
 */
package util.functions;

public interface IoConsumer {
   void accept(Object value);
}
