/*
 * Standalone main that writes ormlite_config.txt describing the four persisted classes;
 * DatabaseHelper loads it as R.raw.ormlite_config.
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	private static final Class<?>[] classes = new Class[] {
			ScribblingPad.class, PadTag.class, Tag.class, Folder.class };

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", classes);
	}

}
