package app.drawing;

/**
 * Represents a point in a stroke with its line number.
 *
 */
public class StrokePoint {

    /**
     * Points sharing a lineIndex are ordered by y in DrawOrderComparator.
     */
    public int lineIndex;
    public float x;
    public float y;
    public boolean selected;
}
