// Stand-in for ML Kit's digital-ink RecognitionResult (not served): the candidates of one recognition,
// best first.
package com.google.mlkit.vision.digitalink.common;

import java.util.List;

public class RecognitionResult {
	private final List<RecognitionCandidate> candidates;

	public RecognitionResult(List<RecognitionCandidate> candidates) {
		this.candidates = candidates;
	}

	public List<RecognitionCandidate> getCandidates() {
		return candidates;
	}
}
