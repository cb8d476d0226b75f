/*
 * Wraps the drawer_item_button layout, whose root view is itself a Button. Inflation goes through
 * inflate, which delegates to bind; bind only checks for null and casts, so passing a view that is
 * not a Button fails with a ClassCastException.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

public final class DrawerItemButtonBinding {
  @NonNull
  private final Button rootView;

  private DrawerItemButtonBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public Button getRootView() {
    return rootView;
  }

  @NonNull
  public static DrawerItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params for the root, but attaches it only
    // through addView when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.drawer_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerItemButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DrawerItemButtonBinding((Button) rootView);
  }
}
