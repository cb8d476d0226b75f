/*
 * Binds the dialog_delete_folder layout, a LinearLayout root with a RadioGroup, a TextView and two
 * RadioButtons under it, to typed fields. The inflate methods and bind follow one path: inflate
 * the layout, optionally attach it, then look up each view by id in a fixed order and stop with a
 * NullPointerException at the first one missing. Only bind constructs instances, so all four child
 * fields are non-null once a binding exists.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

public final class DialogDeleteFolderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup deleteOptionsGroup;

  @NonNull
  public final TextView message;

  @NonNull
  public final RadioButton radioDeleteContents;

  @NonNull
  public final RadioButton radioKeepContents;

  /**
   * Private, so only bind creates instances. The two RadioButton parameters share a type, so
   * swapping radioDeleteContents and radioKeepContents in the call in bind would still compile.
   */
  private DialogDeleteFolderBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup deleteOptionsGroup, @NonNull TextView message,
      @NonNull RadioButton radioDeleteContents, @NonNull RadioButton radioKeepContents) {
    this.rootView = rootView;
    this.deleteOptionsGroup = deleteOptionsGroup;
    this.message = message;
    this.radioDeleteContents = radioDeleteContents;
    this.radioKeepContents = radioKeepContents;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_delete_folder, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException;
    // the root is attached before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteFolderBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // Lookups run in this order, so with both message and radio_keep_contents absent, the
      // exception names message.
      id = R.id.delete_options_group;
      RadioGroup deleteOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (deleteOptionsGroup == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.radio_delete_contents;
      RadioButton radioDeleteContents = ViewBindings.findChildViewById(rootView, id);
      if (radioDeleteContents == null) {
        break missingId;
      }

      id = R.id.radio_keep_contents;
      RadioButton radioKeepContents = ViewBindings.findChildViewById(rootView, id);
      if (radioKeepContents == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed; any other root type
      // throws ClassCastException here rather than the missing-view exception.
      return new DialogDeleteFolderBinding((LinearLayout) rootView, deleteOptionsGroup, message,
          radioDeleteContents, radioKeepContents);
    }
    // id holds the resource from the lookup that broke out of the block, and getResourceName turns
    // it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
