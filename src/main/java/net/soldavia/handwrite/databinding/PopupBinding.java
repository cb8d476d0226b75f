/*
 * Binds the popup layout. inflate inflates R.layout.popup and optionally adds it to a parent, and
 * bind looks up the scroller card and the tracks container and wraps them with the RelativeLayout
 * root. A missing id ends the lookups and throws NullPointerException naming that id; a root of
 * another type fails its cast instead.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the popup layout (R.layout.popup).
 * This binding provides access to the popup's card view container and tracks container.
 */
public final class PopupBinding implements ViewBinding {
  /** The root view - a RelativeLayout. */
  @NonNull
  private final RelativeLayout rootView;

  /** The card view container. */
  @NonNull
  public final CardView scroller;

  /** Container for tracks. */
  @NonNull
  public final LinearLayout tracks;

  private PopupBinding(@NonNull RelativeLayout rootView, @NonNull CardView scroller,
      @NonNull LinearLayout tracks) {
    this.rootView = rootView;
    this.scroller = scroller;
    this.tracks = tracks;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBinding bind(@NonNull View rootView) {
    int id;
    // scroller is checked before tracks, so if both are missing the exception names scroller.
    missingId: {
      id = R.id.scroller;
      CardView scroller = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.tracks;
      LinearLayout tracks = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tracks == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new PopupBinding((RelativeLayout) rootView, scroller, tracks);
    }
    // id still holds whichever lookup failed, and it is turned into a package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
