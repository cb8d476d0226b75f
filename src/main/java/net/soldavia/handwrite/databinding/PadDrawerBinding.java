/*
 * Holds typed references to the views of the pad_drawer layout so callers can reach them without
 * repeated lookups. A caller either inflates the layout through one of the two inflate overloads,
 * which both end in bind, or passes an already inflated root straight to bind. bind looks up each
 * required view by resource id in a fixed order and wraps the two included layouts in their own
 * binding classes. It builds the object only after every lookup has succeeded, and otherwise
 * throws with the id of the first view it could not find. All fields are final and set once in the
 * private constructor, so an instance never changes which views it points to.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cunoraz.tagview.TagView;
import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;
import net.soldavia.tools.widgets.GroupOpenerCloser;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate. On that path every field has been checked non-null before construction.
 */
public final class PadDrawerBinding {
  /**
   * The inflated root that getRoot returns. It is the same object as leftDrawerLl, because bind
   * passes the cast root for both parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeText;

  @NonNull
  public final LinearLayout changegroup;

  @NonNull
  public final MaterialButton cloudSyncButton;

  @NonNull
  public final TextView cloudSyncStatus;

  @NonNull
  public final MaterialButton createFolderButton;

  @NonNull
  public final LinearLayout folderGroup;

  @NonNull
  public final ListView folderListView;

  @NonNull
  public final TextView handwriteText;

  @NonNull
  public final TextView imortDescription;

  @NonNull
  public final MaterialButton importHwsmButton;

  @NonNull
  public final LinearLayout importgroup;

  /**
   * A nested binding rather than a view: bind finds the view under R.id.includedDrawerHeader and
   * hands it to DrawerHeaderBinding.bind, so the header's own views are reached through this
   * object.
   */
  @NonNull
  public final DrawerHeaderBinding includedDrawerHeader;

  /**
   * Built the same way as includedDrawerHeader, from the view found under
   * R.id.includedPremiumLayout.
   */
  @NonNull
  public final PremiumBinding includedPremiumLayout;

  @NonNull
  public final LinearLayout infogroup;

  @NonNull
  public final TextView infotext;

  /**
   * Not looked up by id: bind fills it with the root itself, cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout leftDrawerLl;

  @NonNull
  public final MaterialButton rateButton;

  @NonNull
  public final MaterialButton regenerateThumbnailsButton;

  @NonNull
  public final MaterialButton resetFilterFolderTags;

  /**
   * A widget from the com.cunoraz.tagview library, looked up like the other views.
   */
  @NonNull
  public final TagView tagContainer;

  @NonNull
  public final TextView tagDescription;

  @NonNull
  public final LinearLayout taggroup;

  /**
   * Typed as the project's GroupOpenerCloser widget; bind requires a view of this id and type in
   * the layout.
   */
  @NonNull
  public final GroupOpenerCloser taggroupswitch;

  /**
   * The test buttons are required in the same way as the rest, so removing one from the layout
   * makes bind throw.
   */
  @NonNull
  public final MaterialButton testPremiumButton;

  @NonNull
  public final MaterialButton testPromoCardButton;

  @NonNull
  public final MaterialButton testRatingDialogButton;

  @NonNull
  public final MaterialButton testRecognitionInfoButton;

  @NonNull
  public final MaterialButton visitDocButton;

  @NonNull
  public final MaterialButton visitHpButton;

  @NonNull
  public final MaterialButton visitLegalButton;

  /**
   * The arguments are positional and many share a type, with eleven MaterialButtons in a row.
   * Swapping two at the call in bind would still compile and would silently attach the wrong view
   * to a field.
   */
  private PadDrawerBinding(@NonNull LinearLayout rootView, @NonNull TextView changeText,
      @NonNull LinearLayout changegroup, @NonNull MaterialButton cloudSyncButton,
      @NonNull TextView cloudSyncStatus, @NonNull MaterialButton createFolderButton,
      @NonNull LinearLayout folderGroup, @NonNull ListView folderListView,
      @NonNull TextView handwriteText, @NonNull TextView imortDescription,
      @NonNull MaterialButton importHwsmButton, @NonNull LinearLayout importgroup,
      @NonNull DrawerHeaderBinding includedDrawerHeader,
      @NonNull PremiumBinding includedPremiumLayout, @NonNull LinearLayout infogroup,
      @NonNull TextView infotext, @NonNull LinearLayout leftDrawerLl,
      @NonNull MaterialButton rateButton, @NonNull MaterialButton regenerateThumbnailsButton,
      @NonNull MaterialButton resetFilterFolderTags, @NonNull TagView tagContainer,
      @NonNull TextView tagDescription, @NonNull LinearLayout taggroup,
      @NonNull GroupOpenerCloser taggroupswitch, @NonNull MaterialButton testPremiumButton,
      @NonNull MaterialButton testPromoCardButton, @NonNull MaterialButton testRatingDialogButton,
      @NonNull MaterialButton testRecognitionInfoButton, @NonNull MaterialButton visitDocButton,
      @NonNull MaterialButton visitHpButton, @NonNull MaterialButton visitLegalButton) {
    this.rootView = rootView;
    this.changeText = changeText;
    this.changegroup = changegroup;
    this.cloudSyncButton = cloudSyncButton;
    this.cloudSyncStatus = cloudSyncStatus;
    this.createFolderButton = createFolderButton;
    this.folderGroup = folderGroup;
    this.folderListView = folderListView;
    this.handwriteText = handwriteText;
    this.imortDescription = imortDescription;
    this.importHwsmButton = importHwsmButton;
    this.importgroup = importgroup;
    this.includedDrawerHeader = includedDrawerHeader;
    this.includedPremiumLayout = includedPremiumLayout;
    this.infogroup = infogroup;
    this.infotext = infotext;
    this.leftDrawerLl = leftDrawerLl;
    this.rateButton = rateButton;
    this.regenerateThumbnailsButton = regenerateThumbnailsButton;
    this.resetFilterFolderTags = resetFilterFolderTags;
    this.tagContainer = tagContainer;
    this.tagDescription = tagDescription;
    this.taggroup = taggroup;
    this.taggroupswitch = taggroupswitch;
    this.testPremiumButton = testPremiumButton;
    this.testPromoCardButton = testPromoCardButton;
    this.testRatingDialogButton = testRatingDialogButton;
    this.testRecognitionInfoButton = testRecognitionInfoButton;
    this.visitDocButton = visitDocButton;
    this.visitHpButton = visitHpButton;
    this.visitLegalButton = visitLegalButton;
  }

  /**
   * Returns the LinearLayout that was inflated or passed to bind, which is the view to add to a
   * hierarchy or set as content.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the result is a detached tree that
   * the caller must add to a hierarchy itself.
   */
  @NonNull
  public static PadDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false and attaching is done separately below. When
    // attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.pad_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing the exception is thrown while the
    // root is already a child of parent.
    return bind(root);
  }

  /**
   * Works on any inflated tree of this layout, for example one inflated by a framework or another
   * inflater, and returns a fully populated binding or throws.
   */
  @NonNull
  public static PadDrawerBinding bind(@NonNull View rootView) {
    // Looks up every child view; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets each failed lookup break straight past the return to the throw below.
    // id always holds the last id tried, so after a break it names the view that was not found.
    missingId: {
      id = R.id.changeText;
      TextView changeText = ViewBindings.findChildViewById(rootView, id);
      if (changeText == null) {
        break missingId;
      }

      id = R.id.changegroup;
      LinearLayout changegroup = ViewBindings.findChildViewById(rootView, id);
      if (changegroup == null) {
        break missingId;
      }

      id = R.id.cloudSyncButton;
      MaterialButton cloudSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudSyncButton == null) {
        break missingId;
      }

      id = R.id.cloudSyncStatus;
      TextView cloudSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (cloudSyncStatus == null) {
        break missingId;
      }

      id = R.id.createFolderButton;
      MaterialButton createFolderButton = ViewBindings.findChildViewById(rootView, id);
      if (createFolderButton == null) {
        break missingId;
      }

      id = R.id.folder_group;
      LinearLayout folderGroup = ViewBindings.findChildViewById(rootView, id);
      if (folderGroup == null) {
        break missingId;
      }

      id = R.id.folder_list_view;
      ListView folderListView = ViewBindings.findChildViewById(rootView, id);
      if (folderListView == null) {
        break missingId;
      }

      id = R.id.handwriteText;
      TextView handwriteText = ViewBindings.findChildViewById(rootView, id);
      if (handwriteText == null) {
        break missingId;
      }

      id = R.id.imortDescription;
      TextView imortDescription = ViewBindings.findChildViewById(rootView, id);
      if (imortDescription == null) {
        break missingId;
      }

      id = R.id.importHwsmButton;
      MaterialButton importHwsmButton = ViewBindings.findChildViewById(rootView, id);
      if (importHwsmButton == null) {
        break missingId;
      }

      id = R.id.importgroup;
      LinearLayout importgroup = ViewBindings.findChildViewById(rootView, id);
      if (importgroup == null) {
        break missingId;
      }

      // The include is first looked up as a plain View so that its own binding class can resolve
      // the views inside it.
      id = R.id.includedDrawerHeader;
      View includedDrawerHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedDrawerHeader == null) {
        break missingId;
      }
      // DrawerHeaderBinding.bind runs its own lookups and can throw with an id from the header
      // layout, before the remaining lookups here are attempted.
      DrawerHeaderBinding binding_includedDrawerHeader = DrawerHeaderBinding.bind(includedDrawerHeader);

      id = R.id.includedPremiumLayout;
      View includedPremiumLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedPremiumLayout == null) {
        break missingId;
      }
      PremiumBinding binding_includedPremiumLayout = PremiumBinding.bind(includedPremiumLayout);

      id = R.id.infogroup;
      LinearLayout infogroup = ViewBindings.findChildViewById(rootView, id);
      if (infogroup == null) {
        break missingId;
      }

      id = R.id.infotext;
      TextView infotext = ViewBindings.findChildViewById(rootView, id);
      if (infotext == null) {
        break missingId;
      }

      // The cast happens partway through the sequence. A root that is not a LinearLayout passes
      // the first fifteen lookups and then fails here with a ClassCastException, not the
      // NullPointerException below.
      LinearLayout leftDrawerLl = (LinearLayout) rootView;

      id = R.id.rateButton;
      MaterialButton rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.regenerateThumbnailsButton;
      MaterialButton regenerateThumbnailsButton = ViewBindings.findChildViewById(rootView, id);
      if (regenerateThumbnailsButton == null) {
        break missingId;
      }

      id = R.id.resetFilterFolderTags;
      MaterialButton resetFilterFolderTags = ViewBindings.findChildViewById(rootView, id);
      if (resetFilterFolderTags == null) {
        break missingId;
      }

      id = R.id.tagContainer;
      TagView tagContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagContainer == null) {
        break missingId;
      }

      id = R.id.tagDescription;
      TextView tagDescription = ViewBindings.findChildViewById(rootView, id);
      if (tagDescription == null) {
        break missingId;
      }

      id = R.id.taggroup;
      LinearLayout taggroup = ViewBindings.findChildViewById(rootView, id);
      if (taggroup == null) {
        break missingId;
      }

      id = R.id.taggroupswitch;
      GroupOpenerCloser taggroupswitch = ViewBindings.findChildViewById(rootView, id);
      if (taggroupswitch == null) {
        break missingId;
      }

      id = R.id.testPremiumButton;
      MaterialButton testPremiumButton = ViewBindings.findChildViewById(rootView, id);
      if (testPremiumButton == null) {
        break missingId;
      }

      id = R.id.testPromoCardButton;
      MaterialButton testPromoCardButton = ViewBindings.findChildViewById(rootView, id);
      if (testPromoCardButton == null) {
        break missingId;
      }

      id = R.id.testRatingDialogButton;
      MaterialButton testRatingDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (testRatingDialogButton == null) {
        break missingId;
      }

      id = R.id.testRecognitionInfoButton;
      MaterialButton testRecognitionInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (testRecognitionInfoButton == null) {
        break missingId;
      }

      id = R.id.visitDocButton;
      MaterialButton visitDocButton = ViewBindings.findChildViewById(rootView, id);
      if (visitDocButton == null) {
        break missingId;
      }

      id = R.id.visitHpButton;
      MaterialButton visitHpButton = ViewBindings.findChildViewById(rootView, id);
      if (visitHpButton == null) {
        break missingId;
      }

      id = R.id.visitLegalButton;
      MaterialButton visitLegalButton = ViewBindings.findChildViewById(rootView, id);
      if (visitLegalButton == null) {
        break missingId;
      }

      // rootView is cast again for the rootView field and leftDrawerLl is passed alongside it, so
      // both fields end up referring to the same LinearLayout.
      return new PadDrawerBinding((LinearLayout) rootView, changeText, changegroup, cloudSyncButton,
          cloudSyncStatus, createFolderButton, folderGroup, folderListView, handwriteText,
          imortDescription, importHwsmButton, importgroup, binding_includedDrawerHeader,
          binding_includedPremiumLayout, infogroup, infotext, leftDrawerLl, rateButton,
          regenerateThumbnailsButton, resetFilterFolderTags, tagContainer, tagDescription, taggroup,
          taggroupswitch, testPremiumButton, testPromoCardButton, testRatingDialogButton,
          testRecognitionInfoButton, visitDocButton, visitHpButton, visitLegalButton);
    }
    // This is reached only by a break. For example, if the layout had no rateButton, id would
    // still equal R.id.rateButton, and getResourceName would return its full name in
    // package:id/rateButton form.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown, not returned as null, so callers never get a binding with a missing
    // field. An id unknown to the resources would make getResourceName itself throw instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
