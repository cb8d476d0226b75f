package app.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

/**
 * Request interceptor that adds the <tt>Expect: 100-continue</tt> header to
 * requests that enclose a non-empty entity, when the context enables it.
 */
public class ExpectContinueInterceptor implements HttpRequestInterceptor {

    /**
     * Adds the header only when the caller set no Expect header, the request can carry an entity,
     * the body is not known to be empty, and the context config enables it.
     */
    @Override
    public void process(
            final HttpRequest request, final org.apache.http.protocol.HttpContext context)
        {
            org.apache.http.util.Args.notNull(request, "HTTP request");
            // An Expect header the caller already set is kept as is, and a second one is never
            // added.
            if (request.containsHeader("Expect")) {
                return;
            }
            if (!(request instanceof org.apache.http.HttpEntityEnclosingRequest)) {
                return;
            }
            // Do not send the expect header if request body is known to be empty
            final ProtocolVersion ver = request.getRequestLine().getProtocolVersion();
            final org.apache.http.HttpEntity entity = ((org.apache.http.HttpEntityEnclosingRequest) request).getEntity();
            // A content length of 0 marks a known empty body. A negative (unknown) length still
            // gets the header. HTTP/1.0 and older are skipped because 100-continue is an HTTP/1.1
            // mechanism.
            if (entity != null
                && entity.getContentLength() != 0
                && !ver.lessEquals(HttpVersion.HTTP_1_0)) {
                if (org.apache.http.client.protocol.HttpClientContext.adapt(context).getRequestConfig().isExpectContinueEnabled())
                    request.addHeader("Expect", "100-continue");
            }
        }

}
