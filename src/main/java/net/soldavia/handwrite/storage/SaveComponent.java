/*
 * Saves the page shown in a DrawView as an SVG-based pad file and builds the file names used for
 * pads, thumbnails, PDFs and snapshots. Two storage schemes exist: a plain directory path from
 * preferences (falling back to internal app storage) and, when a tree URI is configured, a Storage
 * Access Framework document tree. saveToSMGallery writes the page to a temporary file, optionally
 * writes a PNG thumbnail, parses the result as XML and only then copies or renames it over the
 * pad's file, snapshotting the old file if it is more than ten minutes older. Instances cache the
 * path and URI at construction, while the static helpers reread preferences on every call.
 */
package net.soldavia.handwrite.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.util.ExportHelper;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.DrawView;

import converter.SVGConverter;
import fileutil.FileCopier;
import graphics.ThumbnailGenerator;

public class SaveComponent {

	public static final String TEMP_FILENAME = "temp";

	public static final String TAG = SaveComponent.class.getSimpleName();

	/**
	 * Stored without a dot; callers always join names as name + "." + EXTENSION.
	 */
	public static final String EXTENSION = "hwsm";
	
	
	/**
	 * Carries its own dot and is appended after the pad extension, so pad "a" gets the thumbnail
	 * "a.hwsm.thumb".
	 */
	public static final String THUMB_EXTENSION = ".thumb";

	public static final String SNAPSHOT_EXTENSION = "snap";
	
	/**
	 * Read once in the constructor; the static helpers reread preferences, so both can differ
	 * after the setting changes.
	 */
	protected String storagepath = null;
	/**
	 * A non-null value selects the document-tree scheme in fileAlreadyExists and saveToSMGallery;
	 * null selects plain files under storagepath.
	 */
	protected Uri storageUri = null;

	/*
	 * snapshot will be created if the new file is more than 10 minutes newer
	 * than the existing file
	 */
	public static final long TIMEDIFF_FOR_SNAPSHOT_MS = 1000 * 60 * 10;

	protected DrawView drawView;
	protected int thumbSize;
	protected Context context;
	/**
	 * Receives the saved location via setFilename: an absolute path in the file scheme, a content
	 * URI string in the document-tree scheme.
	 */
	protected ScribblingPad scribblingPad;
	
	
	public SaveComponent(DrawView aDrawView, ScribblingPad pad, int thumbSize,
	       Context  context) {
		drawView = aDrawView;
		this.context = context;
		this.thumbSize = thumbSize;
		storagepath = getStoragePath(context);
		String uriStr = PrefHandler.getStorageUri(context);
		storageUri = uriStr != null && !uriStr.isEmpty() ? Uri.parse(uriStr) : null;
		scribblingPad = pad;
	}

	public static String checkStoragePath(Context context, String storagepath) {
		// use local storage as fallback if external storage has not been set
		// or not yet configured
		if (storagepath == null || storagepath.equals("")) {
			storagepath = getDefaultPath(context);
		}
		return storagepath;
	}


	/**
	 * The copy goes next to the original as "<path>.snap"; an IOException is only logged, and the
	 * method then returns the snapshot file only if one exists at that path afterwards, otherwise
	 * null.
	 */
	public static File createSnapshot(File aFile) {
		File snapshot = new File(aFile.getAbsolutePath() + ".snap");
		try {
			FileCopier.copyFile(aFile.getAbsolutePath(),
					aFile.getAbsolutePath() + ".snap");
		} catch (IOException e) {
			Log.e(TAG, "error while creating snapshot: ", e);
		}
		if (snapshot.exists()) {
			return snapshot;
		} else {
			return null;
		}
	}

	/**
	 * Compares modification times: with the existing file at 10:00 and the new temp file at 10:11,
	 * diff is 660000 ms, above 600000, so a snapshot is taken; exactly 600000 does not qualify,
	 * and a missing aFile yields null.
	 */
	public static File createSnapshotIfNecessary(File tempFile, File aFile) {
		File snapFile = null;
		if (aFile.exists()) {
			long diff = tempFile.lastModified() - aFile.lastModified();
			if (diff > TIMEDIFF_FOR_SNAPSHOT_MS) {

				snapFile = createSnapshot(aFile);
			}
		}
		return snapFile;
	}

	/**
	 * These two-argument overloads pass the raw preference value; the empty-path fallback is
	 * applied inside the three-argument versions.
	 */
	public static String getCompleteFilename(String filename, Context c) {
		return getCompleteFilename(filename, c, PrefHandler.getStoragePath(c));
	}

	public static String getCompletePdfFilename(String filename, Context c) {
		return getCompletePdfFilename(filename, c, PrefHandler.getStoragePath(c));
	}

	public static String getCompleteThumbFilename(String filename, Context c) {
		return getCompleteThumbFilename(filename, c, PrefHandler.getStoragePath(c));
	}

	/**
	 * Uses the app-specific external directory, which needs no storage permission.
	 */
	public static String getDefaultExternalPath(Context context) {
		File externalStorageDirectory = context.getExternalFilesDir(null);
		String storagepath = externalStorageDirectory.getAbsolutePath();
		return storagepath;
	}

	public static String getDefaultPath(Context context) {
		File internalStorageDirectory = context.getFilesDir();
		String storagepath = internalStorageDirectory.getAbsolutePath();
		return storagepath;
	}

	public static String getPdfFilename(String padId, Context c) {
		return getStoragePath(c) + File.separator + padId + ".pdf";
	}

	/**
	 * The relative path is appended unchanged, with no character replacement and no extension
	 * added.
	 */
	public static String getReferencedFilename(String hwsmRelativePath, Context c) {
		String result = getStoragePath(c) + File.separator + hwsmRelativePath;
		return result;
	}
	
	/**
	 * Created on demand under internal storage, so callers can write into it directly.
	 */
	public static File getRootDirForExport(Context c) {
		File exportDir =  new File(c.getFilesDir(), "export");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		return exportDir;
	}
	
	/**
	 * Null when no tree URI is stored in preferences; otherwise wraps the URI as the root of the
	 * document tree.
	 */
	public static DocumentFile getRootDocument(Context c) {
		Uri uri = getStorageUri(c);
		if (uri == null) {
			return null;
		}
		return DocumentFile.fromTreeUri(c, uri);
	}


	public static File getSnapshotFor(File aFile) {
		return new File(aFile.getAbsolutePath() + ".snap");
	}

	public static String getStoragePath(Context context) {
		String result =  PrefHandler.getStoragePath(context);
		return checkStoragePath(context, result);
	}

	public static Uri getStorageUri(Context context) {
		String uriStr = PrefHandler.getStorageUri(context);
		return uriStr != null && !uriStr.isEmpty() ? Uri.parse(uriStr) : null;
	}

	/**
	 * Lies in the cache directory, whereas getTempFilename places "temp.hwsm" in the storage
	 * directory; saveToSMGallery uses the latter.
	 */
	public static File getTempFile(Context c) {
		return new File(c.getCacheDir(), TEMP_FILENAME + "." + EXTENSION);
	}

	public static String getTempFilename(Context c) {
		return SaveComponent.getCompleteFilename(TEMP_FILENAME, c, SaveComponent.getStoragePath(c));
	}
	
	
	/**
	 * In the document-tree scheme only the sanitized name is looked up in the tree root and a
	 * missing root counts as absent; otherwise the full path built from the cached storagepath is
	 * checked on disk.
	 */
	public boolean fileAlreadyExists(String filename) {
		String name = SaveComponent.getCompleteFilename(filename, this.context, storagepath);
		if (storageUri != null) {
			 DocumentFile root = SaveComponent.getRootDocument(this.context);
			 if (root == null) {
				 return false;
			 }
			 return root.findFile(SaveComponent.replaceIllegalFilenameCharacters(filename) + "." + SaveComponent.EXTENSION) != null;
		 } else {
		     return new File(name).exists();
		 }
	}

	/**
	 * Cuts the extension and its dot from the end: a 36-character UUID plus ".hwsm" is 41
	 * characters, and 41 - 4 - 1 keeps the first 36; any other name makes UUID.fromString throw.
	 */
	public static UUID getUUIDFromFilename(String fileN) {
		return UUID.fromString(fileN.substring(0, fileN.length()-EXTENSION.length()-1));
	}

	public String getStoragepath() {
		return storagepath;
	}
	
	
	/**
	 * Returns null if writing or building the intent fails. The file goes to the app's export
	 * folder and is shared through the app's FileProvider.
	 */
	public Intent prepareSVGForExportAndCreateActivityIntent() {
		// The file name is fixed, so each export overwrites the previous SVG in this folder.
		File exportDir = new File(context.getFilesDir(), ExportHelper.EXPORT_SUBDIR);
		Intent photoIntent = null;
		try {
			exportDir.mkdirs();
			File outputFile = new File(exportDir, "scribmaster.svg");
			outputFile = SVGConverter.saveAsSvg(context, drawView.getPageContainer(), 
				 outputFile.getAbsolutePath(), drawView.getPageParameter(), drawView.getConfig().isDrawPageDecoration(),
				 true, drawView.getPageDecorationColor());
			// Any failure here, including an authority or path the FileProvider does not serve, is
			// caught below and leaves the intent null.
			Uri path = FileProvider.getUriForFile(context, "net.soldavia.handwrite.fileprovider", outputFile);
			photoIntent = new Intent(android.content.Intent.ACTION_SEND);
			photoIntent.setType("image/svg+xml");
			photoIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
			// Lets the receiving app read the content URI without any storage permission of its
			// own.
			photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Throwable e) {
			Log.e(TAG, "error while storing as svg:", e);
		}
		return photoIntent;
	}
	
	/**
	 * Passing no bitmap means no thumbnail is generated or rewritten.
	 */
	public synchronized File saveToSMGallery(String title, int thumbMaxWidthOrHeight) {
		return saveToSMGallery(null, title, thumbMaxWidthOrHeight);
	}

	/**
	 * Only the fully mounted state counts; read-only media returns false.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Each character that is neither an ASCII letter or digit nor a Unicode letter becomes "_", so
	 * "my pad!" becomes "my_pad_".
	 */
	public static String replaceIllegalFilenameCharacters(String in) {
		return in.replaceAll("[^a-zA-Z0-9\\p{L}-\\.]", "_");
	}
	
	/**
	 * Example: "Notes 1" with a null or empty storagepath gives the internal files directory plus
	 * "/Notes_1.hwsm".
	 */
	public static String getCompleteFilename(String filename, Context c, String storagepath) {
		String hwsmFilename = SaveComponent.replaceIllegalFilenameCharacters(filename);
		String checkStoragePath = checkStoragePath(c, storagepath);
		return checkStoragePath + File.separator
				+ hwsmFilename + "." + EXTENSION;
	}
	
	public static String getCompletePdfFilename(String filename, Context c, String storagepath) {
		String hwsmFilename = SaveComponent.replaceIllegalFilenameCharacters(filename);
		String checkStoragePath = checkStoragePath(c, storagepath);
		return checkStoragePath + File.separator
				+ hwsmFilename + "." + PDF_EXTENSION;
	}
	
	public static String getCompleteThumbFilename(String filename, Context c, String storagepath) {
		String hwsmFilename = SaveComponent.replaceIllegalFilenameCharacters(filename);
		String checkStoragePath = checkStoragePath(c, storagepath);
		return checkStoragePath + File.separator
				+ hwsmFilename + "." + EXTENSION + THUMB_EXTENSION;
	}
	

	public static final String EXTENSION_PDF = "pdf";

	public static final String EXPORT_SUBDIR = "export";

	public static final String PDF_EXTENSION = EXTENSION_PDF;
	
	/**
	 * Returns the saved file only in the file scheme; in the document-tree scheme the result stays
	 * null and the new location is recorded on the pad instead. Null is also returned when
	 * validation fails or anything throws, which is only logged.
	 */
	public synchronized File saveToSMGallery(Bitmap bm, String filename, int thumbMaxWidthOrHeight) {
		File result = null;
		
		try {
			// Path drawing is paused while the page is serialized and restored in the finally
			// block.
			drawView.setDontDrawPath(true);
			drawView.getPageParameter().setProperty("keytest", "valuetest");
			String absoluteFilename = getTempFilename(context);
			
			String existingFileName = SaveComponent.getCompleteFilename(filename, context, storagepath);
			
			// Writing to a temporary path first means a failed or broken write never replaces the
			// existing pad file.
			File newFile = SVGConverter.saveAsSvg(context, drawView.getPageContainer(),
					absoluteFilename, drawView.getPageParameter(),
					drawView.getConfig().isDrawPageDecoration(), false, drawView.getPageDecorationColor());
			Bitmap thumb = null;

			if (bm != null) {
				thumb = ThumbnailGenerator.createThumbnail(bm, thumbMaxWidthOrHeight, context);
			}
			
			// target file for the file-system storage scheme
			File oldFileIO = new File(existingFileName);
			// The thumbnail is written before validation, so it can be updated even when the pad
			// file itself is not replaced.
			if (thumb != null) {
				if (storageUri != null) {
					DocumentFile root = getRootDocument(context);
					if (root != null) {
					  String thumbName = SaveComponent.replaceIllegalFilenameCharacters(filename) + "." + EXTENSION + THUMB_EXTENSION;
					  DocumentFile thumbFile = root.findFile(thumbName);
					  if (thumbFile == null) {
						   thumbFile = root.createFile("application/octet-stream", thumbName);
					  }
					  if (thumbFile != null) {
						  // Mode "wt" truncates the document, so a smaller PNG leaves no trailing
						  // bytes of the old one.
						  try (OutputStream os2 = context.getContentResolver().openOutputStream(thumbFile.getUri(), "wt")) {
							  thumb.compress(Bitmap.CompressFormat.PNG, 95, os2);
						  } catch  (IOException e) {
							  Log.e(TAG, "Error saving scoped thumbnail", e);
						  }
					  }
					}
				} else {
					File thumbnailFile = new File(getCompleteThumbFilename(filename, context, storagepath));
					try (FileOutputStream fos = new FileOutputStream(thumbnailFile)) {
						thumb.compress(Bitmap.CompressFormat.PNG, 95, fos);
					} catch (IOException e) {
						Log.e(TAG, "Error saving legacy thumbnail", e);
					}
				}
			}

			// check file validity before: only store valid files over
			// existing ones
			if (validatePadFile(newFile)) {  		
				// store a snapshot, if the current one is far enough from
				// the
				// last
				// one
				File snapFile = createSnapshotIfNecessary(newFile, oldFileIO);
				// In the file scheme the temp file is moved over the old pad file by renaming; the
				// boolean result is not checked.
				if (storageUri == null) {
				    boolean rename = newFile.renameTo(oldFileIO);
				    result = oldFileIO;
				    scribblingPad.setFilename(oldFileIO.getAbsolutePath());
				} else {
					// In the document-tree scheme the temp file is copied into a document found or
					// created by sanitized name; a missing root or a failed create returns null
					// without writing.
					DocumentFile root = getRootDocument(context);
					if (root == null)
						return result;
					String hwsmName = replaceIllegalFilenameCharacters(filename) + "." + EXTENSION;
					DocumentFile doc = root.findFile(hwsmName);
					if (doc == null) {
						doc = root.createFile("application/octet-stream", hwsmName);
					}
					if (doc == null) {
						return result;
					}
					InputStream is;

					OutputStream os;
					try {
						is = new FileInputStream(newFile);
						try {
							os = context.getContentResolver()
									.openOutputStream(doc.getUri(), "wt");
							try {
								
								byte[] buffer = new byte[8192];
								int length;
								// read returns 0 only for an empty buffer, so the loop effectively
								// runs until end of stream (-1).
								while ((length = is.read(buffer)) > 0) {
									os.write(buffer, 0, length);
								}
								
								// Set only after every byte is written; an IOException skips it
								// and leaves the pad's previous filename.
								scribblingPad.setFilename(doc.getUri().toString());
							} finally {
								if (os != null) {
									os.close();
								}
							}
						} finally {
							is.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "Error saving scoped file", e);
					}
					
				}

			}
		} catch (Throwable t) {
			Log.e(TAG, Log.getStackTraceString(t));
		} finally {
			// Runs on every exit, including the early returns, so the busy flag is always cleared
			// and drawing resumes even after a failure.
			drawView.getLoadSaveComponent().setBusy(false);
			drawView.setDontDrawPath(false);
		}
	
		return result;
	}
	/**
	 * Checks only that the file parses as XML, with no content or schema check; a missing file or
	 * any parse error yields false.
	 */
	public static boolean validatePadFile(File newFile) {
		if (newFile == null || !newFile.exists()) {
			return false;
		}
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			documentBuilder.parse(newFile);
			return true;
		} catch (Throwable e) {
			// invalid or unreadable file
		}
		return false;
	}

	/**
	 * Same check for a content URI; a null stream from the resolver or any exception yields false.
	 */
	public static boolean validatePadFile(Context context, Uri padUri) {
		if (padUri == null) {
			return false;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			try (InputStream inputStream = context.getContentResolver().openInputStream(padUri)) {
				if (inputStream == null) {
					return false;
				}
				builder.parse(inputStream, "UTF-8");
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Copies the file at path into the target URI in 2048-byte chunks, truncating the target
	 * first; errors while copying or closing are only logged or ignored.
	 */
	public static void storeLatestExportToUri(Uri exportUri, Context context, String path, 
			Runnable onFinally) {
		OutputStream os = null;
		FileInputStream is = null;
		try {
			os = context.getContentResolver().openOutputStream(exportUri, "wt");
			File file = new File(path);
			is = new FileInputStream (file);
			byte[] bytes = new byte[2048];
			int len;
			while ((len = is.read(bytes)) != -1) {
				os.write(bytes, 0, len);
			} 
		} catch (Throwable t) {
			Log.e(TAG, "could not write to uri: ", t);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// Called whether or not the copy succeeded, so callers cannot tell success from
			// failure through this callback.
			onFinally.run();
		}
	}
	
}
