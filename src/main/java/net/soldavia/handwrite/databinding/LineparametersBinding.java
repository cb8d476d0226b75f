/*
 * Binds the line parameters panel: a PenWidthView, its LinearLayout container and a
 * SeekbarWithIntervals, under a LinearLayout root. Both inflate overloads end in bind. bind looks
 * the three views up in order and either returns a fully populated binding or throws naming the
 * first absent id. The two custom view types come from the app's widget packages, so the layout
 * must declare those exact classes for the typed fields to match.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.widgets.PenWidthView;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

public final class LineparametersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PenWidthView penWidth;

  @NonNull
  public final LinearLayout penwidthcontainer;

  /**
   * Declared as SeekbarWithIntervals, so the layout's widthBar view must be that class.
   */
  @NonNull
  public final SeekbarWithIntervals widthBar;

  private LineparametersBinding(@NonNull LinearLayout rootView, @NonNull PenWidthView penWidth,
      @NonNull LinearLayout penwidthcontainer, @NonNull SeekbarWithIntervals widthBar) {
    this.rootView = rootView;
    this.penWidth = penWidth;
    this.penwidthcontainer = penwidthcontainer;
    this.widthBar = widthBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineparametersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineparametersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned. It is added to parent only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.lineparameters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineparametersBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each of the three lookups, so a break out of this block leaves it on the
    // lookup that failed.
    missingId: {
      id = R.id.penWidth;
      PenWidthView penWidth = ViewBindings.findChildViewById(rootView, id);
      if (penWidth == null) {
        break missingId;
      }

      id = R.id.penwidthcontainer;
      LinearLayout penwidthcontainer = ViewBindings.findChildViewById(rootView, id);
      if (penwidthcontainer == null) {
        break missingId;
      }

      id = R.id.widthBar;
      SeekbarWithIntervals widthBar = ViewBindings.findChildViewById(rootView, id);
      if (widthBar == null) {
        break missingId;
      }

      // Reached only with all three children found. The root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new LineparametersBinding((LinearLayout) rootView, penWidth, penwidthcontainer,
          widthBar);
    }
    // For example, a layout missing penwidthcontainer passes the penWidth check, breaks at the
    // second lookup, and reports penwidthcontainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
