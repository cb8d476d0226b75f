/*
 * Wraps the premium layout in one object whose final fields hold each required child view, so
 * callers reach them without looking them up again. Either inflate overload builds the tree from
 * R.layout.premium and passes it to bind. bind can also wrap a tree inflated elsewhere: it looks
 * up eighteen ids in a fixed order and fails on the first one that is absent. After construction
 * the object keeps no state beyond these references, all taken from one view tree.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import net.soldavia.handwrite.R;
import net.soldavia.tools.widgets.GroupOpenerCloser;

public final class PremiumBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allPrice;

  @NonNull
  public final TextView coffeePrice;

  @NonNull
  public final MaterialButton premiumAllButton;

  @NonNull
  public final MaterialCardView premiumAllCard;

  @NonNull
  public final TextView premiumAllFound;

  @NonNull
  public final TextView premiumAllTitle;

  @NonNull
  public final MaterialButton premiumCoffeeButton;

  @NonNull
  public final MaterialCardView premiumCoffeeCard;

  @NonNull
  public final TextView premiumHelp;

  @NonNull
  public final TextView premiumHelpCoffee;

  @NonNull
  public final TextView premiumHelpTrial;

  /**
   * This view is never looked up by id: bind sets it to the root itself, so it and rootView are
   * one LinearLayout.
   */
  @NonNull
  public final LinearLayout premiumLayout;

  @NonNull
  public final MaterialButton premiumRestoreButton;

  @NonNull
  public final MaterialButton premiumTrialButton;

  @NonNull
  public final MaterialCardView premiumTrialCard;

  @NonNull
  public final TextView premiumTrialTitle;

  @NonNull
  public final LinearLayout premiumgroup;

  /**
   * Filled from the id premiumgroup_opener; the field name drops the underscore.
   */
  @NonNull
  public final GroupOpenerCloser premiumgroupOpener;

  @NonNull
  public final TextView trialPrice;

  /**
   * Private, so instances come only from bind, which passes only views it has already found to be
   * non-null.
   */
  private PremiumBinding(@NonNull LinearLayout rootView, @NonNull TextView allPrice,
      @NonNull TextView coffeePrice, @NonNull MaterialButton premiumAllButton,
      @NonNull MaterialCardView premiumAllCard, @NonNull TextView premiumAllFound,
      @NonNull TextView premiumAllTitle, @NonNull MaterialButton premiumCoffeeButton,
      @NonNull MaterialCardView premiumCoffeeCard, @NonNull TextView premiumHelp,
      @NonNull TextView premiumHelpCoffee, @NonNull TextView premiumHelpTrial,
      @NonNull LinearLayout premiumLayout, @NonNull MaterialButton premiumRestoreButton,
      @NonNull MaterialButton premiumTrialButton, @NonNull MaterialCardView premiumTrialCard,
      @NonNull TextView premiumTrialTitle, @NonNull LinearLayout premiumgroup,
      @NonNull GroupOpenerCloser premiumgroupOpener, @NonNull TextView trialPrice) {
    this.rootView = rootView;
    this.allPrice = allPrice;
    this.coffeePrice = coffeePrice;
    this.premiumAllButton = premiumAllButton;
    this.premiumAllCard = premiumAllCard;
    this.premiumAllFound = premiumAllFound;
    this.premiumAllTitle = premiumAllTitle;
    this.premiumCoffeeButton = premiumCoffeeButton;
    this.premiumCoffeeCard = premiumCoffeeCard;
    this.premiumHelp = premiumHelp;
    this.premiumHelpCoffee = premiumHelpCoffee;
    this.premiumHelpTrial = premiumHelpTrial;
    this.premiumLayout = premiumLayout;
    this.premiumRestoreButton = premiumRestoreButton;
    this.premiumTrialButton = premiumTrialButton;
    this.premiumTrialCard = premiumTrialCard;
    this.premiumTrialTitle = premiumTrialTitle;
    this.premiumgroup = premiumgroup;
    this.premiumgroupOpener = premiumgroupOpener;
    this.trialPrice = trialPrice;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.allPrice;
      TextView allPrice = ViewBindings.findChildViewById(rootView, id);
      if (allPrice == null) {
        break missingId;
      }

      id = R.id.coffeePrice;
      TextView coffeePrice = ViewBindings.findChildViewById(rootView, id);
      if (coffeePrice == null) {
        break missingId;
      }

      id = R.id.premiumAllButton;
      MaterialButton premiumAllButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumAllButton == null) {
        break missingId;
      }

      id = R.id.premiumAllCard;
      MaterialCardView premiumAllCard = ViewBindings.findChildViewById(rootView, id);
      if (premiumAllCard == null) {
        break missingId;
      }

      id = R.id.premiumAllFound;
      TextView premiumAllFound = ViewBindings.findChildViewById(rootView, id);
      if (premiumAllFound == null) {
        break missingId;
      }

      id = R.id.premiumAllTitle;
      TextView premiumAllTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumAllTitle == null) {
        break missingId;
      }

      id = R.id.premiumCoffeeButton;
      MaterialButton premiumCoffeeButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumCoffeeButton == null) {
        break missingId;
      }

      id = R.id.premiumCoffeeCard;
      MaterialCardView premiumCoffeeCard = ViewBindings.findChildViewById(rootView, id);
      if (premiumCoffeeCard == null) {
        break missingId;
      }

      id = R.id.premiumHelp;
      TextView premiumHelp = ViewBindings.findChildViewById(rootView, id);
      if (premiumHelp == null) {
        break missingId;
      }

      id = R.id.premiumHelpCoffee;
      TextView premiumHelpCoffee = ViewBindings.findChildViewById(rootView, id);
      if (premiumHelpCoffee == null) {
        break missingId;
      }

      id = R.id.premiumHelpTrial;
      TextView premiumHelpTrial = ViewBindings.findChildViewById(rootView, id);
      if (premiumHelpTrial == null) {
        break missingId;
      }

      // The root doubles as premiumLayout, and this cast is where a root of another type stops
      // bind.
      LinearLayout premiumLayout = (LinearLayout) rootView;

      id = R.id.premiumRestoreButton;
      MaterialButton premiumRestoreButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumRestoreButton == null) {
        break missingId;
      }

      id = R.id.premiumTrialButton;
      MaterialButton premiumTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumTrialButton == null) {
        break missingId;
      }

      id = R.id.premiumTrialCard;
      MaterialCardView premiumTrialCard = ViewBindings.findChildViewById(rootView, id);
      if (premiumTrialCard == null) {
        break missingId;
      }

      id = R.id.premiumTrialTitle;
      TextView premiumTrialTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumTrialTitle == null) {
        break missingId;
      }

      id = R.id.premiumgroup;
      LinearLayout premiumgroup = ViewBindings.findChildViewById(rootView, id);
      if (premiumgroup == null) {
        break missingId;
      }

      id = R.id.premiumgroup_opener;
      GroupOpenerCloser premiumgroupOpener = ViewBindings.findChildViewById(rootView, id);
      if (premiumgroupOpener == null) {
        break missingId;
      }

      id = R.id.trialPrice;
      TextView trialPrice = ViewBindings.findChildViewById(rootView, id);
      if (trialPrice == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view, so every field of the new object is
      // non-null.
      return new PremiumBinding((LinearLayout) rootView, allPrice, coffeePrice, premiumAllButton,
          premiumAllCard, premiumAllFound, premiumAllTitle, premiumCoffeeButton, premiumCoffeeCard,
          premiumHelp, premiumHelpCoffee, premiumHelpTrial, premiumLayout, premiumRestoreButton,
          premiumTrialButton, premiumTrialCard, premiumTrialTitle, premiumgroup, premiumgroupOpener,
          trialPrice);
    }
    // Turns the last id tried into its resource name. For example, a tree lacking trialPrice
    // passes seventeen checks, leaves with id set to R.id.trialPrice, and gives a message ending
    // in id/trialPrice.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means callers never receive a partly bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
