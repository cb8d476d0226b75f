/*
 * Immutable recognition outcome: the recognized text, a confidence value and a raw list of
 * alternatives. The constructor stores the list reference as given.
 */
package net.soldavia.scribmasterlib.recognition;

import java.util.List;

public class RecognitionResult {

	private final String text;
	private final List alternatives;
	private final float confidence;

	public RecognitionResult(String r, float confidence, List alternatives) {
		this.text=r;
		this.confidence=confidence;
		this.alternatives=alternatives;
	}

	public List getAlternatives() {
		return alternatives;
	}

	public String getText() {
		return text;
	}

}
