/*
 * Decides for each touch event on a DrawView whether it draws a stroke or pans and pinch-zooms the
 * page. updatePointers first records or drops the pointer named by the action. With several
 * pointers, a stylus pointer wins; otherwise the lowest-pressure pointer is used, but only when
 * its pressure is under half the highest. The drawing branch forwards down, move and up to the
 * view's stroke methods. Anything else either falls into a guard that swallows it, or into the
 * navigation branch. That branch moves the view's matrices, keeps fingerState in NONE, DRAG or
 * ZOOM, and stamps view.lastEventTime, which the drawing branch checks before it runs.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.graphics.GeometryUtils;

import net.soldavia.scribmasterlib.DrawingConstants.FingerState;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.primitives.Point2;

public class TouchHandler {
	private final DrawView view;
	/**
	 * Pinch distance when the second finger goes down; each zoom step scales by the current span
	 * divided by this value.
	 */
	protected float zoomSpan = 1.0f;
	/**
	 * Span at pointer down, compared on MOVE with the current span to tell a pan from a pinch.
	 */
	protected float lastSpan = 0.0f;
	/**
	 * Maps a pointer id to the PointF where that pointer went down; updatePointers fills and
	 * empties it.
	 */
	protected SparseArray pointers=new SparseArray();
	/**
	 * INVALID_POINTER_ID means no pointer is tracked.
	 */
	protected int activePointerId=MotionEvent.INVALID_POINTER_ID;
	

	/**
	 * DRAG blocks the drawing branch, so a pan that has started cannot turn into a stroke.
	 */
	protected FingerState fingerState = FingerState.NONE;
	protected float lastX = 0, lastY = 0;

	public TouchHandler(DrawView view) {
		super();
		this.view = view;
	}
	
	public FingerState getFingerState() {
		return fingerState;
	}

	
	/**
	 * Returns true when the event was used; returns false until the view's layout is done or while
	 * path drawing is off.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (view.dontDrawPath || !view.layoutDone)
			return false;
		long now = event.getEventTime();
		// Time since the last event handled by the navigation branch; the drawing branch runs only
		// when it exceeds 300 ms.
		long difference = now - view.lastEventTime;
		// Time since the last draw; within 200 ms the guard below swallows the event.
		long drawTimeDiff = now - view.lastDrawTime;

		float x0 = 0, y0 = 0, pressure = event.getPressure();
		x0 = event.getX(0);
		y0 = event.getY(0);
		
		int id=event.getActionIndex();
		int pid=event.getPointerId(id);
		updatePointers(event, id,pid);
		
		int activePointerIndex=-1;
		boolean penFound=false;
		boolean secondTry=false;
		// min starts at 2, so the first finger with pressure below 2 becomes the candidate; e.g.
		// pressures 0.3 and 0.8 give min 0.3 < 0.4, and that pointer is used.
		float min=2f,max=0f;
	if (event.getPointerCount()>1)
	{
		//We are dealing with a multi-touch event. Now let's find out if the user really means to touch the screen, or is it only a palm. So we decide which pointer has the smallest pressure value, and which ones look like a definite drawing finger.
		for(int i=0;i<event.getPointerCount();i++)
		{
			if (event.getToolType(i)==MotionEvent.TOOL_TYPE_STYLUS)
			{
				//we are using a stylus. if that is part of the event, then we can simply use that pointer for drawing.
				activePointerIndex=i;
				fingerState=FingerState.NONE;
				penFound=true;
				break;
			} else
			{
				if (event.getPressure(i)<min) {min=event.getPressure(i);activePointerIndex=i;}
				if (event.getPressure(i)>max) {max=event.getPressure(i);}
			}
		}
		
		// With pressures 0.5 and 0.7, 0.5 is not below 0.35, so secondTry is set and the event
		// skips both drawing and the guard.
		if ((min<max*.5f || penFound)&&activePointerIndex>=0)
		{
			//if the pointer we found looks like a fat palm, use the other one instead.
			//if we found a pen in the event, then use that
			x0=event.getX(activePointerIndex);
			y0=event.getY(activePointerIndex);
		} else secondTry=true;
	}
	
		// A position of exactly (0,0) is treated as no usable position and the event is rejected.
		if (x0==0&&y0==0) return false;
		int hCount=event.getHistorySize();
		
		
		boolean penEvent=view.eraserDetector.detectEraser(event);
		view.eraserDetector.dispatchEraserKey(event, view.specialEventListener);
		
		// false when only the pen may draw and this event does not come from a pen
		boolean penDrawingMode=!(view.eraserDetector!=null&&view.config.penOnly&&!penEvent&&view.getFormMode().penOnlyMode());
		// penDrawingMode, secondTry, the 300 ms gap and DRAG are all checked before any stroke
		// call is made.
		if (penDrawingMode&&!secondTry&&difference>300&&fingerState!=FingerState.DRAG)
		{
			float usePressure=pressure; 
			if (!view.paintBucket.penPaint.getPenStyle().usePenPressure()) {usePressure=1f;}
			int action = event.getAction();
			int me = event.getActionMasked();
			// 211, 212 and 213 are additional pen action codes, handled like DOWN, UP and MOVE
			switch (me) {
			
				case MotionEvent.ACTION_DOWN: 
				case 211:

					if (view.getFormMode() != FormMode.FILL) {
						// fill happens when the pen comes up
						if (penEvent)
							view.specialEventListener.onPenDetected();
						view.startStroke(x0, y0, true);
					}
					break;
				case MotionEvent.ACTION_UP:
				case 212:

					if (view.getFormMode() == FormMode.FILL)
						view.floodFill(new Point2((int) event.getX(), (int) event.getY()), view.paintBucket.penPaint.getColor(), ScanlineFiller.FloodFillMode.PIXEL);
					
					view.specialEventListener.onStopDragOrZoom();
					this.fingerState = FingerState.NONE;
					view.finishStroke();
					view.scaleMatrix.reset();

					break;
				case MotionEvent.ACTION_MOVE:
				case 213:
					
					this.activePointerId=pid;
					float historicalPressure=usePressure;
					// Batched historical samples are replayed oldest first before the current
					// point, so fast moves keep their intermediate points; pressure stays at
					// usePressure unless the pen style uses pressure.
					for (int i = 0; i < hCount; i++) {
						if (view.paintBucket.penPaint.getPenStyle().usePenPressure()) {
							historicalPressure = event.getHistoricalPressure(i);
						}
						view.onTouchEventAt(event.getHistoricalX(i), event.getHistoricalY(i), historicalPressure, event.getHistoricalEventTime(i));

					}

					
					view.onTouchEventAt(x0, y0, usePressure, event.getEventTime());

					view.invalidate();
					break;

				default:
					return false;
			}

			return true;
		}

		// Swallows the event when drawing happened within 200 ms, or when no drag is running and
		// pen drawing is allowed or one-finger pan is off; an up event here only ends a running
		// drag or zoom.
		if ((!secondTry && drawTimeDiff <= 200)||(!secondTry&&(penDrawingMode||!view.config.oneFingerPan)&&fingerState!=FingerState.DRAG)) {
			{
				int action = event.getAction();
				int me = action & MotionEvent.ACTION_MASK;

				if (me==MotionEvent.ACTION_UP||me==MotionEvent.ACTION_POINTER_UP||me==212)
				{
					if (fingerState==FingerState.ZOOM||fingerState==FingerState.DRAG)
					{
						view.specialEventListener.onStopDragOrZoom();
						this.fingerState = FingerState.NONE;
					}
				}
					
				return true;
			}
		}

		// Navigation branch: the live path is dropped, and lastEventTime is stamped so drawing
		// waits 300 ms after it.
		view.currentPath.reset();
		view.lastEventTime = now;
		int action = event.getAction();
		int me = action & MotionEvent.ACTION_MASK;
		
		switch (me) {

			case MotionEvent.ACTION_DOWN:

				// Starts a drag at the first pointer; when pen drawing is allowed it stops here,
				// otherwise it falls through to the pointer-down setup.
				view.panStart.set(x0, y0);
				fingerState = FingerState.DRAG;
				if (penDrawingMode)
					{
						return true;
					}
			
			case MotionEvent.ACTION_POINTER_DOWN:
				lastSpan = zoomSpan = GeometryUtils.getPinchDistance(event);
				lastX = x0;
				lastY = y0;
				view.panStart.set(x0, y0);
				// A pinch only starts when the fingers are at least 5 px apart and the config is
				// not locked.
				if (zoomSpan >= 5 && !view.config.isLocked()) {
					
					view.savePageMatrix();
					
					
					for (Layer layer : (Iterable<Layer>) view.layerContainer) {
						view.layerContainer.clearObjects();
					}
					GeometryUtils.setCenterFromEvent(view.zoomCenter, event);
					view.specialEventListener.onStartDragOrZoom();
					fingerState = FingerState.ZOOM;
				}

				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:

				{
					view.specialEventListener.onStopDragOrZoom();
					fingerState = FingerState.NONE;
					view.clearManipulation();

				}

				break;
			case MotionEvent.ACTION_MOVE:
				
				float diff = Math.abs(lastSpan - GeometryUtils.getPinchDistance(event));
				
				// Moving 50 px while the span changes by 20 gives 50 > 24 with 20 < 100, so it is
				// a DRAG; moving 10 px while the span changes by 30 gives a ZOOM.
				if (GeometryUtils.distance(lastX, lastY, x0, y0) > 1.2f * diff&&diff<100&&fingerState!=FingerState.NONE) {
					fingerState = FingerState.DRAG;
				} else if (fingerState!=FingerState.NONE) {
					fingerState = FingerState.ZOOM;
				}

				if (fingerState == FingerState.DRAG) {

					view.getTempMatrix().reset();
					// The translation is measured from panStart, where the gesture began, not from
					// the previous move.
					view.getTempMatrix().postTranslate(event.getX() - view.panStart.x, event.getY() - view.panStart.y);
					view.getZoomMatrix().getValues(view.getTempValues());
					view.applyTransform(view.getTempMatrix(), false);
					view.specialEventListener.onZoom(view.getTempValues()[0]);
				} else if (fingerState == FingerState.ZOOM && !view.config.isLocked()) {

					float span = GeometryUtils.getPinchDistance(event);

					// Spans of 10 px or less are ignored so the divisor below stays sensible.
					if (span <= 10)
						break;

					// Example: zoomSpan 200 and span 300 give a scale of 1.5; from a current zoom
					// of 2, newZoom is 3. A result below 0.01 or above 100 cancels the gesture.
					float scale = span / this.zoomSpan;
					Matrix zoomMatrix = view.getZoomMatrix();
					if (zoomMatrix == null) {
						zoomMatrix = new Matrix();
						zoomMatrix.set(view.pageContainer.getCurrentMatrix());
					}
					zoomMatrix.getValues(view.getTempValues());

					float newZoom = view.getTempValues()[0] * scale;
					if (newZoom < 0.01f || newZoom > 100f) {
						fingerState = FingerState.NONE;
						view.clearManipulation();
					} else

					{
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale, view.zoomCenter.x, view.zoomCenter.y);
						matrix.getValues(view.getTempValues());

						view.applyTransform(matrix, false);
						view.specialEventListener.onZoom(newZoom);
						

					}
				}
				break;

			default:
				return false;
		}

		return true;
	}
	
	/**
	 * A new pointer-down drops the tracked active pointer id, and lifting or cancelling the active
	 * pointer clears it too.
	 */
	protected void updatePointers(MotionEvent ev, int id, int pid) {
		 int actionMasked = ev.getActionMasked();
		 switch (actionMasked) {
		 case MotionEvent.ACTION_DOWN:
		 case MotionEvent.ACTION_POINTER_DOWN:
		 case 211:
			 PointF pt=new PointF();
			 pt.x=ev.getX(id);
			pt.y=ev.getY(id);
			 pointers.put(pid, pt);
			 if (actionMasked==MotionEvent.ACTION_POINTER_DOWN)
				 activePointerId=MotionEvent.INVALID_POINTER_ID;
			 break;
		 case MotionEvent.ACTION_UP:
		 case MotionEvent.ACTION_POINTER_UP:
		 case MotionEvent.ACTION_CANCEL:
		 case 212:
			 pointers.remove(pid);
			 if (pid==activePointerId)
				 activePointerId=MotionEvent.INVALID_POINTER_ID;
			 break;
		 }
		}
}
