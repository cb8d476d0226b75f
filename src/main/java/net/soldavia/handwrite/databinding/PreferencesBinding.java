/*
 * Binds the settings screen layout. inflate inflates R.layout.preferences and passes the result to
 * bind, which finds the content frame, the settings container and the toolbar by id and wraps them
 * with the CoordinatorLayout root. The root is exposed twice, through getRoot and through the
 * coordinatorLayout field. An absent id makes bind throw NullPointerException naming it, and a
 * root of another type fails its cast.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import net.soldavia.handwrite.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the preferences activity layout (R.layout.preferences).
 * This binding provides access to the toolbar, content frame, settings container,
 * and coordinator layout for the settings screen.
 */
public final class PreferencesBinding implements ViewBinding {
  /** The root view - a CoordinatorLayout that wraps all content. */
  @NonNull
  private final CoordinatorLayout rootView;

  /** Container for the main content area. */
  @NonNull
  public final RelativeLayout contentFrame;

  /** The root CoordinatorLayout. */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /** Container for the settings. */
  @NonNull
  public final FrameLayout settingsContainer;

  /** The toolbar. */
  @NonNull
  public final Toolbar toolbar;

  private PreferencesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout contentFrame, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout settingsContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.settingsContainer = settingsContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, since parent.addView is then called
   * on it.
   */
  @NonNull
  public static PreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // content_frame is looked up first, so it is the one reported when several ids are missing.
      id = R.id.content_frame;
      RelativeLayout contentFrame = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root itself serves as coordinatorLayout, so it is cast rather than searched. This cast
      // runs between lookups, so a wrong root type surfaces as ClassCastException only once
      // content_frame has been found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.settings_container;
      FrameLayout settingsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView and coordinatorLayout receive the same object.
      return new PreferencesBinding((CoordinatorLayout) rootView, contentFrame, coordinatorLayout,
          settingsContainer, toolbar);
    }
    // Reached only through a break, with id holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
