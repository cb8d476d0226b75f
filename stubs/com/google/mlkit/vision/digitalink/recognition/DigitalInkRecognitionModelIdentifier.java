// Stand-in for ML Kit's DigitalInkRecognitionModelIdentifier (not served): names the model of a
// language tag.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.mlkit.common.MlKitException;

import java.util.Locale;

public class DigitalInkRecognitionModelIdentifier {
	private final String languageTag;

	private DigitalInkRecognitionModelIdentifier(String languageTag) {
		this.languageTag = languageTag;
	}

	/** Throws for a tag that is not a BCP 47 language tag. */
	public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag) throws MlKitException {
		Locale locale = languageTag == null ? null : Locale.forLanguageTag(languageTag);
		if (locale == null || locale.getLanguage().isEmpty()) {
			throw new MlKitException("Not a language tag: " + languageTag, MlKitException.INVALID_ARGUMENT);
		}
		return new DigitalInkRecognitionModelIdentifier(locale.toLanguageTag());
	}

	public String getLanguageTag() {
		return languageTag;
	}
}
