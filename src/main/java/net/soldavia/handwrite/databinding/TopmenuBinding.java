/*
 * Binds the topmenu layout, a HorizontalScrollView root holding eleven child views: buttons, page
 * labels, a page container and a progress bar, each exposed as a public final field. inflate reads
 * the layout, optionally attaches it, and hands it to bind. bind looks up the children one at a
 * time in a fixed order; the binding is built only if every lookup succeeds, and otherwise the
 * first missing id is reported in a NullPointerException.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.balysv.materialmenu.MaterialMenuView;

import net.soldavia.handwrite.R;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.HintedImageButton;

import androidx.viewbinding.ViewBindings;

public final class TopmenuBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Typed as the ColorButton widget, so a view of another class under the colorButton id fails the
   * cast in bind.
   */
  @NonNull
  public final ColorButton colorButton;

  @NonNull
  public final MaterialMenuView drawerButton;

  @NonNull
  public final HintedImageButton layerButton;

  @NonNull
  public final HintedImageButton leftButton;

  @NonNull
  public final TextView pageNumText;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final LinearLayout pages;

  @NonNull
  public final HintedImageButton penButton;

  @NonNull
  public final HintedImageButton photoButton;

  /**
   * Held as a ProgressBar; bind casts the view found under the progressButton id to that type.
   */
  @NonNull
  public final ProgressBar progressButton;

  @NonNull
  public final HintedImageButton rightButton;

  /**
   * Stores the root and the eleven children as found by bind; the constructor is private, so bind
   * is the only way to build an instance.
   */
  private TopmenuBinding(@NonNull HorizontalScrollView rootView, @NonNull ColorButton colorButton,
      @NonNull MaterialMenuView drawerButton, @NonNull HintedImageButton layerButton,
      @NonNull HintedImageButton leftButton, @NonNull TextView pageNumText,
      @NonNull TextView pageText, @NonNull LinearLayout pages, @NonNull HintedImageButton penButton,
      @NonNull HintedImageButton photoButton, @NonNull ProgressBar progressButton,
      @NonNull HintedImageButton rightButton) {
    this.rootView = rootView;
    this.colorButton = colorButton;
    this.drawerButton = drawerButton;
    this.layerButton = layerButton;
    this.leftButton = leftButton;
    this.pageNumText = pageNumText;
    this.pageText = pageText;
    this.pages = pages;
    this.penButton = penButton;
    this.photoButton = photoButton;
    this.progressButton = progressButton;
    this.rightButton = rightButton;
  }

  @NonNull
  public View getRoot() {
    // Returns the HorizontalScrollView root widened to View.
    return getRootView();
  }

  @NonNull
  public HorizontalScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static TopmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not turned into layout params
    // until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopmenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.topmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopmenuBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The lookups run in the order listed, colorButton through rightButton, so if both pageText
    // and penButton were missing only pageText would be named.
    missingId: {
      id = R.id.colorButton;
      ColorButton colorButton = (ColorButton) ViewBindings.findChildViewById(rootView, id);
      if (colorButton == null) {
        break missingId;
      }

      id = R.id.drawerButton;
      MaterialMenuView drawerButton = (MaterialMenuView) ViewBindings.findChildViewById(rootView, id);
      if (drawerButton == null) {
        break missingId;
      }

      id = R.id.layerButton;
      HintedImageButton layerButton = (HintedImageButton) ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.leftButton;
      HintedImageButton leftButton = (HintedImageButton) ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.pageNumText;
      TextView pageNumText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pageNumText == null) {
        break missingId;
      }

      id = R.id.pageText;
      TextView pageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      id = R.id.pages;
      LinearLayout pages = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pages == null) {
        break missingId;
      }

      id = R.id.penButton;
      HintedImageButton penButton = (HintedImageButton) ViewBindings.findChildViewById(rootView, id);
      if (penButton == null) {
        break missingId;
      }

      id = R.id.photoButton;
      HintedImageButton photoButton = (HintedImageButton) ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      id = R.id.progressButton;
      ProgressBar progressButton = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressButton == null) {
        break missingId;
      }

      id = R.id.rightButton;
      HintedImageButton rightButton = (HintedImageButton) ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root itself is cast to
      // HorizontalScrollView here, so a root of another type throws ClassCastException instead of
      // the missing-view error.
      return new TopmenuBinding((HorizontalScrollView) rootView, colorButton, drawerButton,
          layerButton, leftButton, pageNumText, pageText, pages, penButton, photoButton,
          progressButton, rightButton);
    }
    // Maps the numeric id left in id to its resource name, so the exception message names the
    // missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
