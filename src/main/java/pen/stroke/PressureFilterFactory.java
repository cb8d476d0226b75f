package pen.stroke;

import app.drawing.EraserDetector;
import app.drawing.PressureNormalizer;

import net.soldavia.scribmasterlib.primitives.PenStyle;

public class PressureFilterFactory {
	final int minWidth;
	final int maxWidth;
	final EraserDetector eraserDetector;
	PressureFilter customFilter;

	public PressureFilterFactory(int minWidth, int maxWidth, EraserDetector eraserDetector, PressureFilter _customFilter) {
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.eraserDetector = eraserDetector;
		this.customFilter  = _customFilter;
	}

	/**
	 * Fixed-width styles get constant pressure, and the speed styles get a new filter each call.
	 * Other styles return the shared custom filter, or raw pressure when an eraser is detected, or
	 * else the curve. eraserDetector is dereferenced only if customFilter is null.
	 */
	public PressureFilter createFilter(PenStyle penStyle, PressureNormalizer normalizer) {
		switch (penStyle) {
		case DRAW:
		case BLUR:
		case ERASE:
			return new ConstantPressureFilter();
		case DRAW_SPEED:
			return new SpeedPressureFilter(minWidth, maxWidth, false);
		case DRAW_SPEEDCAL:
			return new CalibratedSpeedPressureFilter(minWidth, maxWidth, false);
		default:
			if (this.customFilter != null) {
				return customFilter;
			}
			if (this.eraserDetector.isEraserDetected()) {
				return new IdentityPressureFilter();
			}
			return new CurvePressureFilter(normalizer);
		}
	}

}
