/*
 * Drives the contextual action bar shown for a drawing selection. onCreateActionMode inflates and
 * stores the menu, and checkContextMenuVisibility shows or hides items according to what is
 * selected. onActionItemClicked routes each item to the DrawView, the in-app clipboard or a
 * quick-action popup. Copy and paste also reach the Android system clipboard: rendering, file
 * writing and image decoding run on background threads, and the final clipboard or DrawView update
 * is posted back to the UI thread. onDestroyActionMode clears manipulation state and applies any
 * form mode queued with setFormModeAfterContextMenu, once.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ActionMode;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import app.drawing.EraserDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.soldavia.handwrite.quickactions.ChangeLineParamsQuickAction;
import net.soldavia.handwrite.quickactions.ColorPickerQuickAction;
import net.soldavia.handwrite.quickactions.PenQuickAction;
import net.soldavia.handwrite.quickactions.RotateQuickAction;
import net.soldavia.handwrite.recognition.RecognitionMenuController;
import net.soldavia.scribmasterlib.ApplicationClipboard;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.SVGElement;

public class ActionModeListener implements ActionMode.Callback {

    /**
     * Menu of the running action mode; it stays null until onCreateActionMode, so visibility
     * checks made before then do nothing.
     */
    protected Menu contextMenu = null;
    /**
     * True from onCreateActionMode until onDestroyActionMode.
     */
    protected boolean actionModeActive = false;
    /**
     * Form mode the DrawView switches to when the action mode ends; null keeps the current mode.
     * onDestroyActionMode applies it and resets it to null.
     */
    protected FormMode formModeAfterContextMenu = null;
    private static final String TAG = "ActionModeListener";
    CoordinatorLayout coordinatorLayout;
    /**
     * context and activity hold the same Activity passed to the constructor.
     */
    Context context;

    DrawView drawView;

    Activity activity;

    ApplicationClipboard clipboard;

    PenQuickAction penQuickAction;

    OnException onException;

    TextDialog textDialog;

    /**
     * Set after construction through setRecognitionMenuController; while it is null the recognize
     * item does nothing.
     */
    RecognitionMenuController recognitionMenuController;

    public ActionModeListener(DrawView drawView, ApplicationClipboard clipboard, Activity context, CoordinatorLayout coordinatorLayout, PenQuickAction penQuickAction, OnException onException, TextDialog textDialog) {
        this.drawView = drawView;
        this.context = context;
        this.activity = context;
        this.clipboard = clipboard;
        this.coordinatorLayout = coordinatorLayout;
        this.penQuickAction = penQuickAction;
        this.onException = onException;
        this.textDialog = textDialog;
    }

    /**
     * Receives an OutOfMemoryError thrown while a menu item is handled.
     */
    public interface OnException {
        void onException(Throwable ex);
    }

    /**
     * The host shows a dialog around the given EditText; the listener reads the edited text on the
     * positive button and dismisses the dialog for any button.
     */
    public interface TextDialog {
        void showTextDialog(EditText editText, DialogInterface.OnClickListener positiveButtonListener);
    }

    /**
     * First makes all four items visible, then hides them per case. A selected text keeps
     * changetext but hides manipulate, simplify and changeline. Other selections hide changetext,
     * and also the other three unless the selection is recognizable. Recognize follows
     * hasRecognizableSelection in both cases.
     */
    public void checkContextMenuVisibility() {
        if (contextMenu != null) {
            SVGText text = drawView.getLayerContainer().getSelectedText();
            contextMenu.findItem(R.id.manipulate).setVisible(true);
            contextMenu.findItem(R.id.simplify).setVisible(true);
            contextMenu.findItem(R.id.changetext).setVisible(true);
            contextMenu.findItem(R.id.changeline).setVisible(true);
            // Recognition is only offered for a recognizable selection
            boolean recognizable = drawView.getLayerContainer().hasRecognizableSelection();
            MenuItem recognizeItem = contextMenu.findItem(R.id.recognize);
            if (recognizeItem != null) {
                recognizeItem.setVisible(recognizable);
            }
            if (text != null) { //special handling for text
                contextMenu.findItem(R.id.manipulate).setVisible(false);
                contextMenu.findItem(R.id.simplify).setVisible(false);
                contextMenu.findItem(R.id.changeline).setVisible(false);
            } else { //Selection of other elements
                contextMenu.findItem(R.id.changetext).setVisible(false);
                if (!recognizable) {
                    contextMenu.findItem(R.id.manipulate).setVisible(false);
                    contextMenu.findItem(R.id.simplify).setVisible(false);
                    contextMenu.findItem(R.id.changeline).setVisible(false);
                }
            }
        }

    }

    /**
     * Copies the current selection to the Android system clipboard.
     * For text selections, copies the text. For image/drawing selections, copies as a bitmap.
     */
    void copySelectionToSystemClipboard() {
        java.util.ArrayList<SVGElement> selection = drawView.getLayerContainer().getSelection();
        // An empty selection leaves the system clipboard untouched.
        if (selection.isEmpty()) return;

        // Check if all selected items are text
        boolean allText = true;
        StringBuilder textBuilder = new StringBuilder();
        // Joins the non-empty texts with newlines. A single non-text element clears allText and
        // forces the image path. A selection of only empty texts also takes the image path,
        // because textBuilder stays empty.
        for (SVGElement element : selection) {
            if (element instanceof SVGText) {
                String text = ((SVGText) element).getText();
                if (text != null && !text.isEmpty()) {
                    if (textBuilder.length() > 0) textBuilder.append("\n");
                    textBuilder.append(text);
                }
            } else {
                allText = false;
            }
        }

        if (allText && textBuilder.length() > 0) {
            // Copy text to system clipboard
            ClipData clip = ClipData.newPlainText("HandWrite selection", textBuilder.toString());
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clip);
        } else {
            // Compute bounding box of the selection
            RectF selectionBounds = new RectF();
            // Union of the element bounds in drawing coordinates; RectF.union adopts the first
            // non-empty rectangle while the accumulator is still empty.
            for (SVGElement element : selection) {
                selectionBounds.union(element.getBounds());
            }
            if (selectionBounds.isEmpty()) return;

            // The bounds and view size are captured before the worker starts, so the thread only
            // reads final local values.
            final RectF boundsF = new RectF(selectionBounds);
            final int viewWidth = drawView.getWidth();
            final int viewHeight = drawView.getHeight();
            // A view that has not been laid out has no pixels to crop.
            if (viewWidth <= 0 || viewHeight <= 0) return;

            // Render the full view to a bitmap on a background thread
            new Thread(() -> {
                Bitmap viewBitmap = null;
                Bitmap cropped = null;
                try {
                    viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    // The returned matrix is used to map drawing coordinates into viewBitmap
                    // pixels. A null result ends the copy, and finally still recycles the bitmap.
                    Matrix matrix = drawView.drawBitmapMatrix(viewBitmap, true, false);
                    if (matrix == null) return;

                    RectF mapped = new RectF(boundsF);
                    matrix.mapRect(mapped);
                    // Clamp to view bounds
                    mapped.intersect(0, 0, viewWidth, viewHeight);
                    // Example: mapped left -10, right 50, top 20, bottom 20.5 is clamped to left
                    // 0. Its height of 0.5 is under one pixel, so nothing is copied.
                    if (mapped.isEmpty() || mapped.width() < 1 || mapped.height() < 1) return;

                    // The casts truncate, so a rect from x 10.7 to 60.2 starts at pixel 10 and is
                    // 49 pixels wide.
                    cropped = Bitmap.createBitmap(viewBitmap, (int) mapped.left, (int) mapped.top,
                            (int) mapped.width(), (int) mapped.height());

                    // Save to a temp file and copy a content URI to the system clipboard
                    File exportDir = new File(activity.getFilesDir(), "export");
                    exportDir.mkdirs();
                    // The same file name is reused, so each image copy overwrites the previous
                    // one.
                    File tmpFile = new File(exportDir, "clipboard_copy.png");
                    try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                        cropped.compress(Bitmap.CompressFormat.PNG, 95, fos);
                    }
                    // The authority must match the FileProvider declared for the app; otherwise
                    // getUriForFile throws and the catch logs the failure.
                    Uri fileUri = FileProvider.getUriForFile(activity,
                            "net.soldavia.handwrite.fileprovider", tmpFile);
                    ClipData clip = ClipData.newUri(activity.getContentResolver(), "HandWrite selection", fileUri);
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the clipboard update is posted to the UI thread; rendering, cropping
                    // and file writing stay on the worker.
                    activity.runOnUiThread(() -> clipboardManager.setPrimaryClip(clip));
                } catch (Exception ex) {
                    Log.e("ActionModeListener", "Failed to copy selection to system clipboard", ex);
                } finally {
                    // Both bitmaps can be recycled here because the PNG is already written; after
                    // an early failure either one may still be null.
                    if (viewBitmap != null) viewBitmap.recycle();
                    if (cropped != null) cropped.recycle();
                }
            }).start();
        }
    }

    public FormMode getFormModeAfterContextMenu() {
        return formModeAfterContextMenu;
    }

    public boolean isActionModeActive() {
        return actionModeActive;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Anchor views for the quick-action popups, looked up in the activity by the same IDs as
        // the menu items.
        View changeLineView = activity.findViewById(R.id.changeline);
        View colorView = activity.findViewById(R.id.setcolor);
        View rotateView = activity.findViewById(R.id.rotate);
        try {
            switch (item.getItemId()) {
                case R.id.deleteselection:
                    drawView.deleteSelection();
                    return true;
                // Duplicate goes through the in-app clipboard, so it replaces whatever was copied
                // there before.
                case R.id.duplicate:
                    clipboard.copySelection(drawView);
                    clipboard.paste(drawView);
                    drawView.render(true);
                    return true;
                case R.id.manipulate:
                    drawView.toggleManipulationPoints();
                    drawView.invalidate();
                    return true;
                case R.id.simplify:
                    drawView.simplifySelection();
                    return true;
                case R.id.changeline:
                    ChangeLineParamsQuickAction quickAction = new ChangeLineParamsQuickAction(context, drawView);
                    quickAction.show(changeLineView);
                    return true;
                case R.id.setcolor:
                    // The picker starts from the current paint color; each color or alpha change
                    // is applied to the selection and re-rendered at once.
                    ColorPickerQuickAction colorPickerQuickAction = new ColorPickerQuickAction(activity, drawView, drawView.getPaint().getColor(), new ColorPickerQuickAction.OnColorListener() {
                        @Override
                        public void onChangeColor(ColorPickerQuickAction source, int color) {
                            drawView.setSelectionColor(color);
                            drawView.render(true);
                        }

                        @Override
                        public void onChangeAlpha(ColorPickerQuickAction source, int alpha) {
                            drawView.setSelectionAlpha(alpha);
                            drawView.render(true);
                        }
                    });
                    colorPickerQuickAction.show(colorView);
                    return true;
                case R.id.changetext:
                    SVGText text = drawView.getLayerContainer().getSelectedText();
                    if (text != null) {
                        EditText input = new EditText(activity);
                        input.setText(text.getText());
                        DialogInterface.OnClickListener listener = (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                String newText = input.getText().toString();
                                // The bounds are read before setText and merged with the new
                                // bounds, so the redraw covers both extents. A shortened text
                                // therefore still clears its former tail.
                                RectF oldBounds = text.getBounds();
                                text.setText(newText);
                                oldBounds.union(text.getBounds());
                                drawView.invalidateRect(oldBounds, true);
                            }
                            dialog.dismiss();
                        };
                        textDialog.showTextDialog(input, listener);
                    }
                    return true;
                case R.id.paste:
                    // The in-app clipboard takes priority; the system clipboard is read only when
                    // the in-app one is empty.
                    if (!clipboard.isEmpty()) {
                        clipboard.paste(drawView);
                        drawView.render(true);
                    } else {
                        pasteFromSystemClipboard();
                    }
                    return true;
                case R.id.copy:
                    // Copy fills both the in-app clipboard and the system clipboard.
                    clipboard.copySelection(drawView);
                    Snackbar.make(coordinatorLayout, R.string.copied, Snackbar.LENGTH_SHORT).show();
                    drawView.render(true);
                    copySelectionToSystemClipboard();
                    return true;
                case R.id.rotate:
                    RotateQuickAction rotateQuickAction = new RotateQuickAction(activity, drawView);
                    rotateQuickAction.show(rotateView);
                    return true;
                case R.id.recognize:
                    if (recognitionMenuController != null) {
                        recognitionMenuController.startRecognition();
                    }
                    return true;
            }
        } catch (OutOfMemoryError ex) {
            onException.onException(ex);
            return false;
        }
        // Any item ID not listed above is not handled.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is kept for checkContextMenuVisibility, which must run after inflate because it
        // looks items up in this menu.
        contextMenu = menu;
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.drawingcontextmenu, menu);

        checkContextMenuVisibility();

        actionModeActive = true;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaves manipulation before any queued form mode is applied.
        drawView.setShowManipulationPoints(false);
        drawView.releaseManipulation();
        actionModeActive = false;
        // A queued form mode is applied once; clearing it afterwards keeps the next action mode
        // from reusing it.
        if (formModeAfterContextMenu != null) {
            drawView.setFormMode(formModeAfterContextMenu);
            penQuickAction.checkTabs(false);
        }
        formModeAfterContextMenu = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Pins these items to the action bar; on tablets copy, paste and delete are pinned as
        // well.
        MenuItem setColor = menu.findItem(R.id.setcolor);
        setColor.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem changetext = menu.findItem(R.id.changetext);
        changetext.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem changeLine = menu.findItem(R.id.changeline);
        changeLine.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem rotateItem = menu.findItem(R.id.rotate);
        rotateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem recognizeItem = menu.findItem(R.id.recognize);
        if (recognizeItem != null) {
            recognizeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (EraserDetector.isTablet(activity)) {
            MenuItem menuCopy = menu.findItem(R.id.copy);
            menuCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem menuPaste = menu.findItem(R.id.paste);
            menuPaste.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem menuDeleteselection = menu.findItem(R.id.deleteselection);
            menuDeleteselection.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true tells the action mode that the menu was updated.
        return true;
    }

    /**
     * Reads from the Android system clipboard and inserts the content into the drawing.
     * Supports plain text and image URIs.
     */
    void pasteFromSystemClipboard() {
        // Only the first clip item is read.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) return;
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return;
        ClipData.Item item = clip.getItemAt(0);

        // A plain-text clip becomes a text element centered in the view at the configured font
        // size. A text clip whose item has no text adds nothing.
        if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            CharSequence text = item.getText();
            if (text != null && text.length() > 0) {
                float fontSize = drawView.getConfig().getFontSize();
                float x = drawView.getWidth() / 2f;
                float y = drawView.getHeight() / 2f;
                drawView.drawTextAt(text.toString(), fontSize, x, y);
            }
        } else {
            Uri uri = item.getUri();
            if (uri != null) {
                String mimeType = activity.getContentResolver().getType(uri);
                if (mimeType != null && mimeType.startsWith("image/")) {
                    // Decoding runs on a worker thread; the decoded bitmap replaces the page
                    // background on the UI thread.
                    new Thread(() -> {
                        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            if (bitmap != null) {
                                activity.runOnUiThread(() -> {
                                    drawView.setBackgroundBitmap(bitmap);
                                    drawView.render(true);
                                });
                            }
                        } catch (Exception | OutOfMemoryError ex) {
                            Log.e("ActionModeListener", "Failed to paste image from system clipboard", ex);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Queues a form mode that onDestroyActionMode applies.
     */
    public void setFormModeAfterContextMenu(FormMode formModeAfterContextMenu) {
        this.formModeAfterContextMenu = formModeAfterContextMenu;
    }

    /**
     * Enables the recognize item's action.
     */
    public void setRecognitionMenuController(RecognitionMenuController controller) {
        this.recognitionMenuController = controller;
    }
}
