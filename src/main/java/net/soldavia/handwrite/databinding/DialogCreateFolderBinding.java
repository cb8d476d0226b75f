/*
 * Binds the dialog_create_folder layout, whose LinearLayout root holds one required EditText, to a
 * typed object. Both inflate methods end in bind, which throws a NullPointerException naming
 * folder_name if that view is absent, and a ClassCastException if the root is not a LinearLayout.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

public final class DialogCreateFolderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText folderName;

  private DialogCreateFolderBinding(@NonNull LinearLayout rootView, @NonNull EditText folderName) {
    this.rootView = rootView;
    this.folderName = folderName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is the layout's root, not parent;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_create_folder, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateFolderBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.folder_name;
      // The id folder_name maps to the field folderName; a view with that id that is not an
      // EditText throws ClassCastException at this assignment.
      EditText folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout, and it runs only after folder_name was
      // found.
      return new DialogCreateFolderBinding((LinearLayout) rootView, folderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
