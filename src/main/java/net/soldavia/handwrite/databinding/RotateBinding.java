/*
 * Holds the seven required child views of the rotate layout under a LinearLayout root: an image, a
 * seek bar, an editable degree field with a text label, an apply button and two containers.
 * inflate builds the tree from R.layout.rotate and calls bind. bind checks each id in declaration
 * order and throws for the first one not found, and it can also wrap a tree that is already
 * inflated. The object is only a set of final references.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;

public final class RotateBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final TextView degreeStatic;

  @NonNull
  public final EditText degreeText;

  @NonNull
  public final LinearLayout editrotationcontainer;

  @NonNull
  public final SeekBar rotateBar;

  @NonNull
  public final ImageView rotateView;

  @NonNull
  public final LinearLayout rotationbarcontainer;

  /**
   * Private, so bind is the only way in, and it passes only views it has already checked.
   */
  private RotateBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton applyButton,
      @NonNull TextView degreeStatic, @NonNull EditText degreeText,
      @NonNull LinearLayout editrotationcontainer, @NonNull SeekBar rotateBar,
      @NonNull ImageView rotateView, @NonNull LinearLayout rotationbarcontainer) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.degreeStatic = degreeStatic;
    this.degreeText = degreeText;
    this.editrotationcontainer = editrotationcontainer;
    this.rotateBar = rotateBar;
    this.rotateView = rotateView;
    this.rotationbarcontainer = rotationbarcontainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RotateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RotateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.rotate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RotateBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.applyButton;
      MaterialButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.degreeStatic;
      TextView degreeStatic = ViewBindings.findChildViewById(rootView, id);
      if (degreeStatic == null) {
        break missingId;
      }

      id = R.id.degreeText;
      EditText degreeText = ViewBindings.findChildViewById(rootView, id);
      if (degreeText == null) {
        break missingId;
      }

      id = R.id.editrotationcontainer;
      LinearLayout editrotationcontainer = ViewBindings.findChildViewById(rootView, id);
      if (editrotationcontainer == null) {
        break missingId;
      }

      id = R.id.rotateBar;
      SeekBar rotateBar = ViewBindings.findChildViewById(rootView, id);
      if (rotateBar == null) {
        break missingId;
      }

      id = R.id.rotateView;
      ImageView rotateView = ViewBindings.findChildViewById(rootView, id);
      if (rotateView == null) {
        break missingId;
      }

      id = R.id.rotationbarcontainer;
      LinearLayout rotationbarcontainer = ViewBindings.findChildViewById(rootView, id);
      if (rotationbarcontainer == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view, so no field is null.
      return new RotateBinding((LinearLayout) rootView, applyButton, degreeStatic, degreeText,
          editrotationcontainer, rotateBar, rotateView, rotationbarcontainer);
    }
    // Names the first missing id. For example, if degreeText is absent, applyButton and
    // degreeStatic are found, and the message ends in id/degreeText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
