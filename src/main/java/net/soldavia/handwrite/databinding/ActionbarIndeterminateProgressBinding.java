/*
 * Wraps the inflated actionbar_indeterminate_progress layout, whose root is a FrameLayout with no
 * child views referenced. Callers either inflate the layout through one of the inflate overloads,
 * which end in bind, or pass an already inflated view straight to bind; getRoot then hands back
 * that same root.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

public final class ActionbarIndeterminateProgressBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActionbarIndeterminateProgressBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    // Returns the stored FrameLayout typed as a plain View, so callers that only need a View don't
    // depend on the root's type.
    return getRootView();
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_indeterminate_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarIndeterminateProgressBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActionbarIndeterminateProgressBinding((FrameLayout) rootView);
  }
}
