/*
 * Turns any collection into an ArrayList by delegating entirely to ListCopier.copy.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CollectionUtils {
    public static final ArrayList toArrayList(Collection collection) {
        return ListCopier.copy(collection);
    }
}
