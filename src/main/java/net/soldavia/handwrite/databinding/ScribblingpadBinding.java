/*
 * Binds the scribblingpad layout, rooted at a CoordinatorLayout, to its twelve required child
 * views and to two included sub-layouts. Each included sub-layout is wrapped in its own binding
 * object. inflate builds the tree and calls bind. bind finds each id in order, binds the included
 * layouts as it meets them, and throws on the first missing id. Any exception from a nested bind
 * leaves this bind before the later ids are tried. The result keeps only final references.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.cunoraz.tagview.TagView;

import net.soldavia.handwrite.R;

public final class ScribblingpadBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout contentFrame;

  /**
   * The same object as rootView; bind takes it from the root by cast, not by id.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TagView filterTags;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final LinearLayout folderNameContainer;

  @NonNull
  public final RecyclerView gridview;

  /**
   * Holds a nested binding object rather than a view. Its bind ran over the included layout's root
   * while this object was being built.
   */
  @NonNull
  public final ScribblingpadFloatbuttonBinding includedFloatbutton;

  /**
   * Like includedFloatbutton, this is the result of the nested bind on the view found at
   * R.id.includedPadDrawer.
   */
  @NonNull
  public final PadDrawerBinding includedPadDrawer;

  @NonNull
  public final ScrollView leftDrawer;

  @NonNull
  public final ImageView removeFolderFilter;

  @NonNull
  public final TextView sortFilterText;

  @NonNull
  public final Toolbar toolbar;

  private ScribblingpadBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout contentFrame, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull TagView filterTags, @NonNull TextView folderName,
      @NonNull LinearLayout folderNameContainer, @NonNull RecyclerView gridview,
      @NonNull ScribblingpadFloatbuttonBinding includedFloatbutton,
      @NonNull PadDrawerBinding includedPadDrawer, @NonNull ScrollView leftDrawer,
      @NonNull ImageView removeFolderFilter, @NonNull TextView sortFilterText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.filterTags = filterTags;
    this.folderName = folderName;
    this.folderNameContainer = folderNameContainer;
    this.gridview = gridview;
    this.includedFloatbutton = includedFloatbutton;
    this.includedPadDrawer = includedPadDrawer;
    this.leftDrawer = leftDrawer;
    this.removeFolderFilter = removeFolderFilter;
    this.sortFilterText = sortFilterText;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScribblingpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScribblingpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scribblingpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScribblingpadBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.content_frame;
      RelativeLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root serves as the coordinatorLayout field, so this cast decides the root's type for
      // the whole binding.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.filterTags;
      TagView filterTags = ViewBindings.findChildViewById(rootView, id);
      if (filterTags == null) {
        break missingId;
      }

      id = R.id.folder_name;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_name_container;
      LinearLayout folderNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (folderNameContainer == null) {
        break missingId;
      }

      id = R.id.gridview;
      RecyclerView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.includedFloatbutton;
      // Found by the include's own id, this view is the root of the included layout, and that is
      // what the nested bind expects.
      View includedFloatbutton = ViewBindings.findChildViewById(rootView, id);
      if (includedFloatbutton == null) {
        break missingId;
      }
      // Binds the included layout at once. An exception here propagates straight out of this bind,
      // skipping the remaining outer checks and the message below.
      ScribblingpadFloatbuttonBinding binding_includedFloatbutton = ScribblingpadFloatbuttonBinding.bind(includedFloatbutton);

      id = R.id.includedPadDrawer;
      View includedPadDrawer = ViewBindings.findChildViewById(rootView, id);
      if (includedPadDrawer == null) {
        break missingId;
      }
      // Follows the same order as the float button: find the included root, then bind it before
      // moving on to left_drawer.
      PadDrawerBinding binding_includedPadDrawer = PadDrawerBinding.bind(includedPadDrawer);

      id = R.id.left_drawer;
      ScrollView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.remove_folder_filter;
      ImageView removeFolderFilter = ViewBindings.findChildViewById(rootView, id);
      if (removeFolderFilter == null) {
        break missingId;
      }

      id = R.id.sortFilterText;
      TextView sortFilterText = ViewBindings.findChildViewById(rootView, id);
      if (sortFilterText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every outer lookup and both nested binds succeeded.
      return new ScribblingpadBinding((CoordinatorLayout) rootView, contentFrame, coordinatorLayout,
          drawerLayout, filterTags, folderName, folderNameContainer, gridview,
          binding_includedFloatbutton, binding_includedPadDrawer, leftDrawer, removeFolderFilter,
          sortFilterText, toolbar);
    }
    // Only ids checked in this method reach here. For example, a missing toolbar follows eleven
    // successful outer lookups and gives a message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
