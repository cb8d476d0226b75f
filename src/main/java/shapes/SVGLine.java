/*
 * Adds straight segments to the inherited path. Each addLine call starts a new subpath with
 * moveTo.
 */
package shapes;

public class SVGLine extends PathShape {

    public SVGLine(String timeStamp) {
        super(timeStamp);
    }

    public void addLine(float x1, float y1, float x2, float y2) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public Object clone() {
        return super.clone();
    }
}
