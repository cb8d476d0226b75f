/*
 * Writes an OpenCensus span context into a carrier as a single X-Cloud-Trace-Context header. The
 * value is the trace id in lowercase hex, a slash, the span id as an unsigned decimal, then ";o=1"
 * if the span is sampled or ";o=0" if not. The header list and the trace option constants are
 * shared static values.
 */
package app.trace;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import context.propagation.ContextPropagator;
import io.opencensus.trace.SpanContext;
import io.opencensus.trace.SpanId;
import io.opencensus.trace.TraceOptions;
import io.opencensus.trace.Tracestate;

final class CloudTracePropagator extends ContextPropagator {
    static final List traceHeaders = Collections.singletonList("X-Cloud-Trace-Context");
    static final TraceOptions sampledOptions = TraceOptions.builder().setIsSampled(true).build();
    static final TraceOptions defaultOptions = TraceOptions.DEFAULT;
    private static final Tracestate emptyTraceState = Tracestate.builder().build();
    static final int version = 3;

    /**
     * Reads the 8 span-id bytes as a big-endian long, which is ByteBuffer's default order.
     * getLong(0) reads from the start no matter where put left the position.
     */
    private static long bytesToLong(SpanId spanId) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] byteArray = spanId.getBytes();
        buffer.put(byteArray);
        return buffer.getLong(0);
    }

    @Override
    public void inject(SpanContext spanContext, Object carrier, Setter setter) {
        // Each check throws a NullPointerException carrying the argument's name before anything is
        // written.
        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(setter, "setter");
        Preconditions.checkNotNull(carrier, "carrier");
        // Formatting as unsigned keeps ids with the top bit set positive. For example, eight 0xFF
        // bytes print as 18446744073709551615, not -1.
        setter.put(carrier, "X-Cloud-Trace-Context",
                spanContext.getTraceId().toLowerBase16() + '/' + UnsignedLongs.toString(bytesToLong(spanContext.getSpanId())) + ";o=" + (spanContext.getTraceOptions().isSampled() ? "1" : "0"));
    }
}
