package commands;

import android.graphics.RectF;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

/**
 * One reversible edit on a group (a layer). Both methods return the bounds that need a redraw.
 */
public interface UndoableAction {
	RectF apply(SVGGroup group);

	RectF revert(SVGGroup group);
}
