/*
 * Binds the premium screen layout. inflate inflates R.layout.premium_activity, and bind collects
 * the left drawer, the included premium section and the toolbar under a LinearLayout root. The
 * included section is stored as a nested PremiumBinding built from the include's root rather than
 * as a raw view, so its children are reached through premiumInclude. A missing id throws
 * NullPointerException naming it.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the premium activity layout (R.layout.premium_activity).
 * This binding provides access to the left drawer, premium content,
 * and toolbar elements.
 */
public final class PremiumActivityBinding implements ViewBinding {
  /** The root view - a LinearLayout. */
  @NonNull
  private final LinearLayout rootView;

  /** Left drawer panel. */
  @NonNull
  public final ScrollView leftDrawer;

  /** Include layout for premium content (contains PremiumBinding). */
  @NonNull
  public final PremiumBinding premiumInclude;

  /** The toolbar. */
  @NonNull
  public final Toolbar toolbar;

  private PremiumActivityBinding(@NonNull LinearLayout rootView, @NonNull ScrollView leftDrawer,
      @NonNull PremiumBinding premiumInclude, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.leftDrawer = leftDrawer;
    this.premiumInclude = premiumInclude;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.premium_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.left_drawer;
      ScrollView leftDrawer = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.premiumInclude;
      // The include is looked up as a plain View without a cast, because only its subtree is
      // handed on; the null check covers the include's root being absent.
      View premiumInclude = ViewBindings.findChildViewById(rootView, id);
      if (premiumInclude == null) {
        break missingId;
      }
      // The nested binding is built before the toolbar lookup, so it is created even when toolbar
      // later turns out to be missing.
      PremiumBinding binding_premiumInclude = PremiumBinding.bind(premiumInclude);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all three lookups succeed.
      return new PremiumActivityBinding((LinearLayout) rootView, leftDrawer,
          binding_premiumInclude, toolbar);
    }
    // id names the first missing view, checked in the order left_drawer, premiumInclude, toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
