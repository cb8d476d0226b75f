/*
 * Binds the scribblingpad_element layout, a MaterialCardView, to ten required child views. These
 * are two date texts, a name text, a tag view, a thumbnail, an overflow-menu image, three preview
 * images and a FolderPreviewView. inflate builds the card and passes it to bind, which checks each
 * id in order and throws on the first one missing. Each object ties together the views of one
 * inflated card and nothing else.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.cunoraz.tagview.TagView;
import com.google.android.material.card.MaterialCardView;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.widgets.FolderPreviewView;

public final class ScribblingpadElementBinding {
  /**
   * The card itself, returned by getRoot. bind casts the root to MaterialCardView, so a different
   * root type throws ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView dateCreated;

  @NonNull
  public final TextView dateModified;

  /**
   * Filled from folder_preview_1; folderPreview2 and folderPreview3 come from folder_preview_2 and
   * folder_preview_3 in the same way.
   */
  @NonNull
  public final ImageView folderPreview1;

  @NonNull
  public final ImageView folderPreview2;

  @NonNull
  public final ImageView folderPreview3;

  /**
   * Found by the id folder_previews and typed as FolderPreviewView, so a view of another class
   * under that id fails the cast inside the lookup.
   */
  @NonNull
  public final FolderPreviewView folderPreviews;

  @NonNull
  public final TextView imagename;

  @NonNull
  public final ImageView itemOverflowMenu;

  @NonNull
  public final TagView tags;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Private, so every instance comes from bind with all ten views already found.
   */
  private ScribblingpadElementBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView dateCreated, @NonNull TextView dateModified,
      @NonNull ImageView folderPreview1, @NonNull ImageView folderPreview2,
      @NonNull ImageView folderPreview3, @NonNull FolderPreviewView folderPreviews,
      @NonNull TextView imagename, @NonNull ImageView itemOverflowMenu, @NonNull TagView tags,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.dateCreated = dateCreated;
    this.dateModified = dateModified;
    this.folderPreview1 = folderPreview1;
    this.folderPreview2 = folderPreview2;
    this.folderPreview3 = folderPreview3;
    this.folderPreviews = folderPreviews;
    this.imagename = imagename;
    this.itemOverflowMenu = itemOverflowMenu;
    this.tags = tags;
    this.thumbnail = thumbnail;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScribblingpadElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScribblingpadElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scribblingpad_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScribblingpadElementBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.dateCreated;
      TextView dateCreated = ViewBindings.findChildViewById(rootView, id);
      if (dateCreated == null) {
        break missingId;
      }

      id = R.id.dateModified;
      TextView dateModified = ViewBindings.findChildViewById(rootView, id);
      if (dateModified == null) {
        break missingId;
      }

      // The three preview images are checked before folder_previews. A tree missing both
      // folder_preview_2 and folder_previews therefore reports folder_preview_2.
      id = R.id.folder_preview_1;
      ImageView folderPreview1 = ViewBindings.findChildViewById(rootView, id);
      if (folderPreview1 == null) {
        break missingId;
      }

      id = R.id.folder_preview_2;
      ImageView folderPreview2 = ViewBindings.findChildViewById(rootView, id);
      if (folderPreview2 == null) {
        break missingId;
      }

      id = R.id.folder_preview_3;
      ImageView folderPreview3 = ViewBindings.findChildViewById(rootView, id);
      if (folderPreview3 == null) {
        break missingId;
      }

      id = R.id.folder_previews;
      FolderPreviewView folderPreviews = ViewBindings.findChildViewById(rootView, id);
      if (folderPreviews == null) {
        break missingId;
      }

      id = R.id.imagename;
      TextView imagename = ViewBindings.findChildViewById(rootView, id);
      if (imagename == null) {
        break missingId;
      }

      id = R.id.item_overflow_menu;
      ImageView itemOverflowMenu = ViewBindings.findChildViewById(rootView, id);
      if (itemOverflowMenu == null) {
        break missingId;
      }

      id = R.id.tags;
      TagView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Every lookup returned a view, so the new binding has no null field.
      return new ScribblingpadElementBinding((MaterialCardView) rootView, dateCreated, dateModified,
          folderPreview1, folderPreview2, folderPreview3, folderPreviews, imagename,
          itemOverflowMenu, tags, thumbnail);
    }
    // Reports only the first id that failed. For example, a card without item_overflow_menu passes
    // seven lookups and gives a message ending in id/item_overflow_menu.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
