/*
 * Hosts the settings screen and implements zip backup and restore of the app's database and note
 * files. The fragment is created in onCreate and kept in a field, because result handling and the
 * restore thread call back into it. Document-picker results arrive in onActivityResult, which
 * shows a progress dialog and hands the chosen Uri to createBackup or restoreBackup. Each of those
 * runs on its own new thread, reports through a Snackbar posted to the UI thread, and dismisses
 * the dialog when it finishes. Both pick a storage mode from the same preference: a non-empty
 * storage URI means a document tree, otherwise a plain directory path.
 */
package net.soldavia.handwrite;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.databinding.PreferencesBinding;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.dialogs.ProgressDialogFragment;
import net.soldavia.handwrite.drive.DriveAuthHelper;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.util.Zip;

public class SettingsActivity extends AppCompatActivity {

	public static final String TAG = "SettingsActivity";
	public static final int PERM_MOVE_STORAGE = 1;
	public static final int PERM_CREATE_BACKUP = 2;
	public static final int PERM_REPLAY_BACKUP = 3;
	/**
	 * Request codes for the two document pickers; onActivityResult uses them to tell a backup
	 * destination from a restore source.
	 */
	public static final int REQ_CODE_BACKUP = 5;
	public static final int REQ_CODE_REPLAY_BACKUP = 6;

	/**
	 * Assigned in onCreate, so onActivityResult and restoreBackup must not run before onCreate or
	 * they would dereference null.
	 */
	SettingsFragment fragment = null;
	private PreferencesBinding binding;

	private DatabaseHelper databaseHelper;

	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	protected GoogleApiClient googleApiClient;

	protected PurchasedItemsChecker purchasedItemsChecker;


	/**
	 * Set to true in onResume and false in onPause, so it is true only while the activity is in
	 * the foreground.
	 */
	boolean isVisible = false;

	/**
	 * Write a file into the ZipOutputStream, closing the entry afterwards.
	 *
	 * @param zipOutputStream
	 *            stream to write into
	 * @param entryName
	 *            entry name inside the zip
	 * @param in
	 *            input stream (closed by this method)
	 * @return number of bytes written
	 * @throws IOException
	 *             on IO error
	 */
	private long addFileToZip(ZipOutputStream zipOutputStream, String entryName, InputStream in) throws IOException {
		long bytes = 0;
		try (BufferedInputStream originStream = new BufferedInputStream(in, 4096)) {
			// The entry is opened inside the try, so the input stream is closed even if
			// putNextEntry throws, for example on a duplicate entry name.
			zipOutputStream.putNextEntry(new ZipEntry(entryName));
			byte data[] = new byte[4096];
			int count;
			// Copies in chunks of at most 4096 bytes; a 10,000-byte file takes reads of 4096, 4096
			// and 1808 and returns 10000.
			while ((count = originStream.read(data, 0, data.length)) != -1) {
				zipOutputStream.write(data, 0, count);
				bytes += count;
			}
			zipOutputStream.closeEntry();
			Log.d(TAG, "Backup: entry '" + entryName + "' written, bytes=" + bytes);
		}
		return bytes;
	}

	private void backupButton() {
		// Asks the user to pick a save location, suggesting hwbackup.zip; the chosen Uri comes
		// back to onActivityResult under REQ_CODE_BACKUP.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_TITLE, "hwbackup.zip");
		startActivityForResult(intent, REQ_CODE_BACKUP);
	}

	private static void copyFile(File source, File target) throws IOException {
		// FileOutputStream truncates an existing target, so the copy fully replaces it; both
		// streams are closed even when a read or write fails.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}
	}

	private static void deleteRecursive(File fileOrDirectory) {
		// Children are deleted first because File.delete fails on a non-empty directory; listFiles
		// returns null on an I/O error, so that case is skipped rather than dereferenced.
		if (fileOrDirectory.isDirectory()) {
			final File[] children = fileOrDirectory.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		// A failed delete is only logged, so the caller carries on even if files are left behind.
		if (!fileOrDirectory.delete()) {
			Log.w(TAG, "Restore: could not delete " + fileOrDirectory.getAbsolutePath());
		}
	}

	/**
	 * Applies the system bar insets as padding to the view and sets its
	 * background color.
	 *
	 * @param v
	 *            The view to apply the insets to.
	 * @param insets
	 *            The WindowInsetsCompat object containing system bar
	 *            information.
	 * @return The unchanged WindowInsetsCompat object.
	 */
	private WindowInsetsCompat onCreateInsets(View v, WindowInsetsCompat insets) {

		// Pad the view by the system bar insets so the content is not drawn under them.
		var bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		var backgroundColor = getResources().getColor(R.color.dark);
		v.setBackgroundColor(backgroundColor);
		return insets;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	/**
	 * Builds a flat zip: the database first, then top-level storage files under their bare names,
	 * with no folders. The progress dialog is dismissed in the finally block whether the backup
	 * succeeds or fails.
	 */
	void createBackup(ProgressDialogFragment progress, Uri saveUri) {
		new Thread(() -> {
			long bytesWritten = 0;
			int filesWritten = 0;
			try (OutputStream outputStream = getContentResolver().openOutputStream(saveUri)) {
				// Closing the ZipOutputStream at the end of this block writes the zip's central
				// directory; an archive whose stream is never closed cannot be read back.
				try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outputStream))) {
					// openOutputStream can return null; that case is turned into an IOException
					// below, so it follows the same error path as any other failure.
					if (outputStream != null) {
						Log.d(TAG, "Backup: opened output stream for uri=" + saveUri);
						File dbFile = getDatabasePath("handwrite.db");
						// Unlike the per-file catches further down, a failure while adding the
						// database aborts the whole backup through the outer catch.
						bytesWritten += addFileToZip(zipOutputStream, dbFile.getName(), new FileInputStream(dbFile));
						filesWritten++;

						// Support both SAF (documenttree) and file-path storage modes.
						String storageUri = PrefHandler.getStorageUri(this);
						if (storageUri != null && !storageUri.isEmpty()) {
							Log.d(TAG, "Backup: using SAF URI storage: " + storageUri);
							DocumentFile storageDir = DocumentFile.fromTreeUri(this, Uri.parse(storageUri));
							if (storageDir != null) {
								// Only top-level documents are saved; subdirectories and nameless
								// documents are skipped, and a file that fails, such as one with a
								// duplicate entry name, is logged and left out.
								for (DocumentFile file : storageDir.listFiles()) {
									if (file.isDirectory())
										continue;
									String name = file.getName();
									if (name == null)
										continue;
									try (InputStream in = getContentResolver().openInputStream(file.getUri())) {
										if (in != null) {
											bytesWritten += addFileToZip(zipOutputStream, file.getName(), in);
											filesWritten++;
										}
									} catch (Exception e) {
										Log.e(TAG, "skipping SAF file in backup: " + file.getName(), e);
									}
								}
							} else {
								Log.w(TAG, "Backup: could not get DocumentFile from tree URI");
							}
						} else {
							// In file-path mode the directory returned by checkStoragePath is
							// listed; a null listing is only logged, so the zip then holds just
							// the database.
							String storageDirPath = SaveComponent.checkStoragePath(this,
									PrefHandler.getStoragePath(this));
							Log.d(TAG, "Backup: using file-path storage: " + storageDirPath);
							File[] files = new File(storageDirPath).listFiles();
							if (files != null) {
								for (File file : files) {
									if (file.isDirectory())
										continue;
									try {
										bytesWritten += addFileToZip(zipOutputStream, file.getName(),
												new FileInputStream(file));
										filesWritten++;
									} catch (Exception e) {
										Log.e(TAG, "skipping file in backup: " + file.getName(), e);
									}
								}
							} else {
								Log.w(TAG, "Backup: storage path returned null file list");
							}
						}

						// In SAF mode, also include the PDFs from the local storage dir
						if (storageUri != null && !storageUri.isEmpty()) {
							String storagePath = SaveComponent.checkStoragePath(this, PrefHandler.getStoragePath(this));
							File[] storageFiles = new File(storagePath).listFiles();
							if (storageFiles != null) {
								for (File file : storageFiles) {
									if (file.isDirectory())
										continue;
									// The suffix test has no dot, so any name ending in the
									// letters pdf matches.
									if (file.getName().endsWith("pdf")) {
										try {
											bytesWritten += addFileToZip(zipOutputStream, file.getName(),
													new FileInputStream(file));
											filesWritten++;
										} catch (Exception e) {
											Log.e(TAG, "skipping PDF file in backup: " + file.getName(), e);
										}
									}
								}
							}
						}

						Log.i(TAG, "Backup: finished writing entries. count=" + filesWritten + " totalBytes="
								+ bytesWritten);

						// Views may only be touched on the main thread, so the Snackbar is posted
						// from this background thread through runOnUiThread.
						runOnUiThread(() -> {
							Snackbar.make(binding.coordinatorLayout, R.string.backup_created, Snackbar.LENGTH_SHORT)
									.show();
						});
					} else {
						throw new IOException("Could not open output stream for " + saveUri);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "error while creating backup (entries written so far=" + filesWritten + ", bytes="
						+ bytesWritten + ")", e);
				runOnUiThread(() -> {
					// Shown for any exception, not only a full disk, including a failure to open
					// the output Uri.
					Snackbar.make(binding.coordinatorLayout, "Error while creating backup, no space left?",
							Snackbar.LENGTH_SHORT).show();
				});
			} finally {
				Log.d(TAG, "Backup: streams closed");
				progress.dismiss();
			}
		}).start();
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	public PreferencesBinding getBinding() {
		return binding;
	}

	public HandwriteApp getHandwriteApp() {
		return (HandwriteApp) super.getApplication();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// A result other than RESULT_OK for either picker falls through every branch and nothing
		// happens.
		if (requestCode == REQ_CODE_REPLAY_BACKUP && resultCode == AppCompatActivity.RESULT_OK) {
			Uri restoreUri = resultData.getData();
			// Called before the restore thread starts, so it runs ahead of any restored files
			// being written.
			this.fragment.asyncDeleteDeleted(false);
			ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
			progressDialogFragment.show(getSupportFragmentManager(), "PDF");
			restoreBackup(progressDialogFragment, restoreUri);
		} else if (requestCode == REQ_CODE_BACKUP && resultCode == AppCompatActivity.RESULT_OK) {
			Uri saveUri = resultData.getData();
			ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
			progressDialogFragment.show(getSupportFragmentManager(), "PDF");
			createBackup(progressDialogFragment, saveUri);
		} else if (requestCode == DriveAuthHelper.REQUEST_CODE_SIGN_IN) {
			fragment.onDriveSignInResult(resultCode, resultData);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = PreferencesBinding.inflate(this.getLayoutInflater());
		// Resolves to the overridden setContentView, so the view is installed through the
		// AppCompat delegate.
		setContentView(binding.getRoot());
		Toolbar toolbar = binding.toolbar;
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.settings);
		}

		// Apply the window insets to the root view.
		ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::onCreateInsets);

		fragment = new SettingsFragment();
		// replace installs the same instance held in the fragment field, so later callbacks reach
		// the fragment that is actually shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
		// The ORMLite helper is released only when the field holds one, and the field is then
		// cleared.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Connecting in onResume and disconnecting here limits the client connection to the time
		// the screen is in the foreground.
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		isVisible = false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
		isVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	/**
	 * Extracts the archive into a temporary folder, moves each file to its home for the current
	 * storage mode, copies the database last, then deletes the folder and has the fragment resync
	 * its storage.
	 */
	void restoreBackup(ProgressDialogFragment progress, Uri restoreUri) {
		new Thread(() -> {
			int filesRestored = 0;
			File temporaryDirectory = null;
			String storageUri = null;
			try (InputStream zipInputStream = getContentResolver().openInputStream(restoreUri)) {
				if (zipInputStream != null) {
					File currentStorageDirectory = new File(PrefHandler.getStoragePath(this));
					// The temp folder sits inside the storage directory, so renameTo can usually
					// move files without copying; copyFile is the fallback when rename fails.
					temporaryDirectory = new File(currentStorageDirectory, "temp");
					if (!temporaryDirectory.exists()) {
						temporaryDirectory.mkdirs();
					}

					// From here on the method works only on what ends up in the temporary
					// directory.
					Zip.unzip(temporaryDirectory.getAbsolutePath(), zipInputStream);

					File[] extractedFiles = temporaryDirectory.listFiles();
					// A null listing becomes an empty array, so the loops do nothing and the
					// cleanup and resync below still run.
					if (extractedFiles == null) {
						extractedFiles = new File[0];
					}

					storageUri = PrefHandler.getStorageUri(this);
					DocumentFile storageDocumentDirectory = null;
					File extractedDatabaseFile = null;

					if (storageUri != null && !storageUri.isEmpty()) {
						Log.d(TAG, "Restore: using SAF URI storage: " + storageUri);
						storageDocumentDirectory = DocumentFile.fromTreeUri(this, Uri.parse(storageUri));
						currentStorageDirectory = new File(PrefHandler.getStoragePath(this));
						if (!currentStorageDirectory.exists()) {
							currentStorageDirectory.mkdirs();
						}
						if (storageDocumentDirectory != null) {
							for (File extractedFile : extractedFiles) {
								if (extractedFile.isDirectory())
									continue;
								String fileName = extractedFile.getName();
								if (fileName == null)
									continue;
								// The database is held aside and written after all other files.
								if (fileName.equals("handwrite.db")) {
									extractedDatabaseFile = extractedFile;
									continue;
								}
								try {
									// PDFs go to the local storage directory rather than the
									// document tree, matching createBackup, which reads them from
									// there in SAF mode.
									if (fileName.endsWith("pdf")) {
										File targetFile = new File(currentStorageDirectory, fileName);
										if (!extractedFile.renameTo(targetFile)) {
											copyFile(extractedFile, targetFile);
										}
										filesRestored++;
										continue;
									}
									Log.d(TAG, "Restore: copying file to SAF: " + fileName + " size="
											+ extractedFile.length());
									// An existing document is deleted first because createFile on
									// a name already present may give the new document a different
									// name.
									DocumentFile existing = storageDocumentDirectory.findFile(fileName);
									if (existing != null)
										existing.delete();
									DocumentFile createdFile = storageDocumentDirectory
											.createFile("application/octet-stream", fileName);
									// If the provider cannot create the document it is skipped
									// without being counted.
									if (createdFile == null)
										continue;
									try (InputStream fis = new FileInputStream(extractedFile);
											OutputStream out = getContentResolver()
													.openOutputStream(createdFile.getUri())) {
										byte[] buffer = new byte[4096];
										int length;
										while ((length = fis.read(buffer)) != -1) {
											out.write(buffer, 0, length);
										}
									}
									filesRestored++;
								} catch (Exception e) {
									Log.e(TAG, "Restore: failed to write SAF file: " + fileName, e);
								}
							}
						}
					} else {
						Log.d(TAG, "Restore: using file-path storage: " + currentStorageDirectory.getAbsolutePath());
						for (File extractedFile : extractedFiles) {
							if (extractedFile.isDirectory())
								continue;
							String fileName = extractedFile.getName();
							if (fileName == null)
								continue;
							if (fileName.equals("handwrite.db")) {
								// In file-path mode this holds the database target, not the extracted file
								extractedDatabaseFile = new File(getDatabasePath("handwrite.db").getAbsolutePath());
								Log.d(TAG, "Restore: will restore database to: "
										+ extractedDatabaseFile.getAbsolutePath());
							} else if (fileName.endsWith("hwsm") || fileName.endsWith("pdf")
									|| fileName.endsWith(".thumb")) {
								File targetFile = new File(currentStorageDirectory, fileName);
								if (!extractedFile.renameTo(targetFile)) {
									Log.w(TAG, "Restore: renameTo failed for " + fileName + ", falling back to copy");
									copyFile(extractedFile, targetFile);
								}
								filesRestored++;
							}
						}
					}

					// SAF mode copies the extracted file to the database path. In file-path mode
					// the variable already is that path, so the copy source is temp/handwrite.db.
					// A failed copy in either case is only logged.
					if (extractedDatabaseFile != null) {
						if (storageUri != null && !storageUri.isEmpty()) {
							try {
								copyFile(extractedDatabaseFile, getDatabasePath("handwrite.db"));
								Log.d(TAG, "Restore: database restored in SAF mode");
								filesRestored++;
							} catch (IOException copyException) {
								Log.e(TAG, "Restore: failed to copy database in SAF mode", copyException);
							}
						} else {
							try {
								copyFile(new File(temporaryDirectory, "handwrite.db"), extractedDatabaseFile);
								Log.d(TAG, "Restore: database copied successfully");
								filesRestored++;
							} catch (IOException copyException) {
								Log.e(TAG, "Restore: failed to copy database", copyException);
							}
						}
					}

					// Deleting the temp folder also removes any extracted file that was not moved.
					deleteRecursive(temporaryDirectory);
					if (storageUri != null && !storageUri.isEmpty()) {
						// A fresh DocumentFile is built for the resync; if the tree Uri yields
						// null, no SAF resync happens.
						DocumentFile docFile = DocumentFile.fromTreeUri(this, Uri.parse(storageUri));
						if (docFile != null)
							this.fragment.syncStorageAfterRestoreWithSAF(docFile);
					} else
						this.fragment.syncStorageAfterRestore();
					Log.i(TAG, "Restore: finished. filesRestored=" + filesRestored);
					runOnUiThread(() -> Snackbar.make(binding.coordinatorLayout, R.string.backup_restored, Snackbar.LENGTH_SHORT).show());
				} else {
					throw new IOException("Could not open input stream for " + restoreUri);
				}
			} catch (Exception e) {
				Log.e(TAG, "error while restoring backup (files restored so far=" + filesRestored + ")", e);
				// Shown for any exception, including an unreadable archive or a restore Uri that
				// cannot be opened.
				runOnUiThread(() -> Snackbar.make(binding.coordinatorLayout, "Error while restoring backup, no space left?", Snackbar.LENGTH_SHORT).show());
			} finally {
				progress.dismiss();
			}
		}).start();
	}

	private void restoreButton() {
		// Lets the user pick an existing zip with read permission granted; the result returns
		// under REQ_CODE_REPLAY_BACKUP.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/zip");
		startActivityForResult(intent, REQ_CODE_REPLAY_BACKUP);
	}

	@Override
	public void setContentView(int layoutResID) {

		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}




}
