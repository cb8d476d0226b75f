/*
 * Binds the toolbar_page_info layout to typed fields under a LinearLayout root: a ColorButton, an
 * ImageButton, five HintedImageButtons, a TextView and a ProgressBar. inflate builds the tree and
 * defers to bind. bind either finds all nine views and calls the private constructor or throws, so
 * no instance holds a null view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.HintedImageButton;

public final class ToolbarPageInfoBinding {
  private final LinearLayout rootView;

  public final ColorButton colorButton;

  public final ImageButton drawerButton;

  public final HintedImageButton layerButton;

  public final HintedImageButton leftButton;

  public final TextView pageInfoText;

  public final HintedImageButton penButton;

  public final HintedImageButton photoButton;

  /**
   * The view under R.id.progressButton must be a ProgressBar, or the assignment in bind throws
   * ClassCastException.
   */
  public final ProgressBar progressButton;

  public final HintedImageButton rightButton;

  private ToolbarPageInfoBinding(LinearLayout rootView, ColorButton colorButton,
      ImageButton drawerButton, HintedImageButton layerButton,
      HintedImageButton leftButton, TextView pageInfoText,
      HintedImageButton penButton, HintedImageButton photoButton,
      ProgressBar progressButton, HintedImageButton rightButton) {
    this.rootView = rootView;
    this.colorButton = colorButton;
    this.drawerButton = drawerButton;
    this.layerButton = layerButton;
    this.leftButton = leftButton;
    this.pageInfoText = pageInfoText;
    this.penButton = penButton;
    this.photoButton = photoButton;
    this.progressButton = progressButton;
    this.rightButton = rightButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * For callers with no container; the returned root has no parent until one adds it.
   */
  public static ToolbarPageInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarPageInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied through addView rather than the inflater, so the root is attached
    // only after inflation finishes. A true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.toolbar_page_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the nine IDs one after another, in alphabetical order of field name. The first lookup
   * that returns null ends the labeled block with id still set to that ID.
   */
  public static ToolbarPageInfoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.colorButton;
      ColorButton colorButton = ViewBindings.findChildViewById(rootView, id);
      if (colorButton == null) {
        break missingId;
      }

      id = R.id.drawerButton;
      ImageButton drawerButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerButton == null) {
        break missingId;
      }

      id = R.id.layerButton;
      HintedImageButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.leftButton;
      HintedImageButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.pageInfoText;
      TextView pageInfoText = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoText == null) {
        break missingId;
      }

      id = R.id.penButton;
      HintedImageButton penButton = ViewBindings.findChildViewById(rootView, id);
      if (penButton == null) {
        break missingId;
      }

      id = R.id.photoButton;
      HintedImageButton photoButton = ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      id = R.id.progressButton;
      ProgressBar progressButton = ViewBindings.findChildViewById(rootView, id);
      if (progressButton == null) {
        break missingId;
      }

      id = R.id.rightButton;
      HintedImageButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast requires the root itself to be a
      // LinearLayout.
      return new ToolbarPageInfoBinding((LinearLayout) rootView, colorButton, drawerButton,
          layerButton, leftButton, pageInfoText, penButton, photoButton, progressButton,
          rightButton);
    }
    // Turns the numeric ID into its resource name, such as package:id/penButton when penButton is
    // absent, so the exception names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
