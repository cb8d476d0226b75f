/*
 * Binds the views of the colorpicker layout to typed final fields, so callers reach each widget
 * without their own findViewById calls. Callers either inflate the layout through one of the two
 * inflate methods or pass an already inflated root to bind. Both paths end in bind, which looks up
 * each required child by resource id and throws a NullPointerException naming the first id it
 * cannot find. Only bind calls the private constructor, so every instance holds non-null
 * references in all of its fields. The root must be a ConstraintLayout, and it is exposed twice,
 * through getRoot and through the dialogView field.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.widgets.HsvView;
import net.soldavia.tools.widgets.ColorButton;

import androidx.viewbinding.ViewBindings;

/**
 * Final, with a private constructor, so instances come only from bind, after all of its lookups
 * have succeeded.
 */
public final class ColorpickerBinding {
  /**
   * Kept private and exposed through getRoot; bind stores the same object here and in dialogView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * alphaBar and alphaBar2 have the same type, as do hsvCard and hueCard, so the constructor
   * matches them to their fields only by argument position.
   */
  @NonNull
  public final SeekBar alphaBar;

  @NonNull
  public final SeekBar alphaBar2;

  @NonNull
  public final TextView alphaLabel;

  /**
   * Fields named c followed by a number are declared, looked up and passed in lexical rather than
   * numeric order, so c10 through c19 sit between c1 and c2. A new field in that series must take
   * the same position in the field list, the constructor parameters and the constructor call in
   * bind. Because all of them share one type, a misplaced argument still compiles and silently
   * swaps two references.
   */
  @NonNull
  public final ColorButton c1;

  @NonNull
  public final ColorButton c10;

  @NonNull
  public final ColorButton c11;

  @NonNull
  public final ColorButton c12;

  @NonNull
  public final ColorButton c13;

  @NonNull
  public final ColorButton c14;

  @NonNull
  public final ColorButton c15;

  @NonNull
  public final ColorButton c16;

  @NonNull
  public final ColorButton c17;

  @NonNull
  public final ColorButton c18;

  @NonNull
  public final ColorButton c19;

  @NonNull
  public final ColorButton c2;

  @NonNull
  public final ColorButton c20;

  @NonNull
  public final ColorButton c21;

  @NonNull
  public final ColorButton c22;

  @NonNull
  public final ColorButton c23;

  @NonNull
  public final ColorButton c24;

  @NonNull
  public final ColorButton c25;

  @NonNull
  public final ColorButton c26;

  @NonNull
  public final ColorButton c27;

  @NonNull
  public final ColorButton c28;

  @NonNull
  public final ColorButton c29;

  @NonNull
  public final ColorButton c3;

  @NonNull
  public final ColorButton c30;

  @NonNull
  public final ColorButton c4;

  @NonNull
  public final ColorButton c5;

  @NonNull
  public final ColorButton c6;

  @NonNull
  public final ColorButton c7;

  @NonNull
  public final ColorButton c8;

  @NonNull
  public final ColorButton c9;

  @NonNull
  public final Flow colorFlow;

  @NonNull
  public final RelativeLayout colorPickerContainer;

  @NonNull
  public final ConstraintLayout colorsContainer;

  @NonNull
  public final ImageView cursor;

  /**
   * Not a separate child view: bind fills this with the root view itself, so it is the same object
   * as rootView and as the value getRoot returns.
   */
  @NonNull
  public final ConstraintLayout dialogView;

  @NonNull
  public final View divider;

  @NonNull
  public final CardView hsvCard;

  @NonNull
  public final CardView hueCard;

  @NonNull
  public final TextView mixerAlphaLabel;

  @NonNull
  public final MaterialButton mixerButton;

  @NonNull
  public final TextView mixerLabel;

  @NonNull
  public final MaterialButton paletteButton;

  @NonNull
  public final MaterialButton pipetteButton;

  /**
   * recent1 to recent5 share the ColorButton type with the c fields, so their place in the
   * constructor argument list is checked only by order, not by the compiler.
   */
  @NonNull
  public final ColorButton recent1;

  @NonNull
  public final ColorButton recent2;

  @NonNull
  public final ColorButton recent3;

  @NonNull
  public final ColorButton recent4;

  @NonNull
  public final ColorButton recent5;

  @NonNull
  public final Flow recentFlow;

  @NonNull
  public final TextView recentLabel;

  @NonNull
  public final MaterialButtonToggleGroup tabgroup;

  @NonNull
  public final ImageView target;

  @NonNull
  public final ImageView viewHue;

  @NonNull
  public final HsvView viewSatBri;

  private ColorpickerBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar alphaBar,
      @NonNull SeekBar alphaBar2, @NonNull TextView alphaLabel, @NonNull ColorButton c1,
      @NonNull ColorButton c10, @NonNull ColorButton c11, @NonNull ColorButton c12,
      @NonNull ColorButton c13, @NonNull ColorButton c14, @NonNull ColorButton c15,
      @NonNull ColorButton c16, @NonNull ColorButton c17, @NonNull ColorButton c18,
      @NonNull ColorButton c19, @NonNull ColorButton c2, @NonNull ColorButton c20,
      @NonNull ColorButton c21, @NonNull ColorButton c22, @NonNull ColorButton c23,
      @NonNull ColorButton c24, @NonNull ColorButton c25, @NonNull ColorButton c26,
      @NonNull ColorButton c27, @NonNull ColorButton c28, @NonNull ColorButton c29,
      @NonNull ColorButton c3, @NonNull ColorButton c30, @NonNull ColorButton c4,
      @NonNull ColorButton c5, @NonNull ColorButton c6, @NonNull ColorButton c7,
      @NonNull ColorButton c8, @NonNull ColorButton c9, @NonNull Flow colorFlow,
      @NonNull RelativeLayout colorPickerContainer, @NonNull ConstraintLayout colorsContainer,
      @NonNull ImageView cursor, @NonNull ConstraintLayout dialogView, @NonNull View divider,
      @NonNull CardView hsvCard, @NonNull CardView hueCard, @NonNull TextView mixerAlphaLabel,
      @NonNull MaterialButton mixerButton, @NonNull TextView mixerLabel,
      @NonNull MaterialButton paletteButton, @NonNull MaterialButton pipetteButton,
      @NonNull ColorButton recent1, @NonNull ColorButton recent2, @NonNull ColorButton recent3,
      @NonNull ColorButton recent4, @NonNull ColorButton recent5, @NonNull Flow recentFlow,
      @NonNull TextView recentLabel, @NonNull MaterialButtonToggleGroup tabgroup,
      @NonNull ImageView target, @NonNull ImageView viewHue, @NonNull HsvView viewSatBri) {
    this.rootView = rootView;
    this.alphaBar = alphaBar;
    this.alphaBar2 = alphaBar2;
    this.alphaLabel = alphaLabel;
    this.c1 = c1;
    this.c10 = c10;
    this.c11 = c11;
    this.c12 = c12;
    this.c13 = c13;
    this.c14 = c14;
    this.c15 = c15;
    this.c16 = c16;
    this.c17 = c17;
    this.c18 = c18;
    this.c19 = c19;
    this.c2 = c2;
    this.c20 = c20;
    this.c21 = c21;
    this.c22 = c22;
    this.c23 = c23;
    this.c24 = c24;
    this.c25 = c25;
    this.c26 = c26;
    this.c27 = c27;
    this.c28 = c28;
    this.c29 = c29;
    this.c3 = c3;
    this.c30 = c30;
    this.c4 = c4;
    this.c5 = c5;
    this.c6 = c6;
    this.c7 = c7;
    this.c8 = c8;
    this.c9 = c9;
    this.colorFlow = colorFlow;
    this.colorPickerContainer = colorPickerContainer;
    this.colorsContainer = colorsContainer;
    this.cursor = cursor;
    this.dialogView = dialogView;
    this.divider = divider;
    this.hsvCard = hsvCard;
    this.hueCard = hueCard;
    this.mixerAlphaLabel = mixerAlphaLabel;
    this.mixerButton = mixerButton;
    this.mixerLabel = mixerLabel;
    this.paletteButton = paletteButton;
    this.pipetteButton = pipetteButton;
    this.recent1 = recent1;
    this.recent2 = recent2;
    this.recent3 = recent3;
    this.recent4 = recent4;
    this.recent5 = recent5;
    this.recentFlow = recentFlow;
    this.recentLabel = recentLabel;
    this.tabgroup = tabgroup;
    this.target = target;
    this.viewHue = viewHue;
    this.viewSatBri = viewSatBri;
  }

  /**
   * Returns the ConstraintLayout that bind was given, the same object held in dialogView.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout_ attributes get no parent to build layout
   * params from, and the view is attached nowhere; the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static ColorpickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes attachToParent as false, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorpickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when attachToParent is true, so the inflater returns
    // the layout's own root rather than parent, and uses parent only to build layout params. The
    // view is then attached by hand below.
    View root = inflater.inflate(R.layout.colorpicker, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown while the root is
    // already attached to parent.
    return bind(root);
  }

  /**
   * Works on any root view, whether it came from inflate or was inflated elsewhere. Each lookup
   * assigns the result of findChildViewById to a typed local, so a view whose class does not match
   * the field type throws ClassCastException instead of taking the missing-id path.
   */
  @NonNull
  public static ColorpickerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // A labeled block instead of nested ifs: each failed lookup breaks out with id still set to
    // the resource that was missing, so the code after the block knows which id to report. Lookups
    // run in field order, so when two views are absent only the first one in that order is named;
    // with both alphaBar2 and cursor absent, the message names alphaBar2.
    missingId: {
      id = R.id.alphaBar;
      // findChildViewById returns null when no view under rootView carries the id; that null is
      // the only signal that sends control to the exception below.
      SeekBar alphaBar = ViewBindings.findChildViewById(rootView, id);
      if (alphaBar == null) {
        break missingId;
      }

      id = R.id.alphaBar2;
      SeekBar alphaBar2 = ViewBindings.findChildViewById(rootView, id);
      if (alphaBar2 == null) {
        break missingId;
      }

      id = R.id.alphaLabel;
      TextView alphaLabel = ViewBindings.findChildViewById(rootView, id);
      if (alphaLabel == null) {
        break missingId;
      }

      id = R.id.c1;
      ColorButton c1 = ViewBindings.findChildViewById(rootView, id);
      if (c1 == null) {
        break missingId;
      }

      id = R.id.c10;
      ColorButton c10 = ViewBindings.findChildViewById(rootView, id);
      if (c10 == null) {
        break missingId;
      }

      id = R.id.c11;
      ColorButton c11 = ViewBindings.findChildViewById(rootView, id);
      if (c11 == null) {
        break missingId;
      }

      id = R.id.c12;
      ColorButton c12 = ViewBindings.findChildViewById(rootView, id);
      if (c12 == null) {
        break missingId;
      }

      id = R.id.c13;
      ColorButton c13 = ViewBindings.findChildViewById(rootView, id);
      if (c13 == null) {
        break missingId;
      }

      id = R.id.c14;
      ColorButton c14 = ViewBindings.findChildViewById(rootView, id);
      if (c14 == null) {
        break missingId;
      }

      id = R.id.c15;
      ColorButton c15 = ViewBindings.findChildViewById(rootView, id);
      if (c15 == null) {
        break missingId;
      }

      id = R.id.c16;
      ColorButton c16 = ViewBindings.findChildViewById(rootView, id);
      if (c16 == null) {
        break missingId;
      }

      id = R.id.c17;
      ColorButton c17 = ViewBindings.findChildViewById(rootView, id);
      if (c17 == null) {
        break missingId;
      }

      id = R.id.c18;
      ColorButton c18 = ViewBindings.findChildViewById(rootView, id);
      if (c18 == null) {
        break missingId;
      }

      id = R.id.c19;
      ColorButton c19 = ViewBindings.findChildViewById(rootView, id);
      if (c19 == null) {
        break missingId;
      }

      id = R.id.c2;
      ColorButton c2 = ViewBindings.findChildViewById(rootView, id);
      if (c2 == null) {
        break missingId;
      }

      id = R.id.c20;
      ColorButton c20 = ViewBindings.findChildViewById(rootView, id);
      if (c20 == null) {
        break missingId;
      }

      id = R.id.c21;
      ColorButton c21 = ViewBindings.findChildViewById(rootView, id);
      if (c21 == null) {
        break missingId;
      }

      id = R.id.c22;
      ColorButton c22 = ViewBindings.findChildViewById(rootView, id);
      if (c22 == null) {
        break missingId;
      }

      id = R.id.c23;
      ColorButton c23 = ViewBindings.findChildViewById(rootView, id);
      if (c23 == null) {
        break missingId;
      }

      id = R.id.c24;
      ColorButton c24 = ViewBindings.findChildViewById(rootView, id);
      if (c24 == null) {
        break missingId;
      }

      id = R.id.c25;
      ColorButton c25 = ViewBindings.findChildViewById(rootView, id);
      if (c25 == null) {
        break missingId;
      }

      id = R.id.c26;
      ColorButton c26 = ViewBindings.findChildViewById(rootView, id);
      if (c26 == null) {
        break missingId;
      }

      id = R.id.c27;
      ColorButton c27 = ViewBindings.findChildViewById(rootView, id);
      if (c27 == null) {
        break missingId;
      }

      id = R.id.c28;
      ColorButton c28 = ViewBindings.findChildViewById(rootView, id);
      if (c28 == null) {
        break missingId;
      }

      id = R.id.c29;
      ColorButton c29 = ViewBindings.findChildViewById(rootView, id);
      if (c29 == null) {
        break missingId;
      }

      id = R.id.c3;
      ColorButton c3 = ViewBindings.findChildViewById(rootView, id);
      if (c3 == null) {
        break missingId;
      }

      id = R.id.c30;
      ColorButton c30 = ViewBindings.findChildViewById(rootView, id);
      if (c30 == null) {
        break missingId;
      }

      id = R.id.c4;
      ColorButton c4 = ViewBindings.findChildViewById(rootView, id);
      if (c4 == null) {
        break missingId;
      }

      id = R.id.c5;
      ColorButton c5 = ViewBindings.findChildViewById(rootView, id);
      if (c5 == null) {
        break missingId;
      }

      id = R.id.c6;
      ColorButton c6 = ViewBindings.findChildViewById(rootView, id);
      if (c6 == null) {
        break missingId;
      }

      id = R.id.c7;
      ColorButton c7 = ViewBindings.findChildViewById(rootView, id);
      if (c7 == null) {
        break missingId;
      }

      id = R.id.c8;
      ColorButton c8 = ViewBindings.findChildViewById(rootView, id);
      if (c8 == null) {
        break missingId;
      }

      id = R.id.c9;
      ColorButton c9 = ViewBindings.findChildViewById(rootView, id);
      if (c9 == null) {
        break missingId;
      }

      id = R.id.colorFlow;
      Flow colorFlow = ViewBindings.findChildViewById(rootView, id);
      if (colorFlow == null) {
        break missingId;
      }

      id = R.id.colorPickerContainer;
      RelativeLayout colorPickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerContainer == null) {
        break missingId;
      }

      id = R.id.colorsContainer;
      ConstraintLayout colorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorsContainer == null) {
        break missingId;
      }

      id = R.id.cursor;
      ImageView cursor = ViewBindings.findChildViewById(rootView, id);
      if (cursor == null) {
        break missingId;
      }

      // The root itself is taken by a plain cast rather than a lookup, so it can never be reported
      // as missing. A root that is not a ConstraintLayout throws ClassCastException here, before
      // the remaining lookups run.
      ConstraintLayout dialogView = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.hsvCard;
      CardView hsvCard = ViewBindings.findChildViewById(rootView, id);
      if (hsvCard == null) {
        break missingId;
      }

      id = R.id.hueCard;
      CardView hueCard = ViewBindings.findChildViewById(rootView, id);
      if (hueCard == null) {
        break missingId;
      }

      id = R.id.mixerAlphaLabel;
      TextView mixerAlphaLabel = ViewBindings.findChildViewById(rootView, id);
      if (mixerAlphaLabel == null) {
        break missingId;
      }

      id = R.id.mixerButton;
      MaterialButton mixerButton = ViewBindings.findChildViewById(rootView, id);
      if (mixerButton == null) {
        break missingId;
      }

      id = R.id.mixerLabel;
      TextView mixerLabel = ViewBindings.findChildViewById(rootView, id);
      if (mixerLabel == null) {
        break missingId;
      }

      id = R.id.paletteButton;
      MaterialButton paletteButton = ViewBindings.findChildViewById(rootView, id);
      if (paletteButton == null) {
        break missingId;
      }

      id = R.id.pipetteButton;
      MaterialButton pipetteButton = ViewBindings.findChildViewById(rootView, id);
      if (pipetteButton == null) {
        break missingId;
      }

      id = R.id.recent1;
      ColorButton recent1 = ViewBindings.findChildViewById(rootView, id);
      if (recent1 == null) {
        break missingId;
      }

      id = R.id.recent2;
      ColorButton recent2 = ViewBindings.findChildViewById(rootView, id);
      if (recent2 == null) {
        break missingId;
      }

      id = R.id.recent3;
      ColorButton recent3 = ViewBindings.findChildViewById(rootView, id);
      if (recent3 == null) {
        break missingId;
      }

      id = R.id.recent4;
      ColorButton recent4 = ViewBindings.findChildViewById(rootView, id);
      if (recent4 == null) {
        break missingId;
      }

      id = R.id.recent5;
      ColorButton recent5 = ViewBindings.findChildViewById(rootView, id);
      if (recent5 == null) {
        break missingId;
      }

      id = R.id.recentFlow;
      Flow recentFlow = ViewBindings.findChildViewById(rootView, id);
      if (recentFlow == null) {
        break missingId;
      }

      id = R.id.recentLabel;
      TextView recentLabel = ViewBindings.findChildViewById(rootView, id);
      if (recentLabel == null) {
        break missingId;
      }

      id = R.id.tabgroup;
      MaterialButtonToggleGroup tabgroup = ViewBindings.findChildViewById(rootView, id);
      if (tabgroup == null) {
        break missingId;
      }

      id = R.id.target;
      ImageView target = ViewBindings.findChildViewById(rootView, id);
      if (target == null) {
        break missingId;
      }

      id = R.id.viewHue;
      ImageView viewHue = ViewBindings.findChildViewById(rootView, id);
      if (viewHue == null) {
        break missingId;
      }

      id = R.id.viewSatBri;
      HsvView viewSatBri = ViewBindings.findChildViewById(rootView, id);
      if (viewSatBri == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the root is cast again for the rootView parameter
      // and passed a second time as dialogView.
      return new ColorpickerBinding((ConstraintLayout) rootView, alphaBar, alphaBar2, alphaLabel, c1,
          c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c2, c20, c21, c22, c23, c24, c25, c26,
          c27, c28, c29, c3, c30, c4, c5, c6, c7, c8, c9, colorFlow, colorPickerContainer,
          colorsContainer, cursor, dialogView, divider, hsvCard, hueCard, mixerAlphaLabel,
          mixerButton, mixerLabel, paletteButton, pipetteButton, recent1, recent2, recent3, recent4,
          recent5, recentFlow, recentLabel, tabgroup, target, viewHue, viewSatBri);
    }
    // id still holds the value from the lookup that broke out, and getResourceName turns it into a
    // package:type/entry name for the message. The local reuses the label's name, which Java
    // allows because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that catch this failure must catch NullPointerException; the message ends with the
    // resource name, for example ending in id/alphaBar when alphaBar is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
