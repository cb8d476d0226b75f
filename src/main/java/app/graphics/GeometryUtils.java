package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import net.soldavia.scribmasterlib.primitives.Point2;

public abstract class GeometryUtils {

    /**
     * Calculates the distance between two points (x1, y1) and (x2, y2) in the
     * plane.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculates the distance between the point (x3, y3) and the line segment
     * from (x1, y1) to (x2, y2).
     */
    public static float distanceToSegment(
            float x3,
            float y3,
            float x1,
            float y1,
            float x2,
            float y2) {
        float px = x2 - x1;
        float py = y2 - y1;
        // A zero-length segment would divide by zero below, so the distance to its single point is
        // used instead.
        if (px == 0 && py == 0) {
            return distance(x3, y3, x1, y1);
        }
        // Projection of the point onto the infinite line, clamped to [0, 1] so the nearest point
        // stays on the segment. Example: segment (0,0)-(10,0) and point (13,4) give 1.3, clamped
        // to 1, so the distance is 5.
        float temp = ((x3 - x1) * px + (y3 - y1) * py) / (px * px + py * py);
        temp = Math.max(0, Math.min(1, temp));

        return GeometryUtils.distance(x3, y3, x1 + temp * px, y1 + temp * py);
    }

    /**
     * get the position of the center of a bitmap.
     *
     * @param bitmap the bitmap
     * @return an integer array containing ints describing the x, y position of the center
     */
    public static int[] getBitmapCenter(Bitmap bitmap) {
        int cx = bitmap.getWidth() / 2;
        int cy = bitmap.getHeight() / 2;
        return new int[]{cx, cy};
    }

    /**
     * Samples the quadratic Bezier at u = 1/12 up to 1. The start point (u = 0) is not included,
     * so the last element equals the end point.
     */
    public static PointF[] quadraticCurvePoints(float xa, float ya, float xo, float yo, float xb, float yb) {
        // xa, ya = start curve point
        // xb, yb = end curve point
        // xo, yo = off curve point
        PointF[] curvePoints = new PointF[12];
        float x, y;
        float steps = 12;
        float step = 1f / steps;

        for (int i = 1; i <= steps; ++i) {
            float u = i * step;
            x = (1 - u) * (1 - u) * xa + 2 * (1 - u) * u * xo + u * u * xb;
            y = (1 - u) * (1 - u) * ya + 2 * (1 - u) * u * yo + u * u * yb;
            curvePoints[i - 1] = new PointF(x, y);
        }

        return curvePoints;
    }

    /**
     * Same sampling as the quadratic version: 12 points from u = 1/12 to 1, without the start
     * point.
     */
    public static PointF[] cubicCurvePoints(float xa, float ya,
                                            float xo, float yo,  // Off curve point 1
                                            float xc, float yc,  // Off curve point 2
                                            float xb, float yb) {
        float steps = 12;
        PointF[] curvePoints = new PointF[12]; // number of points approximation of curve
        float x, y;
        float step = 1f / steps;

        for (int i = 1; i <= steps; ++i) {
            float u = i * step;

            // These are (1-u)^3, u(1-u)^2, u^2(1-u) and u^3, the cubic Bernstein basis, with the
            // factor 3 applied below.
            float Nu = -u * u * u + 3 * u * u - 3 * u + 1;
            float Nu2 = (u * u - 2 * u + 1) * u;
            float Nu3 = (1 - u) * (u * u);
            float Nu4 = u * u * u;

            x = Nu * xa + 3 * Nu2 * xo + 3 * Nu3 * xc + Nu4 * xb;
            y = Nu * ya + 3 * Nu2 * yo + 3 * Nu3 * yc + Nu4 * yb;

            curvePoints[i - 1] = new PointF(x, y);
        }
        return curvePoints;
    }

    /**
     * t = 0 gives a and t = 1 gives b. A t outside [0, 1] extrapolates. Example: lerp(2, 6, 0.25)
     * = 3.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Check whether two segments intersect.
     *
     * @param p1  start of first segment
     * @param p2  end of first segment
     * @param p3  start of second segment
     * @param p4  end of second segment
     * @return    true if the segments intersect; false if they don't or are parallel.
     */
    public static boolean segmentsIntersect(PointF p1, PointF p2, PointF p3, PointF p4) {
        // d is the cross product of the two directions. When it is 0 the segments are parallel or
        // collinear, and false is returned even for overlapping collinear segments.
        float d = (p1.x - p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x - p4.x);

        if (d == 0) {
            return false;
        }

        // t and u are positions along each segment. Both bounds are inclusive, so segments that
        // only touch at an endpoint count as intersecting.
        float t = ((p1.x - p3.x) * (p3.y - p4.y) - (p1.y - p3.y) * (p3.x - p4.x)) / d;
        float u = -((p1.x - p2.x) * (p1.y - p3.y) - (p1.y - p2.y) * (p1.x - p3.x)) / d;

        return !(t < 0) && !(t > 1) && !(u < 0) && !(u > 1);
    }


    /**
     * Containment is checked as well as the four edges, so a segment lying wholly inside the
     * rectangle still counts.
     */
    public static boolean lineIntersectsRect(PointF p1, PointF p2, RectF r) {
        return segmentsIntersect(p1, p2, new PointF(r.left, r.top), new PointF(r.right, r.top)) ||
                segmentsIntersect(p1, p2, new PointF(r.right, r.top), new PointF(r.right, r.bottom)) ||
                segmentsIntersect(p1, p2, new PointF(r.right, r.bottom), new PointF(r.left, r.bottom)) ||
                segmentsIntersect(p1, p2, new PointF(r.left, r.bottom), new PointF(r.left, r.top)) ||
                r.contains(p1.x, p1.y) ||
                r.contains(p2.x, p2.y);
    }

    public static void setCenterFromEvent(Point2 p, MotionEvent me) {
        // With more than two pointers only the first two are averaged.
        if (me.getPointerCount() < 2) {
            p.set(me.getX(), me.getY());
        } else {
            p.set((me.getX(0) + me.getX(1)) / 2, (me.getY(0) + me.getY(1)) / 2);
        }
    }

    public static float getPinchDistance(MotionEvent motionEvent) {
        // With fewer than two pointers a fixed 5.0 is returned instead of a measured distance.
        if(motionEvent.getPointerCount() < 2){
            return 5.0f;
        }
        float dx = motionEvent.getX(0) - motionEvent.getX(1);
        float dy = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Invert the mapping by the given matrix and map the output of the x and y coordinates
     *
     * @param x The x coordinate value.
     * @param y The y coordinate value.
     * @param m (optional) A matrix.
     * @return An array containing the (optionally transformed) values.
     */
    public static float[] invertMapPoint(float x, float y, Matrix m) {
        float[] mapped = {x, y};
        if (m != null) {
            // If m cannot be inverted, invert() leaves this matrix as identity, and the point is
            // returned unchanged.
            Matrix invert = new Matrix();
            m.invert(invert);
            invert.mapPoints(mapped);
        }
        return mapped;
    }

    /**
     * Calculate a distance between two colors
     *
     * @param c1  A color in ARGB format.
     * @param c2  A second color in ARGB format.
     * @return The weighted distance of the color parts.
     */
    public static double colorDistance(int c1, int c2) {
        // equal color -> return 0
        if (c1 == c2) {
            return 0.0;
        }
        // get color parts as separate integer values
        ArgbColor c1Argb = parseArgb(c1);
        ArgbColor c2Argb = parseArgb(c2);

        // calculate distance using colour parts;
        double rmean = (c1Argb.red + c2Argb.red) / 2;
        int r = c1Argb.red - c2Argb.red;
        int g = c1Argb.green - c2Argb.green;
        int b = c1Argb.blue - c2Argb.blue;
        // The red and blue weights shift with the mean red level between 2 and about 3, while
        // green stays at 4. Example: two reds of 0 give weightR 2 and weightB about 2.996.
        double weightR = 2 + rmean / 256;
        double weightG = 4.0;
        double weightB = 2 + (255 - rmean) / 256;
        return Math.sqrt(weightR * r * r + weightG * g * g + weightB * b * b);
    }

    public static boolean isColorSimilar(int refColor, int testColor, double distanceThreshold) {
        double dist = GeometryUtils.colorDistance(refColor, testColor);
        return dist <= distanceThreshold;
    }

    /**
     * parse argb into colorParts array
     *
     * @param argb Integer.
     * @return colorParts
     */
    public static ArgbColor parseArgb(int argb) {
        ArgbColor c = new ArgbColor();
        // get color parts as separate integer values
        c.alpha = (argb >> 24) & 0xff;
        c.red = (argb >> 16) & 0xff;
        c.green = (argb >> 8) & 0xff;
        c.blue = argb & 0xff;
        return c;
    }

    public static class ArgbColor {
        public int alpha;
        public int red;
        public int green;
        public int blue;
    }
}
