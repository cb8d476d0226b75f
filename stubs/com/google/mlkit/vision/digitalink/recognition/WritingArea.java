// Stand-in for ML Kit's digital-ink WritingArea (not served): the size of the area the ink was
// written in.
package com.google.mlkit.vision.digitalink.recognition;

public class WritingArea {
	private final float width;
	private final float height;

	public WritingArea(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
