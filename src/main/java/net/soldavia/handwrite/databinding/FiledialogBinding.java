/*
 * Gives typed, final references to the file dialog's views: the cancel and save/load buttons,
 * filter spinner, file list, name field, name hint, new-folder button and two inner layouts.
 * Callers either inflate the layout through one of the two inflate methods, both of which end in
 * bind, or pass an already inflated root straight to bind. bind looks up every child once, in a
 * fixed order, and throws on the first one it cannot find. So any instance that exists holds a
 * non-null view in each of its ten public fields.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;

public final class FiledialogBinding implements ViewBinding {
  /**
   * Value returned by getRoot(). bind passes the same root view in for saveFileDialog, so the two
   * are one object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton fileCancel;

  @NonNull
  public final Spinner fileFilter;

  @NonNull
  public final LinearLayout fileLinearLayout2;

  @NonNull
  public final LinearLayout fileLinearLayout3;

  @NonNull
  public final ListView fileList;

  @NonNull
  public final EditText fileName;

  @NonNull
  public final TextView fileNameHint;

  @NonNull
  public final MaterialButton fileSaveLoad;

  @NonNull
  public final MaterialButton newFolder;

  /**
   * Not found by a child lookup: bind fills this with the root view itself. The layout's root must
   * stay a LinearLayout, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout saveFileDialog;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present.
   */
  private FiledialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton fileCancel,
      @NonNull Spinner fileFilter, @NonNull LinearLayout fileLinearLayout2,
      @NonNull LinearLayout fileLinearLayout3, @NonNull ListView fileList,
      @NonNull EditText fileName, @NonNull TextView fileNameHint,
      @NonNull MaterialButton fileSaveLoad, @NonNull MaterialButton newFolder,
      @NonNull LinearLayout saveFileDialog) {
    this.rootView = rootView;
    this.fileCancel = fileCancel;
    this.fileFilter = fileFilter;
    this.fileLinearLayout2 = fileLinearLayout2;
    this.fileLinearLayout3 = fileLinearLayout3;
    this.fileList = fileList;
    this.fileName = fileName;
    this.fileNameHint = fileNameHint;
    this.fileSaveLoad = fileSaveLoad;
    this.newFolder = newFolder;
    this.saveFileDialog = saveFileDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiledialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater has no parent to build layout params from, so the root's
    // layout_ attributes are dropped for this result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiledialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the call returns the layout's own
    // root rather than the parent. The parent still supplies layout params, and the next lines add
    // the root by hand. When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.filedialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiledialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this block it still holds the id that
    // failed. findChildViewById searches only the root's descendants, never the root itself.
    missingId: {
      id = R.id.fileCancel;
      MaterialButton fileCancel = ViewBindings.findChildViewById(rootView, id);
      if (fileCancel == null) {
        break missingId;
      }

      id = R.id.fileFilter;
      Spinner fileFilter = ViewBindings.findChildViewById(rootView, id);
      if (fileFilter == null) {
        break missingId;
      }

      id = R.id.fileLinearLayout2;
      LinearLayout fileLinearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (fileLinearLayout2 == null) {
        break missingId;
      }

      id = R.id.fileLinearLayout3;
      LinearLayout fileLinearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (fileLinearLayout3 == null) {
        break missingId;
      }

      id = R.id.fileList;
      ListView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.fileName;
      EditText fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.fileNameHint;
      TextView fileNameHint = ViewBindings.findChildViewById(rootView, id);
      if (fileNameHint == null) {
        break missingId;
      }

      id = R.id.fileSaveLoad;
      MaterialButton fileSaveLoad = ViewBindings.findChildViewById(rootView, id);
      if (fileSaveLoad == null) {
        break missingId;
      }

      id = R.id.newFolder;
      MaterialButton newFolder = ViewBindings.findChildViewById(rootView, id);
      if (newFolder == null) {
        break missingId;
      }

      // Taken as the root cast rather than searched for, because the child lookup would skip the
      // root.
      LinearLayout saveFileDialog = (LinearLayout) rootView;

      return new FiledialogBinding((LinearLayout) rootView, fileCancel, fileFilter,
          fileLinearLayout2, fileLinearLayout3, fileList, fileName, fileNameHint, fileSaveLoad,
          newFolder, saveFileDialog);
    }
    // Reached only through a break. For example, a layout without fileList stops at that lookup,
    // and the message names its resource entry, in the form package:id/fileList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
