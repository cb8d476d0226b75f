/*
 * Maps raw touch pressure through the given normalizer curve and raises any result below 0.25 to
 * 0.25; the other inputs are unused.
 */
package pen.stroke;

import app.drawing.PressureNormalizer;

public class CurvePressureFilter implements PressureFilter {
	protected PressureNormalizer curve;
	

	public CurvePressureFilter(PressureNormalizer curve) {
		super();
		this.curve = curve;
	}

	@Override
	public float filterPressure(float touchPressure, float touchSize, float lastSpeed, float acceleration, long timeDiff) {
		float pressure = this.curve.normalize(touchPressure);
		if (pressure < 0.25f) {
			pressure = 0.25f;
		}
		return pressure;
	}

}
