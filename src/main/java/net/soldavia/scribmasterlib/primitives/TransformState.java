/*
 * Holds a named set of transform parameters with an optional Matrix, plus lists of subpath and
 * segment strings. combine() builds a new state from another one, stacking the two matrices.
 */
package net.soldavia.scribmasterlib.primitives;

import android.graphics.Matrix;

import java.util.ArrayList;

public class TransformState {

	public String label;

	public String name;
	public ArrayList<String> subPaths = new ArrayList<String>();
	public ArrayList<String> segments = new ArrayList<String>();
	public boolean visible;
	public float originX;
	public float originY;
	public float scaleX;
	public float scaleY;
	public float skewX;
	public float skewY;
	public float rotation;
	
	public Matrix matrix=null;
	
	/**
	 * The result takes name, visibility, origin, scale, skew and rotation from the argument, but
	 * its label comes from this state's name. It shares this state's subPaths and segments lists
	 * rather than copying them.
	 */
	public TransformState combine(TransformState newTransforms) {
		TransformState result=new TransformState();
		result.name=newTransforms.name;
		result.label=name;
		result.visible=newTransforms.visible;
		result.originX=newTransforms.originX;
		result.scaleX=newTransforms.scaleX;
		result.originY=newTransforms.originY;
		result.scaleY=newTransforms.scaleY;
		result.skewX=newTransforms.skewX;
		result.skewY=newTransforms.skewY;
		result.rotation=newTransforms.rotation;
		result.subPaths=subPaths;
		result.segments=segments;
		result.matrix=matrix;
		if (newTransforms.matrix==null) return result;
		if (matrix==null) {
			result.matrix=newTransforms.matrix;
		} else {
			// Copying keeps this state's matrix unchanged; preConcat maps points through
			// newTransforms first, then through this matrix.
			Matrix combinedMatrix=new Matrix(matrix);
			combinedMatrix.preConcat(newTransforms.matrix);
			result.matrix=combinedMatrix;
		}
		return result;
	}

	
}
