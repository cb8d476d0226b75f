/*
 * Editor screen for one scribbling pad. onCreate sets up the state that needs no views; init runs
 * once the views are bound, makes this activity the DrawView's event listener and builds the
 * helpers, and an AfterSizeListener starts the load once the view has a size, with the result
 * arriving in finished. Edits mark the LoadSaveComponent modified; pausing, back and save all go
 * through savePad, which writes the pad file, thumbnail and database row and may then upload to
 * Drive. Exports render the pages as an image, PDF, SVG or pad copy and offer the file for
 * sharing. Uploads, Drive downloads and pad-copy exports run on one background thread.
 */
package net.soldavia.handwrite;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.billing.BillingViewController;
import net.soldavia.handwrite.billing.CalligraphyTrialController;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.dialogs.SaveBitmapDialog;
import net.soldavia.handwrite.drive.DriveFile;
import net.soldavia.handwrite.drive.DriveServiceHelper;
import net.soldavia.handwrite.plugin.ScribaPressureFilter;
import net.soldavia.handwrite.plugin.StylusPluginHelper;
import net.soldavia.handwrite.quickactions.ColorPickerQuickAction;
import net.soldavia.handwrite.quickactions.ImportPhotoQuickAction;
import net.soldavia.handwrite.quickactions.LayerQuickAction;
import net.soldavia.handwrite.quickactions.PenQuickAction;
import net.soldavia.handwrite.recognition.MLKitDigitalInkRecognizer;
import net.soldavia.handwrite.recognition.RecognitionMenuController;
import net.soldavia.handwrite.repository.TaggingService;
import net.soldavia.handwrite.storage.LoadTask;
import net.soldavia.handwrite.storage.ReferencedDocumentHandler;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.ui.ToolbarCoordinator;
import net.soldavia.handwrite.util.ExportHelper;
import net.soldavia.handwrite.util.ExportResolutionHelper;
import net.soldavia.handwrite.util.PagePenSettingsHandler;
import net.soldavia.handwrite.util.PageParameterGuiHelper;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.util.SmoothBarUtil;
import net.soldavia.handwrite.util.UseCloudHelper;
import net.soldavia.handwrite.widgets.AfterSizeUiControl;
import net.soldavia.scribmasterlib.ApplicationClipboard;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.ZoomView;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.GroupOpenerCloser;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pen.stroke.GridPointSnapper;

/**
 * The editor: shows one scribbling pad in the DrawView, loads it once the view knows its size and
 * saves it to its pad file (with a thumbnail) when the user leaves. DrawActivity_ binds the views
 * and extras and runs the methods it wraps on the UI thread or in the background.
 */
public class DrawActivity extends AppCompatActivity implements SpecialEventListener,
		LoadTask.OnFinishedListener, AfterSizeUiControl, ColorPickerQuickAction.OnColorListener,
		StylusService.StylusEventReceiver, ActionModeListener.OnException, ActionModeListener.TextDialog {
	private static final String TAG = "DrawActivity";
	/**
	 * Request code of the create-document picker started from the export snackbar; its result
	 * copies the latest export to the picked uri.
	 */
	static final int REQUEST_STORE_EXPORT = 3001;

	/**
	 * The pad being edited; when it is null, init closes the activity before wiring anything.
	 */
	ScribblingPad scribblingPad;
	/**
	 * When set, it goes to the AfterSizeListener and is preferred over the pad's own PDF copy as
	 * the template of the PDF export.
	 */
	String pdfFileName;
	/**
	 * Looked up in onCreateOptionsMenu, in whichever menu the toolbar coordinator shows.
	 */
	android.view.MenuItem undoMenuItem;
	android.view.MenuItem showAllMenuItem;
	Button invisibleBarButton;
	DrawView drawView;
	GroupOpenerCloser showZoomSettingsBox;
	EditText documentTitleEdit;
	EditText newTagEdit;
	Spinner sizeSpinner;
	Spinner pageSpinner;
	Spinner orientationSpinner;
	Button evernoteButton;
	Button showPageButton;
	Button showPageWidthButton;
	Button deletePageButton;
	Button addPageButton;
	CheckBox exportDecoBox;
	Toolbar toolbar;
	Toolbar bottomToolbar;
	LinearLayout headerLogo;
	Button backButton;
	CheckBox alignGridCheckbox;
	CoordinatorLayout coordinatorLayout;
	ZoomView zoomView;
	CheckBox penOnlyCheckBox;
	SeekbarWithIntervals smoothBar;
	TextView smoothText;
	CheckBox syncCloudCheckbox;
	DrawerLayout drawerLayout;
	View drawer;
	LinearLayout premiumLayout;
	ViewGroup colorBar;
	ColorButton backgroundColorButton;
	Button snapshotButton;
	TagView tagContainerLayout;
	TagView allTagsView;
	LinearLayout tagGroup;

	/**
	 * Obtained from OpenHelperManager in onCreate and released in onDestroy; it is nulled after
	 * release, so the release happens only while the helper is held.
	 */
	protected DatabaseHelper databaseHelper;
	protected PurchasedItemsChecker purchasedItemsChecker;
	/**
	 * One background thread, so uploads, downloads and pad-copy exports run one after another. It
	 * is also handed to the tagging service. onDestroy shuts it down: queued tasks still run, but
	 * no new ones are accepted.
	 */
	protected final ExecutorService executorService = Executors.newSingleThreadExecutor();
	protected final ApplicationClipboard clipboard = new ApplicationClipboard();
	/**
	 * After the load, a set flag marks the document modified, so leaving the editor writes the
	 * imported content to a pad file.
	 */
	protected boolean newlyImported;
	protected Uri imageUri;
	protected PagePenSettingsHandler pagePenSettingsHandler;
	protected PenQuickAction penQuickAction;
	protected ActionModeListener actionModeListener;
	protected ActionMode actionMode;
	protected TaggingService taggingService;
	protected ToolbarCoordinator toolbarCoordinator;
	protected CalligraphyTrialController calligraphyTrialController;
	protected BillingViewController billingViewController;
	protected final PageParameterGuiHelper pageParameterGuiHelper = new PageParameterGuiHelper();
	protected Menu optionsMenu;
	/**
	 * Tags of this pad, in the order the tag view shows them; removeTag turns a deleted chip's
	 * position into an index of this list, so both orders must match.
	 */
	protected List<String> padTags = new ArrayList<>();
	/**
	 * All known tags; refreshTagView offers the ones this pad lacks as chips to add.
	 */
	protected List<String> tagVocabulary = new ArrayList<>();
	protected boolean fullscreenMode = false;
	/**
	 * While set, a drag or zoom does not build the overview image.
	 */
	protected boolean zoomLocked = false;
	/**
	 * Path of the file last offered by startIntentForExport; a later store request copies this
	 * file.
	 */
	protected String latestExportPath;
	/**
	 * Tool to return to when the eraser key is released; null when no press is pending.
	 */
	protected FormMode formModeBeforeEraserKey;
	/**
	 * Created on the first scriba call; until then the lifecycle methods skip it.
	 */
	protected StylusPluginHelper stylusPluginHelper;

	public DrawView getDrawView() {
		return drawView;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Only state that needs no views is set up here; the views are used in init. The back callback
	 * sends the system back gesture through backButton, so it takes the same save path as the
	 * button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		// One purchase checker, shared through the application object.
		purchasedItemsChecker = ((HandwriteApp) getApplication()).getPurchasedItemsChecker();
		calligraphyTrialController = new CalligraphyTrialController(this, purchasedItemsChecker);
		// Read here because the load and finished use them later.
		newlyImported = getIntent().getBooleanExtra("newly_imported", false);
		imageUri = getIntent().getParcelableExtra("image_uri");
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backButton();
			}
		});
	}

	/**
	 * Runs after every binding of the layout: joins the DrawView with its listeners and the
	 * helpers of the editor and starts loading the pad once the view has its size.
	 */
	void init() {
		// Without a pad there is nothing to edit, so the activity closes before any view is wired;
		// every field set below then stays null.
		if (scribblingPad == null) {
			finish();
			return;
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		drawView.setSpecialEventListener(this);
		drawView.setUseOneFingerToMoveCanvas(PrefHandler.getOneFingerPan(this));
		drawView.setPenWidthThreshold(SettingsFragment.getMaximumPenWidth(this));
		// The handler restores the pad's page settings before the spinners below take their
		// selections from drawView's page parameter.
		pagePenSettingsHandler = new PagePenSettingsHandler(this, drawView, this);
		pagePenSettingsHandler.restorePageSettings(scribblingPad);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Whether a pad file exists is decided now. The listener also gets the PDF and image to
		// start from and the display size in pixels.
		drawView.setAfterSize(new AfterSizeListener(scribblingPad, this, drawView, this, padFileExists(),
				pdfFileName, imageUri, this, pagePenSettingsHandler, dm.widthPixels, dm.heightPixels));
		// Gets the pad file name as computed now, together with the display size.
		drawView.setReferencedDocumentHandler(new ReferencedDocumentHandler(this, drawView, getPadFilename(),
				ImageCache.getInstance(this), this, dm.widthPixels, dm.heightPixels, scribblingPad));
		documentTitleEdit.setText(scribblingPad.getName());
		penQuickAction = new PenQuickAction(this, drawView, calligraphyTrialController);
		// This activity serves as the listener's OnException and TextDialog callbacks.
		actionModeListener = new ActionModeListener(drawView, clipboard, this, coordinatorLayout, penQuickAction, this, this);
		drawView.setHandwritingRecognizer(new MLKitDigitalInkRecognizer(this));
		actionModeListener.setRecognitionMenuController(new RecognitionMenuController(this, drawView, purchasedItemsChecker));
		toolbarCoordinator = new ToolbarCoordinator(this, bottomToolbar, colorBar, toolbar, findViewById(R.id.pageInfoText));
		taggingService = new TaggingService(this, databaseHelper, executorService);
		// Deleting a chip removes the tag at that position of padTags; tapping a vocabulary tag
		// adds it to this pad.
		tagContainerLayout.setOnTagDeleteListener((view, tag, position) -> removeTag(position));
		allTagsView.setOnTagClickListener((tag, position) -> createTag(tag.text));
		new SmoothBarUtil(smoothText, smoothBar, drawView).initSmoothBar();
		// One listener serves all three page spinners. It points the helper at the current page
		// parameter. Only when refreshPageParameterFromSpinners reports true does it update the
		// page state, store the page settings, mark the document modified and redraw.
		AdapterView.OnItemSelectedListener pageListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pageParameterGuiHelper.setPageParameter(drawView.getPageParameter());
				if (pageParameterGuiHelper.refreshPageParameterFromSpinners(sizeSpinner, pageSpinner, orientationSpinner)) {
					drawView.updatePageState();
					pagePenSettingsHandler.savePageSettings();
					drawView.getLoadSaveComponent().setModified(true);
					drawView.refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		// entries in the order PageParameterGuiHelper reads the positions
		sizeSpinner.setAdapter(spinnerAdapter(PageParameter.PageSize.values()));
		pageSpinner.setAdapter(spinnerAdapter(PageParameter.PageType.values()));
		// Only these two orientations are offered, in this order.
		orientationSpinner.setAdapter(spinnerAdapter(new Object[] {PageParameter.Orientation.VERTICAL, PageParameter.Orientation.HORIZONTAL}));
		// Selections are set before the listeners are attached, so setting them here runs no page
		// update; a selection Android reports later still goes through
		// refreshPageParameterFromSpinners.
		pageParameterGuiHelper.setPageParameter(drawView.getPageParameter());
		pageParameterGuiHelper.setSpinnerSelections(sizeSpinner, pageSpinner, orientationSpinner);
		sizeSpinner.setOnItemSelectedListener(pageListener);
		pageSpinner.setOnItemSelectedListener(pageListener);
		orientationSpinner.setOnItemSelectedListener(pageListener);
		// bindClick skips ids the current layout lacks, so layouts without some of these buttons
		// still work.
		bindClick(R.id.leftButton, v -> changePage(false));
		bindClick(R.id.rightButton, v -> changePage(true));
		bindClick(R.id.showAllButton, v -> showall());
		bindClick(R.id.show50Button, v -> drawView.setPageScale(0.5f));
		bindClick(R.id.show100Button, v -> drawView.setPageScale(1f));
		bindClick(R.id.show150Button, v -> drawView.setPageScale(1.5f));
		bindClick(R.id.layerButton, v -> new LayerQuickAction(this, drawView, (ImageButton) v, this,
				getResources().getDisplayMetrics().density).show(v));
		// The camera file is shared as a file provider uri. The pick and camera results come back
		// through startActivityForResult in onActivityResult, and paste falls back to the system
		// clipboard.
		bindClick(R.id.photoButton, v -> new ImportPhotoQuickAction(this, drawView,
				FileProvider.getUriForFile(this, "net.soldavia.handwrite.fileprovider", getCameraPhotoFile()),
				this::startActivityForResult, () -> actionModeListener.pasteFromSystemClipboard()).show(v));
		bindClick(R.id.drawerButton, this::drawerButton);
		bindClick(R.id.showPageButton, v -> showPage(false));
		bindClick(R.id.showPageWidthButton, v -> showPage(true));
		bindClick(R.id.snapshotButton, v -> asyncBackup());
		// The checkbox has already toggled when the click arrives, so its new state is applied.
		bindClick(R.id.penOnly, v -> drawView.getConfig().setStylusOnly(penOnlyCheckBox.isChecked()));
		// The premium area may not have been bound; it is then looked up by its include id.
		// Without it there is no billing controller, and displayRefreshedPurchases skips the
		// refresh.
		if (premiumLayout == null) {
			premiumLayout = findViewById(R.id.includedDrawerPremium);
		}
		if (premiumLayout != null) {
			billingViewController = new BillingViewController(this, premiumLayout, purchasedItemsChecker);
		}
		// The starting sync state comes from UseCloudHelper, which also gets the purchase checker.
		syncCloudCheckbox.setChecked(UseCloudHelper.useCloud(this, purchasedItemsChecker));
		// Loads both this pad's tags and the full vocabulary.
		reloadTags(true);
		refreshPurchases();
		// The tutorial starts only after all wiring is done.
		if (scribblingPad.isTutorial()) {
			new TutorialHandler(this).start();
		}
	}

	/**
	 * Each entry is shown by its toString in the standard spinner layouts, and an entry's position
	 * is its index in entries.
	 */
	private android.widget.ArrayAdapter<Object> spinnerAdapter(Object[] entries) {
		android.widget.ArrayAdapter<Object> adapter = new android.widget.ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void bindClick(int id, View.OnClickListener listener) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnClickListener(listener);
		}
	}

	protected String getPadFilename() {
		String name = scribblingPad.getFilename();
		if (name == null || !name.startsWith("content://")) {
			name = SaveComponent.getCompleteFilename(scribblingPad.getId().toString(), this, PrefHandler.getStoragePath(this));
		}
		return name;
	}

	/**
	 * A content uri cannot be checked with File, so it counts as existing.
	 */
	protected boolean padFileExists() {
		String name = getPadFilename();
		return name.startsWith("content://") || new File(name).exists();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rendering is resumed only when the page container has a renderer, while onPause pauses
		// it whenever there is a view.
		if (drawView != null && drawView.getPageContainer() != null && drawView.getPageContainer().hasRenderer()) {
			// the PDF background closed on pause is opened again and drawn
			drawView.resumeRendering();
			drawView.refresh();
		}
		// Stylus events reach this activity only between resume and pause.
		StylusService.setReceiver(this);
		if (stylusPluginHelper != null) {
			stylusPluginHelper.start();
		}
		// Every resume asks Drive whether it holds a newer copy of the pad.
		checkForNewerFileOnCloud();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (drawView != null) {
			drawView.pauseRendering();
		}
		StylusService.clearReceiver(this);
		if (stylusPluginHelper != null) {
			stylusPluginHelper.onPause();
		}
		// A finishing activity is not saved here: finish is called only after a successful save,
		// after dismissButton, without a pad, or from back with nothing to save. Otherwise
		// saveOnPause and unsaved changes are both needed, and the save shows no message, does not
		// finish and does not upload.
		if (!isFinishing() && drawView != null && drawView.getLoadSaveComponent() != null
				&& drawView.getLoadSaveComponent().isSaveOnPause() && drawView.getLoadSaveComponent().isModified()) {
			asyncSave(false, false, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The plugin is unbound only when scriba created the helper.
		if (stylusPluginHelper != null) {
			stylusPluginHelper.unbindStylusPlugin();
		}
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		executorService.shutdown();
	}

	/**
	 * The menu is kept for onConfigurationChanged. The undo and show-all items are taken from the
	 * bottom toolbar's menu when the coordinator places the actions there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		toolbarCoordinator.updateVisibilities(getResources().getConfiguration(), menu);
		Menu shown = toolbarCoordinator.isUseBottomToolbar() ? bottomToolbar.getMenu() : menu;
		undoMenuItem = shown.findItem(R.id.undo);
		showAllMenuItem = shown.findItem(R.id.showall);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The coordinator is null when init closed the activity early.
		if (toolbarCoordinator != null) {
			toolbarCoordinator.updateVisibilities(newConfig, optionsMenu);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A store result copies the latest export to the chosen document, and a result carrying a
		// uri is imported as an image. The third request imports the file getCameraPhotoFile
		// names.
		if (requestCode == REQUEST_STORE_EXPORT && data != null && data.getData() != null) {
			storeLatestExportToUri(data.getData());
		} else if (requestCode == 1001 && data != null && data.getData() != null) {
			loadImage(data.getData());
		} else if (requestCode == 1002) {
			loadImage(Uri.fromFile(getCameraPhotoFile()));
		}
	}

	/** The file the camera writes its photo to (shared through the file provider's cache path). */
	protected File getCameraPhotoFile() {
		return new File(getCacheDir(), "camera.jpg");
	}

	// ---------------------------------------------------------------- load and save

	@Override
	public void finished(boolean success, boolean outOfMemory) {
		// The progress indicator is hidden first. An out-of-memory failure takes precedence over
		// the generic load error, and success shows nothing.
		stopThrobbler();
		if (outOfMemory) {
			onOutOfMemory();
		} else if (!success) {
			Snackbar.make(coordinatorLayout, R.string.err_load_generic, Snackbar.LENGTH_LONG).show();
		}
		// a calligraphy pen restored with the pen settings, once the trial is used up
		penQuickAction.checkCalligraphyTrial();
		if (newlyImported) {
			// an imported document has no pad file of its own yet
			drawView.getLoadSaveComponent().setModified(true);
		}
		// Syncs the spinners, page number and color buttons with the loaded document.
		refreshUiElements();
	}

	/**
	 * Saves the pad (runs in the background, see DrawActivity_), then reports on the UI thread.
	 */
	public void asyncSave(boolean showToast, boolean finishAfterExecution, boolean storeInCloud) {
		// A failure is reported only when the user was leaving, and the editor then stays open.
		// When the save fails, every follow-up flag is cleared, so afterSave neither confirms,
		// uploads nor finishes. Example: back with changes calls (false, true, sync); a failed
		// save shows err_storage and keeps the editor open.
		boolean saved = savePad();
		if (finishAfterExecution && !saved) {
			runOnUiThread(() -> Snackbar.make(coordinatorLayout, R.string.err_storage, Snackbar.LENGTH_LONG).show());
		}
		afterSave(showToast && saved, finishAfterExecution && saved, storeInCloud && saved);
	}

	/**
	 * Writes the pad file and its thumbnail and stores the pad's title and change date.
	 */
	protected synchronized boolean savePad() {
		// synchronized, so two savePad calls, such as a pause save and a backup, never write the
		// pad at the same time. busy is set for the whole write and cleared in finally, also on
		// failure.
		try {
			drawView.getLoadSaveComponent().setBusy(true);
			Bitmap bitmap = drawView.getDrawingAsNewBitmap();
			int thumbSize = getResources().getDimensionPixelSize(R.dimen.thumbsize);
			String title = documentTitleEdit.getText().toString().trim();
			// An empty title field keeps the pad's name as the document title.
			drawView.getPageParameter().setTitle(title.isEmpty() ? scribblingPad.getName() : title);
			// A document without a creation date takes the pad's, so the saved file carries the
			// pad's creation date.
			if (drawView.getPageParameter().getCreationDate() == null) {
				drawView.getPageParameter().setCreationDate(scribblingPad.getCreationDate());
			}
			SaveComponent saveComponent = new SaveComponent(drawView, scribblingPad, thumbSize, this);
			File file = saveComponent.saveToSMGallery(bitmap, scribblingPad.getId().toString(), thumbSize);
			// A null file counts as failure only for pads stored as files; for a content-uri pad a
			// null result still counts as saved.
			if (file == null && !getPadFilename().startsWith("content://")) {
				return false;
			}
			// The document is marked unmodified and the database row stamped with the current time
			// only after a successful write.
			drawView.getLoadSaveComponent().setModified(false);
			storePad(new Date());
			return true;
		} catch (Throwable t) {
			Log.e(TAG, "could not save " + scribblingPad.getId(), t);
			return false;
		} finally {
			drawView.getLoadSaveComponent().setBusy(false);
		}
	}

	/**
	 * An empty title field leaves the pad's name unchanged, while the change date is set in every
	 * case and the row is created or updated. A database failure is only logged, so the caller
	 * still reports success.
	 */
	private void storePad(Date changeDate) {
		String title = documentTitleEdit.getText().toString().trim();
		if (!title.isEmpty()) {
			scribblingPad.setName(title);
		}
		scribblingPad.setChangeDate(changeDate);
		try {
			databaseHelper.getDao().createOrUpdate(scribblingPad);
		} catch (Exception e) {
			Log.e(TAG, "could not store pad", e);
		}
	}

	/**
	 * The message comes first, then the upload and then finish; the upload is only queued on the
	 * executor before finish runs.
	 */
	public void afterSave(boolean toast, boolean finish, boolean cloud) {
		if (toast) {
			Snackbar.make(coordinatorLayout, R.string.done, Snackbar.LENGTH_SHORT).show();
		}
		if (cloud) {
			uploadToCloud();
		}
		if (finish) {
			finish();
		}
	}

	private void uploadToCloud() {
		// Reads the pad file as saved, then creates or updates the Drive file keyed by the pad's
		// id and records the sync time in the database. Without a Drive helper nothing is
		// uploaded, and any failure is only logged.
		executorService.execute(() -> {
			DriveServiceHelper helper = ((HandwriteApp) getApplication()).getDriveServiceHelper();
			if (helper == null) {
				return;
			}
			try (java.io.InputStream in = new java.io.FileInputStream(getPadFilename())) {
				// The folder name is passed only for pads that belong to a folder.
				helper.createOrUpdateFileBlocking(in, scribblingPad.getName(),
						scribblingPad.getId().toString(), "application/xml", scribblingPad.getChangeDate(), true,
						scribblingPad.getFolder() != null ? scribblingPad.getFolder().getName() : null);
				scribblingPad.setLastSynchronized(new Date());
				databaseHelper.getDao().update(scribblingPad);
			} catch (Exception e) {
				Log.e(TAG, "could not upload to drive", e);
			}
		});
	}

	/**
	 * Saves the pad and keeps a snapshot copy of its file (runs in the background).
	 */
	public void asyncBackup() {
		// The snapshot is copied only from a freshly saved pad file, and a failed save or snapshot
		// shows the storage error.
		boolean saved = savePad();
		File snapshot = saved ? SaveComponent.createSnapshot(new File(getPadFilename())) : null;
		afterBackup(snapshot != null, scribblingPad);
	}

	public void afterBackup(boolean showSuccess, ScribblingPad backupPad) {
		Snackbar.make(coordinatorLayout, showSuccess ? R.string.done : R.string.err_storage, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Used with the Drive file's modification time, so the pad's change date then equals it and
	 * the next check does not offer the same copy again.
	 */
	protected void updateScribblingPad(Date date) {
		storePad(date);
	}

	/**
	 * Offers the Drive copy of the pad when it is newer than the local one (runs in the background).
	 */
	public void checkForNewerFileOnCloud() {
		// Nothing happens without a pad, without cloud use, or without a Drive helper.
		if (scribblingPad == null || !UseCloudHelper.useCloud(this, purchasedItemsChecker)) {
			return;
		}
		DriveServiceHelper helper = ((HandwriteApp) getApplication()).getDriveServiceHelper();
		if (helper == null) {
			return;
		}
		try {
			// The Drive copy is looked up by the pad's id and offered only when it was modified
			// strictly later than the pad's change date. Example: Drive 1000 ms and pad 1000 ms
			// give no offer, while Drive 1001 ms offers the download.
			DriveFile driveFile = helper.findDriveFileBlocking(scribblingPad.getId().toString(), "application/xml");
			if (driveFile == null || driveFile.modified == null
					|| driveFile.modified.getTime() <= scribblingPad.getChangeDate().getTime()) {
				return;
			}
			// The offer stays until it is dismissed, and accepting it queues the download on the
			// executor.
			runOnUiThread(() -> Snackbar.make(coordinatorLayout, R.string.cloud_checking_newer, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, v -> executorService.execute(() -> downloadFromCloud(helper, driveFile))).show());
		} catch (Exception e) {
			Log.e(TAG, "could not check drive", e);
		}
	}

	private void downloadFromCloud(DriveServiceHelper helper, DriveFile driveFile) {
		// The download goes to a temp file first, and the pad file is replaced only when the file
		// validates as a pad and the rename succeeds, so a broken download leaves the local pad as
		// it was. The activity is then recreated to load the new file.
		try {
			File temp = SaveComponent.getTempFile(this);
			// Clears a temp file left over from an earlier attempt.
			temp.delete();
			helper.downloadFileBlocking(driveFile.driveId, temp);
			if (SaveComponent.validatePadFile(temp) && temp.renameTo(new File(getPadFilename()))) {
				updateScribblingPad(driveFile.modified);
				runOnUiThread(() -> {
					Snackbar.make(coordinatorLayout, R.string.cloud_updated_file, Snackbar.LENGTH_SHORT).show();
					recreate();
				});
			}
		} catch (Exception e) {
			logExceptionStopThrobblerAndShowToast(getString(R.string.cloud_error), e);
		}
	}

	/**
	 * Serves both picked and camera images from onActivityResult, and each import marks the
	 * document modified.
	 */
	public void loadImage(Uri imageUri) {
		drawView.loadImage(imageUri, this, true);
		drawView.getLoadSaveComponent().setModified(true);
	}

	// ---------------------------------------------------------------- buttons

	void backButton() {
		// Back first closes an open drawer. Otherwise unsaved changes or auto-save lead to a save
		// that finishes on success and uploads when sync is checked; with neither, the editor
		// closes at once.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (drawView.getLoadSaveComponent() != null && (drawView.getLoadSaveComponent().isModified()
				|| drawView.getLoadSaveComponent().isAutoSaveEnabled())) {
			asyncSave(false, true, syncCloudCheckbox.isChecked());
		} else {
			finish();
		}
	}

	void saveButton() {
		asyncSave(true, false, syncCloudCheckbox.isChecked());
	}

	/**
	 * Leaves the editor without saving the changes.
	 */
	void dismissButton() {
		drawView.getLoadSaveComponent().setModified(false);
		finish();
	}

	void drawerButton(View view) {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	void addButton() {
		try {
			PageContainer pages = drawView.getPageContainer();
			// the new page goes after the current one and becomes current
			pages.insertPage(pages.getCurrentPageIndex());
			// Marks the document modified, fits the new page and refreshes the page number.
			pageChanged();
		} catch (Exception e) {
			onException(e);
		}
	}

	void deleteButton() {
		PageContainer pages = drawView.getPageContainer();
		// The last remaining page cannot be deleted, and any other page is removed only after the
		// user confirms.
		if (pages.getPageCount() <= 1) {
			return;
		}
		new MaterialAlertDialogBuilder(this).setTitle(R.string.dialog_sure).setMessage(R.string.dialog_no_undo)
				.setPositiveButton(R.string.yes, (d, w) -> {
					try {
						pages.removeCurrentPage();
						pageChanged();
					} catch (Exception e) {
						onException(e);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Moves one page when there is one in that direction; at either end nothing changes and the
	 * document is not marked modified. Example: on page 1 of 3, previous does nothing and next
	 * goes to page 2.
	 */
	protected void changePage(boolean next) {
		try {
			PageContainer pages = drawView.getPageContainer();
			if (next && !pages.isLastPage()) {
				pages.nextPage();
			} else if (!next && pages.getCurrentPageIndex() > 0) {
				pages.previousPage();
			} else {
				return;
			}
			pageChanged();
		} catch (Exception e) {
			onException(e);
		}
	}

	/**
	 * A page change marks the document modified, so leaving the editor saves it, and the
	 * page-number text is refreshed.
	 */
	private void pageChanged() {
		drawView.getLoadSaveComponent().setModified(true);
		showPage(false);
		drawView.refresh();
		refreshUiElements();
	}

	/**
	 * Fits the page, or its width, into the view; an endless page has no size to fit and keeps its view.
	 */
	protected void showPage(boolean width) {
		if (drawView.getPageParameter().getSize() == PageParameter.PageSize.ENDLESS) {
			return;
		}
		// true fits the page width; false resets the page matrix.
		if (width) {
			drawView.fitPageToWidth();
		} else {
			drawView.resetPageMatrix();
		}
	}

	void addTagButton() {
		// Blank input is ignored, and the field is cleared before the tag is created.
		String text = newTagEdit.getText().toString().trim();
		if (!text.isEmpty()) {
			newTagEdit.setText("");
			createTag(text);
		}
	}

	void createTag(String tagtext) {
		// Once the service has stored the tag, both tag lists are reloaded.
		taggingService.createTag(scribblingPad, tagtext, () -> reloadTags(true));
	}

	protected void removeTag(int position) {
		// Positions outside padTags are ignored.
		if (position >= 0 && position < padTags.size()) {
			taggingService.removeTag(scribblingPad, padTags.get(position), () -> reloadTags(true));
		}
	}

	protected void reloadTags(boolean alsoAllTags) {
		// With alsoAllTags false the old vocabulary is kept, even though the listener receives
		// one; the view is rebuilt either way, and errors go to onException.
		taggingService.reloadTags(scribblingPad, alsoAllTags, new TaggingService.TagUpdateListener() {
			@Override
			public void onTagsUpdated(List<String> currentPadTags, List<String> vocabulary) {
				padTags = currentPadTags;
				if (alsoAllTags) {
					tagVocabulary = vocabulary;
				}
				refreshTagView();
			}

			@Override
			public void onError(Exception e) {
				onException(e);
			}
		});
	}

	protected void refreshTagView() {
		// Both views are rebuilt from scratch: first the pad's tags as deletable chips, then the
		// vocabulary minus the pad's tags, each colored by the service. Example: padTags [a] and
		// vocabulary [a, b] show a in the pad view and only b in the other.
		tagContainerLayout.removeAll();
		for (String text : padTags) {
			Tag tag = new Tag(text);
			tag.layoutColor = taggingService.getColorForTag(text);
			tag.isDeletable = true;
			tagContainerLayout.addTag(tag);
		}
		allTagsView.removeAll();
		for (String text : tagVocabulary) {
			if (!padTags.contains(text)) {
				Tag tag = new Tag(text);
				tag.layoutColor = taggingService.getColorForTag(text);
				allTagsView.addTag(tag);
			}
		}
	}

	void alignOnGrid() {
		// The snapper is built from the page parameter current at the time of checking; unchecking
		// calls clearMovementFilter.
		if (alignGridCheckbox.isChecked()) {
			drawView.addMovementFilter(new GridPointSnapper(drawView.getPageParameter()));
		} else {
			drawView.clearMovementFilter();
		}
	}

	void checkedZoomLockBox(CompoundButton button, boolean checked) {
		// Locks the view's config and also stops onStartDragOrZoom from building the overview.
		zoomLocked = checked;
		drawView.getConfig().setLocked(checked);
	}

	/**
	 * Connects the stylus plugin app.
	 */
	void scriba() {
		// One helper is reused, so repeated calls bind through the same helper; onResume, onPause
		// and onDestroy drive it afterwards.
		if (stylusPluginHelper == null) {
			stylusPluginHelper = new StylusPluginHelper(this);
		}
		stylusPluginHelper.bindStylusPlugin();
	}

	/**
	 * The time-lapse view is not part of the editor's layout, so there is nothing to start.
	 */
	void selfielapse() {
	}

	/**
	 * Opens the app's store page through the market scheme, and falls back to the store's web page
	 * when no app handles it.
	 */
	void rateButton() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	void showSettings() {
		// CLEAR_TOP brings an existing settings activity in the task to the front, instead of
		// stacking another one.
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	void showPenAction(View view) {
		penQuickAction.show(view);
	}

	/**
	 * Opens the same pen quick action as showPenAction, anchored at another view.
	 */
	void showPenActionFromProgress(View view) {
		penQuickAction.show(view);
	}

	void showColorAction(View view) {
		// Starts from the pen's current color, and this activity's onChangeColor applies the
		// choice.
		new ColorPickerQuickAction(this, drawView, drawView.getPaint().getColor(), this).show(view);
	}

	void showBackgroundColorAction(View view) {
		// Starts from the button's color. A choice updates the button and the canvas and marks the
		// document modified, while alpha changes are ignored.
		new ColorPickerQuickAction(this, drawView, backgroundColorButton.getColor(), new ColorPickerQuickAction.OnColorListener() {
			@Override
			public void onChangeColor(ColorPickerQuickAction source, int newColor) {
				backgroundColorButton.setColor(newColor);
				drawView.setCanvasBackgroundColor(newColor, true);
				drawView.getLoadSaveComponent().setModified(true);
			}

			@Override
			public void onChangeAlpha(ColorPickerQuickAction source, int newAlpha) {
			}
		}).show(view);
	}

	// ---------------------------------------------------------------- toolbar menu

	public void undo() {
		// Undo and redo act only on the active layer's objects, and they mark the document
		// modified whether or not anything changed.
		drawView.getLayerContainer().getActiveObjects().undo();
		drawView.getLoadSaveComponent().setModified(true);
		drawView.refresh();
	}

	public void redo() {
		drawView.getLayerContainer().getActiveObjects().redo();
		drawView.getLoadSaveComponent().setModified(true);
		drawView.refresh();
	}

	public void showall() {
		// Fits the content into the view, then redraws.
		drawView.fitContentToView(true, true);
		drawView.refresh();
	}

	public void fullscreen() {
		// Each call toggles: hiding the bars shows the invisible bar button, whose click calls
		// this method again.
		fullscreenMode = !fullscreenMode;
		toolbarCoordinator.setBarsVisible(!fullscreenMode, true);
		invisibleBarButton.setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);
	}

	void invisibleBarButton() {
		fullscreen();
	}

	/**
	 * Switches to the pen stored as preset (0..3).
	 */
	public void activatePreset(int preset) {
		penQuickAction.activatePreset(preset);
	}

	void bookmark1() {
		// Bookmarks 1 to 4 map to presets 0 to 3.
		activatePreset(0);
	}

	void bookmark2() {
		activatePreset(1);
	}

	void bookmark3() {
		activatePreset(2);
	}

	void bookmark4() {
		activatePreset(3);
	}

	// ---------------------------------------------------------------- export

	void exportImageButton() {
		// The dialog offers the helper's resolutions and the pad name with illegal filename
		// characters replaced. On confirm, the chosen resolution string is turned back into pixel
		// sizes, and the export goes to a share file rather than the gallery.
		ExportResolutionHelper resolutions = new ExportResolutionHelper(this, drawView, this);
		SaveBitmapDialog.newInstance(this, resolutions.getResolutionStrings(), resolutions.getStandardResolution(),
				SaveComponent.replaceIllegalFilenameCharacters(scribblingPad.getName()),
				(overwrite, filename, resolution, png) -> backgroundImageExport(resolutions.getXResolutionForString(resolution),
						resolutions.getYResolutionForString(resolution), filename, png, false))
				.show(getSupportFragmentManager(), "export");
	}

	protected void backgroundImageExport(int x, int y, String filename, boolean exportPng, boolean exportToGallery) {
		// Renders a bitmap of x by y pixels. For the gallery it is stored and confirmed; otherwise
		// it is written to an export file and offered for sharing. Errors, including
		// OutOfMemoryError, end in the storage message.
		try {
			ExportHelper exportHelper = new ExportHelper(this, drawView, getString(R.string.app_name));
			Bitmap bitmap = exportHelper.createAndDrawResizedBitmap(x, y, exportPng);
			if (exportToGallery) {
				exportHelper.export(bitmap, filename, exportPng, true);
				showExportSuccess();
				return;
			}
			File file = exportHelper.getExportFile(this, filename, exportPng);
			exportHelper.export(bitmap, file, exportPng);
			startIntentForExport(exportPng ? "image/png" : "image/jpeg", file, file.getName());
		} catch (Throwable t) {
			logExceptionStopThrobblerAndShowToast(getString(R.string.err_storage), t);
		}
	}

	void exportPdfButton() {
		// Shows progress first; backgroundPdfExport hides it on both success and failure.
		startThrobbler(true, null);
		backgroundPdfExport();
	}

	protected void backgroundPdfExport() {
		try {
			File file = exportFile(".pdf");
			// a page of fixed size is exported whole, an endless page as far as it has content
			android.graphics.RectF bounds = drawView.getPageContainer().getBounds();
			// A width of Float.MAX_VALUE is treated as having no fixed size. Otherwise the page's
			// millimetre size is turned into pixels with the display's size of one millimetre.
			// Example: 210 mm at 10 px per mm gives bounds 2100 px wide.
			if (drawView.getPageParameter().getOrientedWidth() != Float.MAX_VALUE) {
				float mm = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
				bounds = new android.graphics.RectF(0, 0, drawView.getPageParameter().getOrientedWidth() * mm,
						drawView.getPageParameter().getOrientedHeight() * mm);
			}
			// a pad made from a PDF keeps its copy of the PDF, also when it is opened again later
			String template = pdfFileName != null ? pdfFileName : SaveComponent.getPdfFilename(scribblingPad.getId().toString(), this);
			// The template is used only when that file exists, and the decoration color is passed
			// only when the box is checked.
			app.export.PdfExporter exporter = new app.export.PdfExporter(file.getAbsolutePath(), new File(template).exists() ? template : null, bounds,
					drawView.getPageParameter(), this, exportDecoBox.isChecked() ? drawView.getPageDecorationColor() : null);
			// Pages are drawn in container order, and the exporter is closed even when drawing
			// fails, before the error is reported.
			try {
				for (Object page : drawView.getPageContainer()) {
					exporter.drawPage((net.soldavia.scribmasterlib.page.LayerStack) page);
				}
			} finally {
				exporter.close();
			}
			stopThrobbler();
			startIntentForExport("application/pdf", file, file.getName());
		} catch (Throwable t) {
			logExceptionStopThrobblerAndShowToast(getString(R.string.err_storage), t);
		}
	}

	void exportSvgButton() {
		// Writes the variant for other programs (export true), not the pad format.
		backgroundSvgExport(true);
	}

	protected void backgroundSvgExport(boolean export) {
		try {
			File file = exportFile(".svg");
			// The decoration paint is passed only when the box is checked; the writer draws the
			// page lines only if page decoration is also on in the config.
			file = converter.SVGConverter.saveAsSvg(this, drawView.getPageContainer(), file.getAbsolutePath(),
					drawView.getPageParameter(), drawView.getConfig().isDrawPageDecoration(), export,
					exportDecoBox.isChecked() ? drawView.getPageDecorationColor() : null);
			startIntentForExport("image/svg+xml", file, file.getName());
		} catch (Throwable t) {
			logExceptionStopThrobblerAndShowToast(getString(R.string.err_storage), t);
		}
	}

	void exportHwsmButton() {
		// Saves first so the copy holds the current state; when the save fails, nothing is
		// exported and no message is shown.
		executorService.execute(() -> {
			if (savePad()) {
				try {
					File file = exportFile("." + SaveComponent.EXTENSION);
					// Copies the pad file into the export folder, under the pad's name with the
					// pad extension.
					fileutil.FileCopier.copy(getPadFilename(), file.getAbsolutePath());
					startIntentForExport("application/octet-stream", file, file.getName());
				} catch (Throwable t) {
					logExceptionStopThrobblerAndShowToast(getString(R.string.err_storage), t);
				}
			}
		});
	}

	/**
	 * Sends the page as an image to a note-taking app of the user's choice.
	 */
	void exportEvernoteButton() {
		backgroundEvernoteExport(SaveComponent.replaceIllegalFilenameCharacters(scribblingPad.getName()), scribblingPad.getName());
	}

	protected void backgroundEvernoteExport(String filename, String name) {
		// The helper turns the current drawing into a sharing intent. When it returns null nothing
		// starts; otherwise the start is posted to the UI thread.
		try {
			ExportHelper exportHelper = new ExportHelper(this, drawView, getString(R.string.app_name));
			Intent intent = exportHelper.prepareBitmapForExportAndCreateActivityIntent(drawView.getDrawingAsNewBitmap(), filename, name, true);
			if (intent != null) {
				runOnUiThread(() -> startActivity(intent));
			}
		} catch (Throwable t) {
			logExceptionStopThrobblerAndShowToast(getString(R.string.err_storage), t);
		}
	}

	/**
	 * Creates the export folder when needed and names the file after the pad, with illegal
	 * characters replaced, so exports of the same type reuse the same file name.
	 */
	private File exportFile(String extension) {
		File dir = SaveComponent.getRootDirForExport(this);
		dir.mkdirs();
		return new File(dir, SaveComponent.replaceIllegalFilenameCharacters(scribblingPad.getName()) + extension);
	}

	/**
	 * Offers the exported file to share; the chooser also offers to store it where the user picks.
	 */
	protected void startIntentForExport(String type, File sourceFile, String simpleFileName) {
		// The path is stored first because a store request from the snackbar returns later, in
		// onActivityResult, and copies this file.
		latestExportPath = sourceFile.getAbsolutePath();
		// A file provider uri with a read grant lets the receiving app read a file private to this
		// app.
		Uri uri = FileProvider.getUriForFile(this, "net.soldavia.handwrite.fileprovider", sourceFile);
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent store = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType(type).putExtra(Intent.EXTRA_TITLE, simpleFileName);
		// The share chooser opens at once, while the snackbar's action offers the create-document
		// picker as a second way to keep the file.
		Snackbar.make(coordinatorLayout, simpleFileName, Snackbar.LENGTH_LONG)
				.setAction(R.string.export_title, v -> startActivityForResult(store, REQUEST_STORE_EXPORT)).show();
		startActivity(Intent.createChooser(send, getString(R.string.export_title)));
	}

	public void storeLatestExportToUri(Uri uri) {
		// Copies latestExportPath to the picked uri and confirms through exportToUriFinished.
		SaveComponent.storeLatestExportToUri(uri, this, latestExportPath, this::exportToUriFinished);
	}

	public void exportToUriFinished() {
		showExportSuccess();
	}

	protected void showExportSuccess() {
		Snackbar.make(coordinatorLayout, R.string.done, Snackbar.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- zoom overview

	/**
	 * Draws the whole drawing into the overview bitmap (runs in the background).
	 */
	protected void createZoomImage() {
		// The overview bitmap is sized from the layout width, cleared to white and filled with the
		// whole drawing; the zoom view keeps the matrix that drawBitmapMatrix returns.
		zoomView.setZoomViewSize(zoomView.getLayoutParams().width);
		Bitmap zoom = zoomView.getZoomBitmap();
		zoom.eraseColor(android.graphics.Color.WHITE);
		zoomView.setDisplayDrawingMatrix(drawView.drawBitmapMatrix(zoom, true, false));
		showZoomImage();
	}

	/**
	 * Shows the overview with the part of the drawing now on screen marked.
	 */
	protected void showZoomImage() {
		// A copy of the zoom matrix is passed, so later zooming in the draw view does not change
		// the matrix the overview holds.
		zoomView.setScreenSize(new Rect(0, 0, drawView.getWidth(), drawView.getHeight()));
		zoomView.setZoomMatrix(new Matrix(drawView.getZoomMatrix()));
		zoomView.setVisibility(View.VISIBLE);
		zoomView.invalidate();
	}

	// ---------------------------------------------------------------- purchases

	protected void refreshPurchases() {
		// The purchases are displayed as soon as the query call returns, and the billing views
		// exist only when the premium area was found.
		purchasedItemsChecker.query();
		displayRefreshedPurchases();
	}

	protected void displayRefreshedPurchases() {
		if (billingViewController != null) {
			billingViewController.refreshPayments();
		}
	}

	// ---------------------------------------------------------------- UI helpers

	public void startThrobbler(boolean displayDialog, String message) {
		// The indicator is the layout's progress view, if it has one, and a non-null message also
		// appears as a short snackbar.
		View progress = findViewById(R.id.progressButton);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		if (message != null) {
			Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public void startThrobbler(boolean spinIndeterminate) {
		startThrobbler(spinIndeterminate, null);
	}

	@Override
	public void stopThrobbler() {
		View progress = findViewById(R.id.progressButton);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the page number, the page parameters in the spinners and the title.
	 */
	@Override
	public void refreshUiElements() {
		PageContainer pages = drawView.getPageContainer();
		if (pages != null) {
			// The page number is shown 1-based, in the toolbar and in the drawer where present;
			// for example, index 0 of 3 pages reads "1/3".
			String pageInfo = (pages.getCurrentPageIndex() + 1) + "/" + pages.getPageCount();
			TextView pageInfoText = findViewById(R.id.pageInfoText);
			if (pageInfoText != null) {
				pageInfoText.setText(pageInfo);
			}
			TextView drawerPageInfo = findViewById(R.id.drawerPageInfoText);
			if (drawerPageInfo != null) {
				drawerPageInfo.setText(pageInfo);
			}
		}
		// Spinners are set to the current page's values whenever there is a page parameter.
		if (drawView.getPageParameter() != null) {
			pageParameterGuiHelper.setPageParameter(drawView.getPageParameter());
			pageParameterGuiHelper.setSpinnerSelections(sizeSpinner, pageSpinner, orientationSpinner);
		}
		backgroundColorButton.setColor(drawView.getCanvasBackgroundColor());
		changeColorButtonColor(drawView.getPaint().getColor());
	}

	protected void repaint() {
		drawView.refresh();
	}

	protected void logExceptionStopThrobblerAndShowToast(String message, Throwable exception) {
		// Logs with the stack trace, hides progress and shows the message as a long snackbar.
		Log.e(TAG, message, exception);
		stopThrobbler();
		Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
	}

	public void changeColorButtonColor(int color) {
		ColorButton colorButton = findViewById(R.id.colorButton);
		if (colorButton != null) {
			colorButton.setColor(color);
		}
	}

	@Override
	public void onChangeColor(ColorPickerQuickAction source, int newColor) {
		// Color and alpha changes apply to the current paint and are stored as pen settings right
		// away.
		drawView.getPaint().setColor(newColor);
		changeColorButtonColor(newColor);
		pagePenSettingsHandler.savePenSettings();
	}

	@Override
	public void onChangeAlpha(ColorPickerQuickAction source, int newAlpha) {
		// The button shows the paint's full color after the alpha has changed.
		drawView.getPaint().setAlpha(newAlpha);
		changeColorButtonColor(drawView.getPaint().getColor());
		pagePenSettingsHandler.savePenSettings();
	}

	@Override
	public void activateExternalStylus(String devicename, boolean showMessage) {
		// An external stylus replaces the view's pressure filter, and its device name is shown
		// only on request.
		drawView.setOverridenStylusPressureFilter(new ScribaPressureFilter());
		if (showMessage) {
			Snackbar.make(coordinatorLayout, devicename, Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switches to the selection tool and opens the selection's action mode; leaving the action
	 * mode returns to the tool used before.
	 */
	public void switchToSelectionMode(boolean showManipulationPoints) {
		// The previous tool is handed on only when it was not the selection tool itself; otherwise
		// null is passed.
		FormMode previous = drawView.getFormMode();
		drawView.setFormMode(FormMode.SELECTION);
		drawView.setShowManipulationPoints(showManipulationPoints);
		startSelectionActionMode(previous != FormMode.SELECTION ? previous : null);
	}

	private void startSelectionActionMode(FormMode formModeAfter) {
		// Only one action mode is started. While it is active, only its menu visibility is
		// rechecked and formModeAfter is not applied.
		if (actionModeListener.isActionModeActive()) {
			actionModeListener.checkContextMenuVisibility();
			return;
		}
		actionModeListener.setFormModeAfterContextMenu(formModeAfter);
		actionMode = startSupportActionMode(actionModeListener);
	}

	@Override
	public void showTextDialog(EditText editText, DialogInterface.OnClickListener positiveButtonListener) {
		// The positive button runs the caller's listener, and cancel just closes the dialog.
		new MaterialAlertDialogBuilder(this).setView(editText).setPositiveButton(R.string.ok, positiveButtonListener)
				.setNegativeButton(R.string.cancel, null).show();
	}

	// ---------------------------------------------------------------- drawing events

	@Override
	public void onException(Throwable t) {
		// Every drawing error shows the generic load message.
		logExceptionStopThrobblerAndShowToast(getString(R.string.err_load_generic), t);
	}

	@Override
	public void onOutOfMemory() {
		// Creates a new OutOfMemoryError only so the shared handler has a throwable to log.
		logExceptionStopThrobblerAndShowToast(getString(R.string.err_load_generic), new OutOfMemoryError());
	}

	@Override
	public void onOutOfMemory(OutOfMemoryError e) {
		logExceptionStopThrobblerAndShowToast(getString(R.string.err_load_generic), e);
	}

	@Override
	public void onGenericError(Throwable t) {
		onException(t);
	}

	@Override
	public void onObjectsSelected() {
		// Posted with runOnUiThread, which runs the action at once when called on the UI thread.
		runOnUiThread(() -> startSelectionActionMode(null));
	}

	@Override
	public void onNewColor(int pixel) {
		// A picked pixel color becomes the pen color, and the freehand tool is selected again.
		runOnUiThread(() -> {
			onChangeColor(null, pixel);
			drawView.setFormMode(FormMode.FREEHAND);
			penQuickAction.checkTabs(false);
		});
	}

	@Override
	public void onObjectAddedToDrawing() {
		// Every added object marks the document modified, and calligraphy strokes also count
		// toward the trial.
		drawView.getLoadSaveComponent().setModified(true);
		if (CalligraphyTrialController.isCalligraphyPen(drawView.getPenStyle())) {
			calligraphyTrialController.incrementStrokeCount();
			// after the stroke that reached the limit is finished
			drawView.post(penQuickAction::checkCalligraphyTrial);
		}
	}

	@Override
	public void onShowWaiting() {
		runOnUiThread(() -> startThrobbler(false));
	}

	@Override
	public void onCancelWaiting() {
		runOnUiThread(this::stopThrobbler);
	}

	@Override
	public void onFingersUp() {
		// Hides the overview when the fingers lift; onStopDragOrZoom does the same.
		if (zoomView != null) {
			runOnUiThread(() -> zoomView.setVisibility(View.GONE));
		}
	}

	@Override
	public void onEraserKeyPressed() {
		// The current tool is remembered and the object eraser is active while the key is held.
		// Release restores the remembered tool once and clears it, so a release without a press
		// changes nothing.
		formModeBeforeEraserKey = drawView.getFormMode();
		drawView.setFormMode(FormMode.OBJECT_ERASER);
	}

	@Override
	public void onEraserKeyReleased() {
		if (formModeBeforeEraserKey != null) {
			drawView.setFormMode(formModeBeforeEraserKey);
			formModeBeforeEraserKey = null;
		}
	}

	@Override
	public void onPlaceText(float x, float y) {
		// Asks for text in a dialog and draws it at x, y with the configured font size; empty text
		// draws nothing.
		runOnUiThread(() -> {
			EditText editText = new EditText(this);
			showTextDialog(editText, (dialog, which) -> {
				String text = editText.getText().toString();
				if (!text.isEmpty()) {
					drawView.drawTextAt(text, drawView.getConfig().getFontSize(), x, y);
				}
			});
		});
	}

	@Override
	public void onCopy() {
		runOnUiThread(() -> Snackbar.make(coordinatorLayout, R.string.copied, Snackbar.LENGTH_SHORT).show());
	}

	@Override
	public void onPenDetected() {
		// Syncs the pen-only checkbox with the stylus-only setting when a pen is detected.
		runOnUiThread(() -> penOnlyCheckBox.setChecked(drawView.getConfig().isStylusOnly()));
	}

	@Override
	public void onStartDragOrZoom() {
		// The overview is rebuilt at the start of each gesture unless zoom is locked.
		if (!zoomLocked) {
			createZoomImage();
		}
	}

	@Override
	public void onStopDragOrZoom() {
		onFingersUp();
	}

	@Override
	public void onZoom(float zoom) {
		// While the overview is visible, each zoom step only updates the marked screen area; the
		// bitmap is not redrawn.
		if (zoomView.getVisibility() == View.VISIBLE) {
			showZoomImage();
		}
	}

	@Override
	public void onDocumentTitleChanged() {
		// A null or empty title from the document leaves the field unchanged.
		runOnUiThread(() -> {
			String title = drawView.getPageParameter().getTitle();
			if (title != null && !title.isEmpty()) {
				documentTitleEdit.setText(title);
			}
		});
	}
}
