/*
 * An interface with no methods, so implementing it adds only the type.
 */
package net.soldavia.tools.filedialog;

public interface OnHandleFileListener
{
}
