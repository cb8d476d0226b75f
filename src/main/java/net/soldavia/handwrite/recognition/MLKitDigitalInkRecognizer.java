/*
 * Recognizes handwriting asynchronously with ML Kit digital ink. recognize picks a language from
 * the request, the default locale or en-US, then asks whether that model is on the device. If it
 * is not, the model is downloaded behind a non-cancelable dialog first. runRecognition converts
 * the strokes and splits them into lines with InkLineSegmenter. A single line yields the top
 * candidate, its score and up to three alternatives; several lines are recognized one after
 * another and joined with newlines. The returned future carries the result or the ML Kit failure.
 */
package net.soldavia.handwrite.recognition;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognition;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModelIdentifier;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizerOptions;
import com.google.mlkit.vision.digitalink.recognition.Ink;
import com.google.mlkit.vision.digitalink.recognition.RecognitionContext;
import com.google.mlkit.vision.digitalink.recognition.WritingArea;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.recognition.RecognitionRequest;
import net.soldavia.scribmasterlib.recognition.RecognitionResult;
import net.soldavia.scribmasterlib.recognition.StrokeToInkAdapter;
import net.soldavia.scribmasterlib.recognition.StrokeToInkAdapter.SamplePoint;
import net.soldavia.scribmasterlib.recognition.StrokeToInkAdapter.Stroke;

import recognizer.HandwritingRecognizer;

public class MLKitDigitalInkRecognizer implements HandwritingRecognizer {

	private static final String TAG = "MLKitRecognizer";
	private final StrokeToInkAdapter adapter = new StrokeToInkAdapter();
	/**
	 * Held weakly, so the activity can be collected. Dialogs are used only while it still exists
	 * and is not finishing.
	 */
	private final WeakReference<Activity> activityRef;

	public MLKitDigitalInkRecognizer(Activity activity) {
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public CompletableFuture<RecognitionResult> recognize(RecognitionRequest request) {
		CompletableFuture<RecognitionResult> future = new CompletableFuture<>();

		String langTag = request.getLanguage();
		// A null or empty language falls back to the device's default locale tag.
		if (langTag == null || langTag.isEmpty()) {
			langTag = Locale.getDefault().toLanguageTag();
		}

		DigitalInkRecognitionModelIdentifier modelIdentifier;
		try {
			// A tag can fail by throwing or by returning null. Both cases fall through to the
			// en-US attempt below.
			modelIdentifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag(langTag);
		} catch (MlKitException e) {
			Log.w(TAG, "No model for language tag " + langTag + ", falling back to en-US");
			modelIdentifier = null;
		}

		if (modelIdentifier == null) {
			try {
				modelIdentifier = DigitalInkRecognitionModelIdentifier.fromLanguageTag("en-US");
			} catch (MlKitException e) {
				future.completeExceptionally(new IllegalStateException("No model available", e));
				return future;
			}
		}

		DigitalInkRecognitionModel model = DigitalInkRecognitionModel.builder(modelIdentifier).build();
		RemoteModelManager manager = RemoteModelManager.getInstance();

		// The check is asynchronous, so the future is returned at once and completed later from
		// these listeners.
		manager.isModelDownloaded(model).addOnSuccessListener(isDownloaded -> {
			if (!isDownloaded) {
				downloadWithDialog(model, request, future);
			} else {
				runRecognition(request, model, future);
			}
		}).addOnFailureListener(future::completeExceptionally);

		return future;
	}

	private void downloadWithDialog(DigitalInkRecognitionModel model, RecognitionRequest request,
			CompletableFuture<RecognitionResult> future) {
		Activity activity = activityRef.get();
		AlertDialog dialog = null;
		// With no live activity the download still runs, just without a dialog; finalDialog is
		// then null and dismissDialog ignores it.
		if (activity != null && !activity.isFinishing()) {
			dialog = new MaterialAlertDialogBuilder(activity).setTitle(R.string.recognition_downloading_title)
					.setMessage(R.string.recognition_downloading_message).setCancelable(false).create();
			dialog.show();
		}

		AlertDialog finalDialog = dialog;
		// Default conditions place no Wi-Fi requirement on this download.
		DownloadConditions conditions = new DownloadConditions.Builder().build();

		RemoteModelManager.getInstance().download(model, conditions).addOnSuccessListener(unused -> {
			dismissDialog(finalDialog);
			runRecognition(request, model, future);
		}).addOnFailureListener(e -> {
			dismissDialog(finalDialog);
			future.completeExceptionally(e);
		});
	}

	private void dismissDialog(AlertDialog dialog) {
		if (dialog != null) {
			Activity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Dismissal is posted with runOnUiThread, so it runs on the UI thread whatever
				// thread calls it.
				activity.runOnUiThread(dialog::dismiss);
			}
		}
	}

	private void runRecognition(RecognitionRequest request, DigitalInkRecognitionModel model,
			CompletableFuture<RecognitionResult> future) {
		List<Stroke> strokes = adapter.convert(request.getStrokes());
		// With no strokes the result is empty text with zero confidence, and no recognizer client
		// is created.
		if (strokes.isEmpty()) {
			future.complete(new RecognitionResult("", 0f, Collections.emptyList()));
			return;
		}

		List<List<Stroke>> lines = InkLineSegmenter.segmentIntoLines(strokes);
		// A new client is created for each recognition. The single-line and multi-line paths each
		// close it when they finish.
		DigitalInkRecognizer recognizer = DigitalInkRecognition
				.getClient(DigitalInkRecognizerOptions.builder(model).build());

		// Only the single-line path reports a score and alternatives. Multi-line results keep each
		// line's top text only, with zero confidence.
		if (lines.size() == 1) {
			recognizeSingleLine(lines.get(0), recognizer, future);
		} else {
			List<Ink> inks = new ArrayList<>();
			List<RecognitionContext> contexts = new ArrayList<>();
			for (List<Stroke> lineStrokes : lines) {
				// Each line gets its own ink and writing area, so coordinates and size are
				// measured relative to that line alone.
				inks.add(buildInk(lineStrokes));
				contexts.add(buildContext(lineStrokes));
			}
			recognizeLinesSequentially(inks, contexts, recognizer, new ArrayList<>(), future);
		}
	}

	private void recognizeSingleLine(List<Stroke> strokes, DigitalInkRecognizer recognizer,
			CompletableFuture<RecognitionResult> future) {
		Ink ink = buildInk(strokes);
		RecognitionContext context = buildContext(strokes);

		recognizer.recognize(ink, context).addOnSuccessListener(result -> {
			recognizer.close();
			List<RecognitionCandidate> candidates = result.getCandidates();
			if (candidates.isEmpty()) {
				future.complete(new RecognitionResult("", 0f, Collections.emptyList()));
				return;
			}

			String text = candidates.get(0).getText();
			// A missing score is reported as 0.
			float confidence = candidates.get(0).getScore() != null ?
					candidates.get(0).getScore() : 0f;

			List<String> alternatives = new ArrayList<>();
			// Candidates 1 to 3 become alternatives. Five candidates give indices 1, 2 and 3; one
			// candidate gives none.
			for (int i = 1; i < Math.min(candidates.size(), 4); i++) {
				alternatives.add(candidates.get(i).getText());
			}

			future.complete(new RecognitionResult(text, confidence, alternatives));
		}).addOnFailureListener(e -> {
			recognizer.close();
			future.completeExceptionally(e);
		});
	}

	/**
	 * Lines are chained rather than sent together. Each listener appends one entry and calls
	 * again, so partialResults.size() is the index of the next line, and only one request is in
	 * flight at a time.
	 */
	private void recognizeLinesSequentially(List<Ink> inks, List<RecognitionContext> contexts,
			DigitalInkRecognizer recognizer, List<String> partialResults,
			CompletableFuture<RecognitionResult> future) {
		int idx = partialResults.size();
		if (idx >= inks.size()) {
			recognizer.close();
			// Outer whitespace is trimmed after joining. Lines "", "abc" join to "\nabc" and
			// become "abc"; inner empty lines remain.
			String combined = String.join("\n", partialResults).trim();
			future.complete(new RecognitionResult(combined, 0f, Collections.emptyList()));
			return;
		}

		recognizer.recognize(inks.get(idx), contexts.get(idx))
				.addOnSuccessListener(result -> {
					List<RecognitionCandidate> candidates = result.getCandidates();
					partialResults.add(candidates.isEmpty() ? "" : candidates.get(0).getText());
					recognizeLinesSequentially(inks, contexts, recognizer, partialResults, future);
				})
				.addOnFailureListener(e -> {
					Log.w(TAG, "line[" + idx + "] recognition failed", e);
					// A failed line contributes an empty string, so later lines keep their
					// positions and the chain goes on.
					partialResults.add("");
					recognizeLinesSequentially(inks, contexts, recognizer, partialResults, future);
				});
	}

	private Ink buildInk(List<Stroke> strokes) {
		// Shifts points so the line's top-left corner is the origin. Timestamps are passed
		// unchanged.
		float[] range = InkLineSegmenter.computeRange(strokes);
		float minX = range[0], minY = range[1];

		Ink.Builder inkBuilder = Ink.builder();
		for (Stroke stroke : strokes) {
			Ink.Stroke.Builder strokeBuilder = Ink.Stroke.builder();
			for (SamplePoint p : stroke.points) {
				strokeBuilder.addPoint(Ink.Point.create(p.x - minX, p.y - minY, p.time));
			}
			inkBuilder.addStroke(strokeBuilder.build());
		}
		return inkBuilder.build();
	}

	private RecognitionContext buildContext(List<Stroke> strokes) {
		float[] range = InkLineSegmenter.computeRange(strokes);
		// Width and height are at least 1, so a single dot gives a 1x1 area. The pre-context is
		// empty, so no preceding text is supplied.
		float width = Math.max(range[2] - range[0], 1f);
		float height = Math.max(range[3] - range[1], 1f);

		return RecognitionContext.builder().setPreContext("").setWritingArea(new WritingArea(width, height)).build();
	}
}
