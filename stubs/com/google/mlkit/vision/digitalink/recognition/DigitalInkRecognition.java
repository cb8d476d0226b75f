// Stand-in for ML Kit's DigitalInkRecognition (not served; no served package recognizes handwriting).
// Its recognizer is a plain one: it needs the model to be downloaded, then reads each stroke's shape
// (dot, loop, vertical, horizontal, rising, falling, curve), joins strokes that overlap across into one
// sign, puts a space at wide gaps, and offers three readings of those shapes as candidates.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DigitalInkRecognition {
	private DigitalInkRecognition() {
	}

	public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
		return new ShapeRecognizer(options.getModel());
	}

	private static class ShapeRecognizer implements DigitalInkRecognizer {
		// Readings per shape: dot, loop, vertical, horizontal, rising, falling, curve.
		private static final String[][] READINGS = {{".", ",", "'"}, {"o", "0", "O"}, {"l", "1", "I"},
				{"-", "_", "~"}, {"/", "7", "V"}, {"\\", "L", "N"}, {"c", "C", "("}};
		private static final int DOT = 0, LOOP = 1, VERTICAL = 2, HORIZONTAL = 3, RISING = 4, FALLING = 5, CURVE = 6;
		private final DigitalInkRecognitionModel model;
		private boolean closed;

		ShapeRecognizer(DigitalInkRecognitionModel model) {
			this.model = model;
		}

		@Override
		public Task<RecognitionResult> recognize(Ink ink, RecognitionContext context) {
			if (closed) {
				return Tasks.forException(new IllegalStateException("Recognizer closed"));
			}
			if (!RemoteModelManager.getInstance().isModelDownloaded(model).getResult()) {
				return Tasks.forException(new MlKitException("Model not downloaded: " + model.getModelName(), MlKitException.NOT_FOUND));
			}
			float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (Ink.Stroke stroke : ink.getStrokes()) {
				for (Ink.Point p : stroke.getPoints()) {
					minY = Math.min(minY, p.getY());
					maxY = Math.max(maxY, p.getY());
				}
			}
			if (minY > maxY) {
				return Tasks.forResult(new RecognitionResult(new ArrayList<>()));
			}
			// the height of one line of writing sets the scale of dots and gaps
			float unit = context != null && context.getWritingArea() != null ? context.getWritingArea().getHeight() : maxY - minY;
			unit = Math.max(unit, 1f);
			List<float[]> boxes = new ArrayList<>(); // minX, minY, maxX, maxY, shape
			for (Ink.Stroke stroke : ink.getStrokes()) {
				if (!stroke.getPoints().isEmpty()) {
					boxes.add(classify(stroke.getPoints(), unit));
				}
			}
			boxes.sort(Comparator.comparingDouble(b -> b[0]));
			StringBuilder[] texts = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
			int i = 0;
			float lastRight = Float.NaN;
			while (i < boxes.size()) {
				// strokes that overlap across with the first of a group form one sign
				List<float[]> group = new ArrayList<>();
				float right = boxes.get(i)[2];
				while (i < boxes.size() && (group.isEmpty() || boxes.get(i)[0] <= right)) {
					group.add(boxes.get(i));
					right = Math.max(right, boxes.get(i)[2]);
					i++;
				}
				if (!Float.isNaN(lastRight) && group.get(0)[0] - lastRight > 0.6f * unit) {
					for (StringBuilder t : texts) {
						t.append(' ');
					}
				}
				lastRight = right;
				String[] readings = readGroup(group);
				for (int k = 0; k < 3; k++) {
					texts[k].append(readings[k]);
				}
			}
			List<RecognitionCandidate> candidates = new ArrayList<>();
			List<String> seen = new ArrayList<>();
			for (StringBuilder t : texts) {
				if (!seen.contains(t.toString())) {
					seen.add(t.toString());
					candidates.add(new RecognitionCandidate(t.toString(), null));
				}
			}
			return Tasks.forResult(new RecognitionResult(candidates));
		}

		private static String[] readGroup(List<float[]> group) {
			if (group.size() == 2) {
				int a = (int) Math.min(group.get(0)[4], group.get(1)[4]), b = (int) Math.max(group.get(0)[4], group.get(1)[4]);
				if (a == VERTICAL && b == HORIZONTAL) {
					return new String[] {"t", "+", "T"};
				}
				if (a == DOT && b == VERTICAL) {
					return new String[] {"i", "!", "j"};
				}
				if (a == RISING && b == FALLING) {
					return new String[] {"x", "X", "+"};
				}
			}
			String[] out = {"", "", ""};
			for (float[] g : group) {
				for (int k = 0; k < 3; k++) {
					out[k] += READINGS[(int) g[4]][k];
				}
			}
			return out;
		}

		/** Returns the stroke's box and shape: minX, minY, maxX, maxY, shape. */
		private static float[] classify(List<Ink.Point> points, float unit) {
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			float length = 0;
			Ink.Point prev = null;
			for (Ink.Point p : points) {
				minX = Math.min(minX, p.getX());
				minY = Math.min(minY, p.getY());
				maxX = Math.max(maxX, p.getX());
				maxY = Math.max(maxY, p.getY());
				if (prev != null) {
					length += (float) Math.hypot(p.getX() - prev.getX(), p.getY() - prev.getY());
				}
				prev = p;
			}
			Ink.Point first = points.get(0), last = points.get(points.size() - 1);
			float w = maxX - minX, h = maxY - minY, size = Math.max(w, h);
			float dx = last.getX() - first.getX(), dy = last.getY() - first.getY();
			float chord = (float) Math.hypot(dx, dy);
			int shape;
			if (size < 0.15f * unit) {
				shape = DOT;
			} else if (chord < 0.25f * size && length > 2.5f * size) {
				shape = LOOP;
			} else if (length > 1.3f * chord) {
				shape = CURVE;
			} else if (h >= 2.5f * w) {
				shape = VERTICAL;
			} else if (w >= 2.5f * h) {
				shape = HORIZONTAL;
			} else {
				// y grows downwards: a stroke that goes right and up rises
				shape = (dx * dy < 0) ? RISING : FALLING;
			}
			return new float[] {minX, minY, maxX, maxY, shape};
		}

		@Override
		public void close() {
			closed = true;
		}
	}
}
