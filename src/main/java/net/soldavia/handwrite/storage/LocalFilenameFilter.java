/*
 * Accepts names ending in hwsm, pdf or .thumb, case-sensitively; the first two need no dot, so
 * "xpdf" also passes.
 */
package net.soldavia.handwrite.storage;

import java.io.File;
import java.io.FilenameFilter;

public class LocalFilenameFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		if (name.endsWith("hwsm") || name.endsWith("pdf") || name.endsWith(".thumb")) {
			return true;
		}
		return false;
	}
}
