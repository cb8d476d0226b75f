/*
 * Shows a popup with a seek bar that changes the stroke width of the selected path shapes. The
 * bar's positions map to the dp sizes in PenQuickAction.sizes, and its start position is derived
 * from the current paint stroke width converted from px to dp. Each progress change converts the
 * chosen size back to px, applies it to every selected PathShape, repaints the union of their
 * bounds and updates the width preview.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.widgets.PenWidthView;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.tools.quickaction.QuickActionWindow;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

import shapes.PathShape;
import shapes.SVGElement;

import graphics.ThumbnailGenerator;

public class ChangeLineParamsQuickAction extends QuickActionWindow
{

	protected DrawView drawView;

	protected View v;

	protected SeekbarWithIntervals widthBar = null;

	protected PenWidthView penView;

	protected Context context;

	public ChangeLineParamsQuickAction(Context context,
			final DrawView drawView)
	{
		super(R.layout.popup, context);
		this.drawView = drawView;
		this.context = context;

		v = mInflater.inflate(R.layout.lineparameters, null);

		List<String> sizeTexts = new ArrayList<String>();
		// The interval labels are the size values themselves, so the labels show the dp widths in
		// bar order.
		for (int i = 0; i < PenQuickAction.sizes.length; i++)
		{
			sizeTexts.add(Integer.toString(PenQuickAction.sizes[i]));
		}

		widthBar = (SeekbarWithIntervals) v.findViewById(R.id.widthBar);

		penView = (PenWidthView) v.findViewById(R.id.penWidth);

		penView.setWidth((int) drawView.getPaint().getStrokeWidth());

		widthBar.setIntervals(sizeTexts);

		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. a 5.6 px stroke becomes
		// 6 px before the dp conversion.
		widthBar.setProgress(PenQuickAction
				.getProgressForSize(ThumbnailGenerator.pxToDp(context,
						(int) (drawView.getPaint().getStrokeWidth() + 0.5f))));

		widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{

				float strokeWidth = ThumbnailGenerator.dpToPx(context,
						PenQuickAction.getSizeForProgress(progress));

				RectF boundsTotal = new RectF();

				List<SVGElement> shapes = drawView.getLayerContainer().getSelectedElements();

				for (SVGElement svgElement : shapes)
				{
					// Selected elements that are not paths are left unchanged and do not widen the
					// repainted area.
					if (svgElement instanceof PathShape)
					{
						PathShape svgLine = (PathShape) svgElement;
						svgLine.setStrokeWidth(strokeWidth);
						boundsTotal.union(svgLine.getBounds());
					}
				}

				// Grows the area by the stroke width on each side so the thickened stroke around
				// the outline is repainted. With nothing selected, the rect stays at zero size,
				// and this yields a square of side 2×strokeWidth around the origin.
				boundsTotal.inset(-strokeWidth, -strokeWidth);

				drawView.invalidateRect(boundsTotal, true);

				// The preview follows the bar even when no path is selected.
				penView.setWidth((int) strokeWidth);

			}

		});

		mTrack.addView(v, mInsertPos);

	}

}
