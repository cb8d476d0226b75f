/*
 * Pressure filter that passes the raw touch pressure through unchanged.
 */
package pen.stroke;

public class IdentityPressureFilter implements PressureFilter {

	@Override
	public float filterPressure(float touchPressure, float touchSize, float lastSpeed, float acceleration, long timeDiff) {
		return touchPressure;
	}

}
