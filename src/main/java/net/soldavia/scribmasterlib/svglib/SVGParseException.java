/*
 * Unchecked, so parsing code can throw it without declaring it; each constructor passes its
 * message and/or cause straight to RuntimeException.
 */
package net.soldavia.scribmasterlib.svglib;

/**
 * Exception for SVG parsing errors.
 */
public class SVGParseException extends RuntimeException
{
   public SVGParseException(String message) {
      super(message);
   }
   public SVGParseException(String message, Throwable cause) {
      super(message, cause);
   }
   
   public SVGParseException(Throwable cause) {
      super(cause);
   }
}
