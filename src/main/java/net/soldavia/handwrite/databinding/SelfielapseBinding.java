/*
 * Binds the selfielapse layout: a LinearLayout root holding a LinearLayout, an ImageView and two
 * TextViews, each found by id and kept in a public final field. inflate reads the layout and ends
 * in bind; bind looks the four views up in a fixed order and builds the binding only when all four
 * exist, otherwise it throws naming the first missing id.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

public final class SelfielapseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout selfielapse;

  @NonNull
  public final ImageView selfielapseIcon;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView5;

  private SelfielapseBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout selfielapse,
      @NonNull ImageView selfielapseIcon, @NonNull TextView textView3,
      @NonNull TextView textView5) {
    this.rootView = rootView;
    this.selfielapse = selfielapse;
    this.selfielapseIcon = selfielapseIcon;
    this.textView3 = textView3;
    this.textView5 = textView5;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SelfielapseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelfielapseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.selfielapse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelfielapseBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // For example, with selfielapse and selfielapseIcon present but textView3 absent, the third
    // check breaks out, textView5 is never looked up, and the exception names textView3 even if
    // textView5 is missing too.
    missingId: {
      id = R.id.selfielapse;
      LinearLayout selfielapse = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (selfielapse == null) {
        break missingId;
      }

      id = R.id.selfielapseIcon;
      ImageView selfielapseIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (selfielapseIcon == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null; the root is cast to LinearLayout
      // here, so a root of another type throws ClassCastException rather than the missing-view
      // error.
      return new SelfielapseBinding((LinearLayout) rootView, selfielapse, selfielapseIcon, textView3,
          textView5);
    }
    // Converts the numeric id into its resource name so the message identifies the view by name
    // rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
