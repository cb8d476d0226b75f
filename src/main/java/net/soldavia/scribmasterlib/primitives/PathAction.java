/*
 * Describes one step of a drawn path: its PathActionType plus up to three points, a circle radius,
 * arc radii and flags, and a pen pressure. destx and desty hold where the step ends.
 * updateDestination keeps them in step whenever a constructor or coordinate setter runs, so
 * callers can read the end point without knowing the type. transform maps all points through a
 * Matrix, and manipulatePathAction drags the point of another action that lies nearest a pointer.
 * equals, hashCode and clone cover every field.
 */
package net.soldavia.scribmasterlib.primitives;

import android.graphics.Matrix;

import app.graphics.GeometryUtils;

import java.io.Serializable;

public final class PathAction implements Serializable, Cloneable {

	private static final long serialVersionUID = -7198142191254133295L;

	/**
	 * Leaves type null and skips updateDestination, whose switch would throw on null; clone fills
	 * every field afterwards.
	 */
	public PathAction() {
		
	}
	public static enum PathActionType {
		LINE_TO, MOVE_TO, QUAD_TO, CIRCLE, CUBIC_TO,CLOSE,OVAL,RECT,ARC
	}

	public float x=0;
	public float y=0;
	public float x2=0;
	public float y2=0;
	public float radius=0;
	public float rx=0;
	public float ry=0;
	public float theta=0;
	public int largeArc=0;
	public int sweepArc=0;
	/**
	 * Must be set before updateDestination, hashCode or a coordinate setter runs, since each of
	 * them switches on it or hashes it.
	 */
	public PathActionType type = null;
	public float pressure=0;
	public float x3=0;
	public float y3=0;
	/**
	 * End point of the step: (x3,y3) for CUBIC_TO, (x2,y2) for QUAD_TO, set explicitly for ARC,
	 * and otherwise (x,y).
	 */
	public float destx=0;
	public float desty=0;

	public PathAction(float x, float y, PathActionType type) {
		this.x = x;
		this.y = y;
		this.type = type;
		updateDestination();
	}
	
	public PathAction(PathActionType type) {
		this.type =type;
		updateDestination();
	}

	public PathAction(float x, float y, float x2, float y2, float x3, float y3,
			PathActionType type) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.type = type;
		updateDestination();
	}

	public PathAction(float x, float y, float x2, float y2, PathActionType type) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.type = type;
		updateDestination();

	}

	/**
	 * Builds a CIRCLE centred at (x,y); its destination is the centre.
	 */
	public PathAction(float x, float y, float radius) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		type = PathActionType.CIRCLE;
		updateDestination();

	}

	/**
	 * Four coordinates alone mean QUAD_TO, and (x2,y2) becomes the destination.
	 */
	public PathAction(float x, float y, float x2, float y2) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		type = PathActionType.QUAD_TO;
		updateDestination();
	}
	
	/**
	 * ARC is skipped because the arc constructor gives its end separately from x and y.
	 */
	private void updateDestination()
	{
		switch (type) {
		case CUBIC_TO:
			destx=x3;
			desty=y3;
			break;
		case QUAD_TO:
			destx=x2;
			desty=y2;
			break;
		case ARC:
			// arcs keep their explicit destination
			break;
		default:
			destx=x;
			desty=y;
		break;
		}
		
	}

	/**
	 * Used for ARC: the destination is taken as given and updateDestination is not called, so the
	 * values passed in survive.
	 */
	public PathAction(float x, float y, float rx,float ry, float theta,int largeArc,int sweepArc, float destx,float desty,PathActionType type) {
		this.x = x;
		this.y = y;
		this.rx = rx;
		this.ry = ry;
		this.theta = theta;
		this.largeArc = largeArc;
		this.sweepArc = sweepArc;
		this.destx=destx;
		this.desty = desty;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PathAction that = (PathAction) o;

		if (Float.compare(that.x, x) != 0)
			return false;
		if (Float.compare(that.y, y) != 0)
			return false;
		if (Float.compare(that.x2, x2) != 0)
			return false;
		if (Float.compare(that.y2, y2) != 0)
			return false;
		if (Float.compare(that.radius, radius) != 0)
			return false;
		if (Float.compare(that.rx, rx) != 0)
			return false;
		if (Float.compare(that.ry, ry) != 0)
			return false;
		if (Float.compare(that.theta, theta) != 0)
			return false;
		if (largeArc != that.largeArc || sweepArc != that.sweepArc)
			return false;
		if (Float.compare(that.pressure, pressure) != 0)
			return false;
		if (Float.compare(that.x3, x3) != 0)
			return false;
		if (Float.compare(that.y3, y3) != 0)
			return false;
		if (Float.compare(that.destx, destx) != 0)
			return false;
		if (Float.compare(that.desty, desty) != 0)
			return false;
		return type == that.type;

	}

	/**
	 * Parameters x3 and y3 are the query point and shadow the fields, hence this.x3 and this.y3.
	 * Returns the smallest of the three distances to (x,y), (x2,y2) and (x3,y3).
	 */
	public float findNearestDistance(float x3, float y3) {
		float distanceOne = GeometryUtils.distance(x3, y3, x, this.y);
		float distanceTwo = GeometryUtils.distance(x3, y3, x2, y2);
		if (distanceTwo < distanceOne) {
			distanceOne = distanceTwo;
		}

		distanceTwo = GeometryUtils.distance(x3, y3, this.x3, this.y3);
		if (distanceTwo < distanceOne) {
			distanceOne = distanceTwo;
		}
		return distanceOne;
	}

	public float getDestX() {
		return destx;
	}

	public float getDestY() {
		return desty;
	}

	public float getPressure() {
		return pressure;
	}

	public float getRadius() {
		return radius;
	}

	public PathActionType getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getX2() {
		return x2;
	}

	public float getY() {
		return y;
	}

	public float getY2() {
		return y2;
	}

	@Override
	public int hashCode() {
		// Since -0.0f == +0.0f, both zeros hash as 0; equals still tells them apart, which the
		// hashCode contract allows.
		int result = x != +0.0f ? Float.floatToIntBits(x) : 0;
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		result = 31 * result + (x2 != +0.0f ? Float.floatToIntBits(x2) : 0);
		result = 31 * result + (y2 != +0.0f ? Float.floatToIntBits(y2) : 0);
		result = 31
				* result
				+ (radius != +0.0f ? Float.floatToIntBits(radius) : 0);
		result = 31 * result + (rx != +0.0f ? Float.floatToIntBits(rx) : 0);
		result = 31 * result + (ry != +0.0f ? Float.floatToIntBits(ry) : 0);
		result = 31 * result + (theta != +0.0f ? Float.floatToIntBits(theta) : 0);
		
		result = 31 * result + largeArc;
		result = 31 * result + sweepArc;

		// Throws NullPointerException while type is still null.
		result = 31 * result + type.hashCode();
		result = 31 * result
				+ (pressure != +0.0f ? Float.floatToIntBits(pressure) : 0);
		result = 31 * result + (x3 != +0.0f ? Float.floatToIntBits(x3) : 0);
		result = 31 * result + (y3 != +0.0f ? Float.floatToIntBits(y3) : 0);
		result = 31 * result
				+ (destx != +0.0f ? Float.floatToIntBits(destx) : 0);
		result = 31 * result
				+ (desty != +0.0f ? Float.floatToIntBits(desty) : 0);

		return result;
	}

	/**
	 * Works on ma2, not on this. Of ma2's three points, the one nearest the pointer moves onto it,
	 * with ties going to the earlier point, and then the destination is recomputed. Example: a
	 * pointer at (5,5) with points (0,0), (4,4) and (10,10) gives distances 7.07, 1.41 and 7.07,
	 * so (x2,y2) becomes (5,5).
	 */
	public final boolean manipulatePathAction(float x, float y,
			float[] transformedpointerpos, float limit, PathAction ma2) {
		
		// move the point of ma2 nearest to the pointer onto the pointer position
		float distanceOne = GeometryUtils.distance(transformedpointerpos[0],
				transformedpointerpos[1], ma2.x, ma2.y);

		int changemode = 0;

		float distanceTwo = GeometryUtils.distance(transformedpointerpos[0],
				transformedpointerpos[1], ma2.x2, ma2.y2);
		if (distanceTwo < distanceOne) {
			distanceOne = distanceTwo;
			changemode = 1;

		}

		distanceTwo = GeometryUtils.distance(transformedpointerpos[0],
				transformedpointerpos[1], ma2.x3, ma2.y3);
		// Compared with the best distance so far, which may already be the one to (x2,y2).
		if (distanceTwo < distanceOne) {
			changemode = 2;
		}

		if (changemode != 0) {
			switch (changemode) {
			case 1:
				ma2.x2 = transformedpointerpos[0];
				ma2.y2 = transformedpointerpos[1];
				ma2.updateDestination();
				return true;
			case 2:
				ma2.x3 = transformedpointerpos[0];
				ma2.y3 = transformedpointerpos[1];
				ma2.updateDestination();
				return true;
			default:
				return false;
			}
		}

		// changemode 0 means the first point was nearest or tied with the others.
		ma2.x = transformedpointerpos[0];
		ma2.y = transformedpointerpos[1];
		ma2.updateDestination();
		return true;
	}

	/**
	 * For curves only the end field moves (x3 or x2); other types set both destx and x.
	 */
	public void setDestX(float destx) {
		switch (type) {
		case CUBIC_TO:
			x3=destx;
			break;
		case QUAD_TO:
			x2=destx;
			break;
		default:
			this.destx=destx;
			this.x=destx;
			break;
		}
	}

	public void setDestY(float desty) {
		switch (type) {
		case CUBIC_TO:
			y3=desty;
			break;
		case QUAD_TO:
			y2=desty;
			break;
		default:
			this.desty=desty;
			y=desty;
			break;
		}
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * Does not recompute destx and desty; they follow the new type only after a coordinate setter
	 * or transform runs.
	 */
	public void setType(PathActionType type) {
		this.type = type;
	}

	public void setX(float x) {
		this.x = x;
		updateDestination();
	}

	public void setX2(float x2) {
		this.x2 = x2;
		updateDestination();
	}

	public void setY(float y) {
		this.y = y;
		updateDestination();
	}

	public void setY2(float y2) {
		this.y2 = y2;
		updateDestination();
	}

	/**
	 * All three point pairs are mapped in one mapPoints call. A CIRCLE radius is mapped by the
	 * matrix's mean scale, so scale 2 turns radius 5 into 10 and a rotation keeps it.
	 */
	public void transform(Matrix transform) {
		float[] tmpi = new float[6];
		tmpi[0] = x;
		tmpi[1] = y;
		tmpi[2] = x2;
		tmpi[3] = y2;
		tmpi[4] = x3;
		tmpi[5] = y3;

		transform.mapPoints(tmpi);

		x = tmpi[0];
		y = tmpi[1];
		x2 = tmpi[2];
		y2 = tmpi[3];
		x3 = tmpi[4];
		y3 = tmpi[5];

		if (type == PathActionType.CIRCLE) {
			radius = transform.mapRadius(radius);
		}
		// ARC destinations are mapped here because updateDestination leaves them as they are. For
		// other types, the call below rebuilds the destination from the mapped points.
		if(type == PathActionType.ARC)
		{
			float[] tmpa = new float[2];
			tmpa[0] = destx;
			tmpa[1] = desty;
			transform.mapPoints(tmpa);
			destx = tmpa[0];
			desty = tmpa[1];
		}
		updateDestination();

	}
	
	@Override
	public Object clone() {
		// Copies each field by hand instead of calling super.clone; all fields are primitives or
		// an enum, so the copy shares nothing mutable.
		PathAction backup= new PathAction();
		backup.x=x;
		backup.y= y;
		backup.x2= x2;
		backup.y2 = y2;
		backup.x3=x3;
		backup.y3= y3;
		backup.destx=destx;
		backup.desty= desty;
		backup.radius=radius;
		backup.rx=rx;
		backup.ry=ry;
		backup.theta=theta;
		backup.largeArc= largeArc;
		backup.sweepArc=sweepArc;
		backup.type= type;
		backup.pressure=pressure;
		return backup;

	}
}
