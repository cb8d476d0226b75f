package net.soldavia.handwrite.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.soldavia.scribmasterlib.DrawView;

public class LoadTask extends AsyncTask<Void, Void, Void> {

	public final static String TAG = "LoadTask";

	protected String filename;
	protected DrawView drawView;
	protected Context context;
	/**
	 * This stays false unless a load call returns true.
	 */
	protected boolean success = false;
	protected boolean outOfMemory = false;

	protected OnFinishedListener listener;

	public LoadTask(String filename, DrawView drawView, Context context,
			OnFinishedListener listener) {
		this.filename = filename;
		this.drawView = drawView;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// The stream is closed in finally even if loading throws. A null stream leaves success
			// false.
			if (filename != null && filename.startsWith("content://")) {
				// SAF URI — open as InputStream
				android.net.Uri uri = android.net.Uri.parse(filename);
				java.io.InputStream inputStream = context.getContentResolver().openInputStream(uri);
				if (inputStream != null) {
					try {
						success = drawView.loadFromStream(inputStream, context);
					} finally {
						inputStream.close();
					}
				} else {
					Log.e(TAG, "Could not open SAF input stream for: " + filename);
				}
			} else {
				java.io.File file = new java.io.File(filename);
				if (!file.exists()) {
					Log.w(TAG, "error while trying to load: " + filename);
					// "notes.hwsm" becomes "notes". A name with no dot gives -1, so substring
					// throws; that is caught below and success stays false.
					int i = filename.lastIndexOf('.');
					filename = filename.substring(0, i);
				}
				success = drawView.loadFromFile(filename, context);
			}
		} catch (Throwable e) {
			Log.e(TAG, "error while loading: ", e);
			if (e instanceof OutOfMemoryError){
				outOfMemory = true;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// This runs on the UI thread after doInBackground, passing both flags unchanged.
		listener.finished(success, outOfMemory);
	}

	/**
	 * Interface used to signalize that the task has been finished.
	 *
	 */
	public interface OnFinishedListener {
		/**
		 * The file has been loaded.
		 * 
		 * @param success
		 *            whether loading was successful.
		 */
		void finished(boolean success, boolean outOfMemory);
	}

}
