/*
 * Synchronises handwritten pads in both directions between the local database and pad files and a
 * Google Drive account, reporting progress as it goes. syncNowBlocking first loads local folders
 * and pads and the remote XML files reported as changed. It then compares timestamps for each
 * local pad to choose an upload (XML plus any background PDF) or a validated download. A second
 * pass creates local pads for changed remote files that have no local record, along with their
 * matching PDFs. Pad records are written to the database only after both passes, and then the sync
 * is marked complete. The progress, progressFull, uploaded and downloaded fields hold state shared
 * by the sync loop, the notification and the progress callback.
 */
package net.soldavia.handwrite.drive;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.storage.SaveComponent;

public class DriveSync {

	public interface SyncProgressCallback {
		/**
		 * Receives the processed count clamped to total, a total of at least 1, and a percentage
		 * from 0 to 100, all computed in the single-argument showProgressNotification.
		 */
		void onProgress(String message, int processed, int total, int percent);
	}

	public interface ShowSnackbarCallback {
		boolean showSnackbarIfPossible(String msg);
	}

	public static final String CHANNEL_ID = "handwrite_google";
	public static final String TAG = DriveSync.class.getSimpleName();

	/**
	 * Every sync update posts under this id, so each update replaces the previous notification
	 * instead of adding a new one.
	 */
	public static final int NOTIFICATION_ID = 2;
	protected ShowSnackbarCallback snackbarCallback;
	protected Activity activity;
	protected SyncProgressCallback syncProgressCallback;
	protected DeltaSyncManager deltaSyncManager;

	public int getDownloaded() {
		return downloaded;
	}

	public ShowSnackbarCallback getSnackbarCallback() {
		return snackbarCallback;
	}

	public SyncProgressCallback getSyncProgressCallback() {
		return syncProgressCallback;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setSnackbarCallback(ShowSnackbarCallback snackbarCallback) {
		this.snackbarCallback = snackbarCallback;
	}

	public void setSyncProgressCallback(SyncProgressCallback syncProgressCallback) {
		this.syncProgressCallback = syncProgressCallback;
	}

	/**
	 * Registers the channel on every construction; re-registering an existing channel id with
	 * NotificationManager does not change its importance.
	 */
	public DriveSync(Activity activity) {
		this.activity = activity;
		this.deltaSyncManager = new DeltaSyncManager(activity);
		notificationBuilder = new NotificationCompat.Builder(activity, CHANNEL_ID).setPriority(NotificationCompat.PRIORITY_DEFAULT);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		createNotificationChannel();
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel
		CharSequence name = activity.getString(R.string.channel_name);
		String description = activity.getString(R.string.channel_description);
		// Low importance lets the frequent progress updates appear without sound.
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
		channel.setDescription(description);
		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Remembers the id last passed to showProgressNotification; stays -1 until the first
	 * notification.
	 */
	protected int notificationId = -1;

	/**
	 * progressFull is the progress-bar maximum, set to local pads plus changed remote XML files;
	 * progress is the current position within it.
	 */
	protected int progressFull = 0;
	protected int progress = 0;
	/**
	 * Reset at the start of each sync and reported in the completion message.
	 */
	protected int uploaded = 0;
	protected int downloaded = 0;

	protected NotificationManager notificationManager;

	protected NotificationCompat.Builder notificationBuilder;

	/**
	 * Reuses one builder, so each call overwrites the title, text and progress bar of the same
	 * notification. The bar is drawn from the current progress and progressFull fields, so callers
	 * must update those first.
	 */
	public void showProgressNotification(String content, int text, int description, int id) {
		notificationBuilder.setContentTitle(activity.getString(text))
				.setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setProgress(progressFull, progress, false);
		notificationId = id;

		notificationBuilder.setChannelId(CHANNEL_ID);
		notificationManager.notify(id, notificationBuilder.build());
	}

	/**
	 * If any step throws, the exception propagates before the database write-back and
	 * markSyncComplete, so no pad records are saved for that run.
	 */
	public void syncNowBlocking(DriveServiceHelper driveServiceHelper, DatabaseHelper databaseHelper)
			throws Exception {
		List<ScribblingPad> pads;
		List<DriveFile> changedFiles;
		List<DriveFile> changedPdfs;
		// Epoch fallback, so a pad never synced or a remote file without a date compares as the
		// oldest possible version.
		final long INITIAL_SYNC = 0L;
		List<ScribblingPad> writeBackPads = new ArrayList<>();
		Map<String, ScribblingPad> localPadsByHwId = new HashMap<>();
		Map<String, DriveFile> remotePdfsByHwId = new HashMap<>();

		Map<String, Folder> folderMap = new HashMap<>();

		boolean forceUpload = deltaSyncManager.isForceUploadRequired();
		if (forceUpload) {
			Log.d(TAG, "Force-upload requested \u2013 all local documents will be re-uploaded");
		}

		// Build folder map
		List<Folder> allFolders = databaseHelper.getFolderDao().queryForAll();
		// Folders are keyed by name; if two folders share a name, the later one replaces the
		// earlier in the map.
		for (Folder folder : allFolders) {
			folderMap.put(folder.getName(), folder);
		}


		pads = databaseHelper.getDao().queryForAll();


		// Fetch the remote pad files reported as changed
		changedFiles = deltaSyncManager.getChangedFilesBlocking(driveServiceHelper,
				"application/xml");
		Log.d(TAG, "Delta sync: " + changedFiles.size() + " remote HWSM file(s) to process" +
				(deltaSyncManager.isFullSyncRequired() ? " (full sync)" : " (delta sync)"));


		if (pads == null) {
			pads = new ArrayList<>();
		}
		// Example: 3 local pads and 2 changed remote files give progressFull 5.
		progressFull = pads.size() + changedFiles.size();

		progress = 0;
		uploaded = 0;
		downloaded = 0;
		for (ScribblingPad pad : pads) {
			// Every pad is registered, including tutorial and deleted ones, so the second pass
			// never recreates a remote file whose id already exists locally.
			localPadsByHwId.put(pad.getId().toString(), pad);
			showProgressNotification(pad.getName());

			// Tutorial and deleted pads are never transferred but still advance progress.
			if (!pad.isTutorial() && !pad.isDeleted()) {

				DriveFile serverPad = driveServiceHelper
						.findDriveFileBlocking(pad.getId().toString(), "application/xml");

				// localModified becomes the later of lastSynchronized and changeDate. Example:
				// last sync 1000 and change 1500 give 1500, and lastSynchronized is moved to 1500
				// in memory; this is persisted only if the pad reaches writeBackPads.
				long localModified = pad.getLastSynchronized() != null ? pad.getLastSynchronized().getTime() : INITIAL_SYNC;
				if (pad.getChangeDate() != null && pad.getChangeDate().getTime() > localModified) {
					localModified = pad.getChangeDate().getTime();
					pad.setLastSynchronized(new Date(localModified));
				}

				// 0 when the server has no such file or reports no modification date.
				long remoteModified = serverPad != null && serverPad.modified != null ? serverPad.modified.getTime() : INITIAL_SYNC;
				// Example: remote 1200 and local 1500 trigger an upload. Equal times fall through
				// to the else branch, where nothing is transferred.
				if (forceUpload || serverPad == null || remoteModified < localModified) {
					// Create or update server file
					File file = new File(SaveComponent.getCompleteFilename(pad.getId().toString(), activity));
					if (file.exists()) {
						Log.d(TAG, "");
						try (BufferedInputStream bos = new BufferedInputStream(new FileInputStream(file))) {
							String folderName = pad.getFolder() != null ? pad.getFolder().getName() : null;
							// The XML file and the PDF are uploaded under the same name and pad
							// id, distinguished by MIME type, and both carry the local
							// modification date and folder name.
							driveServiceHelper.createOrUpdateFileBlocking(bos, pad.getName(), pad.getId().toString(),
									"application/xml", new Date(localModified), true, folderName);
							// Also upload background PDF if available
							File pdfFile = new File(SaveComponent.getCompletePdfFilename(pad.getId().toString(), activity,
									SaveComponent.getStoragePath(activity)));
							if (pdfFile.exists()) {
								try (BufferedInputStream pdfBos = new BufferedInputStream(new FileInputStream(pdfFile))) {
									driveServiceHelper.createOrUpdateFileBlocking(pdfBos, pad.getName(), pad.getId().toString(),
											"application/pdf",
											new Date(localModified), false, folderName);
								}
							}
						}
						// Counted only after both uploads return; a failing upload throws out of
						// the whole sync instead.
						uploaded++;
						Log.d(TAG, "XXX Uploaded " + pad.getName());
						writeBackPads.add(pad);
					} else {
						// No local file: skip without counting progress
						continue;
					}
				} else {
					// Reached only when a server file exists and is not older; the strict
					// comparison means equal timestamps do nothing.
					if (serverPad.modified.getTime() > localModified) {
						// Get file from server
						File tmpFile = SaveComponent.getTempFile(activity);
						File newFile = new File(SaveComponent.getCompleteFilename(pad.getId().toString(), activity));
						driveServiceHelper.downloadFileBlocking(serverPad.driveId, tmpFile);
						if (SaveComponent.validatePadFile(tmpFile)) {
							tmpFile.renameTo(newFile);
							// Update file and modified date
							pad.setLastSynchronized(serverPad.modified);
							if (serverPad.folderName != null) {
								// Missing folders are created on demand and added to the map, so
								// later pads with the same folder name reuse them instead of
								// creating duplicates.
								Folder folder = folderMap.get(serverPad.folderName);
								if (folder == null) {
									folder = new Folder(serverPad.folderName);
									databaseHelper.getFolderDao().create(folder);
									folderMap.put(folder.getName(), folder);
								}
								pad.setFolder(folder);
							} else {
								pad.setFolder(null);
							}
							writeBackPads.add(pad);
							Log.d(TAG, "Download newer version " + pad.getName());
						} else {
							Log.e(TAG, "could not validate downloaded file: " + pad.getName());
						}
						// Counted even when validation failed and the local file was kept.
						downloaded++;

					} else {
						// Do nothing
						Log.d(TAG, "Do nothing with " + pad.getName());
					}
				}
			}
			progress++;
		}

		// Collect changed PDFs on the server by hwId
		changedPdfs = deltaSyncManager.getChangedFilesBlocking(driveServiceHelper,
				"application/pdf");
		for (DriveFile pdf : changedPdfs) {
			remotePdfsByHwId.put(pdf.hwId, pdf);
		}

		for (DriveFile file : changedFiles) {
			showProgressNotification(file.name);
			// Only remote pads unknown locally are handled here; pads that already exist locally
			// were compared in the first loop.
			if (localPadsByHwId.get(file.hwId) == null) {
				File padFile = new File(SaveComponent.getCompleteFilename(file.hwId, activity));
				File padFileTmp = SaveComponent.getTempFile(activity);
				driveServiceHelper.downloadFileBlocking(file.driveId, SaveComponent.getTempFile(activity));
				padFileTmp.renameTo(padFile);
				downloaded++;
				// create new scribblingpad
				ScribblingPad pad = new ScribblingPad();
				// UUID.fromString throws IllegalArgumentException for an id that is not in UUID
				// form, which aborts the sync before the write-back.
				pad.setId(UUID.fromString(file.hwId));
				pad.setName(file.name);
				pad.setFilename(padFile.getAbsolutePath());
				// All dates are set to the remote time, so the next sync sees local and remote as
				// equal.
				pad.setChangeDate(file.modified);
				pad.setLastSynchronized(file.modified);
				pad.setCreationDate(file.modified);
				pad.setDeleted(false);
				// Set folder
				if (file.folderName != null) {
					Folder folder = folderMap.get(file.folderName);
					if (folder == null) {
						folder = new Folder(file.folderName);
						databaseHelper.getFolderDao().create(folder);
						// Update the map for future lookups
						folderMap.put(folder.getName(), folder);
					}
					pad.setFolder(folder);
				} else {
					pad.setFolder(null);
				}
				Log.d(TAG, "Download and create " + pad.getName());

				// If there is a matching PDF on remote for the newly downloaded sketch, download it too
				DriveFile matchingPdf = remotePdfsByHwId.get(file.hwId);
				if (matchingPdf != null) {
					File pdfFile = new File(SaveComponent.getCompletePdfFilename(matchingPdf.hwId, activity));
					// An existing local PDF is kept and not overwritten.
					if (!pdfFile.exists()) {
						driveServiceHelper.downloadFileBlocking(matchingPdf.driveId, pdfFile);
					}
				}

				writeBackPads.add(pad);
			}
			progress++;
		}
		// createOrUpdate inserts the newly created pads and updates the existing ones in a single
		// pass after all transfers.
		for (ScribblingPad pad : writeBackPads) {
			databaseHelper.getDao().createOrUpdate(pad);
		}
		// Forced to full because pads skipped by the continue path never advanced progress.
		progress = progressFull;
		String finishedMessage = activity.getString(R.string.cloud_sync_complete, Integer.valueOf(uploaded),
				Integer.valueOf(downloaded));
		showProgressNotification(finishedMessage);

		// Mark the sync as complete
		deltaSyncManager.markSyncComplete();
	}


	/**
	 * Example: progress 2 of 5 reports 3 processed and 60 percent. With progressFull 0 it reports
	 * 0 of 1 and 0 percent, avoiding a division by zero.
	 */
	public void showProgressNotification(String content) {
		showProgressNotification(content, R.string.cloud_sync, R.string.cloud_sync, NOTIFICATION_ID);
		if (syncProgressCallback != null) {
			syncProgressCallback.onProgress(content, Math.min(progress+1, progressFull), Math.max(progressFull, 1), (int)(((float)Math.min(progress+1, progressFull)/(float)Math.max(progressFull, 1))*100f));
		}
	}


}
