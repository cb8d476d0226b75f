/*
 * Wraps one layer row: a preview image, an opacity seek bar, and buttons for visibility and moving
 * up or down, all under a LinearLayout root. inflate builds the row and passes it to bind, which
 * finds each child in turn and throws on the first absent one. The row's root doubles as
 * messageRow, so messageRow and getRoot() return the same view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

public final class LayerrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton downButton;

  /**
   * Filled by bind with the root view itself rather than a child lookup.
   */
  @NonNull
  public final LinearLayout messageRow;

  @NonNull
  public final SeekBar opacityBar;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageButton upButton;

  @NonNull
  public final ImageButton visibleButton;

  /**
   * Private, so an instance only comes from bind after all five child lookups succeeded.
   */
  private LayerrowBinding(@NonNull LinearLayout rootView, @NonNull ImageButton downButton,
      @NonNull LinearLayout messageRow, @NonNull SeekBar opacityBar,
      @NonNull ImageView previewImage, @NonNull ImageButton upButton,
      @NonNull ImageButton visibleButton) {
    this.rootView = rootView;
    this.downButton = downButton;
    this.messageRow = messageRow;
    this.opacityBar = opacityBar;
    this.previewImage = previewImage;
    this.upButton = upButton;
    this.visibleButton = visibleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent only on request. Passing attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layerrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.downButton;
      ImageButton downButton = ViewBindings.findChildViewById(rootView, id);
      if (downButton == null) {
        break missingId;
      }

      // Needs no id check because it is the root itself. id still holds downButton's value here,
      // but no break follows this line, so an error message is never misattributed.
      LinearLayout messageRow = (LinearLayout) rootView;

      id = R.id.opacityBar;
      SeekBar opacityBar = ViewBindings.findChildViewById(rootView, id);
      if (opacityBar == null) {
        break missingId;
      }

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.upButton;
      ImageButton upButton = ViewBindings.findChildViewById(rootView, id);
      if (upButton == null) {
        break missingId;
      }

      id = R.id.visibleButton;
      ImageButton visibleButton = ViewBindings.findChildViewById(rootView, id);
      if (visibleButton == null) {
        break missingId;
      }

      // The root is cast a second time for rootView. Both casts yield the same object as
      // messageRow.
      return new LayerrowBinding((LinearLayout) rootView, downButton, messageRow, opacityBar,
          previewImage, upButton, visibleButton);
    }
    // id is the last value assigned before the failing lookup. For example, a missing upButton
    // yields a message naming upButton, not one of the earlier views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
