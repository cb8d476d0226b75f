package app.drawing;

import java.util.Comparator;

/**
 * Implements a comparator for drawing order. Points are ordered by line
 * index, then by y, with the y order reversed on even lines.
 */
public class DrawOrderComparator implements Comparator {

    protected int direction = 1;

    public DrawOrderComparator(boolean direction) {
        if (!direction) {
            this.direction = -1;
        }
    }

    public int compareStrokes(StrokePoint o1, StrokePoint o2) {
        if (o1.lineIndex < o2.lineIndex) {
            return -1;
        } else if (o1.lineIndex > o2.lineIndex) {
            return 1;
        } else {
            int changeDirection = 1;
            if (o1.lineIndex % 2 == 0) {
                changeDirection = -1;
            }
            if (o1.y < o2.y) {
                return -1 * changeDirection;
            } else if (o1.y > o2.y) {
                return 1 * changeDirection;
            }
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Anything other than a StrokePoint throws ClassCastException.
        return compareStrokes((StrokePoint) o1, (StrokePoint) o2);
    }
}
