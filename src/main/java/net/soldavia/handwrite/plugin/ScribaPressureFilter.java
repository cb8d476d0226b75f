package net.soldavia.handwrite.plugin;

import pen.stroke.PressureFilter;

import net.soldavia.handwrite.StylusService;

public class ScribaPressureFilter implements PressureFilter
{
	/**
	 * Lower bound for the percent value, so the scaling factor never reaches zero.
	 */
	public static final float MIN = 0.2f;

	/**
	 * With a service value of 50, pressure 0.8 becomes 0.4.
	 */
	@Override
	public float filterPressure(float pressure,
			float x, float y, float prevPressure, long downTime)
	{
		// scales the pressure by the stylus service value (percent), never below MIN
		return (pressure * (Math.max(StylusService.getValue(), MIN) / 100f));
	}

}
