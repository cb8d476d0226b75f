/*
 * Inflates the drawing_drawer layout, or takes a tree that is already inflated, and exposes its
 * widgets as typed final fields. Both inflate overloads end in bind, which looks up each required
 * child by its R.id value and wraps the two included layouts in their own bindings. Only after all
 * of that succeeds does bind call the private constructor, so an instance exists only when every
 * lookup found its view. A missing child aborts bind with a NullPointerException naming the id, so
 * a layout edit that drops or renames a view fails at bind time rather than later as a null field.
 * Fields are set once; the views they hold belong to the tree returned by getRoot.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cunoraz.tagview.TagView;
import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.GroupOpenerCloser;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

/**
 * Instances come only from bind, since the constructor is private. When a view is added or
 * removed, the field list, the constructor parameters and the argument list at the end of bind
 * must change together.
 */
public final class DrawingDrawerBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed as LinearLayout because bind casts the view it receives to
   * that type. It is private and reached only through getRoot, as ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final MaterialButton addTagButton;

  @NonNull
  public final CheckBox alignGridCheckbox;

  /**
   * Tag widget from the tagview library, found like any other child. The result of the lookup is
   * cast on assignment, so if the layout's view type stops matching, bind fails with a
   * ClassCastException rather than returning null.
   */
  @NonNull
  public final TagView allTagsContainer;

  @NonNull
  public final TextView allTagsTitle;

  @NonNull
  public final TextView backgroundColor;

  @NonNull
  public final ColorButton backgroundColorButton;

  @NonNull
  public final LinearLayout backgroundGroup;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialButton deleteContentButton;

  @NonNull
  public final CheckBox diagramModeCheckbox;

  @NonNull
  public final MaterialButton dismissButton;

  @NonNull
  public final EditText documentTitle;

  @NonNull
  public final TextView drawerPageInfoText;

  @NonNull
  public final CheckBox exportDeco;

  @NonNull
  public final MaterialButton exportEvernoteButton;

  @NonNull
  public final MaterialButton exportHwsmButton;

  @NonNull
  public final MaterialButton exportImageButton;

  @NonNull
  public final MaterialButton exportPdfButton;

  @NonNull
  public final MaterialButton exportSvgButton;

  @NonNull
  public final LinearLayout exportgroup;

  /**
   * Not a view but the binding of the included header layout, so its widgets are reached through
   * that object's own fields.
   */
  @NonNull
  public final DrawerHeaderBinding includedDrawerHeader;

  /**
   * Binding of the included premium layout, built in bind right after the header's binding.
   */
  @NonNull
  public final PremiumBinding includedDrawerPremium;

  @NonNull
  public final TextView newLabelTitle;

  @NonNull
  public final EditText newTag;

  @NonNull
  public final LinearLayout newTagGroup;

  @NonNull
  public final TextView orientation;

  @NonNull
  public final Spinner orientationSpinner;

  @NonNull
  public final TextView pageRuling;

  @NonNull
  public final TextView pageSize;

  @NonNull
  public final Spinner pageSpinner;

  @NonNull
  public final LinearLayout pagegroup;

  @NonNull
  public final CheckBox penOnly;

  @NonNull
  public final MaterialButton rateButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton scribaButton;

  @NonNull
  public final MaterialButton show100Button;

  @NonNull
  public final MaterialButton show150Button;

  @NonNull
  public final MaterialButton show50Button;

  @NonNull
  public final MaterialButton showAllButton;

  @NonNull
  public final MaterialButton showPageButton;

  @NonNull
  public final MaterialButton showPageWidthButton;

  @NonNull
  public final GroupOpenerCloser showZoomSettings;

  @NonNull
  public final Spinner sizeSpinner;

  @NonNull
  public final SeekbarWithIntervals smoothBar;

  @NonNull
  public final TextView smoothInfo;

  @NonNull
  public final TextView smoothText;

  @NonNull
  public final LinearLayout smoothcontainer;

  @NonNull
  public final MaterialButton snapshotButton;

  @NonNull
  public final LinearLayout stylusgroup;

  @NonNull
  public final CheckBox syncCloudCheckbox;

  /**
   * Second TagView beside allTagsContainer, looked up by its own id. If both carried the same id,
   * both fields would hold the first match found.
   */
  @NonNull
  public final TagView tagContainer2;

  @NonNull
  public final LinearLayout tagGroup2;

  @NonNull
  public final MaterialButton testCalligraphyTrialButton;

  @NonNull
  public final TextView textExportDocument;

  @NonNull
  public final TextView textExportPage;

  @NonNull
  public final CheckBox zoomLockBox;

  @NonNull
  public final LinearLayout zoomgroup;

  /**
   * Only stores references and checks nothing itself, relying on bind to pass non-null views in
   * parameter order. Many parameters share a type, so swapping two MaterialButton arguments would
   * still compile and silently bind the wrong widget to a field.
   */
  private DrawingDrawerBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton addButton,
      @NonNull MaterialButton addTagButton, @NonNull CheckBox alignGridCheckbox,
      @NonNull TagView allTagsContainer, @NonNull TextView allTagsTitle,
      @NonNull TextView backgroundColor, @NonNull ColorButton backgroundColorButton,
      @NonNull LinearLayout backgroundGroup, @NonNull MaterialButton deleteButton,
      @NonNull MaterialButton deleteContentButton, @NonNull CheckBox diagramModeCheckbox,
      @NonNull MaterialButton dismissButton, @NonNull EditText documentTitle,
      @NonNull TextView drawerPageInfoText, @NonNull CheckBox exportDeco,
      @NonNull MaterialButton exportEvernoteButton, @NonNull MaterialButton exportHwsmButton,
      @NonNull MaterialButton exportImageButton, @NonNull MaterialButton exportPdfButton,
      @NonNull MaterialButton exportSvgButton, @NonNull LinearLayout exportgroup,
      @NonNull DrawerHeaderBinding includedDrawerHeader,
      @NonNull PremiumBinding includedDrawerPremium, @NonNull TextView newLabelTitle,
      @NonNull EditText newTag, @NonNull LinearLayout newTagGroup, @NonNull TextView orientation,
      @NonNull Spinner orientationSpinner, @NonNull TextView pageRuling, @NonNull TextView pageSize,
      @NonNull Spinner pageSpinner, @NonNull LinearLayout pagegroup, @NonNull CheckBox penOnly,
      @NonNull MaterialButton rateButton, @NonNull MaterialButton saveButton,
      @NonNull MaterialButton scribaButton, @NonNull MaterialButton show100Button,
      @NonNull MaterialButton show150Button, @NonNull MaterialButton show50Button,
      @NonNull MaterialButton showAllButton, @NonNull MaterialButton showPageButton,
      @NonNull MaterialButton showPageWidthButton, @NonNull GroupOpenerCloser showZoomSettings,
      @NonNull Spinner sizeSpinner, @NonNull SeekbarWithIntervals smoothBar,
      @NonNull TextView smoothInfo, @NonNull TextView smoothText,
      @NonNull LinearLayout smoothcontainer, @NonNull MaterialButton snapshotButton,
      @NonNull LinearLayout stylusgroup, @NonNull CheckBox syncCloudCheckbox,
      @NonNull TagView tagContainer2, @NonNull LinearLayout tagGroup2,
      @NonNull MaterialButton testCalligraphyTrialButton,
      @NonNull TextView textExportDocument, @NonNull TextView textExportPage,
      @NonNull CheckBox zoomLockBox, @NonNull LinearLayout zoomgroup) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addTagButton = addTagButton;
    this.alignGridCheckbox = alignGridCheckbox;
    this.allTagsContainer = allTagsContainer;
    this.allTagsTitle = allTagsTitle;
    this.backgroundColor = backgroundColor;
    this.backgroundColorButton = backgroundColorButton;
    this.backgroundGroup = backgroundGroup;
    this.deleteButton = deleteButton;
    this.deleteContentButton = deleteContentButton;
    this.diagramModeCheckbox = diagramModeCheckbox;
    this.dismissButton = dismissButton;
    this.documentTitle = documentTitle;
    this.drawerPageInfoText = drawerPageInfoText;
    this.exportDeco = exportDeco;
    this.exportEvernoteButton = exportEvernoteButton;
    this.exportHwsmButton = exportHwsmButton;
    this.exportImageButton = exportImageButton;
    this.exportPdfButton = exportPdfButton;
    this.exportSvgButton = exportSvgButton;
    this.exportgroup = exportgroup;
    this.includedDrawerHeader = includedDrawerHeader;
    this.includedDrawerPremium = includedDrawerPremium;
    this.newLabelTitle = newLabelTitle;
    this.newTag = newTag;
    this.newTagGroup = newTagGroup;
    this.orientation = orientation;
    this.orientationSpinner = orientationSpinner;
    this.pageRuling = pageRuling;
    this.pageSize = pageSize;
    this.pageSpinner = pageSpinner;
    this.pagegroup = pagegroup;
    this.penOnly = penOnly;
    this.rateButton = rateButton;
    this.saveButton = saveButton;
    this.scribaButton = scribaButton;
    this.show100Button = show100Button;
    this.show150Button = show150Button;
    this.show50Button = show50Button;
    this.showAllButton = showAllButton;
    this.showPageButton = showPageButton;
    this.showPageWidthButton = showPageWidthButton;
    this.showZoomSettings = showZoomSettings;
    this.sizeSpinner = sizeSpinner;
    this.smoothBar = smoothBar;
    this.smoothInfo = smoothInfo;
    this.smoothText = smoothText;
    this.smoothcontainer = smoothcontainer;
    this.snapshotButton = snapshotButton;
    this.stylusgroup = stylusgroup;
    this.syncCloudCheckbox = syncCloudCheckbox;
    this.tagContainer2 = tagContainer2;
    this.tagGroup2 = tagGroup2;
    this.testCalligraphyTrialButton = testCalligraphyTrialButton;
    this.textExportDocument = textExportDocument;
    this.textExportPage = textExportPage;
    this.zoomLockBox = zoomLockBox;
    this.zoomgroup = zoomgroup;
  }

  /**
   * Returns the same LinearLayout that bind received; the caller attaches this view or sets it as
   * content, and the binding holds no other state about it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not turned into LayoutParams for
   * any container and nothing is attached. The caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static DrawingDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawingDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become LayoutParams of that
    // parent's type. Attaching is done below with addView rather than by the inflater, because
    // with attach set, inflate would return the parent and bind would then search and cast the
    // wrong view.
    View root = inflater.inflate(R.layout.drawing_drawer, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws, the view has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree matches drawing_drawer, including one inflated elsewhere. Lookups
   * run in a fixed order, and the first id that is absent is the one reported.
   */
  @NonNull
  public static DrawingDrawerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names the view in the exception.
    int id;
    // The only normal exit from this block is the return at its end. Control leaves it early only
    // through break, so the code after the block runs only when a view is missing.
    missingId: {
      // id is reassigned before each lookup so that, at any break, it holds exactly the id that
      // was not found.
      id = R.id.addButton;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // not rootView itself, and returns null when nothing matches.
      MaterialButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.addTagButton;
      MaterialButton addTagButton = ViewBindings.findChildViewById(rootView, id);
      if (addTagButton == null) {
        break missingId;
      }

      id = R.id.alignGridCheckbox;
      CheckBox alignGridCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (alignGridCheckbox == null) {
        break missingId;
      }

      id = R.id.allTagsContainer;
      TagView allTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (allTagsContainer == null) {
        break missingId;
      }

      id = R.id.allTagsTitle;
      TextView allTagsTitle = ViewBindings.findChildViewById(rootView, id);
      if (allTagsTitle == null) {
        break missingId;
      }

      // The layout id is background_color while the field is backgroundColor. Renaming the id in
      // the layout means changing this lookup and the field together.
      id = R.id.background_color;
      TextView backgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColor == null) {
        break missingId;
      }

      id = R.id.background_color_button;
      ColorButton backgroundColorButton = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColorButton == null) {
        break missingId;
      }

      id = R.id.backgroundGroup;
      LinearLayout backgroundGroup = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGroup == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.deleteContentButton;
      MaterialButton deleteContentButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteContentButton == null) {
        break missingId;
      }

      id = R.id.diagramModeCheckbox;
      CheckBox diagramModeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (diagramModeCheckbox == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      MaterialButton dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.documentTitle;
      EditText documentTitle = ViewBindings.findChildViewById(rootView, id);
      if (documentTitle == null) {
        break missingId;
      }

      id = R.id.drawerPageInfoText;
      TextView drawerPageInfoText = ViewBindings.findChildViewById(rootView, id);
      if (drawerPageInfoText == null) {
        break missingId;
      }

      id = R.id.exportDeco;
      CheckBox exportDeco = ViewBindings.findChildViewById(rootView, id);
      if (exportDeco == null) {
        break missingId;
      }

      id = R.id.exportEvernoteButton;
      MaterialButton exportEvernoteButton = ViewBindings.findChildViewById(rootView, id);
      if (exportEvernoteButton == null) {
        break missingId;
      }

      id = R.id.exportHwsmButton;
      MaterialButton exportHwsmButton = ViewBindings.findChildViewById(rootView, id);
      if (exportHwsmButton == null) {
        break missingId;
      }

      id = R.id.exportImageButton;
      MaterialButton exportImageButton = ViewBindings.findChildViewById(rootView, id);
      if (exportImageButton == null) {
        break missingId;
      }

      id = R.id.exportPdfButton;
      MaterialButton exportPdfButton = ViewBindings.findChildViewById(rootView, id);
      if (exportPdfButton == null) {
        break missingId;
      }

      id = R.id.exportSvgButton;
      MaterialButton exportSvgButton = ViewBindings.findChildViewById(rootView, id);
      if (exportSvgButton == null) {
        break missingId;
      }

      id = R.id.exportgroup;
      LinearLayout exportgroup = ViewBindings.findChildViewById(rootView, id);
      if (exportgroup == null) {
        break missingId;
      }

      id = R.id.includedDrawerHeader;
      // An included layout is found by the id on its include and kept as a plain View, because the
      // nested binding's bind decides the root type.
      View includedDrawerHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedDrawerHeader == null) {
        break missingId;
      }
      // The nested bind runs at once and throws its own NullPointerException if a view inside the
      // header layout is missing. In that case the premium lookup and every lookup after it are
      // never tried.
      DrawerHeaderBinding binding_includedDrawerHeader = DrawerHeaderBinding.bind(includedDrawerHeader);

      id = R.id.includedDrawerPremium;
      View includedDrawerPremium = ViewBindings.findChildViewById(rootView, id);
      if (includedDrawerPremium == null) {
        break missingId;
      }
      // Same as the header: a view missing inside the premium layout makes this call throw before
      // newLabelTitle is looked up.
      PremiumBinding binding_includedDrawerPremium = PremiumBinding.bind(includedDrawerPremium);

      id = R.id.newLabelTitle;
      TextView newLabelTitle = ViewBindings.findChildViewById(rootView, id);
      if (newLabelTitle == null) {
        break missingId;
      }

      id = R.id.newTag;
      EditText newTag = ViewBindings.findChildViewById(rootView, id);
      if (newTag == null) {
        break missingId;
      }

      id = R.id.newTagGroup;
      LinearLayout newTagGroup = ViewBindings.findChildViewById(rootView, id);
      if (newTagGroup == null) {
        break missingId;
      }

      id = R.id.orientation;
      TextView orientation = ViewBindings.findChildViewById(rootView, id);
      if (orientation == null) {
        break missingId;
      }

      id = R.id.orientationSpinner;
      Spinner orientationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (orientationSpinner == null) {
        break missingId;
      }

      id = R.id.page_ruling;
      TextView pageRuling = ViewBindings.findChildViewById(rootView, id);
      if (pageRuling == null) {
        break missingId;
      }

      id = R.id.page_size;
      TextView pageSize = ViewBindings.findChildViewById(rootView, id);
      if (pageSize == null) {
        break missingId;
      }

      id = R.id.pageSpinner;
      Spinner pageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pageSpinner == null) {
        break missingId;
      }

      id = R.id.pagegroup;
      LinearLayout pagegroup = ViewBindings.findChildViewById(rootView, id);
      if (pagegroup == null) {
        break missingId;
      }

      id = R.id.penOnly;
      CheckBox penOnly = ViewBindings.findChildViewById(rootView, id);
      if (penOnly == null) {
        break missingId;
      }

      id = R.id.rateButton;
      MaterialButton rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scribaButton;
      MaterialButton scribaButton = ViewBindings.findChildViewById(rootView, id);
      if (scribaButton == null) {
        break missingId;
      }

      // Lookups follow the alphabetical order of the field names, so show100Button, show150Button
      // and show50Button are checked in that order. If both show150Button and show50Button are
      // missing, the message names show150Button.
      id = R.id.show100Button;
      MaterialButton show100Button = ViewBindings.findChildViewById(rootView, id);
      if (show100Button == null) {
        break missingId;
      }

      id = R.id.show150Button;
      MaterialButton show150Button = ViewBindings.findChildViewById(rootView, id);
      if (show150Button == null) {
        break missingId;
      }

      id = R.id.show50Button;
      MaterialButton show50Button = ViewBindings.findChildViewById(rootView, id);
      if (show50Button == null) {
        break missingId;
      }

      id = R.id.showAllButton;
      MaterialButton showAllButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllButton == null) {
        break missingId;
      }

      id = R.id.showPageButton;
      MaterialButton showPageButton = ViewBindings.findChildViewById(rootView, id);
      if (showPageButton == null) {
        break missingId;
      }

      id = R.id.showPageWidthButton;
      MaterialButton showPageWidthButton = ViewBindings.findChildViewById(rootView, id);
      if (showPageWidthButton == null) {
        break missingId;
      }

      id = R.id.showZoomSettings;
      GroupOpenerCloser showZoomSettings = ViewBindings.findChildViewById(rootView, id);
      if (showZoomSettings == null) {
        break missingId;
      }

      id = R.id.sizeSpinner;
      Spinner sizeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sizeSpinner == null) {
        break missingId;
      }

      id = R.id.smoothBar;
      SeekbarWithIntervals smoothBar = ViewBindings.findChildViewById(rootView, id);
      if (smoothBar == null) {
        break missingId;
      }

      id = R.id.smoothInfo;
      TextView smoothInfo = ViewBindings.findChildViewById(rootView, id);
      if (smoothInfo == null) {
        break missingId;
      }

      id = R.id.smoothText;
      TextView smoothText = ViewBindings.findChildViewById(rootView, id);
      if (smoothText == null) {
        break missingId;
      }

      id = R.id.smoothcontainer;
      LinearLayout smoothcontainer = ViewBindings.findChildViewById(rootView, id);
      if (smoothcontainer == null) {
        break missingId;
      }

      id = R.id.snapshotButton;
      MaterialButton snapshotButton = ViewBindings.findChildViewById(rootView, id);
      if (snapshotButton == null) {
        break missingId;
      }

      id = R.id.stylusgroup;
      LinearLayout stylusgroup = ViewBindings.findChildViewById(rootView, id);
      if (stylusgroup == null) {
        break missingId;
      }

      id = R.id.syncCloudCheckbox;
      CheckBox syncCloudCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (syncCloudCheckbox == null) {
        break missingId;
      }

      id = R.id.tagContainer2;
      TagView tagContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (tagContainer2 == null) {
        break missingId;
      }

      id = R.id.tagGroup2;
      LinearLayout tagGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (tagGroup2 == null) {
        break missingId;
      }

      id = R.id.testCalligraphyTrialButton;
      MaterialButton testCalligraphyTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (testCalligraphyTrialButton == null) {
        break missingId;
      }

      id = R.id.textExportDocument;
      TextView textExportDocument = ViewBindings.findChildViewById(rootView, id);
      if (textExportDocument == null) {
        break missingId;
      }

      id = R.id.textExportPage;
      TextView textExportPage = ViewBindings.findChildViewById(rootView, id);
      if (textExportPage == null) {
        break missingId;
      }

      id = R.id.zoomLockBox;
      CheckBox zoomLockBox = ViewBindings.findChildViewById(rootView, id);
      if (zoomLockBox == null) {
        break missingId;
      }

      id = R.id.zoomgroup;
      LinearLayout zoomgroup = ViewBindings.findChildViewById(rootView, id);
      if (zoomgroup == null) {
        break missingId;
      }

      // Because construction happens only after all lookups, no partly filled binding can exist.
      // The cast of rootView to LinearLayout also happens here, after every child was found, so a
      // root of another type fails with a ClassCastException instead of the missing-view message.
      return new DrawingDrawerBinding((LinearLayout) rootView, addButton, addTagButton,
          alignGridCheckbox, allTagsContainer, allTagsTitle, backgroundColor,
          backgroundColorButton, backgroundGroup, deleteButton, deleteContentButton,
          diagramModeCheckbox, dismissButton, documentTitle, drawerPageInfoText, exportDeco,
          exportEvernoteButton, exportHwsmButton, exportImageButton, exportPdfButton, exportSvgButton,
          exportgroup, binding_includedDrawerHeader, binding_includedDrawerPremium, newLabelTitle,
          newTag, newTagGroup, orientation, orientationSpinner, pageRuling, pageSize, pageSpinner,
          pagegroup, penOnly, rateButton, saveButton, scribaButton, show100Button, show150Button,
          show50Button, showAllButton, showPageButton, showPageWidthButton, showZoomSettings,
          sizeSpinner, smoothBar, smoothInfo, smoothText, smoothcontainer, snapshotButton,
          stylusgroup, syncCloudCheckbox, tagContainer2, tagGroup2, testCalligraphyTrialButton,
          textExportDocument, textExportPage, zoomLockBox, zoomgroup);
    }
    // getResourceName turns the int id into its full resource name. For example, if only the last
    // lookup failed, it gives package:id/zoomgroup, so the message names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned in this case; the NullPointerException is the only way bind reports a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
