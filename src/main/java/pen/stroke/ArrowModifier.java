package pen.stroke;

import android.graphics.Matrix;

import java.util.List;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class ArrowModifier implements PathModifier {
	protected final DrawView view;
	protected boolean arrowAtStart;
	protected boolean arrowAtEnd;
	
	public ArrowModifier(DrawView view, boolean atStart, boolean atEnd) {
		super();
		this.view = view;
		this.arrowAtEnd = atEnd;
		this.arrowAtStart = atStart;
	}

	@Override
	public void apply(SMPath path, Matrix matrix) {
		// Only the pen styles and form modes that show the arrow spinners get arrowheads.
		if (!view.getFormMode().allowsArrowHeads() || !view.getPenStyle().allowsArrowHeads()) {
			return;
		}
		// Only the x scale of the matrix is used as the size ratio.
		float[] mvalues = new float[9];
		matrix.getValues(mvalues);
		if (arrowAtStart) {
			this.addArrowMarker(path, mvalues[Matrix.MSCALE_X], true);
		}
		if (arrowAtEnd){
			this.addArrowMarker(path, mvalues[Matrix.MSCALE_X], false);
		}
		// The native path is rebuilt once, after both markers are added.
		path.recreateNativePath();

	}

	/**
	 * Adds an open two-stroke arrowhead at the start or end. Paths with fewer than two actions are
	 * left as they are. Side length is twice the pen's current width times ratio, so width 3 at
	 * ratio 1.5 gives 9.
	 */
	public void addArrowMarker(SMPath path, float ratio, boolean atStart) {
		List<PathAction> actions = path.getActions();
		if (actions.size() < 2) {
			return;
		}
		SMPath arrow = new SMPath();
		float greedyness = 0.8f;
		float sideLength = 2.0f * view.getPaint().getStrokeWidth() * ratio;

		arrow.moveTo(0, 0);
		arrow.lineTo(-sideLength, sideLength, greedyness);
		arrow.moveTo(-sideLength, -sideLength);
		arrow.lineTo(0, 0, greedyness);
		PathAction last;
		PathAction pre;
		PathAction preprepre;
		if (atStart) {
			last = actions.get(0);
			if (actions.size() > 5) {
				pre = actions.get(1);
				preprepre = actions.get(3);
			} else {
				pre = actions.get(0);
				preprepre = actions.get(actions.size() - 1);
			}
		} else {
			last = actions.get(actions.size() - 1);
			if (actions.size() > 5) {
				pre = actions.get(actions.size() - 3);
				preprepre = actions.get(actions.size() - 4);
			} else {
				pre = actions.get(actions.size() - 1);
				preprepre = actions.get(0);
			}
		}
		float deltax = pre.getDestX() - preprepre.getDestX();
		float deltay = pre.getDestY() - preprepre.getDestY();

		// atan2 gives radians, converted here to degrees. Subtracting 360 leaves the rotation
		// unchanged.
		float angle = (float) Math.atan2(deltay, deltax) * 180f / (float) Math.PI;
		Matrix abs = new Matrix();
		float newAngle = angle - 360f;
		abs.postRotate(newAngle);
		// Rotate first, then translate, so the tip drawn at the origin lands on the end point.
		abs.postTranslate(last.getDestX(), last.getDestY());			
		arrow.transform(abs);
		path.addMarker(arrow);
		
	}
	


}
