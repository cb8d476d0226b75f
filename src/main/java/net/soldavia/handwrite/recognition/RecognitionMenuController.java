/*
 * Runs handwriting recognition on the DrawView's current selection and shows the result.
 * startRecognition checks that a recognizer is set and applies a free-use quota unless premium is
 * owned. It then gathers the selected non-erase paths and their combined bounds into a request
 * tagged with the device locale. A waiting indicator is shown, and completion is handled on the UI
 * thread. canRecognize tells whether the selection holds any path that recognition would use.
 */
package net.soldavia.handwrite.recognition;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.scribmasterlib.recognition.RecognitionRequest;
import net.soldavia.scribmasterlib.recognition.RecognitionResult;

import shapes.PathShape;

public class RecognitionMenuController {

	private static final String TAG = "RecognitionMenuCtrl";
	/**
	 * Preference key for the lifetime count of free recognitions.
	 */
	private static final String PREF_RECOGNIZE_TOTAL_COUNT = "recognition_total_count";
	private static final int FREE_TOTAL_LIMIT = 10;
	/**
	 * One static lock shared by every instance, so two calls in the process cannot interleave the
	 * read, increment and write.
	 */
	private static final Object COUNTER_LOCK = new Object();

	private final Activity activity;
	private final DrawView drawView;
	private final PurchasedItemsChecker purchasedItemsChecker;

	public RecognitionMenuController(Activity activity, DrawView drawView,
			PurchasedItemsChecker purchasedItemsChecker) {
		this.activity = activity;
		this.drawView = drawView;
		this.purchasedItemsChecker = purchasedItemsChecker;
	}

	/**
	 * Collect all non-erase paths from the selected elements.
	 */
	private List<SMPath> collectSelectedPaths() {
		List<SMPath> paths = new ArrayList<>();
		var selected = drawView.getLayerContainer().getSelectedElements();
		if (selected == null)
			return paths;
		for (var element : selected) {
			if (element instanceof PathShape pathShape) {
				SMPath smPath = pathShape.getPath();
				PenStyle style = smPath.getPenStyle();
				// Skip erase paths
				if (style != PenStyle.ERASE) {
					paths.add(smPath);
				}
			}
		}
		return paths;
	}

	/**
	 * Compute the bounding rect of selected path elements.
	 */
	private RectF computeSelectionBounds() {
		// Starts empty. RectF.union replaces an empty rectangle with the first bounds, so the
		// origin is not pulled into the result.
		RectF bounds = new RectF();
		var selected = drawView.getLayerContainer().getSelectedElements();
		if (selected == null)
			return bounds;
		for (var element : selected) {
			if (element instanceof PathShape pathShape) {
				SMPath smPath = pathShape.getPath();
				PenStyle style = smPath.getPenStyle();
				if (style != PenStyle.ERASE) {
					bounds.union(element.getBounds());
				}
			}
		}
		return bounds;
	}

	public void startRecognition() {
		if (drawView.getHandwritingRecognizer() == null) {
			Log.w(TAG, "No handwriting recognizer set");
			return;
		}

		// Check recognition limit or purchase
		if (!purchasedItemsChecker.hasHandwritingRecognitionPremium()) {
			// Premium users skip the counter. Everyone else uses one unit each time this check
			// passes, and is blocked once FREE_TOTAL_LIMIT is reached.
			if (!checkAndIncrementTotalCount()) {
				net.soldavia.handwrite.recognition.RecognitionResultDialog.showLimitReachedDialog(activity);
				return;
			}
		}

		List<SMPath> selectedPaths = collectSelectedPaths();
		if (selectedPaths.isEmpty()) {
			return;
		}

		RectF selectionBounds = computeSelectionBounds();

		// The request always uses the device locale, so the recognizer's own en-US fallback
		// applies when that locale has no model.
		RecognitionRequest request = new RecognitionRequest(selectedPaths, Locale.getDefault().toLanguageTag(),
				selectionBounds);

		activity.runOnUiThread(() -> drawView.getSpecialEventListener().onShowWaiting());

		drawView.getHandwritingRecognizer().recognize(request).whenComplete((result, throwable) -> {
			activity.runOnUiThread(() -> {
				drawView.getSpecialEventListener().onCancelWaiting();
				// Errors go to the event listener. A null or empty result shows no dialog, so only
				// the waiting indicator closes.
				if (throwable != null) {
					Log.e(TAG, "Recognition failed", throwable);
					drawView.getSpecialEventListener().onGenericError(throwable);
				} else if (result != null && !result.getText().isEmpty()) {
					RecognitionResultDialog.show(activity, drawView, result);
				}
			});
		});
	}

	private boolean checkAndIncrementTotalCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		synchronized (COUNTER_LOCK) {
			int total = prefs.getInt(PREF_RECOGNIZE_TOTAL_COUNT, 0);
			// For example, a stored 9 is rewritten as 10 and returns true; the next call sees 10
			// and returns false. commit writes before the lock is released.
			if (total >= FREE_TOTAL_LIMIT) {
				return false;
			}
			prefs.edit().putInt(PREF_RECOGNIZE_TOTAL_COUNT, total + 1).commit();
			return true;
		}
	}

	public boolean canRecognize() {
		var selected = drawView.getLayerContainer().getSelectedElements();
		if (selected == null || selected.isEmpty()) {
			return false;
		}
		// Applies the same erase filter as collectSelectedPaths, and stops at the first usable
		// path.
		for (var selectable : selected) {
			if (selectable instanceof PathShape pathShape) {
				PenStyle style = pathShape.getPath().getPenStyle();
				if (style != PenStyle.ERASE) {
					return true;
				}
			}
		}
		return false;
	}
}
