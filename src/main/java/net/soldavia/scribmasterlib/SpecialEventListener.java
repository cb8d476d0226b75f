package net.soldavia.scribmasterlib;

import java.util.List;

/**
 * Callbacks from the drawing code to the host UI. Every method except onRecognitionRequested must
 * be implemented.
 */
public interface SpecialEventListener {
	public void onException(Throwable t);
	public void onOutOfMemory();
	public void onObjectsSelected();
	/**
	 * Overload of onOutOfMemory(); implementers must provide both.
	 */
	public void onOutOfMemory(OutOfMemoryError e);
	public void onGenericError(Throwable t);
	public void onNewColor(int pixel);
	public void onObjectAddedToDrawing();
	public void onShowWaiting();
	public void onCancelWaiting();
	public void onFingersUp();
	public void onEraserKeyPressed();
	public void onEraserKeyReleased();
	/**
	 * The callers in DrawViewActions always pass false.
	 */
	public void switchToSelectionMode(boolean b);
	public void onPlaceText(float x, float y);
	public void onCopy();
	public void onPenDetected();
	public void onStartDragOrZoom();
	public void onStopDragOrZoom();
	public void onZoom(float zoom);
	public void onDocumentTitleChanged();

    /**
     * Notifies the listener that recognition of the given strokes
     * is requested. Does nothing by default.
     *
     * @param strokes the strokes to recognize
     */
    default void onRecognitionRequested(List strokes) {
	}
}
