/*
 * Drives the app's main screen: a grid of pads and folders backed by the ORMLite database, a
 * drawer with folders, tags, links and cloud sync, a floating menu to create or import documents,
 * and a selection mode for batch delete, copy and move. onCreate binds the views and calls init,
 * which builds the grid and folder adapters and then runs initBillingAndTags; onResume reloads
 * pads and tags each time the screen returns. Most database, Drive and import work is queued on
 * one single-thread executor, so those jobs run in submission order and report back to the views
 * through runOnUiThread. The fields selectedFolder and filterTag decide what the adapter shows,
 * while pendingSync, startSyncWithIntent and startSyncWithPad carry a Drive sync or an editor
 * launch across a sign-in round trip.
 */
package net.soldavia.handwrite;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.soldavia.handwrite.billing.BillingViewController;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.databinding.DrawerHeaderBinding;
import net.soldavia.handwrite.databinding.PadDrawerBinding;
import net.soldavia.handwrite.databinding.PremiumBinding;
import net.soldavia.handwrite.databinding.ScribblingpadBinding;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.PadTag;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.ScribblingPadParcelable;
import net.soldavia.handwrite.dialogs.AreYouSureDialog;
import net.soldavia.handwrite.dialogs.ProgressDialogFragment;
import net.soldavia.handwrite.dialogs.RatingDialog;
import net.soldavia.handwrite.dialogs.RecognitionInfoDialog;
import net.soldavia.handwrite.drive.DeltaSyncManager;
import net.soldavia.handwrite.drive.DriveAuthHelper;
import net.soldavia.handwrite.drive.DriveFile;
import net.soldavia.handwrite.drive.DriveServiceHelper;
import net.soldavia.handwrite.drive.DriveSync;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.storage.ScribblingPadOrganizer;
import net.soldavia.handwrite.util.ImportHandler;
import net.soldavia.handwrite.util.PdfTutorialHelper;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.util.RatingDialogManager;
import net.soldavia.handwrite.util.StorageMigrationManager;
import net.soldavia.handwrite.util.TagHelper;
import net.soldavia.handwrite.util.UseCloudHelper;
import net.soldavia.handwrite.widgets.GridSpaceItemDecoration;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.tools.widgets.GroupOpenerCloser;
import parser.PageParameterReader;
import fileutil.FileCopier;

/**
 * The main activity of the application. Shows the scribblingpad overview and
 * triggers new scribblingpads to be created.
 */
public class ScribblingPadActivity extends AppCompatActivity {

	/**
	 * Log tag passed to this activity's Log calls.
	 */
	public static final String TAG = "ScribblingPadActivity";

	/**
	 * Action of the local broadcast that RefreshReceiver listens for; any LocalBroadcastManager
	 * intent with this action makes the activity call reloadFromDatabase.
	 */
	public static final String REFRESH_CONSTANT = "refresh_me";

	/**
	 * View bindings set in onCreate; the drawer, drawer header and premium bindings are nested
	 * includes reached through this root binding.
	 */
	protected ScribblingpadBinding binding;
	protected PadDrawerBinding padDrawerBinding;
	protected DrawerHeaderBinding drawerHeaderBinding;
	protected PremiumBinding premiumBinding;
	/**
	 * Created in init with the database helper and the grid adapter; every delete, move, copy and
	 * folder deletion below calls it from a job on executorService.
	 */
	private ScribblingPadOrganizer organizer;

	/**
	 * One worker thread, so queued jobs never overlap and run in the order submitted. A job that
	 * calls reloadFromDatabase queues the reload behind itself, so the reload always sees that
	 * job's changes. Shut down in onDestroy; after that execute throws RejectedExecutionException.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	protected CharSequence mTitle;

	protected DrawerLayout mDrawerLayout;

	protected ActionBarDrawerToggle drawerToggle;

	protected ImageView removeFolderFilterButton;
	protected View drawer;
	protected RecyclerView gridview;
	protected GridLayoutManager gridLayoutManager;
	protected GridSpaceItemDecoration gridItemDecoration;
	protected TextView handwriteText;

	protected FloatingActionButton floatingActionButton;
	protected View fabDocumentContainer;
	protected View fabFolderContainer;
	protected View fabPdfContainer;
	protected View fabSvgContainer;
	/**
	 * True while the four FAB sub-actions are shown; toggleFabMenu reads it and collapseFabMenu
	 * and expandFabMenu write it.
	 */
	protected boolean fabMenuExpanded = false;

	protected CoordinatorLayout coordinatorLayout;

	protected LinearLayout premiumLayout;
	protected LinearLayout folderNameContainer;

	protected TextView sortFilterText;
	protected TextView folderNameView;

	protected MenuItem resetFilterItem;
	protected MenuItem sortDateNameItem;
	protected MenuItem sortAscDescItem;

	protected ScribblingPadAdapter adapter;
	protected ActionMode actionMode;

	protected TagView tagContainerLayout;
	protected GroupOpenerCloser tagGroupSwitch;

	protected TagView filterTags;
	protected ListView folderListView;
	protected Button resetFilterFolderTagButton;

	protected FolderAdapter folderAdapter;

	/**
	 * Tag text that currently filters the grid, or null when no tag filter is set; written by
	 * filterByTag on the executor thread and cleared by resetFilter, and read by the back handler
	 * and getSortFilterString.
	 */
	String filterTag = null;
	/**
	 * Folder whose contents the grid shows; null means the root. The field is assigned only inside
	 * selectFolder's UI-thread runnable. New pads and imports are placed into this folder.
	 */
	Folder selectedFolder = null;

	protected BillingViewController billingViewController;
	protected PurchasedItemsChecker purchasedItemsChecker;
	protected Toolbar toolbar;
	protected RefreshReceiver refreshReceiver;
	/**
	 * Filled on the first getDatabaseHelper call and released by a job queued in onDestroy.
	 * Several methods read the field directly rather than through the getter, so they depend on
	 * init having called getDatabaseHelper first.
	 */
	private DatabaseHelper databaseHelper = null;

	protected TagHelper tagHelper = null;
	/**
	 * Stream extra of the launching intent; when present it is imported right after init.
	 */
	protected Uri imageUri;

	/**
	 * Tracks the drawer state through the drawer toggle's open and close callbacks.
	 */
	protected boolean isDrawerOpened = false;

	/**
	 * Set when a Drive action had to start sign-in instead of running. The sign-in branch of
	 * onActivityResult reads it to pick the retry and then clears it. The finally block in
	 * syncDriveScribblingPad opens the parked editor intent only while it is false.
	 */
	protected boolean pendingSync = false;

	/**
	 * Editor intent held back by loadScribblingPad while its pad is checked against Drive; it is
	 * started and cleared once the sync finishes or sign-in returns.
	 */
	protected Intent startSyncWithIntent = null;
	/**
	 * Pad whose sync was interrupted by sign-in; when it is non-null, onActivityResult repeats the
	 * single-pad sync instead of a full sync.
	 */
	protected ScribblingPad startSyncWithPad = null;

	/**
	 * Request codes for runtime permissions; onRequestPermissionsResult maps each one back to the
	 * import that asked for it.
	 */
	public final static int PERM_IMPORT_PDF = 1;
	public final static int PERM_IMPORT_HWSM = 2;
	public final static int PERM_IMPORT_SVG = 3;

	// Request code for SAF folder picker
	public static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 1001;

	// Request code for SAF document picker (import)
	private static final int REQUEST_READ = 42;

	/**
	 * Activity visibility flag. Set in onResume/onPause.
	 * Used by background work to skip UI feedback when the activity is not visible.
	 */
	protected static boolean isVisible = false;

	/**
	 * Static, so background jobs can check it without holding an activity; with more than one
	 * instance, the last onResume or onPause decides its value.
	 */
	public static boolean isVisible() {
		return isVisible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back press closes the drawer first, then clears a tag filter while keeping the folder,
		// then leaves the folder, and only then finishes. Example: inside folder A with tag "work"
		// filtered, the first back clears "work", the second shows the root, the third closes the
		// activity.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else if (filterTag != null) {
					resetFilter(false);
				} else if (selectedFolder != null) {
					selectFolder(null); // Return to root
				} else {
					finish();
				}
			}
		});

		// Counted on every onCreate; RatingDialogManager weighs these openings when
		// checkAndShowRatingDialog asks whether to show the dialog.
		RatingDialogManager.incrementOpeningCount(this);
		// The content view must be set from the binding before any of the view fields below are
		// read from it.
		binding = ScribblingpadBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		padDrawerBinding = binding.includedPadDrawer;
		drawerHeaderBinding = padDrawerBinding.includedDrawerHeader;
		premiumBinding = padDrawerBinding.includedPremiumLayout;

		mDrawerLayout = binding.drawerLayout;
		drawer = binding.leftDrawer;
		gridview = binding.gridview;
		handwriteText = padDrawerBinding.handwriteText;
		premiumLayout = premiumBinding.premiumLayout;
		sortFilterText = binding.sortFilterText;
		toolbar = binding.toolbar;
		folderNameView = binding.folderName;
		folderNameContainer = binding.folderNameContainer;
		removeFolderFilterButton = binding.removeFolderFilter;
		// The remove button in the folder header returns the grid to the root.
		removeFolderFilterButton.setOnClickListener(v -> selectFolder(null));
		floatingActionButton = binding.includedFloatbutton.floatPlus;
		fabDocumentContainer = binding.includedFloatbutton.fabDocumentContainer;
		fabFolderContainer = binding.includedFloatbutton.fabFolderContainer;
		fabPdfContainer = binding.includedFloatbutton.fabPdfContainer;
		fabSvgContainer = binding.includedFloatbutton.fabSvgContainer;
		coordinatorLayout = binding.coordinatorLayout;
		tagContainerLayout = padDrawerBinding.tagContainer;
		tagGroupSwitch = padDrawerBinding.taggroupswitch;
		filterTags = binding.filterTags;
		folderListView = padDrawerBinding.folderListView;
		resetFilterFolderTagButton = padDrawerBinding.resetFilterFolderTags;

		drawerHeaderBinding.showSettings.setOnClickListener(v -> showSettings());
		padDrawerBinding.resetFilterFolderTags.setOnClickListener(v -> resetFilterFolderTags());

		// The main button only toggles the menu; each sub-action collapses the menu before
		// running, so it does not stay open behind a dialog or the picker.
		floatingActionButton.setOnClickListener(v -> toggleFabMenu());
		binding.includedFloatbutton.floatDocument.setOnClickListener(v -> { collapseFabMenu(); floatDocument(); });
		binding.includedFloatbutton.floatFolder.setOnClickListener(v -> { collapseFabMenu(); floatFolder(); });
		binding.includedFloatbutton.floatPdf.setOnClickListener(v -> { collapseFabMenu(); floatPdf(); });
		binding.includedFloatbutton.floatSvg.setOnClickListener(v -> { collapseFabMenu(); floatSvg(); });

		padDrawerBinding.createFolderButton.setOnClickListener(v -> createFolderButton());
		padDrawerBinding.visitHpButton.setOnClickListener(v -> visitHpButton());
		padDrawerBinding.visitDocButton.setOnClickListener(v -> visitDocButton());
		padDrawerBinding.visitLegalButton.setOnClickListener(v -> visitLegalButton());
		padDrawerBinding.importHwsmButton.setOnClickListener(v -> importHwsmButton());
		padDrawerBinding.cloudSyncButton.setOnClickListener(v -> cloudSyncButton());
		padDrawerBinding.rateButton.setOnClickListener(v -> rateButton());

		// DEBUG: Testing button only in debug builds
		Button testRatingDialogButton = padDrawerBinding.getRoot().findViewById(R.id.testRatingDialogButton);
		// findViewById returns null when the layout has no such button, hence the null check. The
		// button is shown only when FLAG_DEBUGGABLE is set in the application flags, otherwise it
		// is GONE; the same rule applies to the test buttons below.
		if (testRatingDialogButton != null) {
			testRatingDialogButton.setVisibility((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
			testRatingDialogButton.setOnClickListener(v -> forceShowRatingDialogForTesting());
		}

		// DEBUG: Testing button only in debug builds
		Button testRecognitionInfoButton = padDrawerBinding.getRoot().findViewById(R.id.testRecognitionInfoButton);
		if (testRecognitionInfoButton != null) {
			testRecognitionInfoButton.setVisibility((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
			testRecognitionInfoButton.setOnClickListener(v -> forceShowRecognitionInfoForTesting());
		}

		// DEBUG: Reset promo card dismissal so it reappears in the grid
		Button testPromoCardButton = padDrawerBinding.getRoot().findViewById(R.id.testPromoCardButton);
		if (testPromoCardButton != null) {
			testPromoCardButton.setVisibility((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
			testPromoCardButton.setOnClickListener(v -> forceShowPromoCardForTesting());
		}

		// DEBUG: Regenerate thumbnails for all docs (debug builds only)
		Button regenThumbnailsButton = padDrawerBinding.getRoot().findViewById(R.id.regenerateThumbnailsButton);
		if (regenThumbnailsButton != null) {
			regenThumbnailsButton.setVisibility((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
			regenThumbnailsButton.setOnClickListener(v -> regenerateAllThumbnails());
		}

		// Opens PremiumActivity directly, visible only in debuggable builds like the other test
		// buttons.
		Button testPremiumButton = padDrawerBinding.getRoot().findViewById(R.id.testPremiumButton);
		if (testPremiumButton != null) {
			testPremiumButton.setVisibility((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? View.VISIBLE : View.GONE);
			testPremiumButton.setOnClickListener(v -> startActivity(new Intent(this, PremiumActivity.class)));
		}

		// Runs before init; it needs only padDrawerBinding, which is set above, and posts its text
		// through runOnUiThread.
		updateCloudSyncStatus();

		imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		// init must run first because the import below needs the database helper. selectedFolder
		// is still null at this point, so a shared document lands in the root.
		init();
		if (imageUri != null) {
			// the shared image, PDF or pad file becomes a pad and opens in the editor
			new ImportHandler(this, getDatabaseHelper(), SaveComponent.getStoragePath(this)).importDocument(imageUri, selectedFolder);
		}
	}

	/**
	 * Initialize the layout
	 */
	@SuppressLint("NewApi")
	protected void init() {
		// Toolbar and drawer setup runs only when the layout has a DrawerLayout; the grid and
		// adapter setup below runs either way.
		if (mDrawerLayout != null) {

			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			getSupportActionBar().setDisplayShowTitleEnabled(false);
			// Pads the root by the system bar insets so the content is not drawn under the status
			// and navigation bars. The insets are returned unconsumed so child views still receive
			// them.
			ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {

				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				v.setBackgroundColor(getResources().getColor(R.color.dark));
				return windowInsets;
			});
			// The toggle ties the toolbar's home icon to the drawer and keeps isDrawerOpened
			// current; onPostCreate calls syncState on it.
			drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
					R.string.drawer_open, R.string.drawer_close) {

				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					isDrawerOpened = false;
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					isDrawerOpened = true;
				}
			};

			// Set the drawer toggle as the DrawerListener
			mDrawerLayout.addDrawerListener(drawerToggle);

		}
		// This getDatabaseHelper call also fills the databaseHelper field, which the FolderAdapter
		// below receives directly. Moving the folder setup above this line would hand it null.
		adapter = new ScribblingPadAdapter(this, getDatabaseHelper(), tagName -> filterByTag(tagName));

		// Add promo card for text recognition hint
		adapter.addPromoCard(new PromoCard(
				"text_recognition_hint",
				getString(R.string.promo_text_recognition),
				getString(R.string.tips_url)
		));
		// The overflow icon on a grid item opens its popup menu through showOverflowMenu.
		adapter.setOnItemOverflowClickListener((view, item) -> showOverflowMenu(view, item));
		// selectionMode runs before selectItem so actionMode exists when invalidate is called.
		// invalidate reruns onPrepareActionMode, which recomputes the visible actions for the new
		// selection.
		adapter.setOnItemLongClickListener((pos, item) -> {
			selectionMode();
			adapter.selectItem(pos);
			adapter.notifyDataSetChanged();
			actionMode.invalidate();
		});
		// The grid starts in descending order.
		adapter.setSortAsc(false);

		// Setup Folder List
		folderAdapter = new FolderAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<>(),
				databaseHelper,
				new FolderAdapter.FolderAdapterEventListener() {
					// Same dialog as showDeleteFolderDialog, raised from the drawer's folder list.
					@Override
					public void onDeleteFolder(Folder folder) {
						// Show the delete folder confirmation dialog
						com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
								new com.google.android.material.dialog.MaterialAlertDialogBuilder(ScribblingPadActivity.this);
						android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_folder, null);
						builder.setView(dialogView);
						builder.setTitle(R.string.dialog_delete_folder);

						android.widget.RadioGroup optionsGroup = dialogView.findViewById(R.id.delete_options_group);

						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The radio choice decides whether the folder's contents are kept;
								// any other checked button, or none, deletes them.
								boolean keepContents = optionsGroup.getCheckedRadioButtonId() == R.id.radio_keep_contents;
								deleteFolder(folder, keepContents);
								// deleteFolder's job is queued first on the single-thread
								// executor, so this reload runs after the deletion has finished.
								reloadFromDatabase();
							}
						});

						builder.setNegativeButton(R.string.cancel, null);

						builder.show();
					}

					@Override
					public void onFolderSelected(Folder folder) {
						selectFolder(folder);
						mDrawerLayout.closeDrawer(GravityCompat.START);
					}
				});
		folderListView.setAdapter(folderAdapter);

		// Needs the adapter created above, which it receives along with the helper.
		organizer = new ScribblingPadOrganizer(getDatabaseHelper(), adapter, this);

		// Column count is the screen width divided by the column width, floored and at least 1.
		// Example: 1080 px wide with 300 px columns gives 3; a column wider than the screen gives
		// 0, which becomes 1.
		int columnWidth = getResources().getDimensionPixelSize(R.dimen.grid_column_width);
		int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels / columnWidth);
		gridLayoutManager = new GridLayoutManager(this, columns);
		// Promo cards take the whole row; every other item takes one column.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (adapter.getItemViewType(position) == ScribblingPadAdapter.VIEW_TYPE_PROMO) {
					return gridLayoutManager.getSpanCount(); // View type 1 takes the full width
				}
				return 1; // Normal items take 1 span
			}
		});
		gridview.setLayoutManager(gridLayoutManager);
		gridview.setAdapter(adapter);
		int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
		// The spacing decoration is built for the same column count; onConfigurationChanged
		// rebuilds both together when the width changes.
		gridItemDecoration = new GridSpaceItemDecoration(columns, spacing);
		gridview.addItemDecoration(gridItemDecoration);
		// Outside selection mode a tap opens a folder or a pad. In selection mode a tap toggles a
		// pad's selection and taps on folders do nothing. actionMode was set when selection mode
		// began, so invalidate finds it.
		adapter.setOnItemClickListener((pos, item) -> {
			if (!adapter.isSelectionMode()) {
				if (item.isFolder()) {
					selectFolder(item.getFolder());
				} else {
					loadScribblingPad(item.getScribblingPad());
				}
			} else if (!item.isFolder()) {
				if (adapter.getSelected().contains(item.getScribblingPad())) {
					adapter.deselectItem(pos);
				} else {
					adapter.selectItem(pos);
				}
				adapter.notifyDataSetChanged();
				actionMode.invalidate();
			}
		});

		// Shows the app's version name in the drawer; if the package lookup fails the text keeps
		// its layout value and the error is logged.
		try {
			String version = "Version " + getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
			handwriteText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "ex: ", e);
		}

		// Before the options menu exists its item fields are null, so this first call only updates
		// the sort text.
		refreshSortFilterState();
		// Must follow the adapter setup, because the tutorial creation inside it calls
		// reloadFromDatabase, which uses adapter and folderAdapter.
		initBillingAndTags();
	}

	/**
	 * Check and show recognition info dialog on first use (once per device).
	 */
	private void checkAndShowRecognitionInfoDialog() {
		// Only show if not dismissed before
		if (!PrefHandler.isRecognitionInfoDismissed(this)) {
			// The tag lookup keeps a second copy from stacking when onResume runs while the dialog
			// is still attached.
			if (getSupportFragmentManager().findFragmentByTag("recognition_info") == null) {
				new RecognitionInfoDialog().show(getSupportFragmentManager(), "recognition_info");
			}
		}
	}

	/**
	 * Check and show rating dialog if conditions are met.
	 */
	private void checkAndShowRatingDialog() {
		// Any exception from the check or the dialog is logged, so it cannot break onResume.
		try {
			DatabaseHelper helper = getDatabaseHelper();
			if (helper != null && RatingDialogManager.shouldShowDialog(this, helper)) {
				RatingDialog dialog = new RatingDialog();
				dialog.show(getSupportFragmentManager(), "rating_dialog");
			}
		} catch (Exception e) {
			Log.w(TAG, "Error checking/showing rating dialog", e);
		}
	}

	/**
	 * Sets up billing, the tutorial, the tag views and the refresh receiver.
	 */
	private void initBillingAndTags() {
		// The checker is owned by the application object; the billing controller drives the
		// premium section of the drawer with it.
		purchasedItemsChecker = getHandwriteApp().getPurchasedItemsChecker();
		billingViewController = new BillingViewController(this, premiumLayout, purchasedItemsChecker);
		try {
			DatabaseHelper helper = getDatabaseHelper();
			// The tutorial is created only when no tag with the tutorial name exists;
			// createTutorial also returns early if the user deleted the tutorial before. A
			// database error is logged and startup continues.
			if (!helper.getDao().tagExists(getString(R.string.scribblingpad_tutorial_tag), helper.getTagDao())) {
				createTutorial();
			}
		} catch (SQLException e) {
			Log.e(TAG, "database error: ", e);
		}

		// Tapping a tag in the drawer filters the grid by it. Deleting the filter chip calls
		// resetFilter(true), which also leaves the current folder.
		tagContainerLayout.setOnTagClickListener((tag, pos) -> filterByTag(tag.text));
		filterTags.setOnTagDeleteListener((view, tag, pos) -> resetFilter(true));

		try {
			// Clears files left in the export directory; Throwable is caught so a failure here
			// does not stop startup.
			FileCopier.deleteFiles(SaveComponent.getRootDirForExport(this), null);
		} catch (Throwable e) {
			Log.e(TAG, "error while deleting temp files: ", e);
		}

		// Registered here and unregistered in onDestroy.
		refreshReceiver = new RefreshReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_CONSTANT));
		// The switch's own handler runs first to open or close the tag group, and the tags are
		// reloaded only when the group opens.
		tagGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((GroupOpenerCloser) buttonView).onCheckedChanged(buttonView, isChecked);
				if (isChecked) {
					reloadTags();
				}
			}
		});
		// Starts closed; even if the listener fires, isChecked is false, so no tag reload happens
		// here.
		tagGroupSwitch.setChecked(false);
	}

	/**
	 * Regenerate thumbnails for all documents (debug-only maintenance action). Loads each file,
	 * renders it at thumbsize, compresses it to PNG and writes it to the UUID-based thumb file.
	 * Called from the debug "Regenerate Thumbnails" button.
	 */
	private void regenerateAllThumbnails() {
		// One DrawView sized to a thumbSize square renders every pad. It is used only inside the
		// single executor job below, so it never draws two pads at once.
		final int thumbSize = getResources().getDimensionPixelSize(R.dimen.thumbsize);
		final DrawView drawView = new DrawView(this);
		drawView.setViewSize(thumbSize, thumbSize);
		Toast.makeText(this, "Regenerating thumbnails…", Toast.LENGTH_SHORT).show();
		executorService.execute(() -> {
			int ok = 0, fail = 0;
			try {
				List<ScribblingPad> pads = getDatabaseHelper().getDao().queryForAll();
				for (ScribblingPad pad : pads) {
					// Tutorial pads are skipped and counted neither as ok nor as failed.
					if (pad.isTutorial()) continue; // Skip tutorial pads
					try {
						String path = pad.getFilename();
						if (path == null || (path.startsWith("content://") || !new File(path).exists())) {
							path = SaveComponent.getCompleteFilename(pad.getId().toString(), this);
						}
						// A pad whose file is missing at both paths counts as a failure and is
						// skipped.
						if (!new File(path).exists()) {
							Log.w(TAG, "Thumbnail regen: SVG not found for " + pad.getName());
							fail++;
							continue;
						}
						drawView.loadFromFile(path, this);
						android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(thumbSize, thumbSize, android.graphics.Bitmap.Config.ARGB_8888);
						drawView.drawBitmap(bm, true);
						String thumbPath = SaveComponent.getCompleteThumbFilename(pad.getId().toString(), this);
						// try-with-resources closes the stream even when compress throws; PNG
						// ignores the quality value of 95.
						try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumbPath)) {
							bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 95, out);
						}
						bm.recycle();
						ok++;
					} catch (Throwable t) {
						Log.e(TAG, "Thumbnail regen failed for: " + pad.getName(), t);
						fail++;
					}
				}
			} catch (Exception e) {
				// A failing query ends the run; the toast below still reports the counts reached,
				// such as 0 ok and 0 failed.
				Log.e(TAG, "Thumbnail regeneration error", e);
			}
			// Copied into final locals because the lambda below cannot capture the counters it
			// changed.
			final int finalOk = ok, finalFail = fail;
			runOnUiThread(() -> {
				// Refresh the grid so the new thumbnails are shown
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "Thumbnails done: " + finalOk + " ok, " + finalFail + " failed", Toast.LENGTH_LONG).show();
			});
		});
	}

	/**
	 * DEBUG: Reset the "promo_dismissed_text_recognition_hint" flag so the info
	 * card reappears in the grid and reloads from the database.
	 */
	private void forceShowPromoCardForTesting() {
		// After the dismissal key is removed, reloadFromDatabase rebuilds the adapter's items.
		PrefHandler.getPrefs(this).edit()
				.remove("promo_dismissed_text_recognition_hint")
				.apply();
		reloadFromDatabase();
		android.widget.Toast.makeText(this, "Promo card reset — will reappear in grid",
				android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * DEBUG: Reset the recognition info dismissal and show the dialog.
	 */
	private void forceShowRecognitionInfoForTesting() {
		// Clears the stored dismissal first, then shows the dialog under a different tag from the
		// one checkAndShowRecognitionInfoDialog looks for.
		PrefHandler.setRecognitionInfoDismissed(false, this);
		new RecognitionInfoDialog().show(getSupportFragmentManager(), "recognition_info_test");
	}

	/**
	 * DEBUG: Force the rating dialog conditions for testing and show the dialog.
	 */
	private void forceShowRatingDialogForTesting() {
		// Sets the rating counters so the conditions are met, shows the dialog directly, and
		// reports the current opening and dismissal counts in a toast.
		RatingDialogManager.forceShowForTesting(this);
		RatingDialog dialog = new RatingDialog();
		dialog.show(getSupportFragmentManager(), "rating_dialog_test");
		Toast.makeText(this,
				"Rating Dialog Test Mode\n" +
				"Openings: " + RatingDialogManager.getCurrentOpenings(this) + "\n" +
				"Dismissals: " + RatingDialogManager.getCurrentDismissals(this),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Lazy getter for DatabaseHelper.
	 */
	private DatabaseHelper getDatabaseHelper() {
		// The first call takes the helper from OpenHelperManager; later calls return the same
		// instance until onDestroy releases it.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. An empty array, which Android delivers when the
		// request is cancelled, also falls into the else branch.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case PERM_IMPORT_PDF:
				importPdfButton();
				break;
			case PERM_IMPORT_HWSM:
				importHwsmButton();
				break;
			case PERM_IMPORT_SVG:
				importSvgButton();
				break;
			default:
				break;
			}
		} else {
			Snackbar.make(coordinatorLayout, "Preference not granted, aborting...", Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so background jobs stop posting snackbars as soon as the
		// activity leaves the foreground.
		isVisible = false;
		super.onPause();
	}

	/**
	 * Reloads the scribbling pads when a refresh broadcast is received.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			reloadFromDatabase();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows changes made in the editor or by a sync; the two
		// first-use checks follow.
		isVisible = true;
		reloadFromDatabase();
		reloadTags();

		// Check if we should show recognition info dialog (first time only)
		checkAndShowRecognitionInfoDialog();

		// Check if we should show rating dialog
		checkAndShowRatingDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes purchased items in background
	 */
	protected void refreshPurchases() {
		// Queued on the executor, so the purchase query waits behind any pending database or sync
		// job.
		executorService.execute(() -> {
			purchasedItemsChecker.query();
		});
	}

	/**
	 * Clean up connection on exit
	 */
	@Override
	protected void onDestroy() {
		// The receiver is removed so refresh broadcasts no longer reach this finished activity.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		// Jobs already asked for (delete, move, copy, import) still run; the helper is released
		// after them, and the thread ends.
		executorService.execute(() -> {
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
				databaseHelper = null;
			}
		});
		// Jobs queued earlier still run after shutdown, including the release job just queued; the
		// worker thread ends after the last one and new jobs are rejected.
		executorService.shutdown();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// drawerToggle is null when init found no DrawerLayout.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	/**
	 * Recomputes the grid columns and spacing for the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes columns for the new width, for example from 3 to 6 when 1080 px becomes 1920
		// px with 300 px columns. The old decoration is removed first; adding a second one would
		// apply the spacing twice.
		super.onConfigurationChanged(newConfig);
		if (gridview != null && gridLayoutManager != null) {
			int columnWidth = getResources().getDimensionPixelSize(R.dimen.grid_column_width);
			int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels / columnWidth);
			gridLayoutManager.setSpanCount(columns);
			if (gridItemDecoration != null) {
				gridview.removeItemDecoration(gridItemDecoration);
			}
			int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
			gridItemDecoration = new GridSpaceItemDecoration(columns, spacing);
			gridview.addItemDecoration(gridItemDecoration);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scribblemenu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The items are looked up on each prepare so refreshSortFilterState can set their icons
		// and visibility; until the first prepare they stay null and are skipped.
		sortDateNameItem = menu.findItem(R.id.sortNameDate);
		sortAscDescItem = menu.findItem(R.id.sortAscDesc);
		resetFilterItem = menu.findItem(R.id.resetFilter);
		refreshSortFilterState();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.selectionMode:
				selectionMode();
				return true;
			case R.id.sortNameDate:
				sortByDateButton();
				return true;
			case R.id.sortAscDesc:
				sortAscDescButton();
				return true;
			case R.id.resetFilter:
				resetFilter();
				return true;
			case android.R.id.home:
				homeButton();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Add a new scribblingpad
	 */
	void startDrawView() {
		// The pad row is created before the editor starts so the editor receives a stored pad with
		// its id. On SQLException the stack trace is printed and the editor still starts, without
		// the scribblingpad extra.
		Intent myIntent = new Intent(this, DrawActivity_.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ScribblingPad pad = new ScribblingPad();
		pad.setName(getString(R.string.scribblingpad_unnamed));
		pad.setCreationDate(Calendar.getInstance().getTime());
		pad.setChangeDate(Calendar.getInstance().getTime());
		// A new pad goes into the folder currently shown; null puts it in the root.
		pad.setFolder(selectedFolder);
		try {
			getDatabaseHelper().getDao().createOrUpdate(pad);
			ScribblingPadParcelable scribblingPadParcelable = new ScribblingPadParcelable(pad);
			myIntent.putExtra("scribblingpad", scribblingPadParcelable);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		startActivity(myIntent);
	}

	/**
	 * Creates a tutorial
	 */
	void createTutorial() {
		try {
			// Stays deleted once the user removed it: asyncDeleteScribblingPads sets this flag
			// whenever a tutorial pad is deleted.
			if (PrefHandler.getTutorialDeleted(this)) {
				return;
			}
			PdfTutorialHelper.createTutorial(this, getDatabaseHelper());
			reloadFromDatabase();
		} catch (Throwable e) {
			Log.e(TAG, "could not create tutorial: ", e);
		}
	}

	/**
	 * Opens an import dialog for importing hwsm files.
	 */
	void importHwsmButton() {
		// The argument is handed to ImportHandler.getMimeForExtension to choose the picker's mime
		// type.
		askForAndImportFile("hwsm");
	}

	/**
	 * Opens an import dialog for importing pdfs.
	 */
	void importPdfButton() {
		askForAndImportFile(".pdf");
	}

	/**
	 * Opens an import dialog for importing svg files.
	 */
	void importSvgButton() {
		askForAndImportFile(".svg");
	}

	/**
	 * Opens the Storage Access Framework document picker (ACTION_OPEN_DOCUMENT) for the mime type
	 * of the given extension.
	 */
	protected void askForAndImportFile(String filterExtension) {
		// Opens the Storage Access Framework picker limited to openable documents of that type;
		// the chosen uri comes back in onActivityResult under REQUEST_READ.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(ImportHandler.getMimeForExtension(filterExtension));
		startActivityForResult(intent, REQUEST_READ);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// The tree picker result: the read and write grant is made persistable so the folder stays
		// usable after a restart. A failure here, including a SecurityException from
		// takePersistableUriPermission, ends in the catch with a snackbar.
		if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
			if (resultData != null && resultData.getData() != null) {
				Uri treeUri = resultData.getData();

				// Persist permission so we can write later
				try {
					getContentResolver().takePersistableUriPermission(treeUri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// Legacy data must move only while no storage URI is stored yet
					boolean migrate = StorageMigrationManager.needsMigration(this);
					// Update preference
					PrefHandler.setStorageUri(treeUri.toString(), this);

					// Check and migrate legacy data
					if (migrate) {
						showMigrationDialog(treeUri);
					} else {
						Snackbar.make(coordinatorLayout, R.string.done, Snackbar.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Log.e(TAG, "Failed to persist URI permission", e);
					Snackbar.make(coordinatorLayout, "Permission error", Snackbar.LENGTH_SHORT).show();
				}
			}
			// Returning here keeps a tree result from reaching the branches below.
			return;
		}

		// A picked document is imported on the executor; the progress dialog is shown first and
		// importDocumentFromStorageAccess dismisses it in its finally block.
		if (requestCode == REQUEST_READ && resultCode == RESULT_OK) {
			if (resultData != null) {
				Uri pickedUri = resultData.getData();
				if (pickedUri != null) {
					// Create and show progress dialog
					ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
					progressDialog.show(getSupportFragmentManager(), "import");

					importDocumentFromStorageAccess(pickedUri, progressDialog);
					return;
				}
			}
		}

		// After sign-in the retry is chosen from pendingSync and startSyncWithPad: a full sync
		// when no pad is pending, a single-pad sync when one is, none otherwise. pendingSync is
		// cleared before both actions go to the application along with resultCode.
		if (requestCode == DriveAuthHelper.REQUEST_CODE_SIGN_IN) {
			Runnable syncAction;
			if (pendingSync && startSyncWithPad == null) {
				syncAction = () -> doCloudSyncBackground();
			} else if (pendingSync && startSyncWithPad != null) {
				syncAction = () -> syncDriveScribblingPad(startSyncWithPad);
			} else {
				syncAction = null;
			}
			pendingSync = false;
			Runnable openAction = null;
			if (startSyncWithIntent != null) {
				// Reads and clears the parked intent when it runs, so the same editor launch
				// cannot be started twice.
				openAction = () -> {
					Intent i = startSyncWithIntent;
					startSyncWithIntent = null;
					startActivity(i);
				};
			}
			getHandwriteApp().onDriveSignInResult(resultCode, resultData, syncAction, openAction);
		}
	}

	/**
	 * Calls intent to display the homepage
	 */
	void visitHpButton() {
		// Opens the homepage string resource with whatever app handles ACTION_VIEW.
		String url = getString(R.string.homepage);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Opens the store page of the app for rating.
	 */
	void rateButton() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}

	}

	/**
	 * Calls intent to display the documentation
	 */
	void visitDocButton() {
		String url = getString(R.string.documentation);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Calls intent to display the legal
	 */
	void visitLegalButton() {
		String url = getString(R.string.legal);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public void floatDocument() {
		startDrawView();
	}

	/**
	 * The drawer's create button and the FAB share the same create-folder dialog.
	 */
	public void createFolderButton() {
		floatFolder();
	}

	/**
	 * Prompts for a folder name and creates a new folder
	 */
	public void floatFolder() {
		showCreateFolderDialog();
	}

	/**
	 * Imports a pdf document.
	 */
	public void floatPdf() {
		importPdfButton();
	}

	public void floatSvg() {
		importSvgButton();
	}

	/**
	 * Hides all four sub-actions and turns the plus icon back to 0 degrees; expandFabMenu turns it
	 * 45 degrees, which makes the plus look like an x.
	 */
	protected void collapseFabMenu() {
		fabMenuExpanded = false;
		animateFabItem(fabDocumentContainer, false);
		animateFabItem(fabFolderContainer, false);
		animateFabItem(fabPdfContainer, false);
		animateFabItem(fabSvgContainer, false);
		floatingActionButton.animate().rotation(0f).setDuration(200).start();
	}

	protected void expandFabMenu() {
		fabMenuExpanded = true;
		animateFabItem(fabDocumentContainer, true);
		animateFabItem(fabFolderContainer, true);
		animateFabItem(fabPdfContainer, true);
		animateFabItem(fabSvgContainer, true);
		floatingActionButton.animate().rotation(45f).setDuration(200).start();
	}

	protected void toggleFabMenu() {
		if (fabMenuExpanded) {
			collapseFabMenu();
		} else {
			expandFabMenu();
		}
	}

	/**
	 * Showing sets VISIBLE and starts from scale 0 and alpha 0 so the overshoot grows the item
	 * from nothing. Hiding sets GONE only in the end action, so the item stays visible while it
	 * shrinks and leaves layout and touch handling afterwards.
	 */
	private void animateFabItem(View view, boolean show) {
		if (show) {
			view.setVisibility(View.VISIBLE);
			view.setScaleX(0f);
			view.setScaleY(0f);
			view.setAlpha(0f);
			view.animate()
					.scaleX(1f).scaleY(1f).alpha(1f)
					.setDuration(250)
					.setInterpolator(new OvershootInterpolator())
					.start();
		} else {
			view.animate()
					.scaleX(0f).scaleY(0f).alpha(0f)
					.setDuration(200)
					.withEndAction(() -> view.setVisibility(View.GONE))
					.start();
		}
	}

	/**
	 * Opens the given scribblingpad in the DrawActivity. If the cloud is used, the pad is
	 * synchronized with Google Drive first.
	 *
	 * @param scribblingPad
	 *            the scribblingpad to open
	 */
	public void loadScribblingPad(ScribblingPad scribblingPad) {
		// Without cloud use the editor opens at once. With it, the intent is parked in
		// startSyncWithIntent and started only after the Drive check or after sign-in.
		Intent myIntent = new Intent(this, DrawActivity_.class);
		ScribblingPadParcelable scribblingPadParcelable = new ScribblingPadParcelable(scribblingPad);
		myIntent.putExtra("scribblingpad", scribblingPadParcelable);
		PreferenceManager.getDefaultSharedPreferences(this);
		if (UseCloudHelper.useCloud(this, purchasedItemsChecker)) {
			startSyncWithIntent = myIntent;
			startSyncWithPad = scribblingPad;
			syncDriveScribblingPad(scribblingPad);
		} else {
			startActivity(myIntent);
		}
	}

	/**
	 * Checks Google Drive for a newer version of the scribblingpad and downloads it,
	 * then starts the pending intent (if any). Starts sign-in if not authenticated.
	 *
	 * @param scribblingPad
	 *            the scribblingpad to synchronize
	 */
	protected void syncDriveScribblingPad(final ScribblingPad scribblingPad) {
		// The whole check runs on the executor. Without a Drive helper, sign-in is requested and
		// the return skips the try, so its finally does not run and the parked intent waits for
		// onActivityResult.
		executorService.execute(() -> {
			if (getHandwriteApp().getDriveServiceHelper() == null) {
				pendingSync = true;
				DriveAuthHelper.requestSignIn(this);
				return;
			}
			try {
				final Snackbar progressDialog = Snackbar.make(coordinatorLayout, R.string.cloud_checking_newer, Snackbar.LENGTH_SHORT);
				progressDialog.show();

				DriveServiceHelper driveServiceHelper = getHandwriteApp().getDriveServiceHelper();
				// The Drive copy is looked up by the pad's UUID string and the application/xml
				// mime type.
				DriveFile driveFile = driveServiceHelper.findDriveFileBlocking(
						scribblingPad.getId().toString(), "application/xml");
				if (driveFile != null) {
					Log.i(TAG, "Document " + scribblingPad.getName() + " found in google drive. Checking...");
					// A remote file without a modified time counts as 0, so any non-null local
					// dates are newer and no download happens.
					long lastModifiedRemote = driveFile.modified != null ? driveFile.modified.getTime() : 0;

					// Skip download if local is not older than remote
					if ((scribblingPad.getLastSynchronized() == null || scribblingPad.getLastSynchronized().getTime() >= lastModifiedRemote)
							&& scribblingPad.getChangeDate().getTime() >= lastModifiedRemote) {
						// Already in sync — nothing to do
					} else {
						// The download runs when the remote time is newer than the last sync or
						// than the change date; a null last sync counts as in sync. Example: last
						// sync 1000, change 1500, remote 1200 downloads because 1000 is below
						// 1200; remote 1400 with last sync 1500 does not.
						File localPadFile = new File(SaveComponent.getCompleteFilename(scribblingPad.getId().toString(), this));
						File tempPadFile = SaveComponent.getTempFile(this);
						// The temp file is removed first so the download starts from an empty
						// file.
						tempPadFile.delete();
						driveServiceHelper.downloadFileBlocking(driveFile.driveId, tempPadFile);
						// Validate downloaded file before replacing local copy
						if (SaveComponent.validatePadFile(tempPadFile)) {
							// The validated download replaces the local pad file; a download that
							// fails validation leaves the local copy untouched.
							tempPadFile.renameTo(localPadFile);
							Log.i(TAG, "found newer version of " + scribblingPad.getName() + " in google drive, updated...");
							progressDialog.dismiss();
							Snackbar.make(coordinatorLayout, R.string.cloud_updated_file, Snackbar.LENGTH_SHORT).show();
						} else {
							Log.e(TAG, "Could not validate " + scribblingPad.getName());
						}
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				// The user must grant Drive access: the consent screen starts under the sign-in
				// request code and pendingSync keeps the finally block from opening the editor
				// yet.
				pendingSync = true;
				startActivityForResult(e.getIntent(), DriveAuthHelper.REQUEST_CODE_SIGN_IN);
			} catch (Throwable e) {
				Log.e(TAG, "error while trying to sync file with google drive: ", e);
			} finally {
				// Runs after success and after errors alike, so a failed check still opens the
				// pad; it waits only while sign-in is pending. Both parked fields are cleared
				// before the launch.
				if ((pendingSync == false) && startSyncWithIntent != null) {
					Intent intent = startSyncWithIntent;
					startSyncWithIntent = null;
					startSyncWithPad = null;
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Filter scribbling pads by tag and reload from database.
	 * 
	 * @param tagValue
	 *            String
	 */
	protected void filterByTag(final String tagValue) {
		executorService.execute(() -> {
			try {
				// Clears any previous tag filter but keeps the folder, the same false that
				// resetFilter passes when the folder stays.
				adapter.removeFilter(false);
				// findOrCreateTag stores the tag if the name is new, so filtering by an unknown
				// name yields a tag with no pads and an empty grid.
				net.soldavia.handwrite.db.Tag tag = getDatabaseHelper().getDao().findOrCreateTag(tagValue, getDatabaseHelper().getTagDao());
				if (tag != null) {
					// Find pads for this tag, then filter by their IDs
					List<ScribblingPad> pads = getDatabaseHelper().getDao().findPadsForTag(tag.getId(), getDatabaseHelper().getPadTagDao());
					List<java.util.UUID> padIds = new ArrayList<>(pads.size());
					for (ScribblingPad pad : pads) {
						// Null entries in the result are skipped, so the id list can be shorter
						// than the pad list.
						if (pad != null) {
							padIds.add(pad.getId());
						}
					}
					// The tag text is stored and its chip built before the ids reach the adapter;
					// the reload queued last then shows only pads whose ids are in the list.
					filterTag = tagValue;
					refreshFilterTags();
					adapter.addFilterIDs(padIds);
					reloadFromDatabase();
				}
			} catch (SQLException e) {
				Log.e(TAG, "Error while filtering by tag: ", e);
			}
		});
	}

	/**
	 * Asynchronously deletes the given scribbling pads.
	 * 
	 * @param scribblingPads
	 */
	protected void asyncDeleteScribblingPads(final List<ScribblingPad> scribblingPads) {
		// Runs in the background. The tutorial flag is set before deletion, so createTutorial will
		// not rebuild a tutorial the user deleted; pads and tags are reloaded afterwards.
		executorService.execute(() -> {
			try {
				for (ScribblingPad scribblingPad : scribblingPads) {
					if (scribblingPad.isTutorial()) {
						PrefHandler.setTutorialDeleted(true, ScribblingPadActivity.this);
					}
				}
				organizer.deleteScribblingPads(scribblingPads);
				reloadFromDatabase();
				reloadTags();
			} catch (SQLException e) {
				Log.e(TAG, "error while deleting scribbling pads:", e);
			}
		});
	}

	/**
	 * Asynchronously moves scribbling pads to a folder (null for no folder) and selects it.
	 * 
	 * @param scribblingPads
	 * @param folder
	 */
	protected void asyncMoveScribblingPads(final List<ScribblingPad> scribblingPads, final Folder folder) {
		// After the move the grid switches to the target folder, or to the root for null, through
		// selectFolder, which posts to the UI thread and reloads.
		executorService.execute(() -> {
			try {
				organizer.moveScribblingPadsToDbFolder(scribblingPads, folder);
				selectFolder(folder);
			} catch (SQLException e) {
				Log.e(TAG, "error while copying scribbling pads:", e);
			}
		});
	}

	/**
	 * Asynchronously copies the given scribbling pads.
	 * 
	 * @param scribblingPads
	 */
	protected void asyncCopyScribblingPads(final List<ScribblingPad> scribblingPads) {
		// Copies are made on the executor; pads and tags are reloaded afterwards.
		executorService.execute(() -> {
			try {
				organizer.copyScribblingPads(scribblingPads);
				reloadFromDatabase();
				reloadTags();
			} catch (SQLException e) {
				Log.e(TAG, "error while copying scribbling pads:", e);
			}
		});
	}

	/**
	 * Set the activity's title
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Needs the support action bar, which exists only after init called setSupportActionBar.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * Reset filter and folder state.
	 */
	public void resetFilter() {
		// The menu's reset clears both the tag filter and the folder.
		resetFilter(true);
	}
	/**
	 * Reset filter and folder state.
	 */
	public void resetFilterFolderTags() {
		// The drawer's reset button behaves like the menu's reset and clears the folder too.
		resetFilter(true);
	}

	/**
	 * Reset the tag filter; also clears the folder selection if clearFolder is true.
	 */
	public void resetFilter(boolean clearFolder) {
		// With clearFolder false only the tag filter goes; with true, selectFolder(null) also
		// returns to the root and queues its own reload ahead of the one below.
		filterTag = null;
		filterTags.removeAll();
		adapter.removeFilter(clearFolder);
		if (clearFolder) {
			selectFolder(null);
		}
		reloadFromDatabase();
		refreshSortFilterState();
	}

	/**
	 * Shows the settings
	 */
	public void showSettings() {
		Intent settingsActivity = new Intent(this, SettingsActivity.class);
		// CLEAR_TOP reuses an existing settings screen in the task instead of stacking another.
		settingsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(settingsActivity);
	}

	/**
	 * Starts a cloud sync for premium users, otherwise opens the premium purchase.
	 */
	void cloudSyncButton() {
		// Cloud sync needs premium; without it the premium purchase flow starts for the export
		// item.
		if (purchasedItemsChecker.hasPremium()) {
			doCloudSyncBackground();
		} else {
			purchasedItemsChecker.startPremiumActivity(this, getString(R.string.SKU_EXPORT));
		}
	}

	/**
	 * Cloud sync real work. If not authenticated, starts sign-in instead.
	 */
	public void doCloudSyncBackground() {
		// Without a Drive helper, sign-in is requested and pendingSync marks the sync for
		// repetition; with startSyncWithPad null, onActivityResult then picks the full sync.
		executorService.execute(() -> {
			if (getHandwriteApp().getDriveServiceHelper() == null) {
				pendingSync = true;
				DriveAuthHelper.requestSignIn(this);
				return;
			}
			try {
				Snackbar.make(gridview, getString(R.string.cloud_sync_started), Snackbar.LENGTH_SHORT).show();
				DriveSync driveSync = new DriveSync(this);
				// Each progress report posts "uploaded of total" with the file name to the drawer;
				// updateCloudSyncStatus replaces that text once the sync ends.
				driveSync.setSyncProgressCallback((fileName, uploaded, total, cloudDocCount) ->
						runOnUiThread(() -> padDrawerBinding.cloudSyncStatus.setText(
								getString(R.string.cloud_sync_progress_of, uploaded, total, fileName))));
				// Blocks the single worker thread, so every other queued job waits until the sync
				// finishes.
				driveSync.syncNowBlocking(getHandwriteApp().getDriveServiceHelper(), getDatabaseHelper());
				reloadFromDatabase();
				updateCloudSyncStatus();
				// The result snackbar appears only while the activity is in the foreground.
				if (ScribblingPadActivity.isVisible()) {
					Snackbar.make(gridview, getString(R.string.cloud_sync_complete, driveSync.getUploaded(), driveSync.getDownloaded()), Snackbar.LENGTH_SHORT).show();
				}
			} catch (UserRecoverableAuthIOException e) {
				// Drive access needs user consent; pendingSync makes the sign-in result repeat the
				// full sync.
				pendingSync = true;
				startActivityForResult(e.getIntent(), DriveAuthHelper.REQUEST_CODE_SIGN_IN);
			} catch (Throwable e) {
				Log.e(TAG, "could not sync with drive: ", e);
				if (ScribblingPadActivity.isVisible()) {
					Snackbar.make(gridview, getString(R.string.cloud_sync_failed), Snackbar.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Updates the cloud sync status text in the drawer with the last sync time
	 * (short date and time format), or "never".
	 * The text is set via runOnUiThread.
	 */
	protected void updateCloudSyncStatus() {
		// A stored timestamp of 0 means no sync has happened and shows the "never" text; any other
		// value is formatted as a short date and time. The text is posted to the UI thread, so the
		// method may be called from the executor.
		DeltaSyncManager syncManager = new DeltaSyncManager(this);
		long lastSync = syncManager.getLastSyncTimestamp();
		final String text;
		if (lastSync == 0) {
			text = getString(R.string.cloud_sync_status_never);
		} else {
			java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
			text = getString(R.string.cloud_sync_status_at, df.format(new java.util.Date(lastSync)));
		}
		runOnUiThread(() -> padDrawerBinding.cloudSyncStatus.setText(text));
	}

	/**
	 * Shows or hides drawer.
	 */
	void homeButton() {
		// Toggles the drawer; opening it also refreshes the premium section's payment state.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		} else if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(GravityCompat.START);
			if (billingViewController != null) {
				billingViewController.refreshPayments();
			}
		}
	}

	/**
	 * Toggles between ascending and descending sort.
	 */
	public void sortAscDescButton() {
		// The adapter holds the sort state; the grid is reloaded so the new order takes effect.
		adapter.setSortAsc(!adapter.isSortAsc());
		reloadFromDatabase();
		refreshSortFilterState();
	}

	/**
	 * Toggles between sort by changedate and sort by name.
	 */
	public void sortByDateButton() {
		// Alternates between change date and name; any state other than CHANGEDATE switches to it.
		if (adapter.getSortBy() == ScribblingPadAdapter.Sort.CHANGEDATE) {
			adapter.setSortBy(ScribblingPadAdapter.Sort.NAME);
		} else {
			adapter.setSortBy(ScribblingPadAdapter.Sort.CHANGEDATE);
		}
		refreshSortFilterState();
		reloadFromDatabase();
	}

	protected void refreshSortFilterState() {
		// The reset controls show while the adapter has a filter or a folder is selected. The
		// drawer button changes only when the menu item exists, so before the first menu prepare
		// it keeps its layout state.
		if (adapter.isFiltered() || selectedFolder != null) {
			if (resetFilterItem != null) {
				resetFilterItem.setVisible(true);
				resetFilterFolderTagButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (resetFilterItem != null) {
				resetFilterItem.setVisible(false);
				resetFilterFolderTagButton.setVisibility(View.GONE);
			}
		}
		// The icons show the state the next tap switches to: ascending shows the descending icon,
		// sort by date shows the name icon.
		if (adapter.isSortAsc()) {
			if (sortAscDescItem != null) {
				sortAscDescItem.setIcon(R.drawable.ab_sort_desc);
			}
		} else {
			if (sortAscDescItem != null) {
				sortAscDescItem.setIcon(R.drawable.ab_sort_asc);
			}
		}
		if (adapter.getSortBy() == ScribblingPadAdapter.Sort.CHANGEDATE) {
			if (sortDateNameItem != null) {
				sortDateNameItem.setIcon(R.drawable.ab_sort_name);
			}
		} else {
			if (sortDateNameItem != null) {
				sortDateNameItem.setIcon(R.drawable.ab_sort_date);
			}
		}
		refreshSortFilterText();
	}

	/**
	 * Built as sort_by, the field, a comma and the direction, then filtered_by and the quoted tag
	 * when a non-empty tag filter is set; with tag "work" the text ends with the filtered_by text
	 * and "work" in quotes.
	 */
	protected String getSortFilterString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.sort_by));
		builder.append(" ");
		if (adapter.getSortBy() == ScribblingPadAdapter.Sort.CHANGEDATE) {
			builder.append(getString(R.string.sort_bychangedate));
		} else {
			builder.append(getString(R.string.sort_byname));
		}
		if (adapter.isSortAsc()) {
			builder.append(", ");
			builder.append(getString(R.string.sort_asc));
		} else {
			builder.append(", ");
			builder.append(getString(R.string.sort_desc));
		}
		if (filterTag != null && filterTag.length() > 0) {
			builder.append(" ");
			builder.append(getString(R.string.filtered_by));
			builder.append(" \"");
			builder.append(filterTag);
			builder.append("\"");
		}
		return builder.toString();
	}

	protected void refreshSortFilterText() {
		// show text
		sortFilterText.setText(getSortFilterString());
		sortFilterText.setVisibility(View.VISIBLE);

		// hide after 5 seconds.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		// The 4000 ms offset keeps the text fully visible first, then it fades over 1000 ms.
		anim.setDuration(1000);
		anim.setStartOffset(4000);

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// An AlphaAnimation without fillAfter returns to full opacity when it ends, so
				// GONE is set here to keep the text hidden.
				sortFilterText.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		sortFilterText.startAnimation(anim);

	}

	/**
	 * Reloads scribbling pads and folders from the database in the background
	 * and refreshes the views.
	 */
	protected void reloadFromDatabase() {
		// Runs on the executor: the adapter reloads its items and warms its thumbnail cache first.
		// A selected folder that no longer exists sends the grid back to the root; the folder list
		// is then refreshed and dataChanged updates the views on the UI thread.
		executorService.execute(() -> {
			adapter.updateObjects();
			// Prewarm thumbnail cache
			adapter.prewarmSafThumbnailCache();
			// If the selected folder no longer exists, deselect it.
			if (selectedFolder != null) {
				// Uses the field, not the getter; init has filled it by the time any reload is
				// queued.
				try {
					Folder folder = databaseHelper.getFolderDao().queryForId(selectedFolder.getId());
					if (folder == null) {
						// selectFolder(null) queues a further reload, which then runs with no
						// folder selected.
						runOnUiThread(() -> selectFolder(null));
					}
				} catch (SQLException e) {
					Log.e(TAG, "Error checking folder existence", e);
				}
			}
			folderAdapter.refreshFolders();
			dataChanged();
		});
	}

	/**
	 * Reloads the tags in the background and refreshes the tag view.
	 */
	protected void reloadTags() {
		// Tags are read on the executor and the chips are rebuilt on the UI thread by
		// refreshTagView.
		executorService.execute(() -> {
			try {
				getTagHelper().reloadTags();
				refreshTagView();
			} catch (SQLException e) {
				Log.e(TAG, "error while getting tags: ", e);
			}
		});
	}

	/**
	* Lazily get the tag helper.
	*/
	protected TagHelper getTagHelper() {
		// Built on first use with the database helper and reused afterwards.
		if (tagHelper == null) {
			tagHelper = new TagHelper(getDatabaseHelper(), this);
		}
		return tagHelper;
	}

	/**
	 * Recreates the tag view on the GUI thread.
	 */
	protected void refreshTagView() {
		// Rebuilds all drawer chips from the helper's current list, each with the color the helper
		// assigns to its tag.
		runOnUiThread(() -> {
			tagContainerLayout.removeAll();
			for (String tag : getTagHelper().getTagList()) {
				Tag tagtag = new Tag(tag);
				tagtag.layoutColor = getTagHelper().getColorForTag(tag);
				tagContainerLayout.addTag(tagtag);
			}
			tagContainerLayout.invalidate();
		});
	}

	/**
	 * Recreates the filter tags on the GUI thread.
	 */
	protected void refreshFilterTags() {
		// Shows at most one chip, the current filter tag. It is deletable, and deleting it calls
		// the listener set in initBillingAndTags, which resets the filter.
		runOnUiThread(() -> {
			filterTags.removeAll();
			if(filterTag != null) {
				Tag tag = new Tag(filterTag);
				tag.layoutColor = getTagHelper().getColorForTag(filterTag);
				tag.isDeletable = true;
				filterTags.addTag(tag);
			}
		});
	}

	/**
	 * DialogFragment.dismiss throws IllegalStateException when the activity's state was already
	 * saved, so that case is logged. The "done" snackbar shows only when success is true.
	 */
	protected void dismissProgressDialog(ProgressDialogFragment progressDialog, boolean success) {
		runOnUiThread(() -> {
			try {
				progressDialog.dismiss();
			} catch (IllegalStateException e) {
				Log.e(TAG, "dismiss illegal here: ", e);
			}
			if (success) {
				Snackbar.make(coordinatorLayout, R.string.done, Snackbar.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Is executed when the data has changed (refresh gui)
	 * 
	 */
	protected void dataChanged() {
		// Runs on the UI thread: the grid and folder list redraw, the list's height is adapted to
		// its folders, and the sort controls are updated.
		runOnUiThread(() -> {
			adapter.notifyDataSetChanged();
			folderAdapter.refreshFoldersGuiThread();
			folderAdapter.adaptListviewHeight(folderListView);
			refreshSortFilterState();
		});
	}

	public HandwriteApp getHandwriteApp() {
		// The manifest's application class must be HandwriteApp or this cast throws
		// ClassCastException.
		return (HandwriteApp) super.getApplication();
	}

	/**
	 * Asynchronously imports the document behind the given uri and opens it in the DrawActivity.
	 * 
	 * @param uri the document to import
	 * @param bar progress dialog that is dismissed afterwards
	 */
	protected void importDocumentFromStorageAccess(Uri uri, ProgressDialogFragment bar) {
		// Imports into the current folder on the executor and opens the result in the editor. The
		// finally block dismisses the progress dialog with success false, so no "done" snackbar
		// follows; a failure shows the generic load error instead.
		executorService.execute(() -> {
			Log.i(TAG, "Importing from URI: " + uri.toString());
			ImportHandler importHandler = new ImportHandler(this, databaseHelper, SaveComponent.getStoragePath(this));
			try {
				ScribblingPad scribblingPad = importHandler.importDocumentFromStorageAccess(uri, selectedFolder);
				Intent myIntent = new Intent(this, DrawActivity_.class);
				String mime = ImportHandler.getMimeFromUri(uri, this);
				// The mime type is compared ignoring case, so "APPLICATION/PDF" counts as a PDF
				// too.
				if (mime != null && mime.equalsIgnoreCase("application/pdf")) {
					// A PDF import passes the pad's copy of the PDF on as the pdf extra and links the
					// pad to the pdf tag. createIfNotExists keeps the link from being stored
					// twice.
					myIntent.putExtra("pdf", SaveComponent.getPdfFilename(scribblingPad.getId().toString(), this));
					// Add a default tag for pdf files.
					net.soldavia.handwrite.db.Tag tagTmp = getDatabaseHelper().getDao().findOrCreateTag(getString(R.string.scribblingpad_pdf_tag), getDatabaseHelper().getTagDao());
					PadTag padTag = new PadTag();
					padTag.setScribblingPad(scribblingPad);
					padTag.setTag(tagTmp);
					getDatabaseHelper().getPadTagDao().createIfNotExists(padTag);
				}
				// The pad row is written after the optional tag link.
				databaseHelper.getDao().createOrUpdate(scribblingPad);

				ScribblingPadParcelable scribblingPadParcelable = new ScribblingPadParcelable(scribblingPad);
				myIntent.putExtra("scribblingpad", scribblingPadParcelable);
				// Marks the pad for the editor as just imported.
				myIntent.putExtra("newly_imported", true);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			} catch (Exception e) {
				Log.e(TAG, "error while importing document:", e);
				Snackbar.make(coordinatorLayout, R.string.err_load_generic, Snackbar.LENGTH_SHORT).show();
			} finally {
				dismissProgressDialog(bar, false);

			}
		});
	}

	public void enrichAndStoreScribblingPad(ScribblingPad scribblingPad, InputStream pis) {
		try {
			// The pad changes only when the header parses: name and creation date come from the
			// header and the change date is set to now. Any exception is logged and the stored pad
			// stays as it was; the caller closes the stream.
			PageParameter pageParam = PageParameterReader.readPageParameter(new BufferedInputStream(pis));
			if (pageParam != null) {
				scribblingPad.setName(pageParam.getTitle());
				scribblingPad.setChangeDate(Calendar.getInstance().getTime());
				scribblingPad.setCreationDate(pageParam.getCreationDate());
				databaseHelper.getDao().update(scribblingPad);
			}
		} catch (Exception e) {
			Log.e(TAG, "could not parse header: ", e);
		}
	}
	/**
	 * Imports the file at the given path and opens it in the DrawActivity.
	 * 
	 * @param filepath path of the file to import
	 * @param extension extension of the file
	 */
	public void handleImportFile(final String filepath, final String extension) {
		// Runs on the caller's thread, not on the executor. A null pad from the import is logged
		// and nothing opens.
		ImportHandler importHandler = new ImportHandler(this, databaseHelper, SaveComponent.getStoragePath(this));
			
		ScribblingPad scribblingPad = importHandler.importDocument(filepath, selectedFolder);
		if (scribblingPad == null) {
			Log.e(TAG, "import failed: " + filepath);
			return;
		}
			// Clears any editor intent parked by loadScribblingPad, so a later sync finish or
			// sign-in result does not open that other pad as well.
			startSyncWithIntent = null;
			startSyncWithPad = null;

			// Only an extension of exactly ".hwsm" reads the file header to fill in the pad's name
			// and dates.
			if (extension.equals(".hwsm")) {
				File f = new File(filepath);
				try (FileInputStream fis = new FileInputStream(f)) {
					enrichAndStoreScribblingPad(scribblingPad, fis);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "file not found", e);
				} catch (IOException e) {
					Log.e(TAG, "could not close file", e);
				}
				
			}
			Intent myIntent = new Intent(this, DrawActivity_.class);
			if (scribblingPad.getFilename() == null) {
				// no pad file yet: hand the imported file over as pdf
				myIntent.putExtra("pdf", filepath);
			}

			ScribblingPadParcelable scribblingPadParcelable = new ScribblingPadParcelable(scribblingPad);
			myIntent.putExtra("scribblingpad", scribblingPadParcelable);
			myIntent.putExtra("newly_imported", true);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
	}

	/**
	 * Opens a folder picker to select storage location.
	 */
	public void openStorageFolderPicker() {
		// The chosen folder comes back in onActivityResult under REQUEST_CODE_OPEN_DOCUMENT_TREE.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
	}

	/**
	 * Shows a dialog asking if legacy data should be migrated to the new location.
	 */
	private void showMigrationDialog(Uri newStorageUri) {
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		builder.setTitle("Migrate Existing Notes");
		builder.setMessage("We found existing notes from a previous version. Would you like to migrate them to the newly selected folder?");

		// Migration runs on the executor from the old storage path, turned into a file uri, to the
		// chosen tree; the result snackbar is posted to the UI thread.
		builder.setPositiveButton("Migrate", (dialog, which) -> {
			// Perform migration in background
			executorService.execute(() -> {
				boolean success = StorageMigrationManager.migrateLegacyData(this, Uri.fromFile(new File(PrefHandler.getStoragePath(this))), newStorageUri);
				runOnUiThread(() -> {
					if (success) {
						Snackbar.make(coordinatorLayout, "Migration complete", Snackbar.LENGTH_SHORT).show();
					} else {
						Snackbar.make(coordinatorLayout, "Migration failed or not needed", Snackbar.LENGTH_SHORT).show();
					}
				});
			});
		});

		// Skipping leaves the legacy data in place; the new storage uri was already saved before
		// this dialog.
		builder.setNegativeButton("Skip", (dialog, which) -> {
			// User chose to skip migration
		});

		builder.show();
	}

	/**
	 * Shows the popup menu for a grid item, anchored at the given view.
	 */
	private void showOverflowMenu(View view, GridItem item) {
		// Uses the same menu resource as selection mode; for a folder, copy and move are hidden,
		// and the click handler checks the item type again.
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.scribblecontextmenu, popupMenu.getMenu());

		Menu menu = popupMenu.getMenu();
		MenuItem renameItem = menu.findItem(R.id.rename);
		MenuItem copyItem = menu.findItem(R.id.copy);
		MenuItem moveToFolderItem = menu.findItem(R.id.toFolder);
		MenuItem trashItem = menu.findItem(R.id.trash);

		if (item.isFolder()) {
			if (renameItem != null) renameItem.setVisible(true);
			if (copyItem != null) copyItem.setVisible(false);
			if (moveToFolderItem != null) moveToFolderItem.setVisible(false);
			if (trashItem != null) trashItem.setVisible(true);
		} else {
			if (renameItem != null) renameItem.setVisible(true);
			if (copyItem != null) copyItem.setVisible(true);
			if (moveToFolderItem != null) moveToFolderItem.setVisible(true);
			if (trashItem != null) trashItem.setVisible(true);
		}

		popupMenu.setOnMenuItemClickListener(menuItem -> {
			switch (menuItem.getItemId()) {
				case R.id.copy:
					if (!item.isFolder()) {
						List<ScribblingPad> padsToCopy = new ArrayList<>();
						padsToCopy.add(item.getScribblingPad());
						asyncCopyScribblingPads(padsToCopy);
					}
					return true;
				case R.id.rename:
					if (item.isFolder()) {
						showRenameFolderDialog(item.getFolder());
					} else {
						showRenamePadDialog(item.getScribblingPad());
					}
					return true;
				case R.id.toFolder:
					if (!item.isFolder()) {
						List<ScribblingPad> padsToMove = new ArrayList<>();
						padsToMove.add(item.getScribblingPad());
						showMoveToFolderDialog(padsToMove, folderAdapter.getFolderList());
					}
					return true;
				case R.id.trash:
					if (item.isFolder()) {
						showDeleteFolderDialog(item.getFolder());
					} else {
						// A pad is deleted only after the user confirms.
						AreYouSureDialog areYouSureDialog = new AreYouSureDialog();
						areYouSureDialog.setTitleId(R.string.dialog_delete_document);
						areYouSureDialog.setMessageId(R.string.dialog_sure);
						areYouSureDialog.setPositiveDialogListener(new AreYouSureDialog.PositiveDialogListener() {
							@Override
							public void onDialogPositiveClick(androidx.fragment.app.DialogFragment dialog) {
								List<ScribblingPad> padsToDelete = new ArrayList<>();
								padsToDelete.add(item.getScribblingPad());
								asyncDeleteScribblingPads(padsToDelete);
							}
						});
						areYouSureDialog.show(getSupportFragmentManager(), "areyousure");
					}
					return true;
				default:
					return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * Shows the create folder dialog.
	 */
	private void showCreateFolderDialog() {
		// The create-folder layout holds a single name field; the same layout is reused by both
		// rename dialogs.
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
		android.widget.EditText folderNameEditText = dialogView.findViewById(R.id.folder_name);
		builder.setTitle(getString(R.string.new_folder))
				.setView(dialogView)
				.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed, so input of only spaces counts as empty and shows
						// the error instead of creating a folder.
						String name = folderNameEditText.getText().toString().trim();
						if (!name.isEmpty()) {
							// The insert runs on the UI thread; a failure returns null and nothing
							// is selected.
							Folder folder = createNewFolder(name);
							if (folder != null) {
								selectFolder(folder); // Preselect the newly created folder
								Snackbar.make(coordinatorLayout, getString(R.string.new_folder_preselected), Snackbar.LENGTH_SHORT).show();
							}
						} else {
							Snackbar.make(coordinatorLayout, getString(R.string.folder_empty_error), Snackbar.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Saves a new folder in the Folder table.
	 * 
	 * @param folderName name of the folder
	 * @return the newly created folder or null if error.
	 */
	private Folder createNewFolder(final String folderName) {
		// createOrUpdate stores the new row; null is returned on SQLException so the dialog can
		// skip selecting a folder.
		Folder folder = new Folder();
		folder.setName(folderName);
		try {
			databaseHelper.getFolderDao().createOrUpdate(folder);
			return folder;
		} catch (SQLException e) {
			Log.e(TAG, "error while creating folder:", e);
			return null;
		}
	}
	/**
	 * Selects the given folder, updates the folder name view and reloads the pad list.
	 * If null, no folder is selected.
	 * 
	 * @param folder the folder to select.
	 */
	protected void selectFolder(Folder folder) {
		// Everything runs on the UI thread, so executor jobs may call this. The adapter learns the
		// folder before the reload is queued, so the reload shows that folder's contents.
		runOnUiThread(() -> {
			selectedFolder = folder;
			adapter.setSelectedFolder(selectedFolder);
			reloadFromDatabase();
			if (selectedFolder != null) {
				folderNameContainer.setVisibility(View.VISIBLE);
				folderNameView.setText(selectedFolder.getName());
				removeFolderFilterButton.setVisibility(View.VISIBLE);
				refreshSortFilterState();
			} else {
				// At the root the header stays visible with the no-folder label, and the remove
				// button is hidden.
				folderNameView.setText(getString(R.string.docs_no_folders));
				folderNameContainer.setVisibility(View.VISIBLE);
				removeFolderFilterButton.setVisibility(View.GONE);
				refreshSortFilterState();
			}
		});
	}

	/**
	 * Deletes a folder in the background; keepContents is passed on to the organizer.
	 * @param folder
	 * @param keepContents
	 */
	protected void deleteFolder(final Folder folder, final boolean keepContents) {
		// The reload is queued even when the delete fails, so the views match whatever the
		// database now holds.
		executorService.execute(() -> {
			try {
				organizer.deleteFolder(folder, keepContents);
			} catch (SQLException e) {
				Log.e(TAG, "could not delete folder: ", e);
			}
			reloadFromDatabase();
		});
	}

	/**
	 * Displays a dialog for renaming a folder.
	 * 
	 * @param folder the folder to rename.
	 */
	protected void showRenameFolderDialog(final Folder folder) {
		// Prefilled with the current name and fully selected on focus, so typing replaces it; an
		// empty trimmed name shows the error.
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
		android.widget.EditText folderNameEditText = dialogView.findViewById(R.id.folder_name);
		folderNameEditText.setText(folder.getName());
		folderNameEditText.setSelectAllOnFocus(true);
		builder.setTitle(getString(R.string.rename_folder))
				.setView(dialogView)
				.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = folderNameEditText.getText().toString().trim();
						if (!name.isEmpty()) {
							renameFolder(folder, name);
						} else {
							Snackbar.make(coordinatorLayout, getString(R.string.folder_rename_error), Snackbar.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * Displays a dialog for moving pads to a folder.
	 * 
	 * @param scribblingPads the pads to move.
	 * @param folders existing folders.
	 */
	private void showMoveToFolderDialog(final List<ScribblingPad> scribblingPads, final List<Folder> folders) {

		// The local adapter and the local selectedFolder in this method shadow the fields of the
		// same names.
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_move_to_folder, null);
		builder.setView(dialogView);

		android.widget.Spinner spinner = dialogView.findViewById(R.id.folder_spinner);
		List<Folder> spinnerItems = new ArrayList<>();
		// A placeholder folder heads the list; the OK handler compares by identity and turns it
		// into null, which moves the pads to the root.
		Folder noFolder = new Folder();
		noFolder.setName("<No Folder>");
		spinnerItems.add(noFolder);
		spinnerItems.addAll(folders);

		ArrayAdapter<Folder> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The dialog is created before the custom buttons are wired, so both button lambdas can
		// dismiss it.
		androidx.appcompat.app.AlertDialog alertDialog = builder.create();

		dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> alertDialog.dismiss());
		dialogView.findViewById(R.id.ok_button).setOnClickListener(v -> {
			Folder selectedFolder = (Folder) spinner.getSelectedItem();
			if (selectedFolder == noFolder) {
				selectedFolder = null;
			}
			asyncMoveScribblingPads(scribblingPads, selectedFolder);
			alertDialog.dismiss();
		});

		alertDialog.show();
	}

	/**
	 * Displays a dialog for renaming a pad.
	 * 
	 * @param scribblingPad the pad to rename.
	 */
	protected void showRenamePadDialog(final ScribblingPad scribblingPad) {

		// Prefilled and selected like the folder rename; an empty trimmed name shows the folder
		// rename error text.
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_create_folder, null);
		android.widget.EditText folderNameEditText = dialogView.findViewById(R.id.folder_name);
		folderNameEditText.setText(scribblingPad.getName());
		folderNameEditText.setSelectAllOnFocus(true);
		builder.setTitle(getString(R.string.rename))
				.setView(dialogView)
				.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = folderNameEditText.getText().toString().trim();
						if (!name.isEmpty()) {
							renamePad(scribblingPad, name);
						} else {
							Snackbar.make(coordinatorLayout, getString(R.string.folder_rename_error), Snackbar.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * The returned mode is kept in actionMode for later invalidate calls; the drawer closes when
	 * the grid has items and the drawer is open.
	 */
	protected void selectionMode() {
		actionMode = startActionMode(createActionModeCallback());
		if (adapter.getCount() > 0 && mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 * Called when a folder is renamed.
	 * 
	 * @param folder renamed folder
	 * @param name new name of the folder
	 */
	protected void renameFolder(final Folder folder, final String name) {
		executorService.execute(() -> {
			folder.setName(name);
			try {
				databaseHelper.getFolderDao().update(folder);
			} catch (SQLException e) {
				Log.e(TAG, "Error renaming folder", e);
			}
			reloadFromDatabase();
		});
	}

	/**
	 * Called when a pad is renamed. Also updates the change date.
	 * 
	 * @param scribblingPad renamed pad
	 * @param name new name of the pad
	 */
	protected void renamePad(final ScribblingPad scribblingPad, final String name) {
		// Renaming also sets the change date to now, so under change-date sorting the pad moves in
		// the grid.
		executorService.execute(() -> {
			scribblingPad.setName(name);
			scribblingPad.setChangeDate(new Date());
			try {
				databaseHelper.getDao().update(scribblingPad);
			} catch (SQLException e) {
				Log.e(TAG, "Error renaming pad", e);
			}
			reloadFromDatabase();
		});
	}

	protected ActionMode.Callback createActionModeCallback() {
		return new ActionMode.Callback() {

			// Called when the action mode is created; startActionMode() was called
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate a menu resource providing context menu items
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.scribblecontextmenu, menu);
				// The adapter enters selection mode here and leaves it in onDestroyActionMode.
				adapter.setSelectionMode(true);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// The visible actions follow from the selection. Example: pads only show copy,
				// move and delete; one folder shows rename and delete; two folders show delete
				// only; pads and folders together show delete only; an empty selection keeps copy,
				// move and delete.
				List<Folder> selectedFolders = adapter.getSelectedFolders();
				List<ScribblingPad> selectedScribblingPads = adapter.getSelected();
				boolean isFolderSelection = !selectedFolders.isEmpty();
				boolean isPadSelection = !selectedScribblingPads.isEmpty();
				boolean isMixedSelection = isFolderSelection && isPadSelection;

				MenuItem renameItem = menu.findItem(R.id.rename);
				MenuItem copyItem = menu.findItem(R.id.copy);
				MenuItem moveToFolderItem = menu.findItem(R.id.toFolder);
				MenuItem deleteItem = menu.findItem(R.id.trash);

				// Adjust visibility based on selection types
				if (renameItem != null) renameItem.setVisible(false); // Hide rename initially
				if (copyItem != null) copyItem.setVisible(true);   // Show copy initially
				if (moveToFolderItem != null) moveToFolderItem.setVisible(true);   // Show moveToFolder initially
				if (deleteItem != null) deleteItem.setVisible(true);   // Show delete initially

				if (isMixedSelection) {
					// Mixed selection: show delete only
					if (renameItem != null) renameItem.setVisible(false);
					if (copyItem != null) copyItem.setVisible(false);
					if (moveToFolderItem != null) moveToFolderItem.setVisible(false);
					if (deleteItem != null) deleteItem.setVisible(true);
				} else if (isFolderSelection) {
					// Only folders selected: prefer rename when a single folder is selected
					if (renameItem != null) renameItem.setVisible(selectedFolders.size() == 1);
					if (copyItem != null) copyItem.setVisible(false);
					if (moveToFolderItem != null) moveToFolderItem.setVisible(false);
					if (deleteItem != null) deleteItem.setVisible(true);
				} else if (isPadSelection) {
					// Only pads selected: show copy and moveToFolder
					if (renameItem != null) renameItem.setVisible(false);
					if (copyItem != null) copyItem.setVisible(true);
					if (moveToFolderItem != null) moveToFolderItem.setVisible(true);
					if (deleteItem != null) deleteItem.setVisible(true);
				}
				return true;
			}

			// Called when the user selects a contextual menu item
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Delete with only folders selected opens the delete dialog for the first folder.
				// Only pads asks for confirmation and ends the mode once the user confirms. A
				// mixed selection deletes the pads at once and keeps the folders and the mode.
				final List<Folder> selectedFolders = adapter.getSelectedFolders();
				final List<ScribblingPad> selectedScribblingPads = adapter.getSelected();
				switch (item.getItemId()) {
				case R.id.trash:
					if (!selectedFolders.isEmpty() && selectedScribblingPads.isEmpty()) {
						// Folder(s) selected: show folder delete dialog with options
						if (selectedFolders.size() == 1) {
							showDeleteFolderDialog(selectedFolders.get(0));
						} else if (selectedFolders.size() >= 1) {
							// Only support deleting one folder via dialog for now
							showDeleteFolderDialog(selectedFolders.get(0));
						}
					} else if (selectedFolders.isEmpty() && !selectedScribblingPads.isEmpty()) {
						AreYouSureDialog areYouSureDialog = new AreYouSureDialog();
						// Show different titles based on selection size
						if (selectedScribblingPads.size() < 2) {
							areYouSureDialog.setTitleId(R.string.dialog_delete_document);
						} else {
							areYouSureDialog.setTitleId(R.string.dialog_delete_documents);
						}
						areYouSureDialog.setMessageId(R.string.dialog_sure);
						areYouSureDialog.setPositiveDialogListener(new AreYouSureDialog.PositiveDialogListener() {
							@Override
							public void onDialogPositiveClick(DialogFragment dialog) {
								asyncDeleteScribblingPads(selectedScribblingPads);
								mode.finish();
							}
						});
						areYouSureDialog.show(getSupportFragmentManager(), "areyousure");
					} else if (!selectedScribblingPads.isEmpty()) {
						// Mixed selection: delete only pads
						asyncDeleteScribblingPads(selectedScribblingPads);
					}
					break;
				case R.id.copy:
					// Copies run in the background and the mode ends at once.
					asyncCopyScribblingPads(selectedScribblingPads);
					mode.finish();
					break;
				case R.id.rename:
					// Only support rename for single folder
					if (selectedFolders.size() == 1) {
						// Rename applies only when exactly one folder is selected; the mode ends
						// after the dialog opens.
						showRenameFolderDialog(selectedFolders.get(0));
						mode.finish();
					}
					break;
				case R.id.toFolder:
					// The move dialog opens with the selected pads and the mode ends; the move
					// itself runs when the dialog's OK is pressed.
					showMoveToFolderDialog(selectedScribblingPads, folderAdapter.getFolderList());
					mode.finish();
					break;
				default:
					break;
				}
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Leaving the mode by any route, including back, turns the adapter's selection
				// mode off.
				adapter.setSelectionMode(false);
			}
		};
	}


	/**
	 * The same dialog as in the folder list callback: the radio choice sets keepContents, and the
	 * reload below runs after the deletion because deleteFolder's job is queued first.
	 */
	protected void showDeleteFolderDialog(final Folder folder) {
		com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
			new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
		android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_folder, null);
		builder.setView(dialogView);
		builder.setTitle(R.string.dialog_delete_folder);

		final android.widget.RadioGroup optionsGroup = dialogView.findViewById(R.id.delete_options_group);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean keepContents = optionsGroup.getCheckedRadioButtonId() == R.id.radio_keep_contents;
				deleteFolder(folder, keepContents);
				reloadFromDatabase();
			}
		});

		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}
}
