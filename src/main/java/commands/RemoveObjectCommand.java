package commands;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import shapes.SVGElement;

/**
 * Removes elements from the group, remembering where each one stood; revert puts them back at
 * those positions. The elements are copied out of the given collection, so a later change to it
 * (for example clearing the selection) does not change the command.
 */
public class RemoveObjectCommand implements UndoableAction {
	protected final List<SVGElement> elements;
	protected final int[] positions;

	public RemoveObjectCommand(Collection<SVGElement> elements) {
		this.elements = new ArrayList<>(elements);
		this.positions = new int[this.elements.size()];
	}

	public RemoveObjectCommand(SVGElement element) {
		this(Collections.singletonList(element));
	}

	@Override
	public RectF apply(SVGGroup group) {
		RectF bounds = new RectF();
		for (int i = 0; i < elements.size(); i++) {
			SVGElement e = elements.get(i);
			positions[i] = group.indexOfChild(e);
			group.remove(e);
			bounds.union(e.getBounds());
		}
		return bounds;
	}

	@Override
	public RectF revert(SVGGroup group) {
		RectF bounds = new RectF();
		// Reinserted in reverse removal order, so every element gets back its old index.
		for (int i = elements.size() - 1; i >= 0; i--) {
			SVGElement e = elements.get(i);
			if (positions[i] >= 0) {
				group.insertChild(Math.min(positions[i], group.size()), e);
				bounds.union(e.getBounds());
			}
		}
		return bounds;
	}
}
