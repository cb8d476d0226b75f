package commands;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import shapes.SVGElement;
import shapes.Transformable;

/**
 * Transforms a set of elements by a matrix; revert and undo apply the inverse. Follow-up
 * transforms of the same elements merge into this one, so a drag or a rotation made in many steps
 * is a single undo step.
 */
public class ReversibleAction implements UndoableAction, MergeableAction {
	protected final List<SVGElement> elements;
	protected final Matrix matrix;
	/**
	 * When set, the first apply (the one made while the action is recorded) leaves the elements
	 * alone and run performs the transform.
	 */
	protected boolean runLater;
	protected final boolean transformStroke;
	/**
	 * The action this one was merged into; taking this one back also takes it out of that one.
	 */
	protected ReversibleAction mergedInto = null;

	public ReversibleAction(List<SVGElement> elements, Matrix matrix, boolean runLater, boolean transformStroke) {
		this.elements = new ArrayList<>(elements);
		this.matrix = new Matrix(matrix);
		this.runLater = runLater;
		this.transformStroke = transformStroke;
	}

	@Override
	public RectF apply(SVGGroup group) {
		if (runLater) {
			return bounds();
		}
		return transform(matrix);
	}

	@Override
	public RectF revert(SVGGroup group) {
		return undo();
	}

	public void run() {
		runLater = false;
		transform(matrix);
	}

	/**
	 * Takes the transform back on the elements without touching any undo stack.
	 */
	public RectF undo() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		if (mergedInto != null) {
			mergedInto.matrix.postConcat(inverse);
		}
		return transform(inverse);
	}

	/**
	 * Called after an undo or redo: the action has been carried out by then.
	 */
	public void finish() {
		runLater = false;
	}

	@Override
	public boolean merge(UndoableAction next) {
		if (!(next instanceof ReversibleAction)) {
			return false;
		}
		ReversibleAction other = (ReversibleAction) next;
		if (other.transformStroke != transformStroke || !other.elements.equals(elements)) {
			return false;
		}
		matrix.postConcat(other.matrix);
		other.mergedInto = this;
		return true;
	}

	protected RectF bounds() {
		RectF bounds = new RectF();
		for (SVGElement e : elements) {
			bounds.union(e.getBounds());
		}
		return bounds;
	}

	protected RectF transform(Matrix m) {
		RectF bounds = bounds();
		for (SVGElement e : elements) {
			// Geometry without its own transform takes the matrix into its coordinates; otherwise
			// the matrix is appended to the element's transform.
			if (e instanceof Transformable && e.getTransform().isIdentity()) {
				((Transformable) e).applyTransform(m, transformStroke);
			} else {
				Matrix t = new Matrix(e.getTransform());
				t.postConcat(m);
				e.setTransform(t);
			}
		}
		bounds.union(bounds());
		return bounds;
	}
}
