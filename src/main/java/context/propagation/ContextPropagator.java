/*
 * Defines how a span context is written into an arbitrary carrier through a Setter callback. The
 * nested no-op propagator writes nothing.
 */
package context.propagation;

import io.opencensus.internal.Utils;
import io.opencensus.trace.SpanContext;

public abstract class ContextPropagator {

    public abstract void inject(SpanContext spanContext, Object carrier, Setter setter);

    private final static class NoopPropagator extends ContextPropagator {

        @Override
        public void inject(SpanContext spanContext, Object carrier, Setter setter) {
            // Null arguments still fail here, even though no key is ever written.
            Utils.checkNotNull(spanContext, "spanContext");
            Utils.checkNotNull(carrier, "carrier");
            Utils.checkNotNull(setter, "setter");
        }
    }

    private static final NoopPropagator NOOP = new NoopPropagator();

    public static abstract class Setter {

        public abstract void put(Object carrier, String key, String value);
    }
}
