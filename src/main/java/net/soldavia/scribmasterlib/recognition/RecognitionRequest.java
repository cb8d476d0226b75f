/*
 * Immutable bundle for handwriting recognition. It holds the stroke paths, a language string and
 * their bounds; the constructor stores the references it is given without copying them.
 */
package net.soldavia.scribmasterlib.recognition;

import android.graphics.RectF;

import java.util.List;

import net.soldavia.scribmasterlib.primitives.SMPath;

public class RecognitionRequest {

	private final RectF bounds;
	private final List<SMPath> strokes;
	private final String language;

	/**
	 * sumBounds is kept as bounds.
	 */
	public RecognitionRequest(List<SMPath> pathsFromStrokes, String language, RectF sumBounds) {
		this.strokes = pathsFromStrokes;
		this.language = language;
		this.bounds = sumBounds;
	}

	public String getLanguage() {
		return language;
	}

	public List<SMPath> getStrokes() {
		return strokes;
	}

}
