/*
 * Builds the pen popup on top of QuickActionWindow by wiring every button, spinner and bar to the
 * shared DrawView, whose form mode, pen style, paint and post-processing filters hold the pen
 * state. Each user action writes to the DrawView and then calls checkTabs, which reads the
 * DrawView back and sets the checked buttons, the visible card and the width preview from it.
 * preShow runs checkTabs before each showing, so changes made while the popup was hidden appear.
 * Presets are written to and read from PrefHandler by index 0..3, and calligraphy pens pass
 * through the trial controller first.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.billing.CalligraphyTrialController;
import net.soldavia.handwrite.databinding.PenBinding;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.widgets.LineSpinnerAdapter;
import net.soldavia.handwrite.widgets.LineSpinnerModel;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.tools.quickaction.QuickActionWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import graphics.ThumbnailGenerator;
import pen.stroke.ArrowModifier;

/**
 * The pen popup: tool (pen, marker, fill, eraser, selection, text, shapes, pipette), pen type,
 * width, and the four presets.
 */
public class PenQuickAction extends QuickActionWindow {
	/** The pen widths in dp offered by the width bars. */
	public static int[] sizes = {1, 2, 3, 4, 6, 8, 12, 16, 24, 32};
	/** The text sizes offered by the text size bar. */
	static final int[] textSizes = {8, 10, 12, 14, 18, 24, 32, 48};

	private final DrawView drawView;
	private final CalligraphyTrialController calligraphyTrialController;
	private final PenBinding binding;

	public PenQuickAction(Context context, DrawView drawView, CalligraphyTrialController calligraphyTrialController) {
		super(R.layout.popup, context);
		this.drawView = drawView;
		this.calligraphyTrialController = calligraphyTrialController;
		binding = PenBinding.inflate(mInflater);
		// The pen layout goes into the base class's track container at mInsertPos, so the popup
		// frame surrounds it.
		mTrack.addView(binding.getRoot(), mInsertPos);

		// A null pen style keeps the current style, so pen, fill, selection, text and the shapes
		// change only the form mode (see tool for the eraser and marker case).
		tool(binding.penButton, FormMode.FREEHAND, null);
		tool(binding.markerPenButton, FormMode.FREEHAND, PenStyle.DRAW_MARKER);
		tool(binding.fillPenButton, FormMode.FILL, null);
		tool(binding.selectionButton, FormMode.SELECTION, null);
		tool(binding.textButton, FormMode.TEXT, null);
		tool(binding.pipetteButton, FormMode.PIPETTE, null);
		// Partial erasing is a freehand stroke with the ERASE style, while object erasing is a
		// form mode of its own.
		tool(binding.erasePartButton, FormMode.FREEHAND, PenStyle.ERASE);
		tool(binding.eraseObjectButton, FormMode.OBJECT_ERASER, null);
		tool(binding.lineButton, FormMode.LINE, null);
		tool(binding.rectangleButton, FormMode.RECTANGLE, null);
		tool(binding.ellipseButton, FormMode.OVAL, null);
		// These two buttons only reveal their option cards; the tool changes when a button on the
		// card is pressed.
		binding.eraserButton.setOnClickListener(v -> showCards(binding.cardEraser));
		binding.formsButton.setOnClickListener(v -> showCards(binding.cardForms));
		// Pen type buttons keep freehand mode and set the style; any style that isCalligraphyPen
		// accepts is first checked against the trial in tool.
		tool(binding.normalButton, FormMode.FREEHAND, PenStyle.DRAW);
		tool(binding.pressureButton, FormMode.FREEHAND, PenStyle.DRAW_PRESSURE);
		tool(binding.speedButton, FormMode.FREEHAND, PenStyle.DRAW_SPEED);
		tool(binding.speedcalButton, FormMode.FREEHAND, PenStyle.DRAW_ART2);
		// the line type picks the straight line or the Bezier curve
		binding.spinnerLineType.setAdapter(new LineSpinnerAdapter(context, R.layout.linespinner, R.layout.linespinner, new ArrayList<>(Arrays.asList(
				new LineSpinnerModel(R.drawable.line_straight), new LineSpinnerModel(R.drawable.line_bezier)))));
		binding.spinnerLineType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the straight line and position 1 the Bezier curve.
				FormMode mode = position == 1 ? FormMode.BEZIER : FormMode.LINE;
				// The mode changes only when Bezier is picked or the current mode is Bezier.
				// checkTabs calls setSelection(0) for every non-Bezier mode, and the listener
				// firing from that would otherwise turn, for example, a rectangle tool into a
				// line.
				if (drawView.getFormMode() != mode && (position == 1 || drawView.getFormMode() == FormMode.BEZIER)) {
					drawView.setFormMode(mode);
					checkTabs(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// the arrow spinners put arrowheads of the pen's width at the start and/or end of the next lines
		AdapterView.OnItemSelectedListener arrows = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both spinners share this listener and read both selections, so a change in
				// either rebuilds the arrow filter; e.g. begin 1 and end 0 install an
				// ArrowModifier with atStart true and atEnd false.
				boolean atStart = binding.spinnerArrowBegin.getSelectedItemPosition() == 1;
				boolean atEnd = binding.spinnerArrowEnd.getSelectedItemPosition() == 1;
				// Every ArrowModifier is removed before at most one is added, so repeated
				// selections never stack arrowheads; with neither end chosen none remains.
				drawView.getPostProcessingFilter().removeIf(filter -> filter instanceof ArrowModifier);
				if (atStart || atEnd) {
					drawView.addPostProcessingFilter(new ArrowModifier(drawView, atStart, atEnd));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		for (Spinner spinner : new Spinner[] {binding.spinnerArrowBegin, binding.spinnerArrowEnd}) {
			// Position 0 of each arrow spinner means no arrow and position 1 an arrowhead,
			// matching the == 1 tests above.
			spinner.setAdapter(new LineSpinnerAdapter(context, R.layout.linespinner, R.layout.linespinner, new ArrayList<>(Arrays.asList(
					new LineSpinnerModel(R.drawable.arrow_none), new LineSpinnerModel(R.drawable.arrow_head)))));
			spinner.setOnItemSelectedListener(arrows);
		}
		// the library's fill paint (taken from the pen colour) fills the next shapes and strokes
		binding.fill.setOnClickListener(v -> drawView.setFillEnabled(binding.fill.isChecked()));
		// The help text is the tapped view's content description, or an empty string when the view
		// has none.
		binding.help.setOnClickListener(v -> new HelpQuickAction(mContext, v.getContentDescription() != null
				? v.getContentDescription().toString() : "").show(v));

		List<String> labels = new ArrayList<>();
		for (int size : sizes) {
			labels.add(Integer.toString(size));
		}
		// Labels are the dp values in sizes, so bar position i stands for sizes[i]; e.g. position
		// 4 is 6 dp.
		binding.widthBar.setIntervals(labels);
		binding.widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write the width: refreshPreview calls setProgress, and without
				// this guard that programmatic update would write the snapped size back into the
				// paint.
				if (fromUser) {
					// The paint holds the width in px, so the dp size is converted first.
					drawView.getPaint().setStrokeWidth(ThumbnailGenerator.dpToPx(mContext, getSizeForProgress(progress)));
					refreshPreview();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		List<String> textLabels = new ArrayList<>();
		for (int size : textSizes) {
			textLabels.add(Integer.toString(size));
		}
		binding.textSizeBar.setIntervals(textLabels);
		binding.textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress indexes textSizes directly, e.g. position 3 gives 14, and the value
					// goes to the config and the preview without dp conversion.
					drawView.getConfig().setFontSize(textSizes[progress]);
					binding.textsizepreview.setSize(textSizes[progress]);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		View[] presetButtons = {binding.setPreset1, binding.setPreset2, binding.setPreset3, binding.setPreset4};
		for (int i = 0; i < presetButtons.length; i++) {
			// Each button saves to the preset matching its place in the array, 0 to 3.
			final int preset = i;
			presetButtons[i].setOnClickListener(v -> savePreset(preset));
		}
	}

	/**
	 * A style refused by the trial controller leaves the DrawView untouched, shows the premium
	 * message and re-syncs the buttons to the unchanged tool. Otherwise the form mode is set, then
	 * the style if one was given; with no style, freehand mode moves from eraser or marker to the
	 * plain pen, so the pen button after erasing draws again. Other modes keep their style.
	 */
	private void tool(MaterialButton button, FormMode formMode, PenStyle penStyle) {
		button.setOnClickListener(v -> {
			if (penStyle != null && CalligraphyTrialController.isCalligraphyPen(penStyle)
					&& !calligraphyTrialController.canUseCalligraphy()) {
				Toast.makeText(mContext, R.string.premium, Toast.LENGTH_LONG).show();
				checkTabs(false);
				return;
			}
			drawView.setFormMode(formMode);
			if (penStyle != null) {
				drawView.setPenStyle(penStyle);
			} else if (formMode == FormMode.FREEHAND && (drawView.getPenStyle() == PenStyle.ERASE
					|| drawView.getPenStyle() == PenStyle.DRAW_MARKER)) {
				drawView.setPenStyle(PenStyle.DRAW);
			}
			checkTabs(false);
		});
	}

	/**
	 * Exactly one of the four cards is visible when shown is one of them; any other view hides all
	 * four.
	 */
	private void showCards(View shown) {
		binding.cardPenSettings.setVisibility(shown == binding.cardPenSettings ? View.VISIBLE : View.GONE);
		binding.cardEraser.setVisibility(shown == binding.cardEraser ? View.VISIBLE : View.GONE);
		binding.cardForms.setVisibility(shown == binding.cardForms ? View.VISIBLE : View.GONE);
		binding.cardText.setVisibility(shown == binding.cardText ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the current tool and pen in the buttons and cards after the tool changed elsewhere.
	 */
	public void checkTabs(boolean showPopupState) {
		FormMode mode = drawView.getFormMode();
		PenStyle style = drawView.getPenStyle();
		// The eraser state covers both object erasing, a form mode, and partial erasing, a
		// freehand style, matching the two buttons on the eraser card.
		boolean eraser = mode == FormMode.OBJECT_ERASER || style == PenStyle.ERASE;
		boolean forms = mode == FormMode.LINE || mode == FormMode.RECTANGLE || mode == FormMode.OVAL || mode == FormMode.BEZIER;
		// The pen button is checked only for freehand drawing that is neither erasing nor marker;
		// e.g. FREEHAND with DRAW_PRESSURE checks both the pen and the pressure buttons.
		binding.penButton.setChecked(mode == FormMode.FREEHAND && !eraser && style != PenStyle.DRAW_MARKER);
		binding.markerPenButton.setChecked(mode == FormMode.FREEHAND && style == PenStyle.DRAW_MARKER);
		binding.fillPenButton.setChecked(mode == FormMode.FILL);
		binding.fill.setChecked(drawView.isFillEnabled());
		binding.eraserButton.setChecked(eraser);
		binding.selectionButton.setChecked(mode == FormMode.SELECTION);
		binding.textButton.setChecked(mode == FormMode.TEXT);
		binding.formsButton.setChecked(forms);
		binding.pipetteButton.setChecked(mode == FormMode.PIPETTE);
		binding.normalButton.setChecked(style == PenStyle.DRAW);
		binding.pressureButton.setChecked(style == PenStyle.DRAW_PRESSURE);
		binding.speedButton.setChecked(style == PenStyle.DRAW_SPEED);
		binding.speedcalButton.setChecked(CalligraphyTrialController.isCalligraphyPen(style));
		binding.eraseObjectButton.setChecked(mode == FormMode.OBJECT_ERASER);
		binding.erasePartButton.setChecked(style == PenStyle.ERASE);
		// The line button stays checked in Bezier mode, and the spinner then shows position 1; the
		// guard in the spinner listener keeps this setSelection from switching the mode.
		binding.lineButton.setChecked(mode == FormMode.LINE || mode == FormMode.BEZIER);
		binding.spinnerLineType.setSelection(mode == FormMode.BEZIER ? 1 : 0);
		// The arrow spinners appear only when both the mode and the style allow arrowheads.
		binding.arrowGroup.setVisibility(mode.allowsArrowHeads() && style.allowsArrowHeads() ? View.VISIBLE : View.GONE);
		// a smoothing level removes the arrowheads (DrawTouchHandler.addComponent), so the spinners show "no arrow"
		if (drawView.getPostProcessingFilter().stream().noneMatch(filter -> filter instanceof ArrowModifier)) {
			binding.spinnerArrowBegin.setSelection(0);
			binding.spinnerArrowEnd.setSelection(0);
		}
		binding.rectangleButton.setChecked(mode == FormMode.RECTANGLE);
		binding.ellipseButton.setChecked(mode == FormMode.OVAL);
		// Card priority is eraser, then forms, then text, else the pen settings; e.g.
		// OBJECT_ERASER shows the eraser card even though no pen style is set for it.
		showCards(eraser ? binding.cardEraser : forms ? binding.cardForms
				: mode == FormMode.TEXT ? binding.cardText : binding.cardPenSettings);
		refreshPreview();
	}

	private void refreshPreview() {
		float width = drawView.getPaint().getStrokeWidth();
		// The px width is rounded, converted to dp and snapped to the nearest offered size; e.g. 7
		// dp is 1 from both 6 and 8, and the tie keeps the lower index, so the bar shows 6. The
		// preview below gets the exact px width.
		binding.widthBar.setProgress(getProgressForSize(ThumbnailGenerator.pxToDp(mContext, (int) (width + 0.5f))));
		binding.penPreview.setPenStyle(drawView.getPenStyle());
		binding.penPreview.setColor(drawView.getPaint().getColor());
		binding.penPreview.setStrokeWidth(width);
	}

	@Override
	protected void preShow() {
		super.preShow();
		// Syncs the buttons before the window appears, since the DrawView may have changed while
		// the popup was hidden.
		checkTabs(true);
	}

	/**
	 * Stores the current pen (tool, style, colour, width) as preset 0..3.
	 */
	public void savePreset(int preset) {
		PrefHandler.setFormMode(drawView.getFormMode(), mContext, preset);
		PrefHandler.setPenStyle(drawView.getPenStyle(), mContext, preset);
		PrefHandler.setPenColor(drawView.getPaint().getColor(), mContext, preset);
		// The width is stored in px as the paint holds it, not as the bar's dp value, so
		// activatePreset restores it exactly.
		PrefHandler.setfStrokeWidth(drawView.getPaint().getStrokeWidth(), mContext, preset);
		Toast.makeText(mContext, R.string.done, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Switches to the pen stored as preset 0..3; an unset preset keeps the current width.
	 */
	public void activatePreset(int preset) {
		drawView.setFormMode(PrefHandler.getFormMode(mContext, preset));
		drawView.setPenStyle(PrefHandler.getPenStyle(mContext, preset));
		drawView.getPaint().setColor(PrefHandler.getPenColor(mContext, preset));
		float width = PrefHandler.getfStrokeWidth(mContext, preset);
		// A width of 0 or less stands for a preset saved without a width, so the current width
		// stays.
		if (width > 0) {
			drawView.getPaint().setStrokeWidth(width);
		}
		checkTabs(false);
		// Runs after the preset is applied, so a restored calligraphy pen falls back to DRAW when
		// the trial is over.
		checkCalligraphyTrial();
	}

	/**
	 * Once the calligraphy trial is used up without premium, a calligraphy pen, however it became
	 * active, falls back to the normal pen with the message the pen buttons show.
	 */
	public void checkCalligraphyTrial() {
		// tool asks canUseCalligraphy, while this check asks isLimitReached; only the style is
		// reset, and the form mode stays.
		if (CalligraphyTrialController.isCalligraphyPen(drawView.getPenStyle())
				&& calligraphyTrialController.isLimitReached()) {
			drawView.setPenStyle(PenStyle.DRAW);
			Toast.makeText(mContext, R.string.premium, Toast.LENGTH_LONG).show();
			checkTabs(false);
		}
	}

	/**
	 * @return the bar position of the size nearest to the given width in dp
	 */
	public static int getProgressForSize(float dp) {
		int best = 0;
		// A linear scan keeps the index with the smallest distance; the strict < keeps the lower
		// index on ties, e.g. 5 dp is 1 from both 4 and 6 and gives index 3 (4 dp). Widths below 1
		// map to 0, and widths above 32 map to 9.
		for (int i = 1; i < sizes.length; i++) {
			if (Math.abs(sizes[i] - dp) < Math.abs(sizes[best] - dp)) {
				best = i;
			}
		}
		return best;
	}

	public static int getSizeForProgress(int progress) {
		// Clamps progress to 0..9 before indexing, so -1 gives 1 dp and 12 gives 32 dp.
		return sizes[Math.max(0, Math.min(sizes.length - 1, progress))];
	}
}
