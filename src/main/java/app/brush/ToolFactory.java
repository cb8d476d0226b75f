/*
 * Maps a form mode to a new tool bound to the view. It passes the touch position to the tools that
 * need a start point and takes the pen style, event listener and area-eraser setting from the
 * view. Only the pipette receives the bitmap.
 */
package app.brush;

import android.graphics.Bitmap;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants;

public class ToolFactory {

    DrawView view;

    public ToolFactory(DrawView view) {
        this.view = view;
    }

    public Tool createTool(DrawingConstants.FormMode formMode, float x, float y, Bitmap tmpBitmap) {
        switch (formMode) {
            case BEZIER:
                return new StraightLineBrush(x, y, view.getPenStyle(), view);
            case FREEHAND:
                return new FreehandTool(view.getPenStyle(), view);
            case LINE:
                return new LineTool(view.getPenStyle(), view);
            case RECTANGLE:
                return new RectShapeStrategy(view, x, y);
            case SELECTION:
                return new SelectionStrategy(view, x, y);
            case OVAL:
                return new OvalTool(view);
            case PIPETTE:
                return new PipetteTool(x, y, view, view.getSpecialEventListener(), tmpBitmap);
            case OBJECT_ERASER:
                return new EraserTool(view, view.getConfig().isAreaEraser());
            case TEXT:
                return new TextTool(view.getSpecialEventListener(), x, y);
        }
        // Any mode without a case here yields null, so callers must handle a missing tool.
        return null;
    }
}
