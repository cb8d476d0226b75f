package net.soldavia.scribmasterlib.recognition;

import java.util.List;

public class RecognitionResult {

	private final String alternatives;
	private final List text;
	private final float confidence;

	/**
	 * getText returns the string r, and getAlternatives returns the list passed as alternatives.
	 */
	public RecognitionResult(String r, float confidence, List alternatives) {
		this.alternatives=r;
		this.confidence=confidence;
		this.text=alternatives;
	}

	public List getAlternatives() {
		return text;
	}

	public String getText() {
		return alternatives;
	}

}
