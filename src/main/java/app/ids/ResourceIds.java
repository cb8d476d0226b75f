/*
 * Holds three fixed int identifiers, assigned once when the class is initialised and never
 * changed.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int penColorId;
    public static final int penPickerId;
    public static final int penSizeId;

    static {
        penPickerId = 2130968628;
        penSizeId = 2130969309;
        penColorId = 2130969584;
    }
}
