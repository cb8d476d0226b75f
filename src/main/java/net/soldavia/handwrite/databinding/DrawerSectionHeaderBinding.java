/*
 * Wraps the drawer_section_header layout, whose root is a TextView with no referenced children.
 * The one-argument inflate forwards with a null parent and no attachment, the full inflate reads
 * the layout, and bind wraps the result after a null check.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

public final class DrawerSectionHeaderBinding {
  @NonNull
  private final TextView rootView;

  private DrawerSectionHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }

  @NonNull
  public static DrawerSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params until the
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerSectionHeaderBinding bind(@NonNull View rootView) {
    // Rejects a null view with a NullPointerException naming the parameter, before the cast to
    // TextView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DrawerSectionHeaderBinding((TextView) rootView);
  }
}
