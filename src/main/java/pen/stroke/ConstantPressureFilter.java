/*
 * Pressure filter that ignores every input and always returns 1.
 */
package pen.stroke;

public class ConstantPressureFilter implements PressureFilter {

	@Override
	public float filterPressure(float touchPressure, float touchSize, float lastSpeed, float acceleration, long timeDiff) {
		return 1;
	}

}
