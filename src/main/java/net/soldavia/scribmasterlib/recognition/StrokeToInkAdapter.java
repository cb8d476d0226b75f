package net.soldavia.scribmasterlib.recognition;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPath;

/**
 * Converts SMPath objects into timestamped ink strokes.
 * Generates interpolated sample points along curved segments.
 */
public class StrokeToInkAdapter {

    /** A single ink stroke. */
    public static class Stroke {
        public final List<SamplePoint> points;

        public Stroke(List<SamplePoint> points) {
            this.points = points;
        }
    }

    /** A single sample point with coordinates and timestamp. */
    public static class SamplePoint {
        public final float x, y;
        public final long time;

        public SamplePoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Convert a list of SMPath strokes to a list of Ink Strokes with timestamps.
     * Generates interpolated points along curves.
     *
     * @param strokes SMPath objects representing pen strokes
     * @return List of Stroke objects
     */
    public List<Stroke> convert(List<SMPath> strokes) {
        List<Stroke> result = new ArrayList<>();
        // Timestamps run across all paths of one call and start at 0. Each sample adds 10 ms and
        // each finished stroke adds 100 ms. Example: MOVE_TO and two LINE_TOs give times 0, 10 and
        // 20, and the next path starts at 130.
        long currentTime = 0;

        for (SMPath path : strokes) {
            List<PathAction> actions = path.getActions();
            if (actions == null || actions.isEmpty()) {
                continue;
            }

            List<SamplePoint> pts = new ArrayList<>();
            // Curves that come before any MOVE_TO start from the origin.
            float lastX = 0, lastY = 0;

            for (PathAction pa : actions) {
                // Action types not listed here add no sample.
                switch (pa.type) {
                    case MOVE_TO:
                        // A MOVE_TO in the middle of a path closes the points collected so far as
                        // their own stroke.
                        if (!pts.isEmpty()) {
                            result.add(new Stroke(pts));
                            pts = new ArrayList<>();
                            currentTime += 100; // gap between strokes
                        }
                        lastX = pa.x;
                        lastY = pa.y;
                        pts.add(new SamplePoint(lastX, lastY, currentTime));
                        currentTime += 10;
                        break;

                    case LINE_TO:
                        lastX = pa.destx;
                        lastY = pa.desty;
                        pts.add(new SamplePoint(lastX, lastY, currentTime));
                        currentTime += 10;
                        break;

                    case QUAD_TO:
                        // Interpolate 8 points along quadratic Bezier curve
                        addQuadSamples(pts, lastX, lastY,
                                       pa.x, pa.y, pa.x2, pa.y2, currentTime - 10);
                        // Use 80ms total time for 8 samples (10ms each)
                        currentTime += 80;
                        lastX = pa.x2;
                        lastY = pa.y2;
                        break;

                    case CUBIC_TO:
                        // Interpolate 8 points along cubic Bezier curve
                        addCubicSamples(pts, lastX, lastY,
                                        pa.x, pa.y, pa.x2, pa.y2,
                                        pa.x3, pa.y3, currentTime - 10);
                        currentTime += 80;
                        lastX = pa.x3;
                        lastY = pa.y3;
                        break;
                }
            }

            // A path whose actions produced no samples adds no stroke and no gap.
            if (!pts.isEmpty()) {
                result.add(new Stroke(pts));
                currentTime += 100;
            }
        }
        return result;
    }

    /**
     * Adds sampled points along a cubic Bezier curve.
     *
     * @param pts List to add sample points to
     * @param x0, y0 Start point
     * @param x1, y1 First control point
     * @param x2, y2 Second control point
     * @param x3, y3 End point
     * @param startTime Starting timestamp
     */
    private void addCubicSamples(List<SamplePoint> pts,
                                  float x0, float y0,
                                  float x1, float y1,
                                  float x2, float y2,
                                  float x3, float y3,
                                  long startTime) {
        int segments = 8;
        // Starts at s=1 because the start point is already the previous sample. The 8 samples are
        // stamped startTime+10 through startTime+80, and the last one is the end point.
        for (int s = 1; s <= segments; s++) {
            float t = (float)s / segments;
            float u = 1 - t;
            float x = u*u*u*x0 + 3*t*u*u*x1 + 3*t*t*u*x2 + t*t*t*x3;
            float y = u*u*u*y0 + 3*t*u*u*y1 + 3*t*t*u*y2 + t*t*t*y3;
            pts.add(new SamplePoint(x, y, startTime + s*10));
        }
    }

    /**
     * Adds sampled points along a quadratic Bezier curve.
     *
     * @param pts List to add sample points to
     * @param x0, y0 Start point
     * @param x1, y1 Control point
     * @param x2, y2 End point
     * @param startTime Starting timestamp
     */
    private void addQuadSamples(List<SamplePoint> pts,
                                float x0, float y0,
                                float x1, float y1,
                                float x2, float y2,
                                long startTime) {
        int segments = 8;
        // As in the cubic case, s=1 skips the start point, and the 8 samples end exactly on
        // (x2,y2).
        for (int s = 1; s <= segments; s++) {
            float t = (float)s / segments;
            float u = 1 - t;
            float x = u*u*x0 + 2*t*u*x1 + t*t*x2;
            float y = u*u*y0 + 2*t*u*y1 + t*t*y2;
            pts.add(new SamplePoint(x, y, startTime + s*10));
        }
    }
}
