/*
 * Declares no members; implementing it only marks a type.
 */
package net.soldavia.scribmasterlib.page;

public interface PageMarker {
}
