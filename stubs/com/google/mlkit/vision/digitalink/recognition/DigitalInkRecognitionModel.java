// Stand-in for ML Kit's DigitalInkRecognitionModel (not served): the downloadable model of one
// language, named by its language tag.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.mlkit.common.model.RemoteModel;

public class DigitalInkRecognitionModel extends RemoteModel {
	private final DigitalInkRecognitionModelIdentifier identifier;

	private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier identifier) {
		super("digital_ink_" + identifier.getLanguageTag());
		this.identifier = identifier;
	}

	public static Builder builder(DigitalInkRecognitionModelIdentifier identifier) {
		return new Builder(identifier);
	}

	public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
		return identifier;
	}

	public static class Builder {
		private final DigitalInkRecognitionModelIdentifier identifier;

		private Builder(DigitalInkRecognitionModelIdentifier identifier) {
			this.identifier = identifier;
		}

		public DigitalInkRecognitionModel build() {
			return new DigitalInkRecognitionModel(identifier);
		}
	}
}
