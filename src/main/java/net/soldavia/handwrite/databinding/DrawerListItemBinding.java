/*
 * Wraps the drawer_list_item layout, a single TextView that serves as both the root and the
 * textView field. inflate produces the view and passes it to bind, which does the casting; getRoot
 * and getRootView return that one stored view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

public final class DrawerListItemBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private DrawerListItemBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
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
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout has no children to look up, so textView is the root itself; both fields refer to
    // the same object, and setting text through one shows through the other.
    TextView textView = (TextView) rootView;

    return new DrawerListItemBinding((TextView) rootView, textView);
  }
}
