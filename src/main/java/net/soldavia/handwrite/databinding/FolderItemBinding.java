/*
 * Holds typed references to a folder row's delete button and text view, found under a
 * RelativeLayout root. inflate builds the row layout and hands it to bind. bind checks both
 * children and throws, naming the absent id, before any instance is built.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

public final class FolderItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton deleteItemButton;

  @NonNull
  public final TextView text1;

  private FolderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton deleteItemButton, @NonNull TextView text1) {
    this.rootView = rootView;
    this.deleteItemButton = deleteItemButton;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the row's own root comes back; it is added by hand only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.folder_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.deleteItemButton;
      ImageButton deleteItemButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteItemButton == null) {
        break missingId;
      }

      // Uses the platform android.R.id namespace, not the app's R, so the row's text view must
      // carry that framework id.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new FolderItemBinding((RelativeLayout) rootView, deleteItemButton, text1);
    }
    // id holds whichever of the two lookups returned null, because it was updated just before each
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
