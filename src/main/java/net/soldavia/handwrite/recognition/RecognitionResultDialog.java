/*
 * Shows a handwriting recognition result as a list of candidate texts. The user can replace the
 * recognized strokes with one text element, copy the chosen text to the clipboard, or cancel. The
 * chosen candidate is tracked in a shared one-element array that the radio group listener writes
 * and both button handlers read. replaceWithText works on the layer container's current objects:
 * it measures the path shapes, removes them through an undoable command, archives them, and adds
 * the text through another command.
 */
package net.soldavia.handwrite.recognition;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import commands.AddObjectCommand;
import commands.RemoveObjectCommand;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.recognition.RecognitionResult;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PathShape;
import shapes.SVGElement;

/**
 * Dialog for displaying recognition results and handling user actions.
 */
public class RecognitionResultDialog {
    private static final String TAG = "RecognitionResultDialog";

    /**
     * Show recognition result dialog with candidates and actions.
     *
     * @param activity      The activity
     * @param drawView      The draw view
     * @param result  The recognition result
     */
    public static void show(Activity activity, DrawView drawView, RecognitionResult result) {
        // Index 0 holds the primary text and the alternatives follow, so a list index can be used
        // as a radio button id.
        List<String> candidates = new ArrayList<>();
        candidates.add(result.getText());
        candidates.addAll(result.getAlternatives());

        // This is a one-element array so the lambdas can update it. It starts at the primary text,
        // so pressing Replace or Copy without touching the radios uses that text.
        final String[] selectedText = new String[]{result.getText()};

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_recognition_result, null);
        RadioGroup candidatesGroup = dialogView.findViewById(R.id.recognition_candidates);

        for (int i = 0; i < candidates.size(); i++) {
            RadioButton rb = new RadioButton(activity);
            rb.setText(candidates.get(i));
            // Ids are set to 0..n-1 so the change listener can map checkedId straight back into
            // candidates.
            rb.setId(i);
            if (i == 0) {
                rb.setChecked(true);
            }
            candidatesGroup.addView(rb);
        }

        candidatesGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The range check skips -1, which RadioGroup reports when the check is cleared, and
            // any id that is not one of these buttons.
            if (checkedId >= 0 && checkedId < candidates.size()) {
                selectedText[0] = candidates.get(checkedId);
            }
        });

        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.recognition_title)
                .setView(dialogView)
                .setPositiveButton(R.string.recognition_replace, (dialog, which) -> {
                    replaceWithText(drawView, selectedText[0]);
                    // The document is marked modified so it gets saved, and render(true) redraws
                    // it so the new text shows.
                    drawView.getLoadSaveComponent().setModified(true);
                    drawView.render(true);
                })
                .setNeutralButton(R.string.recognition_copy, (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("recognized text", selectedText[0]);
                    clipboard.setPrimaryClip(clip);
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.copied, Snackbar.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Replace drawn paths with a text element.
     */
    private static void replaceWithText(DrawView drawView, String text) {
        // The layer container's objects are the selection, so only the selected paths, the ones
        // that were recognized, are replaced.
        List<SVGElement> objects = drawView.getLayerContainer().getObjects();
        if (objects == null || objects.isEmpty()) return;

        // The RectF starts empty. Android's union replaces an empty rectangle with the first
        // non-empty bounds, then grows it to cover each later path.
        RectF bounds = new RectF();
        List<SVGElement> paths = new ArrayList<>();
        // Black is used if no path has a stroke paint. Otherwise the last path with one sets the
        // color.
        int color = Color.BLACK;

        for (SVGElement e : objects) {
            if (e instanceof PathShape) {
                bounds.union(e.getBounds());
                paths.add(e);
                if (e.getStrokePaint() != null) {
                    color = e.getStrokePaint().getColor();
                }
            }
        }

        // Paths with zero-area combined bounds are left alone. In the next step, a box 100 tall
        // with two-line text gives 100/2*0.7 = 35, while a box 12 tall with one line gives 8.4,
        // which is raised to 10.
        if (paths.isEmpty() || bounds.isEmpty()) return;

        // Estimate font size from bounding box height
        int lines = text.split("\n", -1).length;
        // font size is 0.7 of the height per line, but at least 10f
        float fontSize = Math.max(bounds.height() / lines * 0.7f, 10f);

        // This copies the default paint, so changing its color leaves the shared default
        // untouched.
        SMPaint textPaint = new SMPaint(SMPaint.getDefaultPaint(drawView.getContext()));
        textPaint.setColor(color);

        SVGText svgText = new SVGText();
        // The text is anchored at the left and bottom of the combined stroke bounds.
        svgText.initialize(text, bounds.left, bounds.bottom, textPaint, fontSize);


        // Remove paths and add text
        drawView.getLayerContainer().doCommand(new RemoveObjectCommand(new ArrayList<>(paths)));
        // The removed paths are appended to the archive layer. If this throws IOException it is
        // only logged, and the text is still added.
        try {
            drawView.getLayerContainer().getArchiveLayer().getDrawableObjects().addAll(paths);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to archive paths to recognition layer", ex);
        }
        // The selection is emptied after the removal so it no longer refers to the removed paths
        // before the text is added.
        drawView.getLayerContainer().clearObjects();
        drawView.getLayerContainer().doCommand(new AddObjectCommand(svgText));
    }

    /**
     * Show dialog when recognition limit is reached.
     */
    public static void showLimitReachedDialog(Activity activity) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.recognition_limit_title)
                .setMessage(R.string.recognition_limit_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
