/*
 * Records adding one element to a layer group as a single undo step; apply and revert both return
 * the element's bounds, so the caller redraws only that area.
 */
package commands;

import android.graphics.RectF;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import shapes.SVGElement;

/**
 * Appends an element to the group; revert removes it again.
 */
public class AddObjectCommand implements UndoableAction {
	protected final SVGElement element;

	public AddObjectCommand(SVGElement element) {
		this.element = element;
	}

	@Override
	public RectF apply(SVGGroup group) {
		group.appendNode(element);
		return element.getBounds();
	}

	@Override
	public RectF revert(SVGGroup group) {
		group.remove(element);
		return element.getBounds();
	}
}
