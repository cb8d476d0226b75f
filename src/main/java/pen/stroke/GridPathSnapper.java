/*
 * Path modifier that moves the first and last points of a path, or every point when asked, to the
 * nearest grid line on each axis. Grid spacing is the page's line spacing times its zoom, fixed at
 * construction, and an axis whose spacing is Float.MAX_VALUE is left alone. After points move, the
 * native path is rebuilt from the edited actions.
 */
package pen.stroke;

import android.graphics.Matrix;

import java.util.List;

import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class GridPathSnapper implements PathModifier {

	private final boolean snapAllPoints;
	private final float gridX;
	private final float gridY;

	public GridPathSnapper(PageParameter pageParameter) {
		this(pageParameter, false);
	}
	
	public GridPathSnapper(PageParameter pageParameter, boolean snapAllPoints) {
		this.snapAllPoints = snapAllPoints;
		if (pageParameter.getLineSpacingX() != Float.MAX_VALUE) {
			this.gridX = pageParameter.getLineSpacingX()
					* pageParameter.getZoom();
		} else {
			this.gridX = Float.MAX_VALUE;
		}
		if (pageParameter.getLineSpacingY() != Float.MAX_VALUE) {
			this.gridY = pageParameter.getLineSpacingY()
					* pageParameter.getZoom();
		} else {
			this.gridY = Float.MAX_VALUE;
		}
	}

	/**
	 * Writes x into the coordinate that holds the action's end point (second for quads, third for
	 * cubics, the plain one otherwise) and into destx, so both agree.
	 */
	private void setActionX(PathAction action, float x) {
		switch (action.getType()) {
		case QUAD_TO:
			action.x2 = x;
			break;
		case CUBIC_TO:
			action.x3 = x;
			break;
		default:
			action.x = x;
			break;
		}
		action.destx = x;
		
	}

	private void setActionY(PathAction action, float y) {
		switch (action.getType()) {
		case QUAD_TO:
			action.y2 = y;
			break;
		case CUBIC_TO:
			action.y3 = y;
			break;
		default:
			action.y = y;
			break;
		}
		action.desty = y;
	}
	
	private void snapAction(PathAction action) {
		if (this.gridX != Float.MAX_VALUE) {
			float newX = snapToGrid(action.getDestX(), gridX);
			setActionX(action, newX);
		}
		if (this.gridY != Float.MAX_VALUE) {
			float newY = snapToGrid(action.getDestY(), gridY);
			setActionY(action, newY);
		}
	}

	private float snapToGrid(float p, float grid) {
		// Float % keeps the sign of p, so negative remainders are shifted into 0..grid first; e.g.
		// p=-3 with grid 10 gives diff 7, which rounds up to 0.
		float diff = p % grid;
		float pMod = p;
		if (diff < 0) {
			diff += grid;
		}
		if (diff < grid / 2f) {
			pMod -= diff;
		} else {
			pMod = p + (grid - diff);
		}
		return pMod;
	}

	@Override
	public void apply(SMPath path, Matrix matrix) {
		List<PathAction> actions = path.getActions();
		// An empty path is left as it is and its native path is not rebuilt.
		if (!actions.isEmpty()) {
			if (snapAllPoints) {
				for (PathAction action : actions) {
					this.snapAction(action);
				}
			} else {
				this.snapAction(actions.get(0));
				if (actions.size() > 1) {
					this.snapAction(actions.get(actions.size() - 1));
				}
		   }
			path.recreateNativePath();
		}
	}

}
