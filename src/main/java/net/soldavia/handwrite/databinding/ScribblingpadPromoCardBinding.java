/*
 * Binds the scribblingpad_promo_card layout. inflate creates the tree and passes its root to bind,
 * which finds two ImageViews and two TextViews by ID and returns them with the MaterialCardView
 * root. Any missing view makes bind throw, so an instance always holds all four views.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.soldavia.handwrite.R;

public final class ScribblingpadPromoCardBinding {
  private final MaterialCardView rootView;

  public final ImageView promoDismiss;

  public final ImageView promoIcon;

  public final TextView promoLink;

  public final TextView promoMessage;

  private ScribblingpadPromoCardBinding(MaterialCardView rootView,
      ImageView promoDismiss, ImageView promoIcon, TextView promoLink,
      TextView promoMessage) {
    this.rootView = rootView;
    this.promoDismiss = promoDismiss;
    this.promoIcon = promoIcon;
    this.promoLink = promoLink;
    this.promoMessage = promoMessage;
  }

  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ScribblingpadPromoCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScribblingpadPromoCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is given false and attachment is done by hand. So parent only lends layout
    // parameters unless attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.scribblingpad_promo_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScribblingpadPromoCardBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching. Breaking out on the first null therefore leaves id
    // pointing at the missing view for the error message below.
    missingId: {
      id = R.id.promo_dismiss;
      ImageView promoDismiss = ViewBindings.findChildViewById(rootView, id);
      if (promoDismiss == null) {
        break missingId;
      }

      id = R.id.promo_icon;
      ImageView promoIcon = ViewBindings.findChildViewById(rootView, id);
      if (promoIcon == null) {
        break missingId;
      }

      id = R.id.promo_link;
      TextView promoLink = ViewBindings.findChildViewById(rootView, id);
      if (promoLink == null) {
        break missingId;
      }

      id = R.id.promo_message;
      TextView promoMessage = ViewBindings.findChildViewById(rootView, id);
      if (promoMessage == null) {
        break missingId;
      }

      // The root must itself be a MaterialCardView, or the cast throws ClassCastException.
      return new ScribblingpadPromoCardBinding((MaterialCardView) rootView, promoDismiss, promoIcon,
          promoLink, promoMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
