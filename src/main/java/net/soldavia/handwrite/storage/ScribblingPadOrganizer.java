/*
 * Keeps pad files, their thumbnails and PDFs in step with pad rows in the database for copy,
 * delete, folder moves and storage relocation. Pad files are named after the pad's UUID, so each
 * operation rebuilds paths from the id through SaveComponent and then updates the DAO and, when
 * present, the list adapter. The two sync methods scan a directory or a document tree, create or
 * update rows from the page parameters read from each file, and then delete every row whose id was
 * not seen. Copy, delete and directory sync work on plain files under the preference path.
 */
package net.soldavia.handwrite.storage;

import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.ScribblingPadAdapter;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.page.PageParameter;

import parser.PageParameterReader;

import fileutil.FileCopier;

/**
 * This class supports copying, moving Scribblingpads. A Scribblingpad may be in
 * the database and/or as a file present. The thumbnail representation may also
 * be present
 */
public class ScribblingPadOrganizer {

	protected DatabaseHelper databaseHelper;
	/**
	 * May be null; deletion then updates only storage and database.
	 */
	protected ScribblingPadAdapter adapter;
	protected Context context;

	public static final String TAG = ScribblingPadOrganizer.class
			.getSimpleName();

	public ScribblingPadOrganizer(DatabaseHelper aHelper,
			ScribblingPadAdapter aAdapter, Context aContext) {
		super();
		databaseHelper = aHelper;
		adapter = aAdapter;
		context = aContext;
	}

	/**
	 * The id is appended as given with ".pdf", matching the form built by
	 * SaveComponent.getPdfFilename.
	 */
	public static String getFilenameForPDF(String storagePath, String padId) {
		return storagePath + File.separator + padId + ".pdf";
	}

	/**
	 * Copies a collection of Scribblingpads
	 * 
	 * @param padsToCopy
	 *            the template pads
	 * @throws java.sql.SQLException
	 */
	public void copyScribblingPads(List<ScribblingPad> padsToCopy)
			throws SQLException {
		// May be null or empty; getCompleteFilename then falls back to internal storage.
		String storagePath = PrefHandler.getStoragePath(context);

		for (ScribblingPad padToCopy : padsToCopy) {
			String fileFrom = SaveComponent.getCompleteFilename(padToCopy
					.getId().toString(), context, storagePath);
			File fileFromFile = new File(fileFrom);

			// Pads without a file in the file scheme are skipped and get no copy.
			if (!fileFromFile.exists()) {
				continue;
			}
			ScribblingPad newPad = new ScribblingPad();
			newPad.setDescription(padToCopy.getDescription());
			newPad.setName(padToCopy.getName() + " "
					+ context.getString(R.string.hw_copy));
			newPad.setCreationDate(Calendar.getInstance().getTime());
			newPad.setChangeDate(Calendar.getInstance().getTime());

			// The row is persisted first, and its id is read afterwards to name the destination
			// file.
			databaseHelper.getDao().createOrUpdate(newPad);

			String fileTo = SaveComponent.getCompleteFilename(newPad.getId()
					.toString(), context, storagePath);

			try {
				FileCopier.copyFile(fileFrom, fileTo);
			} catch (IOException e) {
				// The just-created row is removed so no pad is left without a file.
				Log.e(TAG, "error while copying file: ", e);
				databaseHelper.getDao().delete(newPad);
				continue;
			}

			// The filename is stored only once the copy has succeeded, via a second update.
			newPad.setFilename(fileTo);

			databaseHelper.getDao().update(newPad);
		}
	}

	/**
	 * Deletes a folder. The contained Scribblingpads may be removed or moved to
	 * the folder none
	 * 
	 * @param folder
	 *            the folder to delete
	 * @param keep
	 *            whether to keep the contained pads
	 * @throws java.sql.SQLException
	 */
	public void deleteFolder(Folder folder, boolean keep) throws SQLException {
		// Keeping moves each pad out of the folder by clearing its folder reference; otherwise the
		// pads go through the full pad deletion.
		if (keep) {
			List<ScribblingPad> padsInFolder = databaseHelper.getDao()
					.findPadsInFolder(folder.getId());
			if (padsInFolder != null) {
				for (ScribblingPad padInFolder : padsInFolder) {
					padInFolder.setFolder(null);
					databaseHelper.getDao().update(padInFolder);
				}
			}
		} else {
			List<ScribblingPad> pads = databaseHelper.getDao()
					.findPadsInFolder(folder.getId());
			deleteScribblingPads(pads);
		}
		// The folder row is deleted last, after its pads have been detached or removed.
		databaseHelper.getFolderDao().delete(folder);
	}

	/**
	 * Deletes a Scribblingpad
	 * 
	 * @param pad
	 *            the pad to delete
	 * @throws java.sql.SQLException
	 */
	public void deleteScribblingPad(ScribblingPad pad) throws SQLException {
		List<ScribblingPad> scribblingPads = new ArrayList<ScribblingPad>();
		scribblingPads.add(pad);
		deleteScribblingPads(scribblingPads);
	}

	/**
	 * Deletes a collection of Scribblingpads.
	 * 
	 * @param scribblingPads
	 *            the pads to delete.
	 * @throws java.sql.SQLException
	 */
	public void deleteScribblingPads(List<ScribblingPad> scribblingPads)
			throws SQLException {
		// Thumbnail and PDF are removed only when the main pad file exists; the database steps run
		// for every pad either way.
		String storagePath = PrefHandler.getStoragePath(context);
		for (ScribblingPad pad : scribblingPads) {
			String fileTo = SaveComponent.getCompleteFilename(pad.getId()
					.toString(), context, storagePath);
			File fileToDelete = new File(fileTo);
			if (fileToDelete.exists()) {
				fileToDelete.delete();
				String thumbFilename = SaveComponent
						.getCompleteThumbFilename(pad.getId().toString(), context, storagePath);
				File thumbFile = new File(thumbFilename);
				thumbFile.delete();
				
				// Uses checkStoragePath so an unset preference resolves to the same directory
				// getCompleteFilename uses.
				String pdfFilename = getFilenameForPDF(SaveComponent.checkStoragePath(context, storagePath), pad.getId()
						.toString());
				File pdfFile = new File(pdfFilename);
				if (pdfFile.exists()) {
			        pdfFile.delete();
				}
				
			}

			if (adapter != null) {
				adapter.removeObject(pad);
				adapter.resetSelection();
			}
			
			// Tag links are removed before the pad is marked deleted; the row is flagged rather
			// than removed.
			databaseHelper.getDao().removePadTagsFor(pad.getId(), 
					this.databaseHelper.getTagDao(),
					this.databaseHelper.getPadTagDao());
			databaseHelper.getDao().markAsDeleted(pad);
		}

	}

	/**
	 * Moves Scribblingpads to a Folder by changing the database reference
	 * 
	 * @param scribblingPads
	 *            the pads to move
	 * @param folder
	 *            the folder to move it to
	 * @throws java.sql.SQLException
	 */
	public void moveScribblingPadsToDbFolder(
			List<ScribblingPad> scribblingPads, Folder folder)
			throws SQLException {
		// Only the database reference changes; no file is moved.
		for (ScribblingPad scribblingPad : scribblingPads) {
			scribblingPad.setFolder(folder);
			databaseHelper.getDao().update(scribblingPad);
		}
	}

	/**
	 * Copies the underlying resource files to a new folder
	 * 
	 * @param currentStoragePath
	 *            the source folder
	 * @param newStoragePathFile
	 *            the destination folder
	 */
	public boolean moveStorageFolder(String currentStoragePath,
			File newStoragePathFile) {
		File currentStoragePathFile = new File(currentStoragePath);
		// Returns false for identical source and destination, so no file is copied onto itself.
		if (currentStoragePathFile.equals(newStoragePathFile)) {
			Log.i(TAG, "source and dest are equal, don't copy files!");
			return false;
		}

		File[] files = currentStoragePathFile
				.listFiles(new LocalFilenameFilter());
		// listFiles returns null when the path is not a readable directory.
		if (files == null) {
			return false;
		}
		for (File file : files) {
			FileCopier.copyFileToDirectory(currentStoragePath, file.getName(),
					newStoragePathFile.getAbsolutePath());
			File destFile = new File(newStoragePathFile.getAbsolutePath()
					+ File.separator + file.getName());
			// Stops at the first file that did not arrive; files copied so far stay in the
			// destination and the sources are never removed.
			if (!destFile.exists()) {
			    return false;
			}
		}
		return true;
	}

	/**
	 * Updates the database by adding existing scribble files that have no
	 * database entries yet. also Scribblingpads for which no file exists are
	 * deleted.
	 * 
	 * @param storagePath
	 *            source location
	 * @throws java.sql.SQLException
	 */
	public void syncNewFolderWithDB(String storagePath) throws SQLException,
			FileNotFoundException {
		// new folder: folder was configured before and should work if directory
		// is parsed
		File folderFile = new File(storagePath);
		// Matches by suffix without a dot, so a name like "xhwsm" passes here and is later dropped
		// by the dot check.
		String[] list = folderFile.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(SaveComponent.EXTENSION);
			}
		});

		// A null listing (missing or unreadable directory) leaves the database untouched,
		// including the deletion pass.
		if (list != null) {
			// hashset with all existing padIds in this folder
			Set<UUID> fileSet = new HashSet<UUID>();
			for (String filename : list) {
				UUID padId = null;
				try {
					int indexOfPoint = filename.lastIndexOf('.');
					if (indexOfPoint == -1) {
						continue;
					}
					// The part before the last dot must be a UUID: "3f2c…-….hwsm" syncs, while
					// "notes.hwsm" throws, is logged and is skipped.
					String plainFilename = filename.substring(0, indexOfPoint);
					padId = UUID.fromString(plainFilename);
					// The id is recorded before the file is read, so a pad whose contents fail to
					// parse keeps its database row.
					fileSet.add(padId);
					String completeFilename = storagePath + File.separator
							+ filename;
					PageParameter pageParameter = null;
					// read pageparameter from file
					InputStream is = new BufferedInputStream(
							new FileInputStream(new File(completeFilename)));
					try {
						pageParameter = PageParameterReader.readPageParameter(is);
					} finally {
						try { is.close(); } catch (IOException ignored) {}
					}
					ScribblingPad pad = databaseHelper.getDao().queryForId(
							padId);

					// Unknown ids get a new row with the file's UUID, so the database and file
					// name stay tied.
					if (pad == null) {
						pad = new ScribblingPad();
						pad.setId(padId);
					}
					pad.setFilename(completeFilename);

					// Without page parameters nothing is written to the database, although the id
					// still protects an existing row.
					if (pageParameter != null) {
						pad.setName(pageParameter.getTitle());
						if (pageParameter.getModificationDate() == null) {
							pad.setChangeDate(Calendar.getInstance().getTime());
						} else {
							// Missing dates in the file fall back to the current time.
							pad.setChangeDate(pageParameter
									.getModificationDate());
						}
						if (pageParameter.getCreationDate() == null) {
							pad.setCreationDate(Calendar.getInstance()
									.getTime());
						} else {
							pad.setCreationDate(pageParameter.getCreationDate());
						}

						databaseHelper.getDao().createOrUpdate(pad);

						Log.i(TAG,
								"created new Scribbling pad " + pad.getName());

					}
				} catch (Throwable t) {
					Log.e(TAG, "sync failed for: " + filename);
				}
			}

			// check for db objects that are not represented by scribble files
			List<ScribblingPad> padsInDb = databaseHelper.getDao()
					.queryForAll();
			// Every row whose id was not found in this folder is deleted outright, not just
			// marked, including pads stored elsewhere.
			for (ScribblingPad entry : padsInDb) {
				if (!fileSet.contains(entry.getId())) {
					databaseHelper.getDao().delete(entry);
					Log.i(TAG, "deleted no longer existing pad from db: "
							+ entry.getName());
				}
			}
		}
	}

	/**
	 * Same as syncNewFolderWithDB but uses Dir from SAF
	 */
	public void syncNewFolderWithSAF(DocumentFile root) throws SQLException { 

		// Follows the same rules as syncNewFolderWithDB, with names taken from documents and files
		// opened through the content resolver.
		Set<UUID> fileSet = new HashSet<>();
		for (DocumentFile file : root.listFiles()) {
			// Directories and unnamed documents are ignored, as listFiles can return both.
			if (file.isDirectory() || file.getName() == null) continue;
			String filename = file.getName();
			if (!filename.endsWith(SaveComponent.EXTENSION)) continue;

			int indexOfPoint = filename.lastIndexOf('.');
			if (indexOfPoint == -1) continue;

			try {
				UUID padId = UUID.fromString(filename.substring(0, indexOfPoint));
				fileSet.add(padId);

				InputStream is = context.getContentResolver()
						.openInputStream(file.getUri());

				// A null stream skips the file, but its id is already in the set, so its row is
				// kept.
				if (is == null) continue;

				PageParameter pageParameter = null;
				try {
					pageParameter = PageParameterReader.readPageParameter(new BufferedInputStream(is));
				} finally {
					try { is.close(); } catch (IOException ignored) {}
				}

				ScribblingPad pad = databaseHelper.getDao().queryForId(padId);
				if (pad == null) {
					pad = new ScribblingPad();
					pad.setId(padId);
				}

				// The filename becomes the document's content URI string rather than a file path.
				pad.setFilename(file.getUri().toString());

				if (pageParameter != null) {
					pad.setName(pageParameter.getTitle());
					pad.setChangeDate(pageParameter.getModificationDate()
					   == null ? Calendar.getInstance().getTime()
							   : pageParameter.
									   getModificationDate());
					pad.setCreationDate(pageParameter.getCreationDate() == null
							? Calendar.getInstance().getTime()
							: pageParameter.getCreationDate());

					databaseHelper.getDao().createOrUpdate(pad);
					Log.i(TAG, "synced SAF pad " + pad.getName());
				}
			} catch (Throwable t) {
				Log.e(TAG, "sync failed for SAF file: " + filename, t);
			}
		}

		List<ScribblingPad> padsInDb = databaseHelper.getDao().queryForAll();

		// As in the directory sync, rows without a matching document are deleted from the
		// database.
		for (ScribblingPad entry : padsInDb) {
			if (!fileSet.contains(entry.getId())) {
				databaseHelper.getDao().delete(entry);
				Log.i(TAG, "deleted pad no longer in SAF: " + entry.getName());
			}
		}


	}
}
