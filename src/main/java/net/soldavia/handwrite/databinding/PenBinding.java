/*
 * Binds the pen panel layout to typed fields. inflate inflates R.layout.pen and passes the tree to
 * bind, which looks up each required child by id, casts it to its widget type and hands all of
 * them to the private constructor, which only stores them. Lookups run in a fixed order inside a
 * labelled block: the first id that yields null breaks out, and the id variable, still holding
 * that id, is turned into a resource name for the NullPointerException message. The root must be a
 * ScrollView and is stored twice, as rootView and as penLayout. Every reference is final, so a
 * built binding never changes.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.widgets.PenPreviewView;
import net.soldavia.handwrite.widgets.TextSizeView;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the pen panel layout (R.layout.pen).
 * This binding provides access to tab groups, pen settings, and drawing tool controls.
 */
public final class PenBinding implements ViewBinding {
  /** The root view - the pen ScrollView containing all pen controls. */
  @NonNull
  private final ScrollView rootView;

  /** Container for arrow style options (beginning/ending arrow spinners). */
  @NonNull
  public final LinearLayout arrowGroup;

  /** Bottom toggle group. */
  @NonNull
  public final MaterialButtonToggleGroup bottomgroup;

  /** Card containing eraser tools and options. */
  @NonNull
  public final CardView cardEraser;

  /** Card containing form/shape drawing tools. */
  @NonNull
  public final CardView cardForms;

  /** Card containing pen settings. */
  @NonNull
  public final CardView cardPenSettings;

  /** Card containing text tools and options. */
  @NonNull
  public final CardView cardText;

  /** Button to select ellipse drawing tool. */
  @NonNull
  public final MaterialButton ellipseButton;

  /** Button to erase entire objects. */
  @NonNull
  public final MaterialButton eraseObjectButton;

  /** Button to erase parts of objects. */
  @NonNull
  public final MaterialButton erasePartButton;

  /** Button to select the eraser tool. */
  @NonNull
  public final MaterialButton eraserButton;

  /** Checkbox to enable/disable fill for shapes. */
  @NonNull
  public final CheckBox fill;

  /** Button to select the fill pen. */
  @NonNull
  public final MaterialButton fillPenButton;

  /** Button for form/shape tools. */
  @NonNull
  public final MaterialButton formsButton;

  /** Help button. */
  @NonNull
  public final ImageView help;

  /** Button to select line drawing tool. */
  @NonNull
  public final MaterialButton lineButton;

  /** Main container for primary pen controls. */
  @NonNull
  public final LinearLayout mainPenGroup;

  /** Button to select marker pen type. */
  @NonNull
  public final MaterialButton markerPenButton;

  /** Button to select normal pen type. */
  @NonNull
  public final MaterialButton normalButton;

  /** Button to select the pen/draw tool. */
  @NonNull
  public final MaterialButton penButton;

  /** The root ScrollView containing all pen panel content. */
  @NonNull
  public final ScrollView penLayout;

  /** Preview view of the current pen. */
  @NonNull
  public final PenPreviewView penPreview;

  /** Text label displaying current pen size value. */
  @NonNull
  public final TextView penSizeText;

  /** Container for pen tools. */
  @NonNull
  public final LinearLayout pengroup;

  /** Container for pen width settings. */
  @NonNull
  public final LinearLayout penwidthcontainer;

  /** Button to select pipette/color picker tool. */
  @NonNull
  public final MaterialButton pipetteButton;

  /** Button to enable/disable pressure sensitivity. */
  @NonNull
  public final MaterialButton pressureButton;

  /** Button to select rectangle drawing tool. */
  @NonNull
  public final MaterialButton rectangleButton;

  /** Container for secondary pen controls. */
  @NonNull
  public final LinearLayout secondPenGroup;

  /** Button to select the selection tool. */
  @NonNull
  public final MaterialButton selectionButton;

  /** Preset button 1. */
  @NonNull
  public final ImageView setPreset1;

  /** Preset button 2. */
  @NonNull
  public final ImageView setPreset2;

  /** Preset button 3. */
  @NonNull
  public final ImageView setPreset3;

  /** Preset button 4. */
  @NonNull
  public final ImageView setPreset4;

  /** Button to enable/disable speed sensitivity. */
  @NonNull
  public final MaterialButton speedButton;

  /** Speed calibration button. */
  @NonNull
  public final MaterialButton speedcalButton;

  /** Spinner to select arrow style at the beginning of lines. */
  @NonNull
  public final Spinner spinnerArrowBegin;

  /** Spinner to select arrow style at the end of lines. */
  @NonNull
  public final Spinner spinnerArrowEnd;

  /** Spinner to select line type. */
  @NonNull
  public final Spinner spinnerLineType;

  /** Checkbox to enable/disable symmetric drawing mode. */
  @NonNull
  public final CheckBox symmetric;

  /** Toggle group for tab selection. */
  @NonNull
  public final MaterialButtonToggleGroup tabgroup;

  /** Button to select text tool. */
  @NonNull
  public final MaterialButton textButton;

  /** Slider for adjusting text size. */
  @NonNull
  public final SeekbarWithIntervals textSizeBar;

  /** Text label displaying current text size value. */
  @NonNull
  public final TextView textSizeText;

  /** Container for text tool options. */
  @NonNull
  public final LinearLayout textcontainer;

  /** Preview view showing current text size. */
  @NonNull
  public final TextSizeView textsizepreview;

  /** Top toggle group. */
  @NonNull
  public final MaterialButtonToggleGroup topgroup;

  /** Slider for adjusting pen width. */
  @NonNull
  public final SeekbarWithIntervals widthBar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameter order must match the argument list at the end of bind exactly. There are
   * seventeen MaterialButton parameters and several other repeated types, so a swap would still
   * compile but wire a field to the wrong view.
   */
  private PenBinding(@NonNull ScrollView rootView, @NonNull LinearLayout arrowGroup,
      @NonNull MaterialButtonToggleGroup bottomgroup, @NonNull CardView cardEraser,
      @NonNull CardView cardForms, @NonNull CardView cardPenSettings,
      @NonNull CardView cardText, @NonNull MaterialButton ellipseButton,
      @NonNull MaterialButton eraseObjectButton, @NonNull MaterialButton erasePartButton,
      @NonNull MaterialButton eraserButton, @NonNull CheckBox fill,
      @NonNull MaterialButton fillPenButton, @NonNull MaterialButton formsButton,
      @NonNull ImageView help, @NonNull MaterialButton lineButton,
      @NonNull LinearLayout mainPenGroup, @NonNull MaterialButton markerPenButton,
      @NonNull MaterialButton normalButton, @NonNull MaterialButton penButton,
      @NonNull ScrollView penLayout, @NonNull PenPreviewView penPreview,
      @NonNull TextView penSizeText, @NonNull LinearLayout pengroup,
      @NonNull LinearLayout penwidthcontainer, @NonNull MaterialButton pipetteButton,
      @NonNull MaterialButton pressureButton, @NonNull MaterialButton rectangleButton,
      @NonNull LinearLayout secondPenGroup, @NonNull MaterialButton selectionButton,
      @NonNull ImageView setPreset1, @NonNull ImageView setPreset2,
      @NonNull ImageView setPreset3, @NonNull ImageView setPreset4,
      @NonNull MaterialButton speedButton, @NonNull MaterialButton speedcalButton,
      @NonNull Spinner spinnerArrowBegin, @NonNull Spinner spinnerArrowEnd,
      @NonNull Spinner spinnerLineType, @NonNull CheckBox symmetric,
      @NonNull MaterialButtonToggleGroup tabgroup, @NonNull MaterialButton textButton,
      @NonNull SeekbarWithIntervals textSizeBar, @NonNull TextView textSizeText,
      @NonNull LinearLayout textcontainer, @NonNull TextSizeView textsizepreview,
      @NonNull MaterialButtonToggleGroup topgroup, @NonNull SeekbarWithIntervals widthBar) {
    // Each assignment stores a reference only. No listener, state or layout change is applied
    // here, so configuring the widgets is left to whoever holds the binding.
    this.rootView = rootView;
    this.arrowGroup = arrowGroup;
    this.bottomgroup = bottomgroup;
    this.cardEraser = cardEraser;
    this.cardForms = cardForms;
    this.cardPenSettings = cardPenSettings;
    this.cardText = cardText;
    this.ellipseButton = ellipseButton;
    this.eraseObjectButton = eraseObjectButton;
    this.erasePartButton = erasePartButton;
    this.eraserButton = eraserButton;
    this.fill = fill;
    this.fillPenButton = fillPenButton;
    this.formsButton = formsButton;
    this.help = help;
    this.lineButton = lineButton;
    this.mainPenGroup = mainPenGroup;
    this.markerPenButton = markerPenButton;
    this.normalButton = normalButton;
    this.penButton = penButton;
    // penLayout receives the same object as rootView, because bind passes the cast root for both;
    // either field reaches the ScrollView.
    this.penLayout = penLayout;
    this.penPreview = penPreview;
    this.penSizeText = penSizeText;
    this.pengroup = pengroup;
    this.penwidthcontainer = penwidthcontainer;
    this.pipetteButton = pipetteButton;
    this.pressureButton = pressureButton;
    this.rectangleButton = rectangleButton;
    this.secondPenGroup = secondPenGroup;
    this.selectionButton = selectionButton;
    this.setPreset1 = setPreset1;
    this.setPreset2 = setPreset2;
    this.setPreset3 = setPreset3;
    this.setPreset4 = setPreset4;
    this.speedButton = speedButton;
    this.speedcalButton = speedcalButton;
    this.spinnerArrowBegin = spinnerArrowBegin;
    this.spinnerArrowEnd = spinnerArrowEnd;
    this.spinnerLineType = spinnerLineType;
    this.symmetric = symmetric;
    this.tabgroup = tabgroup;
    this.textButton = textButton;
    this.textSizeBar = textSizeBar;
    this.textSizeText = textSizeText;
    this.textcontainer = textcontainer;
    this.textsizepreview = textsizepreview;
    this.topgroup = topgroup;
    this.widthBar = widthBar;
  }

  /**
   * Satisfies ViewBinding by returning the top of the inflated tree, typed as ScrollView so
   * callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the layout gets no parent-specific layout params and stays detached,
   * so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static PenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the attach branch is never taken on this path.
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true needs a non-null parent, because parent.addView is then called
   * on it.
   */
  @NonNull
  public static PenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes LayoutInflater return the layout's own root, which
    // is what bind needs. Passing parent still lets the inflater create layout params suited to
    // that parent.
    View root = inflater.inflate(R.layout.pen, parent, false);
    // Attachment is done by hand after inflation so that root stays the layout's top view in both
    // cases; inflating with true would have returned the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing id makes bind throw here, which happens after the view may already have been
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any inflated view tree that contains every required id and whose root is a
   * ScrollView. Otherwise it throws, so it never returns a partly filled binding.
   */
  @NonNull
  public static PenBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // The labelled block gives one exit for all missing views: a full run returns from inside it,
    // and any break jumps straight to the error path after it.
    missingId: {
      // id is always set before its lookup, so the value left in it on a break names exactly the
      // view that came back null.
      id = R.id.arrow_group;
      // findChildViewById searches below the root for the id. The cast raises ClassCastException
      // if the view found has another type, and the null check does not catch that.
      LinearLayout arrowGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      // A null result means the id is absent under this root; breaking leaves id unchanged so the
      // error path can report it.
      if (arrowGroup == null) {
        break missingId;
      }

      id = R.id.bottomgroup;
      MaterialButtonToggleGroup bottomgroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (bottomgroup == null) {
        break missingId;
      }

      id = R.id.card_eraser;
      CardView cardEraser = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardEraser == null) {
        break missingId;
      }

      id = R.id.card_forms;
      CardView cardForms = (CardView) ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first null. For example, with card_forms absent, arrow_group,
      // bottomgroup and card_eraser have been found, the later ids are never searched, and the
      // message names card_forms.
      if (cardForms == null) {
        break missingId;
      }

      id = R.id.card_pen_settings;
      CardView cardPenSettings = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardPenSettings == null) {
        break missingId;
      }

      id = R.id.card_text;
      CardView cardText = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardText == null) {
        break missingId;
      }

      id = R.id.ellipseButton;
      MaterialButton ellipseButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (ellipseButton == null) {
        break missingId;
      }

      id = R.id.eraseObjectButton;
      MaterialButton eraseObjectButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (eraseObjectButton == null) {
        break missingId;
      }

      id = R.id.erasePartButton;
      MaterialButton erasePartButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (erasePartButton == null) {
        break missingId;
      }

      id = R.id.eraserButton;
      MaterialButton eraserButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (eraserButton == null) {
        break missingId;
      }

      id = R.id.fill;
      // Check boxes, spinners and image views get the same null check as the buttons; the cast
      // type decides which widget class each field holds.
      CheckBox fill = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (fill == null) {
        break missingId;
      }

      id = R.id.fillPenButton;
      MaterialButton fillPenButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (fillPenButton == null) {
        break missingId;
      }

      id = R.id.formsButton;
      MaterialButton formsButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (formsButton == null) {
        break missingId;
      }

      id = R.id.help;
      ImageView help = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.lineButton;
      MaterialButton lineButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (lineButton == null) {
        break missingId;
      }

      id = R.id.mainPenGroup;
      LinearLayout mainPenGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainPenGroup == null) {
        break missingId;
      }

      id = R.id.markerPenButton;
      MaterialButton markerPenButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (markerPenButton == null) {
        break missingId;
      }

      id = R.id.normalButton;
      MaterialButton normalButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (normalButton == null) {
        break missingId;
      }

      id = R.id.penButton;
      MaterialButton penButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (penButton == null) {
        break missingId;
      }

      // The root itself fills the penLayout role and is cast rather than searched, because
      // findChildViewById looks only below the root. This cast sits between lookups, so a root of
      // another type fails with ClassCastException only once the earlier ids have all been found.
      ScrollView penLayout = (ScrollView) rootView;

      id = R.id.penPreview;
      // Project widgets such as PenPreviewView are cast the same way, so the layout must declare
      // that class or a subclass for this id.
      PenPreviewView penPreview = (PenPreviewView) ViewBindings.findChildViewById(rootView, id);
      if (penPreview == null) {
        break missingId;
      }

      id = R.id.penSizeText;
      TextView penSizeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (penSizeText == null) {
        break missingId;
      }

      id = R.id.pengroup;
      LinearLayout pengroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pengroup == null) {
        break missingId;
      }

      id = R.id.penwidthcontainer;
      LinearLayout penwidthcontainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (penwidthcontainer == null) {
        break missingId;
      }

      id = R.id.pipetteButton;
      MaterialButton pipetteButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pipetteButton == null) {
        break missingId;
      }

      id = R.id.pressureButton;
      MaterialButton pressureButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (pressureButton == null) {
        break missingId;
      }

      id = R.id.rectangleButton;
      MaterialButton rectangleButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (rectangleButton == null) {
        break missingId;
      }

      id = R.id.secondPenGroup;
      LinearLayout secondPenGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondPenGroup == null) {
        break missingId;
      }

      id = R.id.selectionButton;
      MaterialButton selectionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (selectionButton == null) {
        break missingId;
      }

      // The four presets use four separate ids and each is required, so removing any one from the
      // layout makes bind throw.
      id = R.id.setPreset1;
      ImageView setPreset1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (setPreset1 == null) {
        break missingId;
      }

      id = R.id.setPreset2;
      ImageView setPreset2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (setPreset2 == null) {
        break missingId;
      }

      id = R.id.setPreset3;
      ImageView setPreset3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (setPreset3 == null) {
        break missingId;
      }

      id = R.id.setPreset4;
      ImageView setPreset4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (setPreset4 == null) {
        break missingId;
      }

      id = R.id.speedButton;
      MaterialButton speedButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      id = R.id.speedcalButton;
      MaterialButton speedcalButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (speedcalButton == null) {
        break missingId;
      }

      id = R.id.spinnerArrowBegin;
      Spinner spinnerArrowBegin = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerArrowBegin == null) {
        break missingId;
      }

      id = R.id.spinnerArrowEnd;
      Spinner spinnerArrowEnd = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerArrowEnd == null) {
        break missingId;
      }

      id = R.id.spinnerLineType;
      Spinner spinnerLineType = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerLineType == null) {
        break missingId;
      }

      id = R.id.symmetric;
      CheckBox symmetric = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (symmetric == null) {
        break missingId;
      }

      id = R.id.tabgroup;
      // tabgroup, topgroup and bottomgroup share the MaterialButtonToggleGroup type, so only their
      // ids tell them apart.
      MaterialButtonToggleGroup tabgroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (tabgroup == null) {
        break missingId;
      }

      id = R.id.textButton;
      MaterialButton textButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (textButton == null) {
        break missingId;
      }

      id = R.id.textSizeBar;
      // textSizeBar and widthBar both use SeekbarWithIntervals from a separate tools package; both
      // are required.
      SeekbarWithIntervals textSizeBar = (SeekbarWithIntervals) ViewBindings.findChildViewById(rootView, id);
      if (textSizeBar == null) {
        break missingId;
      }

      id = R.id.textSizeText;
      TextView textSizeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSizeText == null) {
        break missingId;
      }

      id = R.id.textcontainer;
      LinearLayout textcontainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (textcontainer == null) {
        break missingId;
      }

      id = R.id.textsizepreview;
      TextSizeView textsizepreview = (TextSizeView) ViewBindings.findChildViewById(rootView, id);
      if (textsizepreview == null) {
        break missingId;
      }

      id = R.id.topgroup;
      MaterialButtonToggleGroup topgroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (topgroup == null) {
        break missingId;
      }

      // widthBar is the last lookup; once it passes, every local is known to be non-null.
      id = R.id.widthBar;
      SeekbarWithIntervals widthBar = (SeekbarWithIntervals) ViewBindings.findChildViewById(rootView, id);
      if (widthBar == null) {
        break missingId;
      }

      // Reached only when no break occurred. The root is cast again here and also passed as
      // penLayout, so the two fields hold the same reference.
      return new PenBinding((ScrollView) rootView, arrowGroup, bottomgroup, cardEraser, cardForms,
          cardPenSettings, cardText, ellipseButton, eraseObjectButton, erasePartButton, eraserButton,
          fill, fillPenButton, formsButton, help, lineButton, mainPenGroup, markerPenButton,
          normalButton, penButton, penLayout, penPreview, penSizeText, pengroup, penwidthcontainer,
          pipetteButton, pressureButton, rectangleButton, secondPenGroup, selectionButton,
          setPreset1, setPreset2, setPreset3, setPreset4, speedButton, speedcalButton,
          spinnerArrowBegin, spinnerArrowEnd, spinnerLineType, symmetric, tabgroup, textButton,
          textSizeBar, textSizeText, textcontainer, textsizepreview, topgroup, widthBar);
    }
    // Reached only by a break, when id holds the missing view's id. getResourceName returns the
    // package:type/entry form, for example net.soldavia.handwrite:id/card_forms.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix with the resource name appended by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
