/*
 * Typed get and set access to named values: each getter takes a fallback value, each setter
 * returns an HttpParams so calls can chain, and copy returns an HttpParams.
 */
package http.params;

public interface HttpParams {
   long getLongParameter(String name, long defaultValue);

   HttpParams setLongParameter(String name, long value);

   int getIntParameter(String name, int defaultValue);

   HttpParams setIntParameter(String name, int value);

   boolean getBooleanParameter(String name, boolean defaultValue);

   HttpParams setBooleanParameter(String name, boolean value);

   boolean isParameterTrue(String name);

   boolean isParameterFalse(String name);

   Object getParameter(String name);

   HttpParams setParameter(String name, Object value);

   HttpParams copy();
}
