package net.soldavia.scribmasterlib.recognition;

import android.graphics.RectF;

import java.util.List;

import net.soldavia.scribmasterlib.primitives.SMPath;

public class RecognitionRequest {

	private final RectF bounds;
	private final List<SMPath> strokes;
	private final String text;

	/**
	 * The language argument is stored as text and returned by getText. sumBounds is kept as
	 * bounds.
	 */
	public RecognitionRequest(List<SMPath> pathsFromStrokes, String language, RectF sumBounds) {
		this.strokes = pathsFromStrokes;
		this.text = language;
		this.bounds = sumBounds;
	}

	public String getText() {
		return text;
	}

	public List<SMPath> getStrokes() {
		return strokes;
	}

}
