/*
 * Extends ScribblingPadActivity so that its slow methods run on background threads and its view
 * updates run on the UI thread, while reading an image Uri from the launching intent and wiring
 * the layout's views and click handlers. onCreate installs this activity's own view notifier,
 * registers itself and reads extras, then calls super.onCreate and restores the previous notifier,
 * and only afterwards calls setContentView. Every setContentView variant fires onViewChanged,
 * which looks up the view fields, attaches the listeners and ends by calling init(), so the view
 * fields stay null until then. IntentBuilder_ builds and starts intents aimed at this activity.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.facebook.ads.AdsInitializer;
import com.cunoraz.tagview.TagView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.dialogs.ProgressDialogFragment;
import net.soldavia.tools.widgets.GroupOpenerCloser;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import q1.OnViewChangedListener;

public final class ScribblingPadActivity_
  extends ScribblingPadActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Same key as Intent.EXTRA_STREAM, so a Uri sent as the stream of a share intent lands in
   * imageUri, and IntentBuilder_.imageUri writes it under the same key.
   */
  public final static String IMAGE_URI_EXTRA = "android.intent.extra.STREAM";
  /**
   * Per-activity notifier that is made current only while onCreate runs, so view callbacks
   * registered then go to this activity rather than to another component's notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Lookup table keyed by class, filled only through putBean and read through getBean.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  /**
   * Runs inside onCreate while onViewChangedNotifier_ is the current notifier, so the static
   * registration lands on this activity's own notifier.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Leaves imageUri unchanged when the intent has no extras or lacks the key, so a later intent
   * without the extra keeps the earlier Uri.
   */
  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(IMAGE_URI_EXTRA)) {
        imageUri = ((Uri) extras_.getParcelable(IMAGE_URI_EXTRA));
      }
    }
  }


  /**
   * Factory for launching from a platform Fragment; the builder takes the fragment's activity as
   * its context.
   */
  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  /**
   * Hands the superclass copy to a background thread and returns at once; callers must not expect
   * the copy to be done when this returns.
   */
  @Override
  protected void asyncCopyScribblingPads(final List<ScribblingPad> scribblingPads) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.asyncCopyScribblingPads(scribblingPads);
        } catch (Throwable e) {
          // A failure on the worker thread goes to the default uncaught handler instead of
          // vanishing inside the executor; the other background overrides below handle errors the
          // same way.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void asyncDeleteScribblingPads(final List<ScribblingPad> scribblingPads) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.asyncDeleteScribblingPads(scribblingPads);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void asyncMoveScribblingPads(final List<ScribblingPad> scribblingPads, final Folder targetFolder) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.asyncMoveScribblingPads(scribblingPads, targetFolder);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Posts the superclass refresh to the UI thread with zero delay, so background tasks can call
   * it; even from the UI thread it runs later, not inline.
   */
  @Override
  protected void dataChanged() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScribblingPadActivity_.super.dataChanged();
      }

    }, 0L);
  }

  @Override
  protected void deleteFolder(final Folder folder) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.deleteFolder(folder);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Moves dismissal onto the UI thread, letting a background import or sync close its progress
   * dialog when it finishes.
   */
  @Override
  protected void dismissProgressDialog(final ProgressDialogFragment pdf, final boolean showToast) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScribblingPadActivity_.super.dismissProgressDialog(pdf, showToast);
      }

    }, 0L);
  }

  @Override
  public void doCloudSyncBackground() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.doCloudSyncBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Filtering runs in the background, so results that reach the screen must go back through a
   * UI-thread method such as dataChanged or refreshFilterTags.
   */
  @Override
  protected void filterByTag(final String tag) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.filterByTag(tag);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Returns null for a class that was never passed to putBean; the cast is unchecked but holds
   * when putBean is the only writer.
   */
  @SuppressWarnings({
      "unchecked",
      "TypeParameterExplicitlyExtendsObject"
  })
  public<T >T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  /**
   * Both the Uri and the progress dialog are captured for the background task, which can then
   * close the dialog through dismissProgressDialog.
   */
  @Override
  protected void importDocumentFromStorageAccess(final Uri uri, final ProgressDialogFragment progressDialogFragment) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.importDocumentFromStorageAccess(uri, progressDialogFragment);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Lets onViewChanged look up views through HasViews; the caller's chosen type is trusted, so a
   * wrong type shows up as a ClassCastException where the result is used.
   */
  @SuppressWarnings({
      "unchecked",
      "TypeParameterExplicitlyExtendsObject"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T)(findViewById(id)));
  }

  /**
   * Order matters: super.onCreate runs before setContentView, so any view field it reads is still
   * null at that point.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    AdsInitializer.Mod(this);
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    // Fills the view fields and runs init() through setContentView and onViewChanged.
    setContentView(R.layout.scribblingpad);
  }

  /**
   * Adds the scribble menu items before the superclass adds or adjusts its own.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater_ = getMenuInflater();
    inflater_.inflate(R.menu.scribblemenu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Returns true for each item it handles, including the toolbar home button; any other id goes to
   * the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId_ = item.getItemId();
    if (itemId_ == R.id.sortAscDesc) {
      sortAscDescButton();
      return true;
    }
    if (itemId_ == R.id.sortNameDate) {
      sortByDateButton();
      return true;
    }
    if (itemId_ == R.id.resetFilter) {
      resetFilter();
      return true;
    }
    if (itemId_ == R.id.selectionMode) {
      selectionmode();
      return true;
    }
    if (itemId_ == android.R.id.home) {
      homeButton();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs after each setContentView; the fields may be null when a layout lacks a view, so code
   * using them must allow for that.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    mDrawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
    drawer = ((View) hasViews.internalFindViewById(R.id.left_drawer));
    gridview = ((GridView) hasViews.internalFindViewById(R.id.gridview));
    handwriteText = ((TextView) hasViews.internalFindViewById(R.id.handwriteText));
    premiumLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.premiumLayout));
    sortFilterText = ((TextView) hasViews.internalFindViewById(R.id.sortFilterText));
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    folderNameView = ((TextView) hasViews.internalFindViewById(R.id.folder_name));
    floatingActionsMenu = ((FloatingActionsMenu) hasViews.internalFindViewById(R.id.float_plus));
    coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
    tagContainerLayout = ((TagView) hasViews.internalFindViewById(R.id.tagContainer));
    tagGroupSwitch = ((GroupOpenerCloser) hasViews.internalFindViewById(R.id.taggroupswitch));
    filterTags = ((TagView) hasViews.internalFindViewById(R.id.filterTags));
    folderListView = ((ListView) hasViews.internalFindViewById(R.id.folder_list_view));
    resetFilterFolderTagButton = ((Button) hasViews.internalFindViewById(R.id.resetFilterFolderTags));
    // These views are kept only as locals, since they are needed just to attach click listeners.
    View view_showSettings = ((View) hasViews.internalFindViewById(R.id.showSettings));
    View view_selfielapse = ((View) hasViews.internalFindViewById(R.id.selfielapse));
    View view_floatPdf = ((View) hasViews.internalFindViewById(R.id.floatPdf));
    View view_floatDocument = ((View) hasViews.internalFindViewById(R.id.floatDocument));
    View view_floatFolder = ((View) hasViews.internalFindViewById(R.id.floatFolder));
    View view_createFolderButton = ((View) hasViews.internalFindViewById(R.id.createFolderButton));
    View view_floatSvg = ((View) hasViews.internalFindViewById(R.id.floatSvg));
    View view_visitHpButton = ((View) hasViews.internalFindViewById(R.id.visitHpButton));
    View view_visitDocButton = ((View) hasViews.internalFindViewById(R.id.visitDocButton));
    View view_visitFbButton = ((View) hasViews.internalFindViewById(R.id.visitFbButton));
    View view_visitLegalButton = ((View) hasViews.internalFindViewById(R.id.visitLegalButton));
    View view_importHwsmButton = ((View) hasViews.internalFindViewById(R.id.importHwsmButton));
    View view_cloudSyncButton = ((View) hasViews.internalFindViewById(R.id.cloudSyncButton));
    View view_rateButton = ((View) hasViews.internalFindViewById(R.id.rateButton));
    // Each listener is attached only when its view exists, so a layout without a given button
    // skips that binding instead of crashing.
    if (view_showSettings!= null) {
      view_showSettings.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.showSettings();
        }

      }
      );
    }
    // This button is a field and gets a listener too; its handler clears the folder and tag
    // filters through resetFilterFolderTags.
    if (resetFilterFolderTagButton!= null) {
      resetFilterFolderTagButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.resetFilterFolderTags();
        }

      }
      );
    }
    if (view_selfielapse!= null) {
      view_selfielapse.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.selfielapse();
        }

      }
      );
    }
    if (view_floatPdf!= null) {
      view_floatPdf.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.floatPdf();
        }

      }
      );
    }
    if (view_floatDocument!= null) {
      view_floatDocument.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.floatDocument();
        }

      }
      );
    }
    if (view_floatFolder!= null) {
      view_floatFolder.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.floatFolder();
        }

      }
      );
    }
    if (view_createFolderButton!= null) {
      view_createFolderButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.createFolderButton();
        }

      }
      );
    }
    if (view_floatSvg!= null) {
      view_floatSvg.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.floatSvg();
        }

      }
      );
    }
    if (view_visitHpButton!= null) {
      view_visitHpButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.visitHpButton();
        }

      }
      );
    }
    if (view_visitDocButton!= null) {
      view_visitDocButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.visitDocButton();
        }

      }
      );
    }
    if (view_visitFbButton!= null) {
      view_visitFbButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.visitFbButton();
        }

      }
      );
    }
    if (view_visitLegalButton!= null) {
      view_visitLegalButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.visitLegalButton();
        }

      }
      );
    }
    if (view_importHwsmButton!= null) {
      view_importHwsmButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.importHwsmButton();
        }

      }
      );
    }
    if (view_cloudSyncButton!= null) {
      view_cloudSyncButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.cloudSyncButton();
        }

      }
      );
    }
    if (view_rateButton!= null) {
      view_rateButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ScribblingPadActivity_.this.rateButton();
        }

      }
      );
    }
    // Called last so that init() sees every view field and listener already set; a second
    // setContentView runs it again.
    init();
  }

  /**
   * Replaces any bean stored earlier under the same class.
   */
  @SuppressWarnings({
      "unchecked",
      "TypeParameterExplicitlyExtendsObject"
  })
  public<T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  /**
   * Posted to the UI thread because the tag views can be changed only there, even when a
   * background reload asks for it.
   */
  @Override
  protected void refreshFilterTags() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScribblingPadActivity_.super.refreshFilterTags();
      }

    }, 0L);
  }

  /**
   * Purchase refresh runs off the UI thread and returns before the refresh is done.
   */
  @Override
  protected void refreshPurchases() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.refreshPurchases();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void refreshTagView() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScribblingPadActivity_.super.refreshTagView();
      }

    }, 0L);
  }

  /**
   * Database reads run off the UI thread; results should come back through dataChanged, which
   * posts to the UI thread.
   */
  @Override
  protected void reloadFromDatabase() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.reloadFromDatabase();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void reloadTags() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.reloadTags();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Changing the selected folder touches views, so it is posted to the UI thread whichever thread
   * calls it.
   */
  @Override
  protected void selectFolder(final Folder folder) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ScribblingPadActivity_.super.selectFolder(folder);
      }

    }, 0L);
  }

  /**
   * Every overload notifies after the content view is set, so views are bound whichever way the
   * layout is supplied.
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
   * Reads extras again, so a replaced intent can update imageUri; one without the extra leaves the
   * old value.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Syncing a single pad runs in the background, like the full cloud sync in
   * doCloudSyncBackground.
   */
  @Override
  protected void syncDriveScribblingPad(final ScribblingPad pad) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ScribblingPadActivity_.super.syncDriveScribblingPad(pad);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Builds an intent for ScribblingPadActivity_ and remembers which kind of fragment, if any, it
   * came from, so a result can return to that fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ScribblingPadActivity_.IntentBuilder_>
  {

    /**
     * At most one of the two fragment fields is set, depending on which constructor ran; both stay
     * null for the Context constructor.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ScribblingPadActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(Context context) {
      super(context, ScribblingPadActivity_.class);
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ScribblingPadActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Puts the Uri under IMAGE_URI_EXTRA, where injectExtras_ reads it when the activity starts.
     */
    public ScribblingPadActivity_.IntentBuilder_ imageUri(Uri imageUri) {
      return super.extra(IMAGE_URI_EXTRA, imageUri);
    }

    /**
     * Picks the launcher in this order: support fragment, platform fragment, Activity context, and
     * finally a plain Context.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        // The support fragment path passes no launch options, unlike the other paths.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A plain Context cannot receive results, so requestCode is dropped here and the
            // activity simply starts.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
