package commands;

import android.graphics.RectF;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import shapes.SVGElement;

/**
 * Replaces one element by another at the same position; revert puts the first back. Built as
 * (original, replacement) and executed, or as (copyBefore, liveElement) after the live element was
 * edited in place and only pushed, so that undo restores the copy.
 */
public class ItemReplaceCommand implements UndoableAction {
	protected final SVGElement before;
	protected final SVGElement after;

	public ItemReplaceCommand(SVGElement before, SVGElement after) {
		this.before = before;
		this.after = after;
	}

	@Override
	public RectF apply(SVGGroup group) {
		return replace(group, before, after);
	}

	@Override
	public RectF revert(SVGGroup group) {
		return replace(group, after, before);
	}

	protected static RectF replace(SVGGroup group, SVGElement out, SVGElement in) {
		RectF bounds = out.getBounds();
		int index = group.indexOfChild(out);
		if (index >= 0) {
			in.setGroup(group);
			group.getChildren().set(index, in);
			bounds.union(in.getBounds());
		}
		return bounds;
	}
}
