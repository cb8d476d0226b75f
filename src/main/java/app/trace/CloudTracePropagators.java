/*
 * A factory that returns a new Cloud Trace header propagator on each call, keeping the
 * implementing class package-private.
 */
package app.trace;

import context.propagation.ContextPropagator;

public abstract class CloudTracePropagators {
    public static ContextPropagator create() {
        return new CloudTracePropagator();
    }
}
