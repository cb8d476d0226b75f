/*
 * Derives pen pressure from event timing rather than touch force. A speed-based value is averaged
 * with a rolling history of recent results and clamped to 0.05..1.5. The history ring buffer and
 * its index persist across calls, so each result depends on earlier calls to the same instance.
 */
package pen.stroke;

public class SpeedPressureFilter implements PressureFilter {
	float[] history = new float[] { 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f };
	int historyIndex = 0;
	boolean useSmoothing = false;
	float nominalWidth;
	
	public SpeedPressureFilter(int _minWidth, int _maxWidth, boolean _useSmoothing) {
		super();
		this.nominalWidth = (_maxWidth + _minWidth) / 2f;
		this.useSmoothing = _useSmoothing;
	}
	



	@Override
	public float filterPressure(float touchPressure, float touchSize, float lastSpeed, float acceleration, long timeDiff) {
			float pressure = computeSpeedPressure(touchPressure, touchSize, touchSize, timeDiff);
			pressure = smooth(pressure);
		return this.clamp(pressure);
	}
	
	protected float smooth(float pressure) {
		float newPressure = pressure;

		this.history[(historyIndex)
				% this.history.length] = pressure;
		// The newest value counts twice and the six older entries once each, all divided by 8. The
		// buffer starts seeded with 0.1..0.7, so early calls mix in those values.
		newPressure = pressure * 2f;
		for (int i = 1; i < this.history.length; i++) {
			newPressure += this.history[(historyIndex
					- i + this.history.length)
					% this.history.length];
		}
		newPressure = newPressure / (1f + this.history.length);
		this.historyIndex++;
		return newPressure;

	}

	protected float computeSpeedPressure(float currPressure, float currSpeed, float acceleration, long currTime) {
		float newPressure = acceleration / nominalWidth * 6f;
		// Times under 5 are raised to 5; e.g. nominal width 10, value 2 and time 5 give
		// 2/10*6/5*180 = 43.2, clamped to 1.5.
		if (currTime<5) {
			currTime = 5;
		}
		newPressure = newPressure * (1f / currTime) * 180f;
		if (useSmoothing) {
			newPressure += currPressure;
			newPressure /= 2f;
		}
		return clamp(newPressure);
	}

	protected float clamp(float newPressure) {
		if (newPressure > 1.5f) {
			newPressure = 1.5f;
		} else {
			if (newPressure < 0.05f) {
				newPressure = 0.05f;
			}
		}
		return newPressure;
	}

}
