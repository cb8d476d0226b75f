package app.ui;

public abstract class ExceptionFactory {
    /**
     * Always throws an IllegalStateException with the message; the Void result only lets callers
     * write return create(...).
     */
    public static Void create(String message) {
        throw new IllegalStateException(message);
    }
}
