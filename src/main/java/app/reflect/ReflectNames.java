package app.reflect;

public abstract class ReflectNames {
    /**
     * A null class gives null here rather than an exception.
     */
    public static final String classNameOf(kotlin.reflect.c_2 kClass) {
        if (kClass != null) {
            return kClass.a();
        }
        return null;
    }
}
