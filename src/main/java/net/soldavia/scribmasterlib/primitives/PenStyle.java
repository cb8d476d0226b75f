/*
 * Defines the drawing modes a pen can be in, each paired with a lowercase text key. toString
 * returns that key and fromString maps it back without regard to case, falling back to DRAW. The
 * boolean methods sort the modes into groups, such as those that draw through a buffer bitmap,
 * those that take pen pressure, those with variable width and those that allow arrowheads.
 */
package net.soldavia.scribmasterlib.primitives;

import java.io.Serializable;

public enum PenStyle implements Serializable {

	DRAW(
		"draw"),
	ERASE(
		"erase"),
	BLUR(
		"blur"),
	EMBOSS(
		"emboss"),
	DRAW_PRESSURE(
		"pressure"),
	DRAW_SPEED(
			"speedpressure"),
	DRAW_SPEEDCAL(
			"speedcal"),
	DRAW_ART(
		"art"),
	DRAW_ART2(
			"art2"),
	DRAW_MARKER("marker"),
	DRAW_WETBRUSH("wetbrush"),
	DRAW_PENCIL("pencil"),
	DRAW_FILLEDPATH("filledpath");

	/**
	 * Key returned by toString; every constant's key is also matched by fromString, so
	 * fromString(p.toString()) gives back p for each constant.
	 */
	String text;

	PenStyle(String text)
	{
		this.text = text;
	}

	/**
	 * Converts string representation to PenStyle object. Returns default DRAW pen style if no matching pen style is found.
	 * @param penStyleString Strig representation of the pen style e.g. 'draw'.
	 * @return matching PenStyle constant.
	 */
	public static PenStyle fromString(String penStyleString) {
		// Matching ignores case, so "Marker" gives DRAW_MARKER; an empty or unknown string falls
		// through to DRAW, and a null argument throws NullPointerException because
		// equalsIgnoreCase is called on it.
		if (penStyleString.equalsIgnoreCase("draw")) {
			return DRAW;
		}
		if (penStyleString.equalsIgnoreCase("erase")) {
			return ERASE;
		}
		if (penStyleString.equalsIgnoreCase("blur")) {
			return BLUR;
		}
		if (penStyleString.equalsIgnoreCase("emboss")) {
			return EMBOSS;
		}
		if (penStyleString.equalsIgnoreCase("pressure")) {
			return DRAW_PRESSURE;
		}
		if (penStyleString.equalsIgnoreCase("speedpressure")) {
			return DRAW_SPEED;
		}
		if (penStyleString.equalsIgnoreCase("speedcal")) {
			return DRAW_SPEEDCAL;
		}
		if (penStyleString.equalsIgnoreCase("art")) {
			return DRAW_ART;
		}
		if (penStyleString.equalsIgnoreCase("art2")) {
			return DRAW_ART2;
		}
		if (penStyleString.equalsIgnoreCase("marker")) {
			return DRAW_MARKER;
		}
		if (penStyleString.equalsIgnoreCase("pencil")) {
			return DRAW_PENCIL;
		}
		if (penStyleString.equalsIgnoreCase("wetbrush")) {
			return DRAW_WETBRUSH;
		}
		if (penStyleString.equalsIgnoreCase("filledpath")) {
			return DRAW_FILLEDPATH;
		}
		return DRAW;
	}
	/**
	 * Indicated whether arrowheads can be drawn with the pen style.
	 */
	public boolean allowsArrowHeads() {
		return this == DRAW || this == DRAW_PRESSURE || this == DRAW_SPEED;
	}

	public boolean hasVariableWidth() {
		return this==DRAW_ART || this == DRAW_ART2 || this==DRAW_PRESSURE  || this == DRAW_SPEED || this == DRAW_SPEEDCAL || this==DRAW_MARKER
		|| this == DRAW_PENCIL || this == DRAW_WETBRUSH || this == DRAW_FILLEDPATH;
	}

	public boolean premiumOnly() {
		return this == DRAW_WETBRUSH || this == DRAW_PENCIL;
	}

	public String toString() {
		return text;
	}

	/**
	 * True only for the three effect modes ERASE, BLUR and EMBOSS.
	 */
	public boolean useBufferBitmap() {
		return this == ERASE || this == BLUR || this == EMBOSS;
	}

	public boolean usePenPressure() {
		return this == DRAW_PRESSURE||this==DRAW_PENCIL || this == DRAW_WETBRUSH || this == DRAW_ART || this == DRAW_ART2 || this == DRAW_FILLEDPATH || this == DRAW_SPEED || this == DRAW_SPEEDCAL;
	}

	/**
	 * Each of the three styles that are true here also returns true from usePenPressure.
	 */
	public boolean usePressureWithoutPen() {
		return this == DRAW_PRESSURE || this == DRAW_SPEED || this == DRAW_SPEEDCAL;
	}
}
