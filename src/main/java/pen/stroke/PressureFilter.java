package pen.stroke;

/**
 * Calculate a normalized pen pressure from a given raw pressure.
 * 
 *
 */
public interface PressureFilter {
	/**
	 * 
	 * @param touchPressure raw pressure from touch event
	 * @param touchSize extent of the touch event
	 * @param lastSpeed speed between last two touch event
	 * @param acceleration speed difference between last two speeds
	 * @param timeDiff time between last two events
	 * @return calculated pen pressure
	 */
	public abstract float filterPressure(float touchPressure, float touchSize, float lastSpeed, float acceleration, long timeDiff);

}
