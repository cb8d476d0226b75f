/*
 * Wraps the color sidebar layout, whose root view is itself the GridLayout exposed as colorBar, so
 * both fields refer to the same view. The inflate overloads create the view from the layout
 * resource, and bind wraps an already existing view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.soldavia.handwrite.R;

public final class ColorSidebarBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final GridLayout colorBar;

  private ColorSidebarBinding(@NonNull GridLayout rootView, @NonNull GridLayout colorBar) {
    this.rootView = rootView;
    this.colorBar = colorBar;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorSidebarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout parameters from the XML root are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorSidebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view by hand, so the view is attached only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.color_sidebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorSidebarBinding bind(@NonNull View rootView) {
    // Explicit check for callers that ignore the NonNull annotation; the message names the
    // argument that was null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not a GridLayout.
    GridLayout colorBar = (GridLayout) rootView;

    return new ColorSidebarBinding((GridLayout) rootView, colorBar);
  }
}
