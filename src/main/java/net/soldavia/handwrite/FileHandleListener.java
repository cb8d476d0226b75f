package net.soldavia.handwrite;

import java.io.File;

import net.soldavia.tools.filedialog.OnHandleFileListener;

/**
 * Keeps the draw activity and the file for a file dialog callback.
 */
public final class FileHandleListener implements OnHandleFileListener {
	/**
	 * Both fields are fixed at construction for the file dialog callback.
	 */
	public final DrawActivity activity;
	public final File file;
	public FileHandleListener(DrawActivity activity, File file) {
		super();
		this.activity = activity;
		this.file = file;
	}
}
