/*
 * Deletes, downloads or queries ML Kit digital ink models by language tag and reports back through
 * callbacks. Each method first turns the tag into a model identifier. An invalid tag, or one with
 * no model, ends there without any ML Kit request: delete and download report it as a failure, and
 * the query reports it as not downloaded.
 */
package net.soldavia.handwrite.recognition;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModelIdentifier;

public class ModelDownloadManager {

	/**
	 * Only one of the two methods is invoked per delete or download.
	 */
	public interface Callback {
		void onSuccess();

		void onFailure(Exception e);
	}

	public interface ModelStateCallback {
		void onResult(boolean isDownloaded);
	}

	public static void deleteModel(String languageTag, Callback callback) {
		DigitalInkRecognitionModelIdentifier identifier;
		try {
			// A malformed tag throws and a tag without a model gives null. Both end in onFailure.
			identifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
		} catch (MlKitException e) {
			callback.onFailure(e);
			return;
		}
		if (identifier == null) {
			callback.onFailure(new IllegalArgumentException("No model for language: " + languageTag));
			return;
		}
		DigitalInkRecognitionModel model = DigitalInkRecognitionModel.builder(identifier).build();
		RemoteModelManager.getInstance().deleteDownloadedModel(model).addOnSuccessListener(unused -> callback.onSuccess())
				.addOnFailureListener(callback::onFailure);
	}

	public static void downloadModel(String languageTag, boolean wifiOnly, Callback callback) {
		DigitalInkRecognitionModelIdentifier identifier;
		try {
			identifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
		} catch (MlKitException e) {
			callback.onFailure(e);
			return;
		}
		if (identifier == null) {
			callback.onFailure(new IllegalArgumentException("No model for language: " + languageTag));
			return;
		}
		DigitalInkRecognitionModel model = DigitalInkRecognitionModel.builder(identifier).build();
		DownloadConditions.Builder conditionsBuilder = new DownloadConditions.Builder();
		if (wifiOnly) {
			// Without requireWifi the download is not limited to Wi-Fi.
			conditionsBuilder.requireWifi();
		}
		DownloadConditions conditions = conditionsBuilder.build();
		RemoteModelManager.getInstance().download(model, conditions).addOnSuccessListener(unused -> callback.onSuccess())
				.addOnFailureListener(callback::onFailure);
	}

	public static void isModelDownloaded(String languageTag, ModelStateCallback callback) {
		DigitalInkRecognitionModelIdentifier identifier;
		try {
			identifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag(languageTag);
		} catch (MlKitException e) {
			// Every failure here, including a failed ML Kit query below, reports false. Callers
			// therefore cannot tell "not downloaded" from "could not check".
			callback.onResult(false);
			return;
		}
		if (identifier == null) {
			callback.onResult(false);
			return;
		}
		DigitalInkRecognitionModel model = DigitalInkRecognitionModel.builder(identifier).build();
		RemoteModelManager.getInstance().isModelDownloaded(model).addOnSuccessListener(callback::onResult)
				.addOnFailureListener(e -> callback.onResult(false));
	}
}
