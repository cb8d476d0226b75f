/*
 * Holds one fixed int view identifier, assigned once when the class is initialised.
 */
package app.ui;

public abstract class ViewIds {
    public static final int menuItemId;

    static {
        menuItemId = 2131297180;
    }
}
