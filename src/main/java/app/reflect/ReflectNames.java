/*
 * Returns the qualified name of a KClass, or null when the class itself is null.
 */
package app.reflect;

public abstract class ReflectNames {
    public static final String classNameOf(kotlin.reflect.KClass kClass) {
        if (kClass != null) {
            return kClass.getQualifiedName();
        }
        return null;
    }
}
