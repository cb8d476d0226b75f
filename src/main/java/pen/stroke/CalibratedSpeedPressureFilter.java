/*
 * Pressure filter that scales a base pressure up or down by comparing last speed with
 * acceleration, then smooths and clamps it through the parent's shared history.
 */
package pen.stroke;

public class CalibratedSpeedPressureFilter extends SpeedPressureFilter {

	public CalibratedSpeedPressureFilter(int _minWidth, int _maxWidth, boolean _useSmoothing) {
		super(_minWidth, _maxWidth, _useSmoothing);
	}

	@Override
	public float filterPressure(float currPressure, float currSpeed, float lastSpeed, float acceleration, long currTime) {
		// Without smoothing the base is fixed at 0.5, so raw pressure has no effect.
		float pressure = this.useSmoothing?0.4f * currPressure:0.5f;
		if (lastSpeed > 2*acceleration) {
			pressure *= 2.0f;
		} else if (acceleration > 2*lastSpeed) {
			pressure *= 0.75f;
		} else if (lastSpeed > acceleration){
			pressure *= 1.75f;					} else if (lastSpeed < acceleration) {
			pressure *= 0.9f;
		}
		return this.clamp(this.smooth(pressure));
	}

	
}
