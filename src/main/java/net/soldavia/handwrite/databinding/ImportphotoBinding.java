/*
 * Exposes the photo import layout's three buttons (camera, clipboard and gallery) as typed fields
 * under a LinearLayout root. Callers inflate the layout or pass an existing root to bind. bind
 * resolves the buttons in that order and builds the binding only when all three are found;
 * otherwise it throws with the missing id's name.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;

public final class ImportphotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton importcamera;

  @NonNull
  public final MaterialButton importclipboard;

  @NonNull
  public final MaterialButton importgallery;

  private ImportphotoBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton importcamera,
      @NonNull MaterialButton importclipboard, @NonNull MaterialButton importgallery) {
    this.rootView = rootView;
    this.importcamera = importcamera;
    this.importclipboard = importclipboard;
    this.importgallery = importgallery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportphotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportphotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root. The root is attached by
    // hand only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.importphoto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportphotoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so a break out of this block leaves id naming the button that
    // was not found.
    missingId: {
      id = R.id.importcamera;
      MaterialButton importcamera = ViewBindings.findChildViewById(rootView, id);
      if (importcamera == null) {
        break missingId;
      }

      id = R.id.importclipboard;
      MaterialButton importclipboard = ViewBindings.findChildViewById(rootView, id);
      if (importclipboard == null) {
        break missingId;
      }

      id = R.id.importgallery;
      MaterialButton importgallery = ViewBindings.findChildViewById(rootView, id);
      if (importgallery == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The root cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new ImportphotoBinding((LinearLayout) rootView, importcamera, importclipboard,
          importgallery);
    }
    // For example, a layout with camera and clipboard buttons but no gallery button breaks at the
    // third check, and the message names importgallery.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
