package app.ui;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ListCopier {
    /**
     * A new list holding the collection's elements in its iteration order.
     */
    public static ArrayList copy(Collection collection) {
        return new ArrayList(collection);
    }
}
