/*
 * Passes a message string to ExceptionFactory.create and returns the result typed as Void.
 */
package app.ui;

public abstract class Errors {
    public static final Void fail(String str) {
        return ExceptionFactory.create(str);
    }
}
