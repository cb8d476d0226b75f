/*
 * Holds shared drawing constants: one static Matrix, the drawing tool modes with per-mode flags,
 * and the finger gesture states. FormMode's toString and fromString convert a mode to its name and
 * back, with FREEHAND as the fallback.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Matrix;

public interface DrawingConstants
{
    /**
     * Only the reference is final; the Matrix object itself is mutable and is shared by all code
     * that reads this constant.
     */
    public static final Matrix matrix=new Matrix();

    public static  enum FormMode
    {
        FREEHAND, FILL, LINE, OVAL, RECTANGLE, SELECTION, BEZIER, PIPETTE,TEXT, OBJECT_ERASER;

        public boolean allowsArrowHeads()
        {
            if (this==FREEHAND||this==LINE)
                return true;
            else
                return false;
        }

        /**
         * Every mode except FREEHAND returns true.
         */
        public boolean deleteBackgroundForDrawing()
        {
            if (this==FREEHAND)
                return false;
            else
                return true;
        }

        public boolean penOnlyMode()
        {
            if (this.equals(FREEHAND))
                return true;
            else
                return false;
        }

        /**
         * Matches case-sensitively against name(), so "oval" or any unknown text yields FREEHAND.
         * A null argument throws NullPointerException because equals is called on it.
         */
        public static FormMode fromString(String formName)
        {
            if (formName.equals(FILL.name()))
                return FILL;
            if (formName.equals(LINE.name()))
                return LINE;
            if (formName.equals(OVAL.name()))
                return OVAL;
            if (formName.equals(RECTANGLE.name()))
                return RECTANGLE;
            if (formName.equals(SELECTION.name()))
                return SELECTION;
            if (formName.equals(BEZIER.name()))
                return BEZIER;
            if (formName.equals(PIPETTE.name()))
                return PIPETTE;
            if (formName.equals(TEXT.name()))
                return TEXT;
            if (formName.equals(OBJECT_ERASER.name()))
                return OBJECT_ERASER;
            else
                return FREEHAND;
        }

        /**
         * Returns the same text fromString matches, so converting a mode to a string and back
         * gives the same mode.
         */
        public String toString()
        {
            return name();
        }
    }

    /**
     * Gesture states with no behaviour attached here.
     */
    public static enum FingerState{NONE, DRAG, ZOOM};

}
