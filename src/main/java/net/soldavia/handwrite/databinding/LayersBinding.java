/*
 * Binds the layers panel, whose ScrollView root holds the layer list, copy, delete, merge-down and
 * new-layer buttons, and a help image. Callers inflate the layout or hand an existing root to
 * bind. bind resolves the children in declaration order and throws naming the first missing id.
 * The root also fills layersLayout, so layersLayout and getRoot() are one view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

public final class LayersBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton copyLayerButton;

  @NonNull
  public final ImageButton deleteLayerButton;

  /**
   * Typed as ImageView, unlike the four ImageButton fields, so callers get only ImageView's API
   * here.
   */
  @NonNull
  public final ImageView helpButton;

  /**
   * Not a child lookup: bind assigns the root here. The layout root must therefore stay a
   * ScrollView.
   */
  @NonNull
  public final ScrollView layersLayout;

  @NonNull
  public final ListView layersListView;

  @NonNull
  public final ImageButton mergedownButton;

  @NonNull
  public final ImageButton newLayerButton;

  private LayersBinding(@NonNull ScrollView rootView, @NonNull ImageButton copyLayerButton,
      @NonNull ImageButton deleteLayerButton, @NonNull ImageView helpButton,
      @NonNull ScrollView layersLayout, @NonNull ListView layersListView,
      @NonNull ImageButton mergedownButton, @NonNull ImageButton newLayerButton) {
    this.rootView = rootView;
    this.copyLayerButton = copyLayerButton;
    this.deleteLayerButton = deleteLayerButton;
    this.helpButton = helpButton;
    this.layersLayout = layersLayout;
    this.layersListView = layersListView;
    this.mergedownButton = mergedownButton;
    this.newLayerButton = newLayerButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false so the panel's root is returned. It is attached by hand only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayersBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id on the view that failed. Lookups search only
    // descendants of the root.
    missingId: {
      id = R.id.copyLayerButton;
      ImageButton copyLayerButton = ViewBindings.findChildViewById(rootView, id);
      if (copyLayerButton == null) {
        break missingId;
      }

      id = R.id.deleteLayerButton;
      ImageButton deleteLayerButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayerButton == null) {
        break missingId;
      }

      id = R.id.helpButton;
      ImageView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      // Cast from the root rather than searched for, since the child lookup never matches the
      // root. A non-ScrollView root throws ClassCastException here, before the remaining lookups
      // run.
      ScrollView layersLayout = (ScrollView) rootView;

      id = R.id.layersListView;
      ListView layersListView = ViewBindings.findChildViewById(rootView, id);
      if (layersListView == null) {
        break missingId;
      }

      id = R.id.mergedownButton;
      ImageButton mergedownButton = ViewBindings.findChildViewById(rootView, id);
      if (mergedownButton == null) {
        break missingId;
      }

      id = R.id.newLayerButton;
      ImageButton newLayerButton = ViewBindings.findChildViewById(rootView, id);
      if (newLayerButton == null) {
        break missingId;
      }

      // Reached only when all five child lookups found a view. The same root object goes in as
      // both rootView and layersLayout.
      return new LayersBinding((ScrollView) rootView, copyLayerButton, deleteLayerButton,
          helpButton, layersLayout, layersListView, mergedownButton, newLayerButton);
    }
    // Runs only after a break. For example, a layout lacking mergedownButton stops there, and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
