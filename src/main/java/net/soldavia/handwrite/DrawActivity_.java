/*
 * Opens the drawing screen, reads its launch extras, binds its views and menu items, and sends
 * many DrawActivity operations to a worker thread or to the UI thread. onCreate swaps in this
 * activity's own view-change notifier and runs init_, which registers the activity as listener,
 * reads the extras and requests a title-less window. It then restores the previous notifier and
 * sets the layout. Each setContentView fires onViewChanged, which binds the view fields, attaches
 * the click listeners and calls init() last. IntentBuilder_ writes the same "pdf" and
 * "scribblingpad" keys that injectExtras_ reads.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cunoraz.tagview.TagView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.ScribblingPadParcelable;
import net.soldavia.handwrite.quickactions.ColorPickerQuickAction;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.ZoomView;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.GroupOpenerCloser;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.androidannotations.api.view.OnViewChangedListener;

/**
 * Subclass of DrawActivity that wraps many of its methods so they run through BackgroundExecutor
 * or UiThreadExecutor, binds its views and click listeners, and reads its launch extras. The layout is set at
 * the end of onCreate, and view binding follows every setContentView.
 */
public final class DrawActivity_
    extends DrawActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and IntentBuilder_ use the literal "pdf" rather than this constant, so editing
     * the constant alone would not change the key that is written or read.
     */
    public final static String PDF_FILE_NAME_EXTRA = "pdf";
    /**
     * Same as the pdf key: the literal "scribblingpad" is repeated in injectExtras_ and
     * scribblingPad(), so all three must stay equal.
     */
    public final static String SCRIBBLING_PAD_EXTRA = "scribblingpad";

    /**
     * Owned by this activity. Listeners registered while it is the current notifier are told about
     * each content-view change through notifyViewChanged in the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Maps a class to one instance of it. putBean for a class that is already present replaces the
     * earlier instance, and getBean for an absent class returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    private void init_(Bundle savedInstanceState) {
        // The listener is registered on whichever notifier is current. onCreate has already
        // swapped in onViewChangedNotifier_, so this activity ends up listening to its own
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the superclass sees scribblingPad and pdfFileName already
        // filled from the launch intent.
        injectExtras_();
        // Window features must be requested before any content view is set. That works here
        // because setContentView is called only at the end of onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, which the next check handles
        // by leaving both fields unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves the field as it was, so after setIntent a new intent without
            // this key keeps the old pad. A parcelable of another type under this key would make
            // the cast throw ClassCastException.
            if (extras_.containsKey("scribblingpad")) {
                scribblingPad = ((ScribblingPadParcelable) extras_.getParcelable("scribblingpad"));
            }
            // A key present with a null value still sets pdfFileName to null.
            if (extras_.containsKey("pdf")) {
                pdfFileName = extras_.getString("pdf");
            }
        }
    }

    /**
     * Each overload only wraps its argument in an IntentBuilder_. The builder's constructor picks
     * the context and remembers a fragment, so results can be routed back to it.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Takes the androidx fragment. startForResult gives this kind priority over a platform
     * fragment or a plain context.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment suppportFragment) {
        return new IntentBuilder_(suppportFragment);
    }

    @Override
    public void activateExternalStylus(final String devicename, final boolean showMessage) {
        // The superclass call is wrapped in a Runnable handed to UiThreadExecutor.runTask instead of being made
        // inline. The parameters are final so the Runnable can capture the values they had at call
        // time.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.activateExternalStylus(devicename, showMessage);
            }

        }
        , 0);
    }

    /**
     * backupPad is passed by reference, so any change made to that ScribblingPad after this call
     * and before the UI thread runs the Runnable is seen by the superclass.
     */
    @Override
    public void afterBackup(final boolean showSuccess, final ScribblingPad backupPad) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.afterBackup(showSuccess, backupPad);
            }

        }
        , 0);
    }

    /**
     * The three flags reach the superclass unchanged but only when the queued Runnable runs.
     * Callers should not rely on the save feedback having been shown when this returns.
     */
    @Override
    public void afterSave(final boolean toast, final boolean finish, final boolean cloud) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.afterSave(toast, finish, cloud);
            }

        }
        , 0);
    }

    @Override
    public void asyncBackup() {
        // The superclass call is wrapped in a Task given to BackgroundExecutor.execute, and this
        // override returns without waiting for it. Callers cannot assume the backup has happened
        // when asyncBackup returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.asyncBackup();
                } catch (Throwable e) {
                    // A failure inside the superclass body goes to the process-wide default
                    // uncaught exception handler, so it surfaces the same way as an uncaught
                    // exception on any thread. Every BackgroundExecutor wrapper below repeats this
                    // pattern.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Returns as soon as the task is queued. Anything that has to follow the save cannot simply be
     * placed after this call, because the save may still be running.
     */
    @Override
    public void asyncSave(final boolean showToast, final boolean finishAfterExecution, final boolean storeInCloud) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.asyncSave(showToast, finishAfterExecution, storeInCloud);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both strings are captured when the call is made and read later on the worker thread.
     */
    @Override
    protected void backgroundEvernoteExport(final String filename, final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.backgroundEvernoteExport(filename, name);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * All five arguments are captured at call time. The superclass receives exactly these values
     * even if the caller's variables change afterwards.
     */
    @Override
    protected void backgroundImageExport(final int x, final int y, final String filename, final boolean exportPng, final boolean exportToGallery) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.backgroundImageExport(x, y, filename, exportPng, exportToGallery);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Takes no arguments, so the superclass works only from activity state as it stands when the
     * worker thread runs the task, not when this is called.
     */
    @Override
    protected void backgroundPdfExport() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.backgroundPdfExport();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The flag is captured at call time and passed unchanged when the task runs.
     */
    @Override
    protected void backgroundSvgExport(final boolean export) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.backgroundSvgExport(export);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Because the superclass body runs on the UI thread, a worker thread can call this to update
     * the color button without touching views directly.
     */
    @Override
    public void changeColorButtonColor(final int color) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.changeColorButtonColor(color);
            }

        }
        , 0);
    }

    /**
     * The check runs on a worker thread and this method returns at once. Any result has to come
     * back through the superclass's own code.
     */
    @Override
    public void checkForNewerFileOnCloud() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.checkForNewerFileOnCloud();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The tag text is captured at call time. Repeated calls queue separate tasks, and this code
     * does not remove duplicate texts.
     */
    @Override
    void createTag(final String tagtext) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.createTag(tagtext);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * createZoomImage runs its body on a worker thread, while showZoomImage runs on the UI thread.
     * The two wrappers split work between the threads in that way.
     */
    @Override
    protected void createZoomImage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.createZoomImage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Moves the superclass body onto the UI thread, unlike refreshPurchases, which runs its body
     * on a worker thread.
     */
    @Override
    protected void displayRefreshedPurchases() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.displayRefreshedPurchases();
            }

        }
        , 0);
    }

    /**
     * UI-thread counterpart to storeLatestExportToUri, whose body runs on a worker thread.
     */
    @Override
    public void exportToUriFinished() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.exportToUriFinished();
            }

        }
        , 0);
    }

    /**
     * The cast is unchecked, but putBean's signature ties the stored value to its class key, so a
     * value that came in through putBean comes back with the requested type.
     */
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * findViewById returns null for an id that is absent from the current content view.
     * onViewChanged checks for null before attaching each listener.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The Uri is captured at call time and handed to the superclass on a worker thread.
     */
    @Override
    public void loadImage(final Uri imageUri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.loadImage(imageUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The message and Throwable are kept by reference until the UI thread runs the Runnable, so a
     * caller on a worker thread can report a failure here.
     */
    @Override
    protected void logExceptionStopThrobblerAndShowToast(final String message, final Throwable exception) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.logExceptionStopThrobblerAndShowToast(message, exception);
            }

        }
        , 0);
    }

    /**
     * The alpha value and the source quick action are captured at call time. The source is the
     * same object, so state changed on it before the Runnable runs is visible.
     */
    @Override
    public void onChangeAlpha(final ColorPickerQuickAction source, final int newAlpha) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.onChangeAlpha(source, newAlpha);
            }

        }
        , 0);
    }

    /**
     * Same as onChangeAlpha: the new color is captured at call time and the superclass body runs
     * on the UI thread.
     */
    @Override
    public void onChangeColor(final ColorPickerQuickAction source, final int newColor) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.onChangeColor(source, newColor);
            }

        }
        , 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that is current before this call is kept, and it is handed back to
        // OnViewChangedNotifier.replaceNotifier once super.onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ has to run while onViewChangedNotifier_ is current, so its listener registration
        // lands on this activity's notifier and not on the one that was current before.
        init_(savedInstanceState);
        // Registrations made during super.onCreate also go to onViewChangedNotifier_, because the
        // previous notifier is restored only on the next line.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier has been restored. The setContentView override
        // then runs onViewChangedNotifier_.notifyViewChanged(this) once the views exist.
        setContentView(R.layout.drawing);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        // Menu.findItem returns null for an id not present in the menu, so these fields can be
        // null depending on what the menu holds at this point.
        undoMenuItem = menu.findItem(R.id.undo);
        showAllMenuItem = menu.findItem(R.id.showall);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched id calls its handler and returns true, which marks the selection as
        // handled. For example, R.id.bookmark_3 leads to bookmark3() and then true.
        int id = item.getItemId();
        if (id == R.id.undo) {
            undo();
            return true;
        }
        if (id == R.id.redo) {
            redo();
            return true;
        }
        if (id == R.id.showall) {
            showall();
            return true;
        }
        if (id == R.id.fullscreen) {
            fullscreen();
            return true;
        }
        if (id == R.id.bookmark_1) {
            bookmark1();
            return true;
        }
        if (id == R.id.bookmark_2) {
            bookmark2();
            return true;
        }
        if (id == R.id.bookmark_3) {
            bookmark3();
            return true;
        }
        if (id == R.id.bookmark_4) {
            bookmark4();
            return true;
        }
        // Ids not matched above, such as the home button or items added elsewhere, fall through to
        // the superclass.
        return(super.onOptionsItemSelected(item));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can return null if the layout lacks the id. A view of another type under an
        // id would make its cast throw ClassCastException.
        invisibleBarButton = ((Button) hasViews.internalFindViewById(R.id.invisibleBarButton));
        drawView = ((DrawView) hasViews.internalFindViewById(R.id.drawView));
        showZoomSettingsBox = ((GroupOpenerCloser) hasViews.internalFindViewById(R.id.showZoomSettings));
        documentTitleEdit = ((EditText) hasViews.internalFindViewById(R.id.documentTitle));
        newTagEdit = ((EditText) hasViews.internalFindViewById(R.id.newTag));
        sizeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sizeSpinner));
        pageSpinner = ((Spinner) hasViews.internalFindViewById(R.id.pageSpinner));
        orientationSpinner = ((Spinner) hasViews.internalFindViewById(R.id.orientationSpinner));
        evernoteButton = ((Button) hasViews.internalFindViewById(R.id.exportEvernoteButton));
        showPageButton = ((Button) hasViews.internalFindViewById(R.id.showPageButton));
        showPageWidthButton = ((Button) hasViews.internalFindViewById(R.id.showPageWidthButton));
        deletePageButton = ((Button) hasViews.internalFindViewById(R.id.deleteButton));
        addPageButton = ((Button) hasViews.internalFindViewById(R.id.addButton));
        exportDecoBox = ((CheckBox) hasViews.internalFindViewById(R.id.exportDeco));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        bottomToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar_bottom));
        headerLogo = ((LinearLayout) hasViews.internalFindViewById(R.id.headerLogo));
        backButton = ((Button) hasViews.internalFindViewById(R.id.backButton));
        alignGridCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.alignGridCheckbox));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
        zoomView = ((ZoomView) hasViews.internalFindViewById(R.id.zoomview));
        penOnlyCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.penOnly));
        smoothBar = ((SeekbarWithIntervals) hasViews.internalFindViewById(R.id.smoothBar));
        smoothText = ((TextView) hasViews.internalFindViewById(R.id.smoothText));
        syncCloudCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.syncCloudCheckbox));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        // Assigned without a cast, so this field takes whatever View type the layout holds for
        // this id.
        drawer = hasViews.internalFindViewById(R.id.left_drawer);
        premiumLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.premiumLayout));
        colorBar = ((ViewGroup) hasViews.internalFindViewById(R.id.color_scroller));
        backgroundColorButton = ((ColorButton) hasViews.internalFindViewById(R.id.background_color_button));
        snapshotButton = ((Button) hasViews.internalFindViewById(R.id.snapshotButton));
        tagContainerLayout = ((TagView) hasViews.internalFindViewById(R.id.tagContainer2));
        allTagsView = ((TagView) hasViews.internalFindViewById(R.id.allTagsContainer));
        tagGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.tagGroup2));
        // These locals are used only to attach listeners and are not stored in fields. The views
        // that are kept in fields reuse those fields below instead of looking them up again.
        View view;
        view = hasViews.internalFindViewById(R.id.scribaButton);
        View view_0;
        view_0 = hasViews.internalFindViewById(R.id.drawerButton);
        View view_1;
        view_1 = hasViews.internalFindViewById(R.id.addTagButton);
        View view_2;
        view_2 = hasViews.internalFindViewById(R.id.dismissButton);
        View view_3;
        view_3 = hasViews.internalFindViewById(R.id.exportPdfButton);
        View view_4;
        view_4 = hasViews.internalFindViewById(R.id.exportHwsmButton);
        View view_5;
        view_5 = hasViews.internalFindViewById(R.id.exportSvgButton);
        View view_6;
        view_6 = hasViews.internalFindViewById(R.id.rateButton);
        View view_7;
        view_7 = hasViews.internalFindViewById(R.id.exportImageButton);
        View view_8;
        view_8 = hasViews.internalFindViewById(R.id.saveButton);
        View view_9;
        view_9 = hasViews.internalFindViewById(R.id.penButton);
        View view_10;
        view_10 = hasViews.internalFindViewById(R.id.progressButton);
        View view_11;
        view_11 = hasViews.internalFindViewById(R.id.showSettings);
        View view_12;
        view_12 = hasViews.internalFindViewById(R.id.colorButton);
        View view_13;
        view_13 = hasViews.internalFindViewById(R.id.selfielapse);
        CompoundButton compoundButton;
        // Bound with a checked-change listener, unlike the click listeners used for the other
        // views.
        compoundButton = ((CompoundButton) hasViews.internalFindViewById(R.id.zoomLockBox));
        // The align-grid checkbox uses a click listener, so alignOnGrid runs on user taps and
        // performClick, but not when code calls setChecked.
        View _view = alignGridCheckbox;
        // Each listener is attached only when its view was found. A layout without that id simply
        // has no handler for it.
        if (_view!= null) {
            _view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.alignOnGrid();
                }

            });
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.scriba();
                }

            });
        }
        if (view_0 != null) {
            view_0.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // drawerButton receives the clicked view. showPenAction,
                    // showPenActionFromProgress, showColorAction and showBackgroundColorAction
                    // below also receive it.
                    DrawActivity_.this.drawerButton(view);
                }

            });
        }
        if (view_1 != null) {
            view_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.addTagButton();
                }

            });
        }
        // The invisible bar, page delete and add, back and Evernote buttons are field-backed, so
        // their listeners go on the same instances the superclass holds.
        View _view_0 = invisibleBarButton;
        if (_view_0!= null) {
            _view_0.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.invisibleBarButton();
                }

            });
        }
        View _view_1 = deletePageButton;
        if (_view_1!= null) {
            _view_1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.deleteButton();
                }

            });
        }
        View _view_2 = addPageButton;
        if (_view_2!= null) {
            _view_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.addButton();
                }

            });
        }
        View _view_3 = backButton;
        if (_view_3!= null) {
            _view_3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.backButton();
                }

            });
        }
        if (view_2 != null) {
            view_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.dismissButton();
                }

            });
        }
        if (view_3 != null) {
            view_3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.exportPdfButton();
                }

            });
        }
        if (view_4 != null) {
            view_4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.exportHwsmButton();
                }

            });
        }
        if (view_5 != null) {
            view_5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.exportSvgButton();
                }

            });
        }
        if (view_6 != null) {
            view_6.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.rateButton();
                }

            });
        }
        if (view_7 != null) {
            view_7.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.exportImageButton();
                }

            });
        }
        View _view_4 = evernoteButton;
        if (_view_4!= null) {
            _view_4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.exportEvernoteButton();
                }

            });
        }
        if (view_8 != null) {
            view_8.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.saveButton();
                }

            });
        }
        if (view_9 != null) {
            view_9.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.showPenAction(view);
                }

            });
        }
        if (view_10 != null) {
            view_10.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.showPenActionFromProgress(view);
                }

            });
        }
        if (view_11 != null) {
            view_11.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.showSettings();
                }

            });
        }
        if (view_12 != null) {
            view_12.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.showColorAction(view);
                }

            });
        }
        View _view_5 = backgroundColorButton;
        if (_view_5!= null) {
            _view_5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.showBackgroundColorAction(view);
                }

            });
        }
        if (view_13 != null) {
            view_13.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.selfielapse();
                }

            });
        }
        if (compoundButton!= null) {
            // OnCheckedChangeListener fires on programmatic setChecked calls as well as on taps,
            // so code that changes the zoom lock box also reaches checkedZoomLockBox.
            compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    DrawActivity_.this.checkedZoomLockBox(compoundButton, b);
                }

            });
        }
        // Called last, after every field and listener is set, so init() can rely on the bound
        // views. Each further setContentView binds them again and calls init() again.
        init();
    }

    /**
     * Overwrites any bean already stored for the same class.
     */
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * refreshPurchases runs its body on a worker thread, while displayRefreshedPurchases runs on
     * the UI thread. The two wrappers divide loading and display between them.
     */
    @Override
    protected void refreshPurchases() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.refreshPurchases();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * refreshTagView runs on the UI thread, whereas reloadTags, createTag and removeTag run their
     * bodies on a worker thread.
     */
    @Override
    protected void refreshTagView() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.refreshTagView();
            }

        }
        , 0);
    }

    /**
     * The flag is captured when the call is made and read by the worker thread later.
     */
    @Override
    protected void reloadTags(final boolean alsoAllTags) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.reloadTags(alsoAllTags);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The position is captured when the call is made, and the task reads it later on a worker
     * thread.
     */
    @Override
    protected void removeTag(final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.removeTag(position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Can be called from any thread. The redraw itself always happens on the UI thread, after this
     * returns.
     */
    @Override
    protected void repaint() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.repaint();
            }

        }
        , 0);
    }

    /**
     * Notifying after super.setContentView means the new views already exist when onViewChanged
     * looks them up. All three overloads follow this order.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Extras are read again whenever setIntent is called. Keys absent from the new intent leave
     * the earlier values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Runs the success feedback on the UI thread, so an export finishing on a worker thread can
     * report it here.
     */
    @Override
    protected void showExportSuccess() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.showExportSuccess();
            }

        }
        , 0);
    }

    @Override
    protected void showZoomImage() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.showZoomImage();
            }

        }
        , 0);
    }

    /**
     * The File and strings are captured at call time. The superclass then gets them on the UI
     * thread.
     */
    @Override
    protected void startIntentForExport(final String type, final File sourceFile, final String simpleFileName) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.startIntentForExport(type, sourceFile, simpleFileName);
            }

        }
        , 0);
    }

    /**
     * startThrobbler and stopThrobbler both queue onto the UI thread. A start followed by a stop
     * from the same thread reaches the superclass in that order.
     */
    @Override
    public void startThrobbler(final boolean displayDialog, final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.startThrobbler(displayDialog, message);
            }

        }
        , 0);
    }

    @Override
    public void stopThrobbler() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.stopThrobbler();
            }

        }
        , 0);
    }

    /**
     * The Uri is captured at call time and stored on a worker thread. This method returns before
     * the storing is done.
     */
    @Override
    public void storeLatestExportToUri(final Uri uri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.storeLatestExportToUri(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The flag is captured at call time and the mode switch runs on the UI thread.
     */
    @Override
    public void switchToSelectionMode(final boolean showManipulationPoints) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DrawActivity_.super.switchToSelectionMode(showManipulationPoints);
            }

        }
        , 0);
    }

    /**
     * The Date is held by reference until the worker thread runs, so callers should not change it
     * after this call.
     */
    @Override
    protected void updateScribblingPad(final Date date) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawActivity_.super.updateScribblingPad(date);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that opens DrawActivity_ and adds typed setters for the two extras the
     * activity reads. Each setter returns the builder, so calls chain, for example
     * intent(context).scribblingPad(pad).pdfFileName(name).startForResult(code).
     */
    public static class IntentBuilder_
        extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor. Both stay
         * null when the builder was made from a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DrawActivity_.class);
        }

        /**
         * Uses the fragment's activity as context, so the fragment must be attached. The fragment
         * is kept so startForResult can deliver the result to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DrawActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Same as the platform-fragment constructor, but for an androidx fragment, which
         * startForResult checks first.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DrawActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the starter in a fixed order: support fragment, then platform fragment, then an
         * Activity context through ActivityCompat.startActivityForResult. This way a result comes back to the fragment that asked
         * for it.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the
                        // activity is started plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whichever branch ran, and built from the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the name under "pdf", the key injectExtras_ reads into pdfFileName.
         */
        public IntentBuilder_ pdfFileName(String pdfFileName) {
            return super.extra("pdf", pdfFileName);
        }

        /**
         * Stores the parcelable under "scribblingpad", the key injectExtras_ reads and casts back
         * to ScribblingPadParcelable.
         */
        public IntentBuilder_ scribblingPad(ScribblingPadParcelable scribblingPad) {
            return super.extra("scribblingpad", scribblingPad);
        }

    }

}
