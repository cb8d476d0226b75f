/*
 * Binds the save_bitmap layout, whose root is a ScrollView, to eight required child views: a
 * filename field and its container, two radio buttons and their group, a separator, a text view
 * and a bottom container. inflate builds the tree and hands it to bind. bind looks up each id in
 * order and throws on the first one missing, so a returned object always holds every view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

public final class SaveBitmapBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final EditText editFilename;

  @NonNull
  public final LinearLayout filename;

  @NonNull
  public final RadioButton radioJpg;

  @NonNull
  public final RadioButton radioPng;

  @NonNull
  public final RadioGroup radiogroup;

  /**
   * Typed only as View, so any view class carrying the id sep satisfies bind.
   */
  @NonNull
  public final View sep;

  @NonNull
  public final TextView textView1;

  /**
   * Private. Only bind calls it, after checking that every argument was found.
   */
  private SaveBitmapBinding(@NonNull ScrollView rootView, @NonNull LinearLayout bottom,
      @NonNull EditText editFilename, @NonNull LinearLayout filename, @NonNull RadioButton radioJpg,
      @NonNull RadioButton radioPng, @NonNull RadioGroup radiogroup, @NonNull View sep,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.editFilename = editFilename;
    this.filename = filename;
    this.radioJpg = radioJpg;
    this.radioPng = radioPng;
    this.radiogroup = radiogroup;
    this.sep = sep;
    this.textView1 = textView1;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveBitmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SaveBitmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.save_bitmap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveBitmapBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.editFilename;
      EditText editFilename = ViewBindings.findChildViewById(rootView, id);
      if (editFilename == null) {
        break missingId;
      }

      id = R.id.filename;
      LinearLayout filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.radioJpg;
      RadioButton radioJpg = ViewBindings.findChildViewById(rootView, id);
      if (radioJpg == null) {
        break missingId;
      }

      id = R.id.radioPng;
      RadioButton radioPng = ViewBindings.findChildViewById(rootView, id);
      if (radioPng == null) {
        break missingId;
      }

      id = R.id.radiogroup;
      RadioGroup radiogroup = ViewBindings.findChildViewById(rootView, id);
      if (radiogroup == null) {
        break missingId;
      }

      id = R.id.sep;
      View sep = ViewBindings.findChildViewById(rootView, id);
      if (sep == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // All eight lookups have succeeded by this point.
      return new SaveBitmapBinding((ScrollView) rootView, bottom, editFilename, filename, radioJpg,
          radioPng, radiogroup, sep, textView1);
    }
    // Resolves the id left by the break into a name. For example, a missing radioPng follows four
    // successful lookups and yields a message ending in id/radioPng.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
