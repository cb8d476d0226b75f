/*
 * Binds the scribblingpad_floatbutton layout to typed fields. inflate builds the view tree and
 * hands its root to bind, which looks up four LinearLayout containers and five
 * FloatingActionButtons by ID. If all of them are found, bind passes them to the private
 * constructor; otherwise it throws. So every field is non-null once an instance exists, and
 * getRoot gives the top LinearLayout for attaching or setting as content.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.soldavia.handwrite.R;

public final class ScribblingpadFloatbuttonBinding {
  /**
   * Kept private so callers reach the top view only through getRoot. It is typed as LinearLayout
   * because bind casts the root to that class.
   */
  private final LinearLayout rootView;

  public final LinearLayout fabDocumentContainer;

  public final LinearLayout fabFolderContainer;

  public final LinearLayout fabPdfContainer;

  public final LinearLayout fabSvgContainer;

  public final FloatingActionButton floatDocument;

  public final FloatingActionButton floatFolder;

  public final FloatingActionButton floatPdf;

  public final FloatingActionButton floatPlus;

  public final FloatingActionButton floatSvg;

  private ScribblingpadFloatbuttonBinding(LinearLayout rootView,
      LinearLayout fabDocumentContainer, LinearLayout fabFolderContainer,
      LinearLayout fabPdfContainer, LinearLayout fabSvgContainer,
      FloatingActionButton floatDocument, FloatingActionButton floatFolder,
      FloatingActionButton floatPdf, FloatingActionButton floatPlus,
      FloatingActionButton floatSvg) {
    this.rootView = rootView;
    this.fabDocumentContainer = fabDocumentContainer;
    this.fabFolderContainer = fabFolderContainer;
    this.fabPdfContainer = fabPdfContainer;
    this.fabSvgContainer = fabSvgContainer;
    this.floatDocument = floatDocument;
    this.floatFolder = floatFolder;
    this.floatPdf = floatPdf;
    this.floatPlus = floatPlus;
    this.floatSvg = floatSvg;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container, and the
   * caller attaches it later.
   */
  public static ScribblingpadFloatbuttonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScribblingpadFloatbuttonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets a non-null parent supply layout parameters, while the addView
    // below decides attachment. Passing attachToParent true with a null parent fails at that
    // addView.
    View root = inflater.inflate(R.layout.scribblingpad_floatbutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order and stops at the first one missing. id is
   * reassigned before every lookup, so after a break it still holds the ID of the absent view.
   */
  public static ScribblingpadFloatbuttonBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.fab_document_container;
      LinearLayout fabDocumentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabDocumentContainer == null) {
        break missingId;
      }

      id = R.id.fab_folder_container;
      LinearLayout fabFolderContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabFolderContainer == null) {
        break missingId;
      }

      id = R.id.fab_pdf_container;
      LinearLayout fabPdfContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabPdfContainer == null) {
        break missingId;
      }

      id = R.id.fab_svg_container;
      LinearLayout fabSvgContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabSvgContainer == null) {
        break missingId;
      }

      id = R.id.float_document;
      FloatingActionButton floatDocument = ViewBindings.findChildViewById(rootView, id);
      if (floatDocument == null) {
        break missingId;
      }

      id = R.id.float_folder;
      FloatingActionButton floatFolder = ViewBindings.findChildViewById(rootView, id);
      if (floatFolder == null) {
        break missingId;
      }

      id = R.id.float_pdf;
      FloatingActionButton floatPdf = ViewBindings.findChildViewById(rootView, id);
      if (floatPdf == null) {
        break missingId;
      }

      id = R.id.float_plus;
      FloatingActionButton floatPlus = ViewBindings.findChildViewById(rootView, id);
      if (floatPlus == null) {
        break missingId;
      }

      id = R.id.float_svg;
      FloatingActionButton floatSvg = ViewBindings.findChildViewById(rootView, id);
      if (floatSvg == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new ScribblingpadFloatbuttonBinding((LinearLayout) rootView, fabDocumentContainer,
          fabFolderContainer, fabPdfContainer, fabSvgContainer, floatDocument, floatFolder,
          floatPdf, floatPlus, floatSvg);
    }
    // For example, if float_pdf is absent, the block exits with id set to R.id.float_pdf, and the
    // message ends with its resource name in package:id/float_pdf form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
