/*
 * Flood-fills the region reachable from a seed pixel with a scanline algorithm driven by an
 * explicit, growable stack. Each popped seed is widened left and right into a run on its row. The
 * run is painted into the target bitmap, and the rows above and below are scanned for new seeds.
 * Colors are tested in source, while target records what is already filled, so a non-transparent
 * target pixel is never filled again. bounds grows to enclose every run. In VECTOR mode each run
 * also adds start and end StrokePoints, numbered per row through rowCounts; these are sorted at
 * the end for buildPath to turn into an SMPath. cancelCheck is polled once per popped seed.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import app.drawing.DrawOrderComparator;
import app.drawing.StrokePoint;
import app.graphics.GeometryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.soldavia.scribmasterlib.primitives.SMPath;

/**
    * Something like a paint bucket.
    * Provides vector and pixel result paths
    */
public class ScanlineFiller {
    /**
     * Starting stack size; push doubles both arrays whenever they fill up.
     */
    int stackCapacity = 1000;
    int[] stackX = new int[stackCapacity];
    int[] stackY = new int[stackCapacity];
    int stackSize;
    int width = 0;
    int height = 0;
    boolean blackFill = false;
    Bitmap source;
    Bitmap target;
    public enum FloodFillMode {PIXEL, VECTOR};
    FloodFillMode mode = FloodFillMode.PIXEL;
    public static interface CancelCheck {
    	public boolean isCancelled();
    }
    public CancelCheck cancelCheck = null;
    Rect bounds = new Rect();
    
    List vectorPoints = new ArrayList();
    HashMap rowCounts = new HashMap();
    public ScanlineFiller(Bitmap source, Bitmap target, boolean blackFill, FloodFillMode mode) {
    	if(source != null && target != null) {
	        this.source = source;
	        this.target = target;
	        // Bounds start inverted (left at full width, right at 0) so the first fillSpan sets
	        // real values; if nothing is filled they stay inverted.
	        bounds.left = source.getWidth();
	        bounds.top = source.getHeight();
	        bounds.right = 0;
	        bounds.bottom = 0;
	        this.mode = mode;
    	}
        this.blackFill = blackFill;
    }
    
    // reads the top x without removing it; popY removes the entry
    final int peekX() {
        // The -1 on an empty stack is the signal that ends fill's loop.
        return stackSize == 0 ? -1 : stackX[stackSize - 1];
    }
    
    final int popY() {
        // Must be called only after peekX has returned something other than -1, since it
        // decrements with no empty check.
        return stackY[--stackSize];
    }
    
    final void push(int x, int y) {
        // The arrays grow as soon as the count reaches capacity, before writing, so index
        // stackSize - 1 is always in range. Example: the 1000th push raises capacity to 2000 and
        // then writes slot 999.
        stackSize++;
        if (stackSize == stackCapacity) {
            int[] newStackX = new int[stackCapacity * 2];
            int[] newStackY = new int[stackCapacity * 2];
            System.arraycopy(stackX, 0, newStackX, 0, stackCapacity);
            System.arraycopy(stackY, 0, newStackY, 0, stackCapacity);
            stackX = newStackX;
            stackY = newStackY;
            stackCapacity *= 2;
        }
        stackX[stackSize - 1] = x;
        stackY[stackSize - 1] = y;
    }
    
    public boolean canFill(int x, int y, int pixel) {
    	// A pixel qualifies only if the target is still transparent there and the source color
    	// passes isColorSimilar against the seed color with 0.85.
    	return target.getPixel(x, y) == Color.TRANSPARENT && GeometryUtils.isColorSimilar(source.getPixel(x,y), pixel, 0.85);
    }
    
    public SMPath buildPath() {
    	SMPath proposedPath = new SMPath();
    	// Reads element 0, so it needs at least one run recorded by a VECTOR-mode fill.
    	proposedPath.moveTo(((StrokePoint) vectorPoints.get(0)).x, ((StrokePoint) vectorPoints.get(0)).y);
    	boolean lineStarted = false;
    	int lastLineIndex = 0;
    	for (Object o : vectorPoints) {
			StrokePoint p = (StrokePoint)o;
			
			// A point starts a new subpath when it is a run start following a run end, or when its
			// lineIndex jumps by more than 1 from the previous point. Otherwise it draws a line.
			// Trace: a start with index 1 moves, then its end with index 2 draws a line across the
			// run.
			if(!lineStarted && p.selected ||
					Math.abs(p.lineIndex - lastLineIndex) > 1) {
				proposedPath.moveTo(p.x, p.y);
			} else {
				proposedPath.lineTo(p.x, p.y);
			}	
			lineStarted = p.selected;
			lastLineIndex = p.lineIndex;
		}
    	return proposedPath;
    }
    
    /**
    * Fill a bounded area.
    */
    public boolean fill(int x, int y, int oldPixel, int newPixel) {
       int x1;
       int pixelPos;
       boolean up, down;
       width = source.getWidth();
       height = source.getHeight();
       
       // Identical old and new colors return false without touching the target.
       if (oldPixel == newPixel) {
            return false;
       }
       // blackFill replaces the color only after the equality check, which uses the caller's
       // newPixel.
       if(blackFill) {
    	   newPixel = Color.BLACK;
       }
       stackSize = 0;
       push(x, y);
       // The loop ends with true only when the stack empties; a cancellation falls through to
       // return false.
       while(cancelCheck==null || !cancelCheck.isCancelled()) {
           x = peekX();
           if (x == -1) {
        	   if(mode == FloodFillMode.VECTOR) {
        		   Collections.sort(vectorPoints, new DrawOrderComparator(true));
        	   }
               return true;
           }
           y = popY();
           if (canFill(x, y, oldPixel)) {
               x1 = x;
               
               /*
               * move to the left
               * until the
               * boundary is
               * reached
               */
               while (source.getPixel(x1, y) == oldPixel && x1 > 0) {
                    x1--;
               }

               // Steps back from the first non-matching pixel onto the run's last matching one;
               // the decrement after the right scan does the same at the other end.
               x1++;
                
               /*
               * move to the
               * right until
               * the boundary
               * is reached
               */
               while (source.getPixel(x, y) == oldPixel && x < width - 1) {
            	   x++;
               }

               x--;
                
               /*
               * fill the horizontal
               * run
               */
               fillSpan(x1, x, y, newPixel);
               if(mode == FloodFillMode.VECTOR) {
            	   // Each row counts its runs: its first run gets lineIndex 1 and 2, the next one
            	   // 3 and 4. The end point is stored at x + 1, one pixel past the run.
            	   Integer runCount = (Integer) rowCounts.get(y);
            	   if(runCount == null) runCount = 0;
            	   StrokePoint sp = new StrokePoint();
            	   sp.x = x1;
            	   sp.y = y;
            	   sp.selected = true;
            	   sp.lineIndex = runCount + 1;
            	   vectorPoints.add(sp);
            	   sp = new StrokePoint();
            	   sp.x = x + 1;
            	   sp.y = y;
            	   sp.selected = false;
            	   sp.lineIndex = runCount + 2;
            	   vectorPoints.add(sp);
            	   rowCounts.put(y, runCount + 2);
               }
                // check the top
               up = false;
               // Pushes one seed per contiguous fillable stretch in the row above, re-arming when
               // a non-fillable pixel ends a stretch. Example: for run 10..20 with fillable pixels
               // above at 10..12 and 15..20, seeds go in at 10 and 15.
               for (pixelPos = x1; pixelPos <= x; pixelPos++) {
                   if (!up && y > 0) {
                       if(canFill(pixelPos, y - 1, oldPixel)) {
                           push(pixelPos, y - 1);
                            up = true;
                       }

                   } else if (up && y > 0
                           && !canFill(pixelPos, y - 1, oldPixel)) {
                       up = false;
                   }

               }

               /* check the bottom */
               down = false;
               // Scans the row below the same way, bounded by the bitmap height.
               for (pixelPos = x1; pixelPos <= x; pixelPos++) {
                   if (!down && y < height - 1) {
                       if (canFill(pixelPos, y + 1, oldPixel)) {
                           push(pixelPos, y + 1);
                           down = true;
                       }
                   } else if (down
                           && y < height - 1
                           && !canFill(pixelPos, y + 1, oldPixel)) {
                       down = false;
                   }
               }
            }
        }
       return false;
    }
    
    final void fillSpan(int a, int b, int y, int newPixel) {
        int x1 = a;
        int x2 = b;
        if(x1 > x2) {
        	x1 = b;
        	x2 = a;
        }
        // Bounds take the run as found, before the padding applied below.
        if(x2 > bounds.right) bounds.right = x2;
        if(x1 < bounds.left) bounds.left = x1;
        if(y > bounds.bottom) bounds.bottom = y;
        if(y < bounds.top) bounds.top = y;
        
          
        // The painted span is padded: it moves one pixel left when x1 is above 0, and x2 gains 2
        // when below width - 1. Example: run 10..20 on a wide bitmap paints the 13 pixels 9..21.
        if(x2 < width - 1) {
        	x2 += 2;
        }
        if(x1 > 0) x1--;
            fillPixels(x1, y, x2-x1, newPixel);
    }
    
    public Rect getBounds() {
    	// Returns the live bounds object, which keeps changing while fill runs.
    	return bounds;
    }
    public void setCancelCheck(CancelCheck cancelCheck) {
    	this.cancelCheck = cancelCheck;
    }
    public void fillPixels(int x, int y, int width, int newPixel) {
    	// A new one-row array is built on each call and written with a single setPixels.
    	int[] pixels = new int[width];
    	Arrays.fill(pixels, newPixel);
        target.setPixels(pixels, 0, width, x, y, width, 1);
    }
    public FloodFillMode getMode() {
		return mode;
	}
}
